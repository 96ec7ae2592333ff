/*
 * Rolls back recent block changes in every world that LogBlock's config logs. For each such world
 * it can roll back the given player's own changes, changes recorded under the name TNT, or both,
 * over the last elapsedMinutes minutes. Each rollback is requested as the server console with
 * silent query parameters. Worlds are handled in server order, and the first failure logs an error
 * and stops, so later worlds are left untouched. Util.scheduleRollback builds the task and runs it
 * on an asynchronous scheduler thread.
 */
package com.galvavio.minecraft.va_superuser.common;

import com.galvavio.minecraft.va_superuser.VA_superuser;

import de.diddiz.LogBlock.CommandsHandler;
import de.diddiz.LogBlock.QueryParams;
import de.diddiz.LogBlock.config.Config;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

final class RollbackTask implements Runnable {
    /**
     * Util.scheduleRollback sets this to false only when the player is neither jailed nor a guest
     * and their cache saveWork flag is set; rollbackTntWork follows saveTnt the same way.
     */
    final boolean rollbackPlayerWork;
    final String splayer;
    /**
     * Util.scheduleRollback computes this and never passes more than 1440 (24 * 60), so the int
     * cast below cannot overflow.
     */
    final long elapsedMinutes;
    final boolean rollbackTntWork;

    RollbackTask(boolean rollbackPlayerWork, String splayer, long elapsedMinutes, boolean rollbackTntWork) {
        this.rollbackPlayerWork = rollbackPlayerWork;
        this.splayer = splayer;
        this.elapsedMinutes = elapsedMinutes;
        this.rollbackTntWork = rollbackTntWork;
    }

    public void run() {
        CommandSender console = VA_superuser.logBlock.getServer().getConsoleSender();
        List<World> worlds = VA_superuser.logBlock.getServer().getWorlds();
        int worlds_processed = 0;
        for (int i = 0; i < worlds.size(); i++) {
            // Worlds that LogBlock does not log are skipped and are not counted in
            // worlds_processed.
            if (Config.isLogged(worlds.get(i))) {
                QueryParams params = null;
                if (rollbackPlayerWork) {
                    // A fresh QueryParams is built for each query, so the TNT query below never
                    // inherits this player's name.
                    params = new QueryParams(VA_superuser.logBlock);
                    params.setPlayer(splayer);
                    params.since = (int) elapsedMinutes;
                    params.world = worlds.get(i);
                    params.silent = true;
                    try {
                        CommandsHandler commandsHandler = VA_superuser.logBlock.getCommandsHandler();
                        // Creating this inner-class instance is what issues the rollback; the
                        // object itself is not kept.
                        commandsHandler.new CommandRollback(console, params, true);
                    } catch (Exception ex) {
                        // worlds_processed counts only the worlds finished before this one, so a
                        // failure in the third logged world reports 2.
                        Util.logMessage("\u001B[31m" + splayer + " Error rolling back block changes" + elapsedMinutes + " minutes, Worlds: " + worlds_processed);
                        return;
                    }
                }
                if (rollbackTntWork) {
                    params = new QueryParams(VA_superuser.logBlock);
                    // This selects changes LogBlock recorded under the name TNT, not changes made
                    // by splayer.
                    params.setPlayer("TNT");
                    params.since = (int) elapsedMinutes;
                    params.world = worlds.get(i);
                    params.silent = true;
                    try {
                        CommandsHandler commandsHandler = VA_superuser.logBlock.getCommandsHandler();
                        commandsHandler.new CommandRollback(console, params, true);
                    } catch (Exception ex) {
                        Util.logMessage("\u001B[31m" + splayer + " Error rolling back TNT explosions" + elapsedMinutes + " minutes, Worlds: " + worlds_processed);
                        return;
                    }
                }
                // A world counts only once every requested query has succeeded; a logged world
                // still counts when both flags are false.
                ++worlds_processed;
            }
        }
        // The ANSI magenta prefix is reset to white by Util.logMessage.
        Util.logMessage("\u001B[35m" + splayer + " Rolled back " + elapsedMinutes + " minutes, Worlds: " + worlds_processed);
    }
}
