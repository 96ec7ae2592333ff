/*
 * Rolls back or replays (redo) one player's LogBlock-logged changes in every logged world. The
 * window starts either at the player's last login time from Playerdb or a given number of minutes
 * ago. It is computed when run executes, not when Util.scheduleTimedRollback queues the task on an
 * asynchronous thread. A window longer than one day ends the task with nothing done and nothing
 * logged. Worlds are processed in server order, and the first failing request logs an error and
 * stops the loop.
 */
package com.galvavio.minecraft.va_superuser.common;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.mysql.Playerdb;

import de.diddiz.LogBlock.CommandsHandler;
import de.diddiz.LogBlock.QueryParams;
import de.diddiz.LogBlock.config.Config;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

final class TimedRollbackTask implements Runnable {
    final String splayer;
    /**
     * Either the literal text last_login or a count of minutes as text; run parses it.
     */
    final String timeParm;
    /**
     * When true, run issues CommandRedo in place of CommandRollback.
     */
    final boolean undo;

    TimedRollbackTask(String splayer, String timeParm, boolean undo) {
        this.splayer = splayer;
        this.timeParm = timeParm;
        this.undo = undo;
    }

    public void run() {

        // timeParm is either "last_login" or an amount of minutes

        int since_time = Playerdb.getPlayerTimestamp(splayer, "last_login");
        // since_time already holds the last-login timestamp in epoch seconds; only a minute count
        // replaces it.
        if (!timeParm.equals("last_login")) {

            // get minutes from result
            int value = Util.parseIntOrZero(timeParm);
            // A negative value leaves the last-login time in place; text that is not a number
            // counts as 0, so the window starts now.
            if (value >= 0) {
                // For example "30" gives 1800 seconds, so the window starts 1800 seconds before
                // now.
                int seconds = value * 60;

                // get timestamp
                since_time = Util.nowSeconds() - seconds;
            }
        }

        long right_now = (System.currentTimeMillis() / 1000L);
        // The +1 rounds a partial minute up: a gap of 1799 seconds gives 29 + 1 = 30 minutes, and
        // 1800 seconds gives 31.
        long elapsed_minutes = ((right_now - since_time) / 60L) + 1;
        // Anything over 1440 minutes (one day) returns silently; this also happens when the last
        // login is more than a day old.
        if (elapsed_minutes > 24 * 60) {
            return;
        }

        CommandSender console = VA_superuser.logBlock.getServer().getConsoleSender();
        List<World> worlds = VA_superuser.logBlock.getServer().getWorlds();
        int worlds_processed = 0;
        for (int i = 0; i < worlds.size(); i++) {
            if (Config.isLogged(worlds.get(i))) {
                QueryParams params = null;

                    // Parameters are rebuilt for each world, since each query is limited to a
                    // single world.
                    params = new QueryParams(VA_superuser.logBlock);
                    params.setPlayer(splayer);
                    params.since = (int) elapsed_minutes;
                    params.world = worlds.get(i);
                    params.silent = true;
                    try {
                        // Redo and rollback take the same parameters, so only the command class
                        // differs.
                        if (undo) {
                            CommandsHandler commandsHandler = VA_superuser.logBlock.getCommandsHandler();
                            commandsHandler.new CommandRedo(console, params, true);
                        } else {
                            CommandsHandler commandsHandler = VA_superuser.logBlock.getCommandsHandler();
                            commandsHandler.new CommandRollback(console, params, true);
                        }
                    } catch (Exception ex) {
                        if (undo) {
                            Util.logMessage("\u001B[31m" + splayer + " Error undoing rollback" + elapsed_minutes + " minutes, Worlds: " + worlds_processed);
                        } else {
                            Util.logMessage("\u001B[31m" + splayer + " Error re-doing rollback" + elapsed_minutes + " minutes, Worlds: " + worlds_processed);
                        }
                        // The remaining worlds are not processed; worlds_processed counts only
                        // those finished before this one.
                        return;
                    }

                // Counted only after this world's request was issued without an exception.
                ++worlds_processed;
            }
        }
        if (undo) {
            Util.logMessage("\u001B[35m" + splayer + " Rolled forward " + elapsed_minutes + " minutes, Worlds: " + worlds_processed);
        } else {
            Util.logMessage("\u001B[35m" + splayer + " Rolled back " + elapsed_minutes + " minutes, Worlds: " + worlds_processed);
        }
    }
}
