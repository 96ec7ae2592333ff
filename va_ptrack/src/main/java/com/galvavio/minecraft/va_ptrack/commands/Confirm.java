package com.galvavio.minecraft.va_ptrack.commands;

import com.galvavio.minecraft.va_ptrack.VA_ptrack;
import com.galvavio.minecraft.va_ptrack.cache.Pcache;
import com.galvavio.minecraft.va_ptrack.common.Util;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Confirm implements Listener
{
    private static VA_ptrack plugin;

    @EventHandler(priority = EventPriority.NORMAL)
    private static void onPlayerCommand(PlayerCommandPreprocessEvent event)
    {
        // Commands cancelled by an earlier listener neither confirm nor clear a pending command.
        if (event.isCancelled())
            return;

        Player player = event.getPlayer();
        // Names are lowercased and trimmed so lookups match however the name was cased; a negative
        // id means untracked.
        int pid = Pcache.indexOf(player.getName().toLowerCase().trim());
        if (pid < 0)
            return;

        String entered_cmd = event.getMessage().toLowerCase().trim();
        if (Pcache.pendingTimes[pid] > 0)
        {
            int elapsed = Util.currentSeconds() - Pcache.pendingTimes[pid];
            // A lone "/" confirms the pending command
            if (!Pcache.pendingCommands[pid].isEmpty() && entered_cmd.equals("/"))
            {
                // The age is measured in the units Util.currentSeconds() returns, and the pending command
                // is honoured only while under 60.
                if (elapsed < 60)
                {
                    // Rewriting the message makes the server run the stored command in place of
                    // the lone "/".
                    event.setMessage(Pcache.pendingCommands[pid]);
                }
                else
                {
                    event.setCancelled(true);
                    Util.sendMessage(player, "&eConfirm timeout.");
                }
            }

            // Any command clears the pending one
            Pcache.pendingCommands[pid] = "";
            // A zero timestamp marks no pending command, so the check above skips later commands.
            Pcache.pendingTimes[pid] = 0;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    private static void onPlayerQuit(PlayerQuitEvent event)
    {
        int pid = Pcache.indexOf(event.getPlayer().getName().toLowerCase().trim());
        if (pid < 0)
            return;

        // On quit the slot is cleared by its id; a player not found by name is skipped.
        Pcache.clear(pid);
    }
}
