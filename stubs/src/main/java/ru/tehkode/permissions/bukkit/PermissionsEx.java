// Stand-in for the PermissionsEx plug-in: holds the permission groups and users; the console line
// "group <name> <rank>" adds a group or gives it a new rank.
package ru.tehkode.permissions.bukkit;

import ru.tehkode.permissions.PermissionManager;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandinServer;

public class PermissionsEx extends JavaPlugin {
    private static PermissionManager manager;

    @Override
    public void onEnable() {
        PermissionManager made = new PermissionManager();
        manager = made;
        StandinServer server = (StandinServer) getServer();
        server.addLine("group", a -> made.setGroupRank(a[0], Integer.parseInt(a[1])));
    }

    @Override
    public void onDisable() {
        manager = null;
    }

    /** The manager of the enabled PermissionsEx, or null while none is enabled. */
    public static PermissionManager getPermissionManager() {
        // Null while disabled; PermissionsEx throws a RuntimeException instead.
        return manager;
    }
}
