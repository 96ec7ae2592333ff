// Stand-in for PermissionsEx's ru.tehkode.permissions.PermissionUser: a player's permission groups.
package ru.tehkode.permissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionUser {
    private final PermissionManager manager;
    private final List<PermissionGroup> groups = new ArrayList<>();

    PermissionUser(PermissionManager manager) {
        this.manager = manager;
    }

    /** A user in no group is in the group "default", as in PermissionsEx. */
    public PermissionGroup[] getGroups() {
        if (groups.isEmpty()) {
            return new PermissionGroup[] {manager.group("default")};
        }
        return groups.toArray(new PermissionGroup[0]);
    }

    /** Puts the user in the group, which is made with rank 0 when not yet known. */
    public void addGroup(String name) {
        PermissionGroup group = manager.group(name);
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }

    public void removeGroup(String name) {
        groups.remove(manager.getGroup(name));
    }

    public void removeGroup(PermissionGroup group) {
        groups.remove(group);
    }
}
