// Stand-in for the LogBlock plug-in: logs the block changes that players make (place, break, ignite, bucket),
// as the server fires them and no listener cancels them, and runs rollbacks and redos of them through its commands
// handler.
package de.diddiz.LogBlock;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the changes in memory only, so a restart loses them; LogBlock itself stores its log in a
 * MySQL database.
 */
public class LogBlock extends JavaPlugin implements Listener {
    private final CommandsHandler commandsHandler = new CommandsHandler(this);
    /** The logged changes, oldest first. */
    final List<Change> changes = new ArrayList<>();

    /** One logged change: by whom, when (milliseconds), where, the type before and after, and whether rolled back. */
    static final class Change {
        final String player;
        final long time = System.currentTimeMillis();
        final World world;
        final int x;
        final int y;
        final int z;
        final int before;
        final int after;
        boolean rolledBack;

        Change(String player, World world, int x, int y, int z, int before, int after) {
            this.player = player;
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.before = before;
            this.after = after;
        }
    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    public CommandsHandler getCommandsHandler() {
        return commandsHandler;
    }

    /** Logs that the player changes the block, which still holds its type before, to the type after. */
    private void log(Player player, Block block, int after) {
        Location at = block.getLocation();
        changes.add(new Change(player.getName(), at.getWorld(), (int) at.getX(), (int) at.getY(), (int) at.getZ(),
                at.getBlock().getTypeId(), after));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        log(event.getPlayer(), event.getBlockPlaced(), event.getBlockPlaced().getTypeId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        log(event.getPlayer(), event.getBlock(), 0);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockIgnite(BlockIgniteEvent event) {
        if (event.getPlayer() != null) {
            log(event.getPlayer(), event.getBlock(), 51);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerBucketEmpty(PlayerBucketEmptyEvent event) {
        log(event.getPlayer(), event.getBlockClicked(), event.getBucket() == Material.LAVA_BUCKET ? 11 : 9);
    }
}
