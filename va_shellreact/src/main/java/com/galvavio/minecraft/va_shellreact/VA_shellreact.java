/*
 * Runs a Bukkit plugin that reacts to player joins and quits, an empty server, server start and
 * stop, console output, custom commands and trigger files by sending messages, sounds, shell,
 * console and sreact commands. onEnable sets plugin, then load_config validates the YAML, copies
 * GetConfig values into the statics and sizes the trigger tables. Only after that does it register
 * the event listener, the console log handler and the executor for "shellreact" and "sr".
 * init_heart_beat, always the last step of a load, starts or stops a repeating task. That task
 * polls for trigger files and for a changed config.yml, and a change calls load_config again.
 */
package com.galvavio.minecraft.va_shellreact;

import com.galvavio.minecraft.va_shellreact.commands.Cmdexecutor;
import com.galvavio.minecraft.va_shellreact.config.GetConfig;
import com.galvavio.minecraft.va_shellreact.config.YAML;
import com.galvavio.minecraft.va_shellreact.listeners.ConListener;
import com.galvavio.minecraft.va_shellreact.listeners.VA_listener;

import java.io.File;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main plugin class. Settings and trigger tables live in static fields so the listeners, the
 * command executor and the heartbeat read them directly. Every load_config call replaces
 * them.
 */
public class VA_shellreact extends JavaPlugin {

	/**
	 * Set first in onEnable, because load_config and the static helpers reach the data folder and
	 * server through it.
	 */
	public static VA_shellreact plugin;
	/**
	 * Null means no Vault provider was found, and has_shellreact_admin_permission then falls back
	 * to Bukkit's own hasPermission.
	 */
	public static Permission perms = null;
	public static int Platform = 0;
	private Cmdexecutor executor;
	private final ConListener con_listener = new ConListener();

	/**
	 * Read only by has_shellreact_admin_permission, where it lets an op pass without any
	 * permission node.
	 */
	private static boolean Allow_op_shellreact = false;
	/**
	 * Together with Active_filemon, decides in init_heart_beat whether the heartbeat task runs at
	 * all.
	 */
	private static boolean Auto_reload = false;
	public static String Console_to_player = "none";
	public static boolean Quiet = false;
	public static boolean Debug = false;
	/**
	 * After a successful load_config these hold milliseconds, so a configured 10 becomes 10000.
	 * The initializer value is only seen while nothing has loaded.
	 */
	public static int Player_quit_cool = 10;
	public static int Server_vacant_cool = 10;

	/**
	 * For each event, load_config sets the five strings to null, not "none", when the event is
	 * inactive, so readers must test the _active flag before using them.
	 */
	public static boolean player_join_active = false;
	public static String player_join_msg = "none";
	public static String player_join_cmd = "none";
	public static String player_join_con = "none";
	public static String player_join_src = "none";
	public static String player_join_alert = "none";

	public static boolean player_quit_active = false;
	public static String player_quit_msg = "none";
	public static String player_quit_cmd = "none";
	public static String player_quit_con = "none";
	public static String player_quit_src = "none";
	public static String player_quit_alert = "none";

	public static boolean server_vacant_active = false;
	public static String server_vacant_msg = "none";
	public static String server_vacant_cmd = "none";
	public static String server_vacant_con = "none";
	public static String server_vacant_src = "none";
	public static String server_vacant_alert = "none";

	public static boolean server_start_active = false;
	public static String server_start_msg = "none";
	public static String server_start_cmd = "none";
	public static String server_start_con = "none";
	public static String server_start_src = "none";
	public static String server_start_alert = "none";

	public static boolean server_stop_active = false;
	public static String server_stop_msg = "none";
	public static String server_stop_cmd = "none";
	public static String server_stop_con = "none";
	public static String server_stop_src = "none";
	public static String server_stop_alert = "none";

	/**
	 * Parallel tables, one slot per configured command. init_cmd_arrays allocates them at one
	 * length and GetConfig.load_cmd_arrays fills them.
	 */
	public static String[] Command_index;
	public static String[] Cmd_name;
	public static String[] Default_params;
	public static String[] Message_out;
	public static String[] Shell_cmd;
	public static String[] Console_cmd;
	public static String[] Sreact_cmd;
	public static String[] Player_cmd;
	public static String[] Audio_alert;
	public static String[] Perm_node;
	public static String[] Player_allow;
	public static boolean[] Override;
	public static boolean[] Include_console;
	public static boolean[] Op_allow;
	public static boolean[] Active;

