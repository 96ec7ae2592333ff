// Stand-in for LogBlock's de.diddiz.LogBlock.CommandsHandler: its commands, each run by constructing it. A rollback
// puts back, newest first, the type before of the logged changes that the query params choose; a redo sets again,
// oldest first, the type after of those a rollback put back.
package de.diddiz.LogBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

import standin.StandinWorld;

public class CommandsHandler {
    private final LogBlock logblock;

    CommandsHandler(LogBlock logblock) {
        this.logblock = logblock;
    }

    /**
     * Acts on the changes by the params' players in its world over its last minutes that are rolled back (redo) or
     * not (rollback), and tells the sender how many unless silent. The sync and async commands both run at once.
     */
    private void run(CommandSender sender, QueryParams params, boolean redo) {
        long from = System.currentTimeMillis() - params.since * 60_000L;
        List<LogBlock.Change> chosen = new ArrayList<>(logblock.changes.stream().filter(c -> c.rolledBack == redo
                && c.world == params.world && c.time >= from
                && params.players.stream().anyMatch(c.player::equalsIgnoreCase)).toList());
        if (!redo) {
            Collections.reverse(chosen);
        }
        for (LogBlock.Change c : chosen) {
            ((StandinWorld) c.world).setType(c.x, c.y, c.z, redo ? c.after : c.before);
            c.rolledBack = !redo;
        }
        if (!params.silent) {
            sender.sendMessage((redo ? "Redo" : "Rollback") + " of " + String.join(", ", params.players) + " in "
                    + params.world.getName() + ": " + chosen.size() + " changes");
        }
    }

    public class CommandRollback {
        public CommandRollback(CommandSender sender, QueryParams params, boolean async) {
            run(sender, params, false);
        }
    }

    public class CommandRedo {
        public CommandRedo(CommandSender sender, QueryParams params, boolean async) {
            run(sender, params, true);
        }
    }
}
