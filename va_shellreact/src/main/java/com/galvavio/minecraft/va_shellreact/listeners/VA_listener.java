package com.galvavio.minecraft.va_shellreact.listeners;

import com.galvavio.minecraft.va_shellreact.VA_shellreact;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;

/**
 * The player and server events, and the actions every trigger runs. The static members are called
 * from the heartbeat and the console handler too, so they read VA_shellreact.plugin, which onEnable
 * sets before anything else.
 */
public class VA_listener implements Listener {

	private VA_shellreact plugin;
	private long quit_stamp = 0;
	// Counts joins and vacancy checks, so that a check which a later join or check follows does
	// nothing.
	private int vacant_check = 0;
	// Set while the plug-in writes to the console, so its own lines do not fire console triggers.
	private static boolean own_output = false;

	public VA_listener(VA_shellreact plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event) {
		// A join makes any vacancy check still waiting do nothing.
		++vacant_check;
		if (VA_shellreact.player_join_active) {
			actions(false, event.getPlayer(), 11, VA_shellreact.player_join_cmd, VA_shellreact.player_join_con,
					VA_shellreact.player_join_src, VA_shellreact.player_join_alert, 1);
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerQuit(PlayerQuitEvent event) {
		long now = System.currentTimeMillis();
		// Times are in milliseconds. quit_stamp starts at 0, so the first quit always passes the
		// cool-down.
		if (VA_shellreact.player_quit_active && now - quit_stamp >= VA_shellreact.Player_quit_cool) {
			quit_stamp = now;
			actions(true, null, 12, VA_shellreact.player_quit_cmd, VA_shellreact.player_quit_con,
					VA_shellreact.player_quit_src, VA_shellreact.player_quit_alert, 1);
		}
		// The leaving player is still counted as online during this event.
		if (VA_shellreact.server_vacant_active && plugin.getServer().getOnlinePlayers().size() <= 1) {
			// Taking a fresh count makes every earlier waiting check stale, so only the latest one
			// can fire.
			final int check = ++vacant_check;
			// The delay turns milliseconds into ticks at 50 ms each: 1000 ms gives 20 ticks, and
			// 1049 ms also gives 20.
			plugin.getServer().getScheduler().runTaskLater(plugin, new Runnable() {

				@Override
				public void run() {
					// The check fires only when no join or later check came in between and nobody
					// is online.
					if (check == vacant_check && plugin.getServer().getOnlinePlayers().isEmpty()) {
						actions(true, null, 13, VA_shellreact.server_vacant_cmd, VA_shellreact.server_vacant_con,
								VA_shellreact.server_vacant_src, VA_shellreact.server_vacant_alert, 1);
					}
				}
			}, VA_shellreact.Server_vacant_cool / 50);
		}
	}

	/**
	 * A player's /Cmd_name [args]. Override keeps the server's own command of that name from
	 * running; a player who is not allowed gets the server's own answer.
	 */
	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		// substring(1) drops the slash. The whitespace is squeezed first, so "/backup  now"
		// matches the entry backup with the argument now.
		String line = cmd_fix_whitespace(event.getMessage().substring(1));
		int i = find_cmd(line);
		// A refused player's event stays uncancelled, so the server gives its own answer, such as
		// Unknown command.
		if (i < 0 || !cmd_allowed(i, event.getPlayer())) {
			return;
		}
		// Without Override the server also handles the same line after the actions run.
		if (VA_shellreact.Override[i]) {
			event.setCancelled(true);
		}
		run_cmd(i, false, event.getPlayer(), cmd_args(i, line));
	}

	/** The console's Cmd_name [args], for the entries with Include_console. */
	@EventHandler
	public void onServerCommand(ServerCommandEvent event) {
		String line = cmd_fix_whitespace(event.getCommand());
		int i = find_cmd(line);
		if (i < 0 || !VA_shellreact.Include_console[i]) {
			return;
		}
		if (VA_shellreact.Override[i]) {
			event.setCancelled(true);
		}
		run_cmd(i, true, null, cmd_args(i, line));
	}

	/**
	 * Each log line, from any thread. A line that contains an active trigger string fires that
	 * entry, at most once per Trigger_cool milliseconds.
	 */
	public static void onConsoleOutput(String line) {
		// The actions write to the log, and the log calls back into this method. The flag keeps
		// that from firing triggers again.
		if (own_output || VA_shellreact.cm_Trigger_string == null) {
			return;
		}
		// The line is lower-cased, so only a lower-case trigger string can match.
		String lower = line.toLowerCase();
		long now = System.currentTimeMillis();
		// While set, every console line is skipped, whichever thread logs it.
		own_output = true;
		try {
			for (int i = 0; i < VA_shellreact.cm_Trigger_string.length; i++) {
				if (!VA_shellreact.cm_Active[i] || VA_shellreact.is_empty_yaml_str(VA_shellreact.cm_Trigger_string[i])
						|| !lower.contains(VA_shellreact.cm_Trigger_string[i])
						|| now - VA_shellreact.cm_Cool_stamp[i] < VA_shellreact.cm_Cool[i]) {
					continue;
				}
				// Each entry keeps its own stamp, so one entry's cool-down never holds back
				// another.
				VA_shellreact.cm_Cool_stamp[i] = now;
				shell_cmd_delayed(true, null, VA_shellreact.cm_Shell_cmd[i], null, null, 1);
				console_cmd(true, null, VA_shellreact.cm_Console_cmd[i], null, null);
				sreact_cmd(true, null, VA_shellreact.cm_Sreact_cmd[i], null, null);
				alert_sound(VA_shellreact.cm_Audio_alert[i]);
				central_output(true, 18, null, i, "Custom Message");
			}
		} finally {
			// Cleared even when an action throws, or console triggers would stay off.
			own_output = false;
		}
	}

	/**
	 * The one output path: to the console with the & codes as ANSI colours (and to the
	 * Console_to_player when online), or to the player. Tags 11 to 19 print the message of a
	 * trigger: 11 join, 12 quit, 13 vacant, 15 start, 16 stop, 17 file trigger index, 18 console
	 * trigger index, 19 command index. Tags 81 to 83 name the registered entry at index; Quiet drops
	 * tags 80 and up.
	 */
	public static void central_output(boolean from_console, int tag, Player player, int index, String text) {
		String line = text;
		switch (tag) {
		case 11: line = VA_shellreact.player_join_msg; break;
		case 12: line = VA_shellreact.player_quit_msg; break;
		case 13: line = VA_shellreact.server_vacant_msg; break;
		case 15: line = VA_shellreact.server_start_msg; break;
		case 16: line = VA_shellreact.server_stop_msg; break;
		case 17: line = VA_shellreact.fm_Message_out[index]; break;
		case 18: line = VA_shellreact.cm_Message_out[index]; break;
		case 19: line = VA_shellreact.Message_out[index]; break;
		case 81: line = "&7" + text + ": &f" + VA_shellreact.cm_Trigger_string[index]; break;
		case 82: line = "&7" + text + ": &f/" + VA_shellreact.Cmd_name[index]; break;
		case 83: line = "&7" + text + ": &f" + VA_shellreact.fm_File_name[index]; break;
		default: break;
		}
		// Quiet drops only tags 80 and up. Errors and debug lines use tag 0 and still print.
		if (VA_shellreact.is_empty_yaml_str(line) || (VA_shellreact.Quiet && tag >= 80)) {
			return;
		}
		// A player's message goes only to that player, never to the console or the watcher.
		if (!from_console && player != null) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
			return;
		}
		// The old value is restored rather than cleared, because onConsoleOutput calls this method
		// while the flag is already set.
		boolean was = own_output;
		own_output = true;
		try {
			VA_shellreact.plugin.getLogger().info(Font.player2console(line + Font.m_RESET));
		} finally {
			own_output = was;
		}
		if (!VA_shellreact.is_empty_yaml_str(VA_shellreact.Console_to_player)) {
			Player watcher = VA_shellreact.plugin.getServer().getPlayerExact(VA_shellreact.Console_to_player);
			if (watcher != null) {
				watcher.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
			}
		}
	}

