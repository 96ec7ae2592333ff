// Stand-in for PermissionsEx's ru.tehkode.permissions.PermissionGroup: a named group with its rank.
package ru.tehkode.permissions;

public class PermissionGroup {
    private final String name;
    int rank;

    PermissionGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }
}