	/**
	 * Parallel tables for console triggers. Each reload allocates cm_Cool_stamp fresh and
	 * zero-filled, so every cooldown starts over after a reload.
	 */
	public static String[] cm_Trig_index;
	public static String[] cm_Trigger_string;
	public static String[] cm_Message_out;
	public static String[] cm_Shell_cmd;
	public static String[] cm_Console_cmd;
	public static String[] cm_Sreact_cmd;
	public static String[] cm_Audio_alert;
	public static long[] cm_Cool;
	public static long[] cm_Cool_stamp;
	public static boolean[] cm_Active;

	/**
	 * The heartbeat uses the same index i into fm_File_name and the other fm_ tables, so all of
	 * them must keep the one length init_fmon_arrays gives them.
	 */
	public static String[] fm_Trig_index;
	public static String[] fm_File_name;
	public static String[] fm_Message_out;
	public static String[] fm_Shell_cmd;
	public static String[] fm_Console_cmd;
	public static String[] fm_Sreact_cmd;
	public static String[] fm_Audio_alert;
	public static boolean[] fm_Active;

	/**
	 * The init_*_arrays methods read these flags, and when one is false its tables stay null.
	 */
	public static boolean Active_command = false;
	public static boolean Active_console = false;
	public static boolean Active_filemon = false;

	@Override
	public void onEnable() {
		plugin = this;
		// Trigger files left from before startup are deleted only after a good load, so they
		// cannot fire on the first heartbeat run.
		if (load_config(true, null)) {
			clear_file_triggers();
		}
		plugin.getServer().getPluginManager().registerEvents(new VA_listener(plugin), plugin);
		plugin.getServer().getLogger().addHandler(con_listener);

		// Runs after the listeners are registered and reports on the console whether Vault or
		// Bukkit decides permissions.
		setupPermissions();

		executor = new Cmdexecutor(this);
		getCommand("shellreact").setExecutor(executor);
		getCommand("sr").setExecutor(executor);

		// Fire the server start monitor.
		if (server_start_active == true) {
			VA_listener.alert_sound(server_start_alert);
			// The shell command gets a delay argument of 100 here, against 1 in the file monitor.
			// The other actions are passed no delay.
			VA_listener.shell_cmd_delayed(true, null, server_start_cmd, null, null, 100);
			VA_listener.console_cmd(true, null, server_start_con, null, null);
			VA_listener.sreact_cmd(true, null, server_start_src, null, null);
			// The number picks the message for this monitor (15 start, 16 stop, 17 file monitor),
			// and the fourth argument carries a trigger index, which only the file monitor sets.
			VA_listener.central_output(true, 15, null, -1, "Custom Message");
		}
	}

	@Override
	public void onDisable() {
		if (server_stop_active == true) {
			VA_listener.actions(true, null, 16, server_stop_cmd, server_stop_con, server_stop_src, server_stop_alert, 0);
		}
		// onEnable adds the handler and starts the heartbeat again.
		plugin.getServer().getLogger().removeHandler(con_listener);
		// heart_beat_task is static and outlives a disable, so it must be nulled here. Otherwise
		// init_heart_beat would take it as running on the next enable and start none.
		if (heart_beat_task != null) {
			heart_beat_task.cancel();
			heart_beat_task = null;
		}
	}

