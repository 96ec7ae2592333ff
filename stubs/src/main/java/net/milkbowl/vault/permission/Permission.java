// Stand-in for Vault's net.milkbowl.vault.permission.Permission: the permission service, answering from the
// stand-in server's grants.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
    public boolean has(Player player, String permission) {
        return player.hasPermission(permission);
    }
}