	/** The actions of an event section, with the message of the tag. */
	public static void actions(boolean from_console, Player player, int tag, String cmd, String con, String src,
			String alert, int delay) {
		// The shell command is queued for later, so the console command, the Sreact_cmd and the
		// message come before it.
		alert_sound(alert);
		shell_cmd_delayed(from_console, player, cmd, null, null, delay);
		console_cmd(from_console, player, con, null, null);
		sreact_cmd(from_console, player, src, null, null);
		central_output(from_console, tag, player, -1, "Custom Message");
	}

	/**
	 * After delay ticks, off the server thread, runs cmd with the args (or else the default params)
	 * as an OS process for the Platform. A delay of 0, or a disabled plug-in, runs it at once.
	 */
	public static void shell_cmd_delayed(boolean from_console, Player player, String cmd, String[] args,
			String default_params, int delay) {
		if (VA_shellreact.is_empty_yaml_str(cmd)) {
			return;
		}
		final String line = with_params(cmd, args, default_params);
		Runnable task = new Runnable() {

			@Override
			public void run() {
				String[] command;
				// Platforms 1 and 0 go through a shell. Any other value splits the line at spaces
				// and runs it with no shell, so quotes and pipes are passed on as plain words.
				if (VA_shellreact.Platform == 1) {
					command = new String[] {"sh", "-c", line};
				}
				else if (VA_shellreact.Platform == 0) {
					command = new String[] {"cmd", "/c", line};
				}
				else {
					command = line.split(" ");
				}
				debug("Shell_cmd", line);
				try {
					// waitFor blocks the running thread until the process ends. With no delay,
					// that thread is the caller's. The process writes to the server's own stdout
					// and stderr.
					new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT)
							.redirectError(ProcessBuilder.Redirect.INHERIT).start().waitFor();
				} catch (Exception ex) {
					central_output(true, 0, null, -1, "&cShell command failed: &f" + line + " &c(" + ex.getMessage() + ")");
				}
			}
		};
		// Bukkit refuses tasks from a disabled plug-in, so during shutdown the command runs at
		// once instead.
		if (delay > 0 && VA_shellreact.plugin.isEnabled()) {
			VA_shellreact.plugin.getServer().getScheduler().runTaskLaterAsynchronously(VA_shellreact.plugin, task, delay);
		}
		else {
			task.run();
		}
	}

	/** Dispatches cmd as a console command, on the server thread. */
	public static void console_cmd(boolean from_console, Player player, String cmd, String[] args,
			String default_params) {
		if (VA_shellreact.is_empty_yaml_str(cmd)) {
			return;
		}
		final String line = with_params(cmd, args, default_params);
		final Server server = VA_shellreact.plugin.getServer();
		Runnable task = new Runnable() {

			@Override
			public void run() {
				debug("Console_cmd", line);
				server.dispatchCommand(server.getConsoleSender(), line);
			}
		};
		// dispatchCommand belongs on the server thread. Calls from other threads, such as log
		// lines, are scheduled for the next tick.
		if (server.isPrimaryThread() || !VA_shellreact.plugin.isEnabled()) {
			task.run();
		}
		else {
			server.getScheduler().runTask(VA_shellreact.plugin, task);
		}
	}

	/** Runs the Commands entry whose Cmd_name cmd starts with, without its permission checks. */
	public static void sreact_cmd(boolean from_console, Player player, String cmd, String[] args,
			String default_params) {
		if (VA_shellreact.is_empty_yaml_str(cmd)) {
			return;
		}
		// No permission check is made here. The whitespace is squeezed so that find_cmd and
		// cmd_args see single spaces.
		String line = cmd_fix_whitespace(with_params(cmd, args, default_params));
		int i = find_cmd(line);
		debug("Sreact_cmd", line + (i < 0 ? " (no such command)" : ""));
		if (i >= 0) {
			run_cmd(i, from_console, player, cmd_args(i, line));
		}
	}

	/** Plays the named sound file of the plugin folder; says so when it cannot. */
	public static void alert_sound(String alert) {
		if (VA_shellreact.is_empty_yaml_str(alert)) {
			return;
		}
		try {
			Clip clip = AudioSystem.getClip();
			// The name is read as a path inside the plug-in's data folder.
			clip.open(AudioSystem.getAudioInputStream(new File(VA_shellreact.plugin.getDataFolder(), alert)));
			clip.start();
		} catch (Exception ex) {
			central_output(true, 0, null, -1, "&eAudio alert " + alert + " not played: " + ex.getMessage());
		}
	}

	/** Trims s and turns each run of white space into one space; null stays null. */
	public static String cmd_fix_whitespace(String s) {
		if (s == null) {
			return null;
		}
		return s.trim().replaceAll("\\s+", " ");
	}

	private static void run_cmd(int i, boolean from_console, Player player, String[] args) {
		String defaults = VA_shellreact.Default_params[i];
		alert_sound(VA_shellreact.Audio_alert[i]);
		shell_cmd_delayed(from_console, player, VA_shellreact.Shell_cmd[i], args, defaults, 1);
		console_cmd(from_console, player, VA_shellreact.Console_cmd[i], args, defaults);
		sreact_cmd(from_console, player, VA_shellreact.Sreact_cmd[i], args, defaults);
		// Player_cmd needs a player. It goes through performCommand, so the player's own
		// permissions apply.
		if (player != null && !VA_shellreact.is_empty_yaml_str(VA_shellreact.Player_cmd[i])) {
			debug("Player_cmd", VA_shellreact.Player_cmd[i]);
			player.performCommand(with_params(VA_shellreact.Player_cmd[i], args, defaults));
		}
		central_output(from_console, 19, player, i, "Custom Message");
	}

	/** The active entry whose Cmd_name the line is, or starts with before a space; -1 for none. */
	private static int find_cmd(String line) {
		if (!VA_shellreact.Active_command || line == null) {
			return -1;
		}
		for (int i = 0; i < VA_shellreact.Cmd_name.length; i++) {
			String name = VA_shellreact.Cmd_name[i].toLowerCase();
			String typed = line.toLowerCase();
			// The first matching entry wins. The added space stops the name back from matching
			// "backup now".
			if (VA_shellreact.Active[i] && !VA_shellreact.is_empty_yaml_str(name) && (typed.equals(name) || typed.startsWith(name + " "))) {
				return i;
			}
		}
		return -1;
	}

	private static String[] cmd_args(int i, String line) {
		// The line starts with the name, in any case, so cutting its length leaves the arguments:
		// "Backup now" gives ["now"]. The line has single spaces, so split gives no empty words.
		String rest = line.substring(VA_shellreact.Cmd_name[i].length()).trim();
		return rest.isEmpty() ? new String[0] : rest.split(" ");
	}

	/**
	 * An entry with no Perm_node, Player_allow or Op_allow is open to all; otherwise the player
	 * needs the node, a name in Player_allow (split at commas or spaces), or op where Op_allow.
	 */
	private static boolean cmd_allowed(int i, Player player) {
		String node = VA_shellreact.Perm_node[i];
		String names = VA_shellreact.Player_allow[i];
		if (VA_shellreact.is_empty_yaml_str(node) && VA_shellreact.is_empty_yaml_str(names) && !VA_shellreact.Op_allow[i]) {
			return true;
		}
		// player is never null here, because only onPlayerCommand calls this method.
		if (VA_shellreact.Op_allow[i] && player.isOp()) {
			return true;
		}
		// The list is matched against the lower-cased player name, so only lower-case entries can
		// match.
		if (!VA_shellreact.is_empty_yaml_str(names) && Arrays.asList(names.split("[, ]+")).contains(player.getName().toLowerCase())) {
			return true;
		}
		if (VA_shellreact.is_empty_yaml_str(node)) {
			return false;
		}
		// When perms is set, the check goes through it. Otherwise Bukkit's own permission check is
		// used.
		return VA_shellreact.perms != null ? VA_shellreact.perms.has(player, node) : player.hasPermission(node);
	}

	private static String with_params(String cmd, String[] args, String default_params) {
		// Typed args replace Default_params entirely. For an entry with Default_params world,
		// "/backup" adds world and "/backup now" adds only now.
		String params = (args != null && args.length > 0) ? String.join(" ", args) : default_params;
		return VA_shellreact.is_empty_yaml_str(params) ? cmd : cmd + " " + params;
	}

	private static void debug(String what, String line) {
		if (VA_shellreact.Debug) {
			central_output(true, 0, null, -1, "&8Debug " + what + ": " + line);
		}
	}
}