	/**
	 * Returns false when the YAML is unusable. In that case every field keeps its previous value
	 * and no monitor line is printed. This method runs on the server thread, the heartbeat's
	 * auto reload too.
	 */
	public boolean load_config(boolean from_console, Player player) {
		if (!load_yaml(from_console, player)) {
			return false;
		}
		// The stamp is taken right after the YAML is read, so the heartbeat does not treat the
		// file just loaded as changed. If the file is missing, the old stamp stays.
		File file = new File(plugin.getDataFolder(), "config.yml");
		if (file.exists()) {
			config_stamp = file.lastModified();
			file = null;
		}

		Platform = GetConfig.Platform();
		Allow_op_shellreact = GetConfig.Allow_op_shellreact();
		Auto_reload = GetConfig.Auto_reload();
		Console_to_player = GetConfig.Console_to_player();
		Quiet = GetConfig.Quiet();
		Debug = GetConfig.Debug();

		// Convert into milliseconds
		Player_quit_cool = GetConfig.player_quit_cool() * 1000;
		// The multiplication is in int, so a value above 2147483 seconds overflows.
		Server_vacant_cool = GetConfig.server_vacant_cool() * 1000;
		player_join_active = GetConfig.player_join_active();
		if (player_join_active) {
			player_join_msg = GetConfig.player_join_msg();
			player_join_cmd = GetConfig.player_join_cmd();
			player_join_con = GetConfig.player_join_con();
			player_join_src = GetConfig.event_src("Player_join");
			player_join_alert = GetConfig.player_join_alert();
			// Code 80 lines are printed only for active events, to the console or to the given
			// player.
			VA_listener.central_output(from_console, 80, player, -1, "Player &fJoin       &7Monitor Active");
		}
		else {
			player_join_msg = null;
			player_join_cmd = null;
			player_join_con = null;
			player_join_src = null;
			player_join_alert = null;
		}
		player_quit_active = GetConfig.player_quit_active();
		if (player_quit_active) {
			player_quit_msg = GetConfig.player_quit_msg();
			player_quit_cmd = GetConfig.player_quit_cmd();
			player_quit_con = GetConfig.player_quit_con();
			player_quit_src = GetConfig.event_src("Player_quit");
			player_quit_alert = GetConfig.player_quit_alert();
			VA_listener.central_output(from_console, 80, player, -1, "Player &fQuit       &7Monitor Active");
		}
		else {
			player_quit_msg = null;
			player_quit_cmd = null;
			player_quit_con = null;
			player_quit_src = null;
			player_quit_alert = null;
		}
		server_vacant_active = GetConfig.server_vacant_active();
		if (server_vacant_active) {
			server_vacant_msg = GetConfig.server_vacant_msg();
			server_vacant_cmd = GetConfig.server_vacant_cmd();
			server_vacant_con = GetConfig.server_vacant_con();
			server_vacant_src = GetConfig.event_src("Server_vacant");
			server_vacant_alert = GetConfig.server_vacant_alert();
			VA_listener.central_output(from_console, 80, player, -1, "Server &fVacant     &7Monitor Active");
		}
		else {
			server_vacant_msg = null;
			server_vacant_cmd = null;
			server_vacant_con = null;
			server_vacant_src = null;
			server_vacant_alert = null;
		}
		server_start_active = GetConfig.server_start_active();
		if (server_start_active) {
			server_start_msg = GetConfig.server_start_msg();
			server_start_cmd = GetConfig.server_start_cmd();
			server_start_con = GetConfig.server_start_con();
			server_start_src = GetConfig.event_src("Server_start");
			server_start_alert = GetConfig.server_start_alert();
			VA_listener.central_output(from_console, 80, player, -1, "Server &fStart      &7Monitor Active");
		}
		else {
			server_start_msg = null;
			server_start_cmd = null;
			server_start_con = null;
			server_start_src = null;
			server_start_alert = null;
		}
		server_stop_active = GetConfig.server_stop_active();
		if (server_stop_active) {
			server_stop_msg = GetConfig.server_stop_msg();
			server_stop_cmd = GetConfig.server_stop_cmd();
			server_stop_con = GetConfig.server_stop_con();
			server_stop_src = GetConfig.event_src("Server_stop");
			server_stop_alert = GetConfig.server_stop_alert();
			VA_listener.central_output(from_console, 80, player, -1, "Server &fStop       &7Monitor Active");
		}
		else {
			server_stop_msg = null;
			server_stop_cmd = null;
			server_stop_con = null;
			server_stop_src = null;
			server_stop_alert = null;
		}

		// The tables are built after the flags and event fields, and the heartbeat is set up last
		// because it reads Active_filemon and Auto_reload.
		init_fmon_arrays(from_console, player);
		init_con_arrays(from_console, player);
		init_cmd_arrays(from_console, player);

		init_heart_beat();

		return true;
	}

