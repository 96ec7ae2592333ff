// Stand-in for Bukkit's org.bukkit.command.CommandSender: who sent a command (a player or the console).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean isOp();

    boolean hasPermission(String name);
}
