// Stand-in for Bukkit's org.bukkit.command.PluginCommand: a command declared in a plugin.yml, run by its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name, usage);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public Plugin getPlugin() {
        return owner;
    }

    /** Runs the executor; when it returns false, the sender gets the usage text, as in Bukkit. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws for a disabled plug-in, and its executor defaults to the plug-in.
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        boolean done = executor.onCommand(sender, this, label, args);
        if (!done && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return done;
    }
}