	private void init_heart_beat() {
		// A running task reads the static tables on every run, so a reload only has to start or
		// stop it, never restart it.
		boolean heart_beat_running = (heart_beat_task != null);
		// && binds tighter than ||, so this returns when both flags are off or a task already
		// exists. It cancels only when both hold: no flag on and a task running.
		if (!Active_filemon && !Auto_reload || heart_beat_running) {
			if (!Active_filemon && !Auto_reload && heart_beat_running) {
				heart_beat_task.cancel();
				heart_beat_task = null;
			}
			return;
		}
		// The timer runs on the main thread, as the reloads that replace its tables do, every 50
		// ticks, which is 2.5 s at 20 ticks per second. The first run is also after 50 ticks.
		heart_beat_task = plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable() {

			@Override
			public void run() {
				File file = null;

				// File Monitor trigger check
				if (Active_filemon) {
					// Active_filemon is checked on every run, and it is true only when
					// init_fmon_arrays has allocated fm_File_name.
					for (int i = 0; i < fm_File_name.length; ++i) {
						if (is_empty_yaml_str(fm_File_name[i])) {
							continue;
						}
						file = new File(plugin.getDataFolder(), fm_File_name[i]);
						if (file.exists()) {
							// Deleting the file consumes the trigger, so the actions fire once
							// each time the file is created again.
							file.delete();
							VA_listener.shell_cmd_delayed(true, null, fm_Shell_cmd[i], null, null, 1);
							VA_listener.console_cmd(true, null, fm_Console_cmd[i], null, null);
							VA_listener.sreact_cmd(true, null, fm_Sreact_cmd[i], null, null);
							VA_listener.alert_sound(fm_Audio_alert[i]);
							VA_listener.central_output(true, 17, null, i, "Custom Message");
						}
					}
				}

				// config Auto Reload trigger check
				if (Auto_reload) {
					file = new File(plugin.getDataFolder(), "config.yml");
					if (file.exists()) {
						if (config_stamp != file.lastModified()) {
							VA_listener.central_output(true, 0, null, -1, "&eConfig.yml changed. &aReloading.");
							// This may reach init_heart_beat from inside the running task. That
							// cancels this task when both flags are now off and leaves it alone
							// otherwise.
							load_config(true, null);
							// The stamp is set again because load_config returns before updating
							// it when the YAML is unusable. Without this, a broken file would be
							// reloaded on every run until it changed.
							config_stamp = file.lastModified();
						}
					}
				}
				file = null;
			}
		}, 50L, 50L);
	}

	/**
	 * Null means no timer is scheduled. Both init_heart_beat and onDisable depend on that.
	 */
	private static BukkitTask heart_beat_task = null;
	/**
	 * lastModified of config.yml in milliseconds when it was last read, and 0 before any load.
	 */
	private static long config_stamp = 0;

	/**
	 * Requires the fm_ tables from init_fmon_arrays. Entries that are unset by is_empty_yaml_str
	 * are skipped.
	 */
	private static void clear_file_triggers() {
		File file = null;
		if (Active_filemon) {
			for (int i = 0; i < fm_File_name.length; ++i) {
				if (is_empty_yaml_str(fm_File_name[i])) {
					continue;
				}
				file = new File(plugin.getDataFolder(), fm_File_name[i]);
				if (file.exists()) {
					file.delete();
				}
			}
			file = null;
		}
	}

	private boolean load_yaml(boolean from_console, Player player) {

		// A negative status means the file cannot be used. A positive one makes saveDefaultConfig
		// write the bundled default, which Bukkit does not do over an existing file, and 0 uses
		// the file as it is.
		int config_file_status = YAML.yaml_is_valid(plugin, from_console, player);
		if (config_file_status < 0) {
			// The config file is not usable
			return false;
		}
		else if (config_file_status > 0) {
			// Write out the default config file
			plugin.saveDefaultConfig();
		}

		// Re-reads config.yml from disk, so the GetConfig calls in load_config see the current
		// contents.
		plugin.reloadConfig();
		return true;
	}

	private boolean setupPermissions() {
		try {
			// The class is probed by name first, so a server without Vault takes the Bukkit path
			// instead of failing on the Permission lookup.
			Class.forName("net.milkbowl.vault.permission.Permission");
		} catch (ClassNotFoundException e) {
			perms = null;
			VA_listener.central_output(true, 0, null, -1, "Using Bukkit for permissions.");
			return false;
		}
		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
		if (rsp == null) {
			perms = null;
			VA_listener.central_output(true, 0, null, -1, "Using Bukkit for permissions.");
			return false;
		}
		perms = rsp.getProvider();
		VA_listener.central_output(true, 0, null, -1, "Using Vault for permissions hook.");
		return true;
	}

	/**
	 * Null, the literal "none" and "" all count as unset. The test is case-sensitive, so "None"
	 * counts as a value.
	 */
	public static boolean is_empty_yaml_str(String s_data) {
		if (s_data == null) {
			return true;
		}
		if ("none".equals(s_data)) {
			return true;
		}
		if (s_data.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Every table is nulled first, so when Active_command is false all of them stay null instead
	 * of keeping the previous load's data.
	 */
	public void init_cmd_arrays(boolean from_console, Player player) {
		Cmd_name = null;
		Default_params = null;
		Message_out = null;
		Shell_cmd = null;
		Console_cmd = null;
		Sreact_cmd = null;
		Player_cmd = null;
		Audio_alert = null;
		Perm_node = null;
		Player_allow = null;
		Override = null;
		Include_console = null;
		Op_allow = null;
		Active = null;
		int count = GetConfig.cmd_count();
		if (Active_command) {
			Cmd_name = new String[count];
			Default_params = new String[count];
			Message_out = new String[count];
			Shell_cmd = new String[count];
			Console_cmd = new String[count];
			Sreact_cmd = new String[count];
			Player_cmd = new String[count];
			Audio_alert = new String[count];
			Perm_node = new String[count];
			Player_allow = new String[count];
			Override = new boolean[count];
			Include_console = new boolean[count];
			Op_allow = new boolean[count];
			Active = new boolean[count];
			// With a count of 0 the tables are allocated empty and the loader is not called.
			if (Cmd_name != null && Cmd_name.length > 0) {
				GetConfig.load_cmd_arrays(from_console, player);
			}
		}
	}

	/**
	 * Works like init_cmd_arrays for the console-trigger tables, gated by Active_console.
	 */
	public static void init_con_arrays(boolean from_console, Player player) {
		cm_Trigger_string = null;
		cm_Message_out = null;
		cm_Shell_cmd = null;
		cm_Console_cmd = null;
		cm_Sreact_cmd = null;
		cm_Audio_alert = null;
		cm_Active = null;
		cm_Cool = null;
		cm_Cool_stamp = null;
		int count = GetConfig.con_count();
		if (Active_console) {
			cm_Trigger_string = new String[count];
			cm_Message_out = new String[count];
			cm_Shell_cmd = new String[count];
			cm_Console_cmd = new String[count];
			cm_Sreact_cmd = new String[count];
			cm_Audio_alert = new String[count];
			cm_Active = new boolean[count];
			cm_Cool = new long[count];
			cm_Cool_stamp = new long[count];
			if (cm_Trigger_string != null && cm_Trigger_string.length > 0) {
				GetConfig.load_con_arrays(from_console, player);
			}
		}
	}

	/**
	 * Works like init_cmd_arrays for the file-monitor tables, gated by Active_filemon. The
	 * heartbeat and clear_file_triggers read what it builds.
	 */
	public static void init_fmon_arrays(boolean from_console, Player player) {
		fm_File_name = null;
		fm_Message_out = null;
		fm_Shell_cmd = null;
		fm_Console_cmd = null;
		fm_Sreact_cmd = null;
		fm_Audio_alert = null;
		fm_Active = null;
		int count = GetConfig.fmon_count();
		if (Active_filemon) {
			fm_File_name = new String[count];
			fm_Message_out = new String[count];
			fm_Shell_cmd = new String[count];
			fm_Console_cmd = new String[count];
			fm_Sreact_cmd = new String[count];
			fm_Audio_alert = new String[count];
			fm_Active = new boolean[count];
			if (fm_File_name != null && fm_File_name.length > 0) {
				GetConfig.load_fmon_arrays(from_console, player);
			}
		}
	}

	public static boolean has_shellreact_admin_permission(Player player) {
		// The op shortcut applies only when Allow_op_shellreact is set. After that, Vault decides
		// alone when it is hooked, and Bukkit's hasPermission is used only without it. The player
		// must not be null.
		if (Allow_op_shellreact && player.isOp()) {
			return true;
		}
		else if (perms != null) {
			if (perms.has(player, "shellreact.admin")) {
				return true;
			}
		}
		else {
			if (player.hasPermission("shellreact.admin")) {
				return true;
			}
		}
		return false;
	}

}
