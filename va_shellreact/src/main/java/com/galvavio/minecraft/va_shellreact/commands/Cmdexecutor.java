/*
 * Dispatches the shellreact and sr commands. A player sender is stored in the static player and
 * routed to shellreact, which checks admin permission and then reloads the config. Any other
 * sender goes to shellreact_con, which reloads when given no arguments or forwards a
 * Console_Override command line to the listener.
 */
package com.galvavio.minecraft.va_shellreact.commands;

import com.galvavio.minecraft.va_shellreact.VA_shellreact;
import com.galvavio.minecraft.va_shellreact.listeners.VA_listener;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Cmdexecutor implements CommandExecutor {

	/**
	 * Kept between calls, so a command name matching neither alias returns the previous call's
	 * value (false initially).
	 */
	boolean result = false;
	public static Player player;
	public static VA_shellreact plugin;

	public Cmdexecutor(VA_shellreact plugin) {
		Cmdexecutor.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		// The console, a command block or a remote console takes the console path; a player the
		// player path.
		if (!(sender instanceof Player)) {
			if (cmd.getName().equalsIgnoreCase("shellreact") || cmd.getName().equalsIgnoreCase("sr")) {
				result = shellreact_con(true, sender, cmd.getName(), args);
			}
		} else {
			player = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("shellreact") || cmd.getName().equalsIgnoreCase("sr")) {
				result = shellreact(false, sender, cmd.getName(), args);
			}
		}

		return result;
	}

	public static boolean shellreact(boolean console, CommandSender sender, String cmd, String[] args) {

		// Returning true even when permission is denied marks the command as handled, so Bukkit
		// shows no usage message.
		if (!VA_shellreact.has_shellreact_admin_permission(player)) {
			return true;
		}

		if (plugin.load_config(false, player)) {
			VA_listener.central_output(false, 50, player, -1, "Reloaded");
		}
		return true;
	}


	public static boolean shellreact_con(boolean console, CommandSender sender, String cmd, String[] args) {

		if ( args.length == 0 ) {
			if (plugin.load_config(true, null)) 
				VA_listener.central_output(true, 50, null, -1, "Reloaded");
			return true;
		}	
		
		if (args[0].trim().equalsIgnoreCase("Console_Override")) {
			// For example, "sr Console_Override say hi" forwards "say hi"; with nothing after the
			// keyword, an empty string is forwarded.
			VA_listener.sreact_cmd(true, null, String.join(" ", Arrays.copyOfRange(args, 1, args.length)), null, null);

		} // Console_Override


		return true;
	} // End of shellreact_con

}
