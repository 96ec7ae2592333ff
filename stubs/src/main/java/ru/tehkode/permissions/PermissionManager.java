// Stand-in for PermissionsEx's ru.tehkode.permissions.PermissionManager: the groups, and the users, one a player
// name in any case, each made when first asked for.
package ru.tehkode.permissions;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionManager {
    private final Map<String, PermissionUser> users = new HashMap<>();
    private final Map<String, PermissionGroup> groups = new LinkedHashMap<>();

    public PermissionUser getUser(String name) {
        return users.computeIfAbsent(name.toLowerCase(), n -> new PermissionUser(this));
    }

    public PermissionGroup[] getGroups() {
        return groups.values().toArray(new PermissionGroup[0]);
    }

    /** The group of that name (any case), or null when there is none. */
    public PermissionGroup getGroup(String name) {
        return groups.get(name.toLowerCase());
    }

    /** For the stand-in's console line "group": adds the group, or gives the known one this rank. */
    public void setGroupRank(String name, int rank) {
        group(name).rank = rank;
    }

    /** The group of that name, made with rank 0 when not yet known. */
    PermissionGroup group(String name) {
        return groups.computeIfAbsent(name.toLowerCase(), n -> new PermissionGroup(name));
    }
}
