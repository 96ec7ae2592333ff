// Stand-in for the LogBlock plug-in: runs rollbacks and redos of players' block changes through its commands
// handler.
package de.diddiz.LogBlock;

import org.bukkit.plugin.java.JavaPlugin;

public class LogBlock extends JavaPlugin {
    private final CommandsHandler commandsHandler = new CommandsHandler(this);

    public CommandsHandler getCommandsHandler() {
        return commandsHandler;
    }
}
