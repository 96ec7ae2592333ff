// Stand-in for LogBlock's de.diddiz.LogBlock.CommandsHandler: its commands, each run by constructing it. No block
// changes are recorded yet, so a rollback or redo logs what it was asked to do.
package de.diddiz.LogBlock;

import org.bukkit.command.CommandSender;

public class CommandsHandler {
    private final LogBlock logblock;

    CommandsHandler(LogBlock logblock) {
        this.logblock = logblock;
    }

    private void run(String command, QueryParams params) {
        logblock.getLogger().info(command + " of " + String.join(", ", params.players) + " in "
                + params.world.getName() + " over the last " + params.since + " minutes");
    }

    public static class CommandRollback {
        public CommandRollback(CommandsHandler handler, CommandSender sender, QueryParams params, boolean async) {
            handler.run("Rollback", params);
        }
    }

    public static class CommandRedo {
        public CommandRedo(CommandsHandler handler, CommandSender sender, QueryParams params, boolean async) {
            handler.run("Redo", params);
        }
    }
}
