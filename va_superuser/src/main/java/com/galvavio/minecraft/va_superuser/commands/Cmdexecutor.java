/*
 * Routes the plugin's slash commands from the server console and from players to one static
 * handler per command, and runs them. Most admin handlers work in two steps. The first call
 * fuzzy-matches a player name and queues a command string ending in "<validated>" through
 * queueConfirmation. When that string comes back with the marker, the handler calls
 * Playerdb.flushPlayer and then applies the change. Player handlers read the shared static
 * commandPlayer, so onCommand must set it before dispatch. Database work runs on asynchronous
 * scheduler tasks, and compass tracking lives in Pcache slot arrays that updateTracker refreshes
 * on the main thread.
 */
package com.galvavio.minecraft.va_superuser.commands;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.common.Util;
import com.galvavio.minecraft.va_superuser.config.GetConfig;
import com.galvavio.minecraft.va_superuser.listeners.Prespond;
import com.galvavio.minecraft.va_superuser.mysql.Pcache;
import com.galvavio.minecraft.va_superuser.mysql.Playerdb;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;

/**
 * One instance serves as the executor. Every handler is static and shares the static fields below,
 * so state set by one command is visible to the next.
 */
public class Cmdexecutor implements CommandExecutor {

	/**
	 * onCommand sets this only for player senders. Handlers such as resetCommand and loginCommand
	 * read it instead of casting their sender argument, so calling them without going through
	 * onCommand uses a null or stale player.
	 */
	public static Player commandPlayer = null;
	/**
	 * The constructor assigns this static field, so the most recently constructed executor's
	 * plugin is the one stored.
	 */
	public static VA_superuser superuser = null;
	/**
	 * Keeps the last handler's return value. Every handler here returns true, so after the first
	 * matched command onCommand returns true even for a name that matches no branch. Before that,
	 * it returns the initial false.
	 */
	boolean commandResult = false;

	public Cmdexecutor(VA_superuser plugin) {
		super();
		superuser = plugin;
	}

	/**
	 * Walks every offline player the server knows and queues a record check for each lowercased,
	 * trimmed name. The arguments are ignored and the result is always true.
	 */
	public static boolean updateCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		for (OfflinePlayer off_player : VA_superuser.plugin.getServer()
				.getOfflinePlayers()) {
			final String name = off_player.getName();
			// OfflinePlayer.getName can return null, and lowercasing it would throw, so such
			// entries are skipped.
			if (name != null) {
				scheduleRecordUpdate(name.toLowerCase().trim());
			}
		}

		return true;
	}

	/**
	 * Runs 5 ticks later off the main thread. It only creates and initialises a record when
	 * Playerdb reports none for the name, so existing records are left as they are.
	 */
	private static void scheduleRecordUpdate(final String splayer) {

		// ASYNC - Check player
		Bukkit.getServer().getScheduler()
				.runTaskLaterAsynchronously(VA_superuser.plugin, new Runnable() {
					public void run() {

						// Create new database record if necessary
						if (!Playerdb.hasRecord(splayer)) {

							Playerdb.addPlayer(splayer);
							// getRecordId signals "no record" with the string "null", not a Java
							// null, which is why the next test uses equals.
							String rec_id = Playerdb.getRecordId(
									splayer);

							// Update player records
							if (!rec_id.equals("null")) {
								Playerdb.initRecord(rec_id);
							}
						}
					}
				}, 5L);
	}

	/**
	 * The player form of the guest command. Only super users pass. A non-super caller gets
	 * denyCommand and the result is still true.
	 */
	public static boolean guestCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		commandPlayer = (Player) sender;
		String splayer = commandPlayer.getName().toLowerCase().trim();
		String subject;

		if (Pcache.isSuper(splayer)) {

			if (args.length < 1) {
				Util.sendMessage(commandPlayer, "Usage: guest <player>");
				return true;
			}

			// A trailing "<validated>" marks the replay of a queued confirmation. The name is
			// taken as typed, after lowercasing and trimming, and is not fuzzy-matched again.
			if (args.length >= 2) {
				if (args[1].trim().equals("<validated>")) {

					subject = args[0].toLowerCase().trim();

					Playerdb.flushPlayer(subject);
					// The demotion is issued as commandPlayer, so Playerdb can report back to that
					// player. The console variant passes null instead.
					Playerdb.demoteToGuest(commandPlayer, subject,
							-1);
					return true;
				}
			}

			// Closest Match
			String match = Playerdb.matchPlayerName(
					commandPlayer, args[0], true, true);
			if (!match.equals("null")) {
				// Example: "/guest bo" resolving to "bob_smith" queues "/va_guest bob_smith
				// <validated>" and shows "Ready to GUEST: Bob_Smith". The player form keeps the
				// leading slash and the console form does not.
				String _cmd = "/va_guest " + match + " <validated>";
				String _msg = "Ready to GUEST: " + capitalizeWords(match);
				queueConfirmation(commandPlayer, _cmd, _msg);
			} else {
				Util.sendMessage(commandPlayer, "No Player names matchng: " + args[0]);
			}

		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /guest command");
		}

		return true;
	}

	/**
	 * The console form of the guest command. It has no permission check, passes a null player to
	 * Playerdb and to queueConfirmation, and writes its output to the log.
	 */
	public static boolean guestConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String subject;

		if (args.length < 1) {
			Util.logMessage("Usage: guest <player>");
			return true;
		}

		if (args.length >= 2) {
			if (args[1].trim().equals("<validated>")) {

				subject = args[0].toLowerCase().trim();

				Playerdb.flushPlayer(subject);
				Playerdb.demoteToGuest(null, subject, -1);
				return true;
			}
		}

		// Closest Match
		String match = Playerdb.matchPlayerName(null, args[0], true, true);
		if (!match.equals("null")) {
			String _cmd = "va_guest " + match + " <validated>";
			String _msg = "Ready to GUEST: " + capitalizeWords(match);
			queueConfirmation(null, _cmd, _msg);
		} else {
			Util.logMessage("No Player names matchng: " + args[0]);
		}

		return true;
	}

	/**
	 * Stores one pending command per Pcache slot with its time from Util.nowSeconds. A newer
	 * request overwrites an older one in the same slot. The console always uses slot 0. A player's
	 * slot comes from Pcache.findIndex on the lowercased name.
	 */
	public static void queueConfirmation(Player player, String cmd, String msg) {
		int index;
		if (player == null) {
			Pcache.pendingCommand[0] = cmd;
			Pcache.confirmTime[0] = Util.nowSeconds();
			Util.logMessage(msg);
			// The ANSI escape colours the console hint yellow. Player messages use the "&e" chat
			// code instead.
			Util.logMessage("\033[0;33mPress '/' to confirm.");
		} else {

			String splayer = player.getName().toLowerCase().trim();

			index = Pcache.findIndex(splayer);
			Pcache.pendingCommand[index] = cmd;
			Pcache.confirmTime[index] = Util.nowSeconds();
			Util.sendMessage(player, msg);
			Util.sendMessage(player, "&ePress '/' to confirm.");
		}
	}

	/**
	 * Jails a player after confirmation. Arguments are name, optional minutes and, on replay, the
	 * marker in the third position.
	 */
	public static boolean jailCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		commandPlayer = (Player) sender;
		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {

			if (args.length < 1) {
				Util.sendMessage(commandPlayer,
						"Usage: jail <player> [minutes default:10]");
				return true;
			}

			String subject;
			// On replay the minutes argument is passed to jailPlayer as the raw string that was
			// queued.
			if (args.length >= 3) {
				if (args[2].trim().equals("<validated>")) {

					subject = args[0].toLowerCase().trim();

					Playerdb.flushPlayer(subject);
					Playerdb.jailPlayer(commandPlayer,
							subject, args[1]);
					return true;
				}
			}

			// Minutes
			String sminutes = "10";
			if (args.length > 1) {
				int minutes = Util.parseIntOrZero(args[1]);
				if (minutes > 0) {
					sminutes = Util.intToString(minutes);
					if (sminutes.equals("0")) {
						sminutes = "10";
					}
				}
			}

			// Closest Match
			String match = Playerdb.matchPlayerName(
					commandPlayer, args[0], true, true);
			if (!match.equals("null")) {
				// Example: "/jail bob 30" resolving to "bob_smith" queues "/va_jail bob_smith 30
				// <validated>".
				String _cmd = "/va_jail " + match + " " + sminutes
						+ " <validated>";
				String _msg = "Ready to JAIL: " + capitalizeWords(match);
				queueConfirmation(commandPlayer, _cmd, _msg);
			} else {
				Util.sendMessage(commandPlayer, "No Player names matchng: "
						+ args[0]);
			}

		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /jail command");
		}

		return true;
	}

	/**
	 * The console form of jail. It parses the arguments the same way, but has no permission check
	 * and passes a null player.
	 */
	public static boolean jailConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {
		String subject;

		if (args.length < 1) {
			Util.logMessage("Usage: jail <player> [minutes default:10]");
			return true;
		}

		if (args.length >= 3) {
			if (args[2].trim().equals("<validated>")) {

				subject = args[0].toLowerCase().trim();

				Playerdb.flushPlayer(subject);
				Playerdb.jailPlayer(null,
						subject, args[1]);
				return true;
			}
		}

		// Minutes
		String sminutes = "10";
		if (args.length > 1) {
			int minutes = Util.parseIntOrZero(args[1]);
			if (minutes > 0) {
				sminutes = Util.intToString(minutes);
				if (sminutes.equals("0")) {
					sminutes = "10";
				}
			}
		}

		// Closest Match
		String match = Playerdb.matchPlayerName(null, args[0], true, true);
		if (!match.equals("null")) {
			String _cmd = "va_jail " + match + " " + sminutes + " <validated>";
			String _msg = "Ready to JAIL: " + capitalizeWords(match);
			queueConfirmation(null, _cmd, _msg);
		} else {
			Util.logMessage("No Player names matchng: " + args[0]);
		}

		return true;
	}

	/**
	 * Resets a player's record after confirmation. The queued command is "/reset <name>
	 * <validated>", which comes back through the "reset" branch of onCommand.
	 */
	public static boolean resetCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {

			// Usage?
			if (args.length < 1) {
				Util.sendMessage(commandPlayer, "Usage: /reset <player_name>");
				return true;
			}

			// Already validated?
			if (args.length >= 2) {
				if (args[1].trim().equals("<validated>")) {
					String subject = args[0].toLowerCase().trim();

					Playerdb.flushPlayer(subject);
					Playerdb.resetPlayer(commandPlayer,
							subject, -1);
					return true;
				}
			}

			// Closest Match
			String match = Playerdb.matchPlayerName(
					commandPlayer, args[0], true, true);
			if (!match.equals("null")) {
				String _cmd = "/reset " + match + " <validated>";
				String _msg = "Ready to RESET: " + capitalizeWords(match);
				queueConfirmation(commandPlayer, _cmd, _msg);
			} else {
				Util.sendMessage(commandPlayer, "No Player names matchng: "
						+ args[0]);
			}

		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /reset command");
		}

		return true;
	}

	/**
	 * The console form of reset. It uses the same two-step flow with a null player and log output.
	 */
	public static boolean resetConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		// Usage?
		if (args.length < 1) {
			Util.logMessage("Usage: reset <player_name>");
			return true;
		}

		// Already validated?
		if (args.length >= 2) {
			if (args[1].trim().equals("<validated>")) {
				String subject = args[0].toLowerCase().trim();

				Playerdb.flushPlayer(subject);
				Playerdb.resetPlayer(null,
						subject, -1);
				return true;
			}
		}

		// Closest Match
		String match = Playerdb.matchPlayerName(null, args[0], true, true);
		if (!match.equals("null")) {
			String _cmd = "reset " + match + " <validated>";
			String _msg = "Ready to RESET: " + capitalizeWords(match);
			queueConfirmation(null, _cmd, _msg);
		} else {
			Util.logMessage("No Player names matchng: " + args[0]);
		}

		return true;
	}

	/**
	 * For a super user, reloads the config file and then refreshes GetConfig's cached values.
	 * getValues must follow reloadConfig so the cache is read from the fresh file. The
	 * confirmation goes to the server log, not to the player.
	 */
	public static boolean reloadCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {
			// Reset Config values
			VA_superuser.plugin.reloadConfig();
			GetConfig.getValues();
			Util.logMessage("va_player Config Reloaded");
		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /reload command");
		}

		return true;
	}

	/**
	 * Any argument list other than the single placeholder reloads the config, including an empty
	 * one.
	 */
	public static boolean reloadConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		// Ignore the "console_null" placeholder argument
		if (args.length == 1) {
			if ("console_null".equals(args[0].trim())) {
				return true;
			}
		}

		// Reset Config values
		VA_superuser.plugin.reloadConfig();
		GetConfig.getValues();
		Util.logMessage("va_player Config Reloaded");

		return true;
	}

	/**
	 * Assigns a group, and optionally super or stealth status, after confirmation. It needs at
	 * least a name and a group.
	 */
	public static boolean rankCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {

			String sgroup;
			if (args.length < 2) {
				Util.sendMessage(commandPlayer,
						"Usage: /rank <player> <group> [super/stealth]");
				return true;
			}

			// Validated?
			if (args.length >= 4) {
				if (args[3].trim().equals("<validated>")) {
					Playerdb.flushPlayer(args[0]);
					applyRank(args[0], args[1], args[2]);
					Util.sendMessage(commandPlayer, "RANK complete.");
					return true;
				}
			}

			// Closest Match
			String match = Playerdb.matchPlayerName(
					commandPlayer, args[0], true, true);
			// An unmatched name ends the command here without a message from this method.
			if (match.equals("null")) {
				return true;
			}

			// Is a valid Group Name?
			sgroup = Util.resolveGroup(args[1]
					.toLowerCase().trim());
			if (sgroup.equals("null")) {
				Util.sendMessage(commandPlayer, args[1]
						+ "  is not a valid group name.  "
						+ "Here are valid names:");
				Util.printGroupList();
				return true;
			}

			// Super/Stealth?
			String s_super = "not_super";
			if (args.length >= 3) {
				String test = args[2]
						.toLowerCase().trim();
				if (test.equals("super")) {
					s_super = "super";
				}
				;
				if (test.equals("stealth")) {
					s_super = "stealth";
				}
				;
			}

			// Example: "/rank bob builder super" queues "/rank bob_smith builder super
			// <validated>" and shows "Ready to RANK: Bob_Smith Builder Super".
			String _cmd = "/rank " + match + " " + sgroup + " " + s_super
					+ " <validated>";
			String _msg = "Ready to RANK: " + capitalizeWords(match) + " "
					+ capitalizeWords(sgroup) + " "
					+ capitalizeWords(s_super);
			queueConfirmation(commandPlayer, _cmd, _msg);

		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /rank command");
		}

		return true;
	}

	/**
	 * The console form of rank. It validates the same way and queues a command without the slash.
	 */
	public static boolean rankConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String sgroup;
		if (args.length < 2) {
			Util.logMessage("Usage: /rank <player> <group> [super/stealth]");
			return true;
		}

		// Validated?
		if (args.length >= 4) {
			if (args[3].trim().equals("<validated>")) {
				Playerdb.flushPlayer(args[0]);
				applyRank(args[0], args[1], args[2]);
				Util.logMessage("RANK complete.");
				return true;
			}
		}

		// Closest Match
		String match = Playerdb.matchPlayerName(null, args[0], true, true);
		if (match.equals("null")) {
			return true;
		}

		// Is a valid Group Name?
		sgroup = Util
				.resolveGroup(args[1].toLowerCase().trim());
		if (sgroup.equals("null")) {
			Util.logMessage(args[1] + "  is not a valid group name.  "
					+ "Here are valid names:");
			Util.printGroupList();
			return true;
		}

		// Super/Stealth?
		String s_super = "not_super";
		if (args.length >= 3) {
			String test = args[2].toLowerCase().trim();
			if (test.equals("super")) {
				s_super = "super";
			}
			;
			if (test.equals("stealth")) {
				s_super = "stealth";
			}
			;
		}

		String _cmd = "rank " + match + " " + sgroup + " " + s_super
				+ " <validated>";
		String _msg = "Ready to RANK: " + capitalizeWords(match) + " "
				+ capitalizeWords(sgroup) + " " + capitalizeWords(s_super);
		queueConfirmation(null, _cmd, _msg);

		return true;
	}

	/**
	 * Runs 5 ticks later off the main thread. It ensures a record exists, reads the old group's
	 * rank, and applies the new group or super status. If the player is online, it also resets
	 * their cached login slot and re-prompts them. The record is marked dirty at the end.
	 */
	private static void applyRank(final String splayer, final String sgroup,
			final String s_super) {

		// ASYNC - Update player
		Bukkit.getServer().getScheduler()
				.runTaskLaterAsynchronously(VA_superuser.plugin, new Runnable() {
					public void run() {

						Playerdb.addPlayer(splayer);
						String rec_id = Playerdb.getRecordId(
								splayer);

						if (!rec_id.equals("null")) {

							// Read before pgroup is overwritten below, so the comparison further
							// down uses the previous group's rank.
							int existing_rank = Util
									.getGroupRank(
											Playerdb.getRecordString(
													rec_id,
													"pgroup"));

							// "super" and "stealth" both go through rankSuper. Stealth then also
							// writes "stealth" into the super field. Only "not_super" takes the
							// guest or group path.
							if (s_super.equals("not_super")) {
								if (sgroup.equals("guest")) {
									Playerdb.rankGuest(rec_id);
								} else {
									Playerdb.rankGroup(rec_id,
											sgroup, splayer);
								}
							} else {
								Playerdb.rankSuper(rec_id);
							}

							if (s_super.equals("stealth")) {
								Playerdb.setRecordValue(rec_id,
										"super", "stealth");
							}

							// Assign Rank...
							Playerdb.setRecordValue(rec_id,"pgroup", sgroup);

							// If player online...
							if (Pcache.isOnline(splayer)) {

								int index = Pcache.findIndexByRecId(
										rec_id);
								if (index >= 0) {

									// GUEST prechecks
									if (sgroup.equals("guest")) {
										// A guest keeps its last login time in guestlogin. Any
										// other group clears it.
										Playerdb.setRecordValue(rec_id,"guestlogin",
												Pcache.lastLogin[index]);
									} else {
										Playerdb.setRecordValue(rec_id,"guestlogin", "");
									}

									// Make sure logins are reset to fresh
									Playerdb.loadSlot(index);
									// Cleared after loadSlot so the reloaded slot cannot bring
									// back the old password or logged-in state. The player must
									// log in or register again.
									Pcache.passwords[index] = "";
									Pcache.loggedIn[index] = false;

									int new_rank = Util.getGroupRank(sgroup);

									// Only when the new rank is higher or guest
									if (new_rank > existing_rank
											|| "guest"
													.equalsIgnoreCase(sgroup)) {
										Util.scheduleRollback(splayer,
												Pcache.lastLogin[index]);
									}

									Player target = Util.findPlayer(splayer);

									// Inform and message
									if (target != null) {
										// A non-guest group is sent to the login prompt. A guest
										// goes through the guest join path.
										if (!sgroup.equals("guest")) {
											Prespond.promptLogin(target,
													index, rec_id);
										} else {
											Prespond.joinAsGuest(target,
													index, rec_id);
										}
										Util.sendMessage(target,
												"You now have " + sgroup
														+ " privileges.");
									}
								}
							}

							// Write to player records
							Playerdb.set_record_dirty(rec_id);
						}
					}
				}, 5L);
	}

	/**
	 * Sets a named permission for a player to yes or no after confirmation. With no arguments it
	 * lists every permission key, and with only a name it lists that player's permissions.
	 */
	public static boolean permitCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {
			// Permit usage
			if (args.length < 1) {
				Util.sendMessage(commandPlayer,
						"Usage: permit <player> <privilege_name>"
								+ " [yes/no default:no]");

				// Each key is padded or cut to 10 characters before its description. Example:
				// "fly" becomes "fly" plus 7 spaces. This reads permissionDescriptions at the same
				// index as permissionKeys.
				String line = "";
				for (int i = 0; i < GetConfig.permissionKeys.length; i++) {
					line = padRight(GetConfig.permissionKeys[i],
							10, " ");
					line = line + GetConfig.permissionDescriptions[i];
					Util.sendMessage(commandPlayer, "  " + line);
				}

				return true;
			}

			// Validated?
			if (args.length >= 4) {
				if (args[3].trim().equals("<validated>")) {

					String subject = args[0].toLowerCase().trim();
					String perm = args[1].toLowerCase().trim();
					String setting = args[2].toLowerCase().trim();

					Playerdb.flushPlayer(subject);
					Playerdb.permitPlayer(commandPlayer,
							subject, perm, setting);
					return true;
				}
			}

			// The string "null" is the not-found sentinel, matching what the lookup methods
			// return.
			String plr_match = "null";
			String perm_match = "null";
			String setting = "null";
			String t_setting = "null";

			// Get plr_match
			if (args.length >= 1) {
				plr_match = Playerdb.matchPlayerName(
						commandPlayer, args[0], true, true);
				if (plr_match.equals("null")) {
					Util.sendMessage(commandPlayer, "No Player names matchng: "
							+ args[0]);
					return true;
				}
			}

			// Handle list permissions
			if (args.length == 1) {
				showPermissions(commandPlayer,
						plr_match);
				return true;
			}

			// Get perm_match
			if (args.length >= 2) {
				// findPermissionKey returns the string "null" when no key matches the partial
				// name.
				perm_match = GetConfig.findPermissionKey(
						commandPlayer, args[1]);
				if (perm_match.equals("null")) {
					Util.sendMessage(commandPlayer,
							"No permission name matchng: " + args[1]);
					return true;
				}
			}

			// Get setting
			if (args.length >= 3) {
				// "y" is tested before "n", so any value containing a y becomes "yes". Example:
				// "Y" gives "yes", "N" gives "no", and "x" is rejected. Omitting the third
				// argument means "no".
				t_setting = args[2].toLowerCase().trim();
				if (t_setting.contains("y")) {
					setting = "yes";
				} else if (t_setting.contains("n")) {
					setting = "no";
				}

				if (setting.equals("null")) {
					Util.sendMessage(commandPlayer, "Valid settings are: Yes/No, Y/N");
					return true;
				}
			} else {
				setting = "no";
			}

			// Ready to set permission?
			String _cmd = "/permit " + plr_match + " " + perm_match + " "
					+ setting + " <validated>";
			String _msg = "Ready to PERMIT: " + capitalizeWords(plr_match)
					+ " set " + perm_match + " to "
					+ capitalizeWords(setting);
			queueConfirmation(commandPlayer, _cmd, _msg);

		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /permit command");
		}

		return true;
	}

	/**
	 * The console form of permit. It follows the same steps, with output to the log and a null
	 * player.
	 */
	public static boolean permitConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		// Permit usage
		if (args.length < 1) {
			Util.logMessage("Usage: permit <player> <privilege_name>"
					+ " [yes/no default:no]");

			String line = "";
			for (int i = 0; i < GetConfig.permissionKeys.length; i++) {
				line = padRight(
						GetConfig.permissionKeys[i], 10, " ");
				line = line + GetConfig.permissionDescriptions[i];
				Util.logMessage("  " + line);
			}

			return true;
		}

		// Validated?
		if (args.length >= 4) {
			if (args[3].trim().equals("<validated>")) {

				String subject = args[0].toLowerCase().trim();
				String perm = args[1].toLowerCase().trim();
				String setting = args[2].toLowerCase().trim();

				Playerdb.flushPlayer(subject);
				Playerdb.permitPlayer(null, subject,
						perm, setting);
				return true;
			}
		}

		String plr_match = "null";
		String perm_match = "null";
		String setting = "null";
		String t_setting = "null";

		// Get plr_match
		if (args.length >= 1) {
			plr_match = Playerdb.matchPlayerName(
					null, args[0], true, true);
			if (plr_match.equals("null")) {
				Util.logMessage("No Player names matchng: " + args[0]);
				return true;
			}
		}

		// Handle list permissions
		if (args.length == 1) {
			showPermissions(null, plr_match);
			return true;
		}

		// Get perm_match
		if (args.length >= 2) {
			perm_match = GetConfig.findPermissionKey(null,
					args[1]);
			if (perm_match.equals("null")) {
				Util.logMessage("No permission name matchng: " + args[1]);
				return true;
			}
		}

		// Get setting
		if (args.length >= 3) {
			t_setting = args[2].toLowerCase().trim();
			if (t_setting.contains("y")) {
				setting = "yes";
			} else if (t_setting.contains("n")) {
				setting = "no";
			}

			if (setting.equals("null")) {
				Util.logMessage("Valid settings are: Yes/No, Y/N");
				return true;
			}
		} else {
			setting = "no";
		}

		// Ready to set permission?
		String _cmd = "permit " + plr_match + " " + perm_match + " " + setting
				+ " <validated>";
		String _msg = "Ready to PERMIT: " + capitalizeWords(plr_match)
				+ " set " + perm_match + " to " + capitalizeWords(setting);
		queueConfirmation(null, _cmd, _msg);

		return true;
	}

	/**
	 * Lists the subject's permissions on an asynchronous task with no delay. It makes two passes
	 * over permissionKeys, so each key appears exactly once: first under ALLOWED when
	 * hasPermission is true, then under WITHELD when it is false. A missing record ends the task
	 * silently.
	 */
	public static void showPermissions(Player player, final String subject) {

		// ASYNC - List permissions
		Bukkit.getServer().getScheduler()
				.runTaskLaterAsynchronously(VA_superuser.plugin, new Runnable() {
					public void run() {

						// Get player record
						String rec_id = Playerdb.getRecordId(
								subject);
						if (rec_id.equals("null")) {
							return;
						}

						String line = "";
						String sfield = "";

						if (player == null) {
							Util.logMessage("ALLOWED permissions for: "
									+ capitalizeWords(subject));
						} else {
							Util.sendMessage(player,
									"ALLOWED permissions for: "
											+ capitalizeWords(subject));
						}

						for (int i = 0; i < GetConfig.permissionKeys.length; i++) {

							sfield = GetConfig.permissionKeys[i]
									.toLowerCase().trim();

							if (Playerdb.hasPermission(rec_id,
									sfield)) {

								line = padRight(
										GetConfig.permissionKeys[i], 10,
										" ");
								line = line + GetConfig.permissionDescriptions[i];
								if (player == null) {
									// Console lines use ANSI green for allowed and red for
									// withheld, and players get the "&a" and "&c" codes instead.
									Util.logMessage("\033[0;32m  " + line);
								} else {
									Util.sendMessage(player, "&a  " + line);
								}
							}
						}

						if (player == null) {
							Util.logMessage("WITHELD permissions for: "
									+ capitalizeWords(subject));
						} else {
							Util.sendMessage(player,
									"WITHELD permissions for: "
											+ capitalizeWords(subject));
						}

						for (int i = 0; i < GetConfig.permissionKeys.length; i++) {

							sfield = GetConfig.permissionKeys[i]
									.toLowerCase().trim();

							if (!Playerdb.hasPermission(rec_id,
									sfield)) {

								line = padRight(
										GetConfig.permissionKeys[i], 10,
										" ");
								line = line + GetConfig.permissionDescriptions[i];
								if (player == null) {
									Util.logMessage("\033[1;31m  " + line);
								} else {
									Util.sendMessage(player, "&c  " + line);
								}
							}
						}

						if (player != null) {
							Util.sendMessage(player,
									"&7Press '/' and PgUp to see the list.");
						}
					}
				}, 0L);
	}

	/**
	 * Logs a ranked player in. The checks run in order: exactly one argument, not already logged
	 * in, ranked above guest, has a password, and the password matches. Only then does it mark the
	 * slot logged in, run any pending guest rollback and restore the session.
	 */
	public static boolean loginCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		int rollback_since;
		String splayer = commandPlayer.getName().toLowerCase().trim();
		// The slot index and record id are read before any check, so the sender must already have
		// a Pcache slot.
		int index = Pcache.findIndex(commandPlayer);
		String rec_id = Pcache.recordIds[index];

		// Normal Usage?
		if (args.length == 1) {
		} else {
			Util.sendMessage(commandPlayer, "&7&oUsage: &f&r/login <password>");
			return true;
		}

		// Already logged on?
		if (Pcache.loggedIn[index] && !Pcache.passwords[index].isEmpty()) {
			Util.sendMessage(commandPlayer, "&c&oYou are already logged in.");
			return true;
		}

		// Ranked yet?
		if (!Pcache.groups[index].isEmpty()
				&& !"guest".equalsIgnoreCase(Pcache.groups[index])) {
			// Ranked - continue
		} else {
			Util.sendMessage(commandPlayer,
					"&c&oYou must be ranked before you can login or register.");
			Util.sendMessage(commandPlayer, "&7&oPlease contact an administrator.");
			return true;
		}

		// Has password?
		if (Pcache.passwords[index].isEmpty()) {
			Util.sendMessage(commandPlayer, "&c&oYou must register before you can login.");
			Util.sendMessage(commandPlayer, "&7&oPlease type: &f&r/register <new password>");
			return true;
		}

		// Correct password?
		if (!args[0].equals(Pcache.passwords[index])) {
			Util.sendMessage(commandPlayer, "&c&oBad password.");
			return true;
		}

		// Confirm login...
		VA_superuser.cancelPrompt(splayer);

		// Console Log
		Pcache.loggedIn[index] = true;
		Util.logMessage("\033[1;36m" + commandPlayer.getName()
				+ " successfully logged in");
		Util.sendMessage(commandPlayer, "&7&oLogin successful.");

		// Pending guest login for a ranked player
		if ((!Pcache.groups[index].equalsIgnoreCase("guest"))
				&& (Pcache.guestLogin[index] > 0)) {
			rollback_since = Pcache.guestLogin[index];
			Util.scheduleRollback(commandPlayer.getName(), rollback_since);
			Playerdb.setRecordValue(rec_id,"guestlogin", "");
			Pcache.guestLogin[index] = 0;
		}

		// Welcome greeting.
		Prespond.restoreSession(commandPlayer, index, rec_id);

		return true;
	}

	/**
	 * First-time password setup for a ranked player. It uses the same argument, login and rank
	 * checks as loginCommand, then requires that no password is stored yet.
	 */
	public static boolean registerCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();
		int index = Pcache.findIndex(commandPlayer);
		String rec_id = Pcache.recordIds[index];

		// Normal Usage?
		if (args.length == 1) {
		} else {
			Util.sendMessage(commandPlayer, "&7&oUsage: &f&r/register <new password>");
			return true;
		}

		// Already logged on?
		if (Pcache.loggedIn[index] && !Pcache.passwords[index].isEmpty()) {
			Util.sendMessage(commandPlayer, "&c&oYou are already logged in.");
			return true;
		}

		// Ranked yet?
		if (!Pcache.groups[index].isEmpty()
				&& !"guest".equalsIgnoreCase(Pcache.groups[index])) {
			// Ranked - continue
		} else {
			Util.sendMessage(commandPlayer,
					"&c&oYou must be ranked before you can login or register.");
			Util.sendMessage(commandPlayer, "&7&oPlease contact an administrator.");
			return true;
		}

		// Registered already? Then only /login gets past the password.
		if (!Pcache.passwords[index].isEmpty()) {
			Util.sendMessage(commandPlayer, "&c&oYou are already registered.");
			Util.sendMessage(commandPlayer, "&7&oPlease type: &f&r/login <password>");
			return true;
		}

		// password sufficient?
		if (args[0].length() < 5) {
			Util.sendMessage(commandPlayer,
					"&c&oMinimum password length is 5 characters..");
			return true;
		}

		// Confirm registration...
		VA_superuser.cancelPrompt(splayer);

		// Update password
		Pcache.passwords[index] = args[0];
		Playerdb.setRecordValue(rec_id,"password", args[0]);
		Pcache.loggedIn[index] = true;

		// Reset guestlogin automatically, after keeping it for the rollback below
		int rollback_since = Pcache.guestLogin[index];
		Playerdb.setRecordValue(rec_id,"guestlogin", "");
		Pcache.guestLogin[index] = 0;

		// Welcome greeting.
		Prespond.restoreSession(commandPlayer, index, rec_id);

		// Console Log
		Util.logMessage("\033[1;36m" + commandPlayer.getName()
				+ " successfully registered");

		// Success Respond to command
		Util.sendMessage(commandPlayer,
				"&7&oRegistration successful.  You are now logged in.");
		Util.sendMessage(commandPlayer,
				"&e&oPlease heed warnings, or your privileges will be revoked.");

		// The rollback uses the guestLogin value captured before it was cleared.
		Util.scheduleRollback(commandPlayer.getName(), rollback_since);

		return true;
	}

	/**
	 * Lets any player change their own password, and lets super users clear another player's. The
	 * argument count picks the path: 1 queues an own change, 2 with the marker applies it, 3 with
	 * the marker clears another player's password, and other forms fuzzy-match a name and expect
	 * "clear".
	 */
	public static boolean passwordCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String subject;
		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (args.length < 1) {
			if (Pcache.isSuper(splayer)) {
				Util.sendMessage(commandPlayer, "Usage: password <player> [clear]");
				Util.sendMessage(commandPlayer, "Usage: password <new_password>");
			} else {
				Util.sendMessage(commandPlayer, "Usage: password <new_password>");
			}
			return true;
		}

		// Reset Own password?
		if (args.length == 2) {
			if (args[1].trim().equals("<validated>")) {

				// If the sender is online in the cache, the new password is stored in the record
				// and the cache, and the slot is logged out and prompted. Otherwise the stored
				// password is set to empty.
				if (commandPlayer != null && commandPlayer.isOnline()
						&& Pcache.isOnline(splayer)) {
					Playerdb.setValue(splayer,"password",
							args[0].trim());
					int index = Pcache.findIndex(splayer);
					Pcache.passwords[index] = args[0].trim();
					Pcache.loggedIn[index] = false;
					Prespond.promptLogin(commandPlayer,
							index, Pcache.recordIds[index]);
					Playerdb.set_record_dirty(Pcache.recordIds[index]);
				} else {
					Playerdb.setValue(splayer,"password", "");
				}
				return true;
			}
		}

		// Reset Other player password?
		if (args.length == 3) {
			if (args[2].trim().equals("<validated>")) {

				subject = args[0].toLowerCase().trim();
				Player Target_Player = Util.findPlayer(subject);

				if (Target_Player != null && Target_Player.isOnline()
						&& Pcache.isOnline(subject)) {

					if (Pcache.isSuper(splayer)) {
						Playerdb.setValue(subject,
								"password", "");
						int index = Pcache.findIndex(subject);
						Pcache.passwords[index] = "";
						Pcache.loggedIn[index] = false;

						Prespond.promptLogin(Target_Player,
								index, Pcache.recordIds[index]);
						Playerdb.set_record_dirty(Pcache.recordIds[index]);
					} else {
						Prespond.denyCommand(commandPlayer,
								"Unauthorized use of /password command");
					}
				} else if (Pcache.isSuper(splayer)) {
					Playerdb.setValue(subject,
							"password", "");
				} else {
					Prespond.denyCommand(commandPlayer,
							"Unauthorized use of /password command");
				}
				return true;
			}
		}

		String match;

		// Reset Own password?
		if (args.length == 1) {
			// Example: "/password secret1" queues "/password secret1 <validated>", which returns
			// with two arguments.
			String _cmd = "/password " + args[0] + " <validated>";

			String _msg = "Ready to reset password to: " + args[0];
			queueConfirmation(commandPlayer, _cmd, _msg);
			return true;

		} else {
			// Closest Match
			match = Playerdb.matchPlayerName(commandPlayer,
					args[0], false, true);
		}

		if (!match.equals("null")) {

			// Example: "/password bob clear" queues "/password bob_smith clear <validated>". That
			// replay has three arguments with the marker last, so it reaches the branch above.
			if (args[1].equalsIgnoreCase("clear")) {
				if (Pcache.isSuper(splayer)) {
					String _cmd = "/password " + match + " clear <validated>";
					String _msg = "Ready to reset password for: " + match;
					queueConfirmation(commandPlayer, _cmd, _msg);
				} else {
					Prespond.denyCommand(commandPlayer,
							"Unauthorized use of /password command");
				}
			} else {
				Util.sendMessage(commandPlayer, "Don't recognize parameter: "
						+ args[1]);
			}

		} else {
			Util.sendMessage(commandPlayer, "No Player names matchng: " + args[0]);
		}
		return true;
	}

	/**
	 * The console form only clears passwords. It needs no permission check and its replay has the
	 * marker in the second position.
	 */
	public static boolean passwordConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String subject;

		if (args.length < 1) {
			Util.logMessage("Usage: password <player>");
			return true;
		}

		// Reset Other player password?
		if (args.length >= 2) {
			if (args[1].trim().equals("<validated>")) {

				subject = args[0].toLowerCase().trim();
				Player Target_Player = Util.findPlayer(subject);

				// An online target is also logged out and prompted to log in. An offline target
				// only has the stored password emptied.
				if (Target_Player != null && Target_Player.isOnline()
						&& Pcache.isOnline(subject)) {
					Playerdb.setValue(subject,"password",
							"");
					int index = Pcache.findIndex(subject);
					Pcache.passwords[index] = "";
					Pcache.loggedIn[index] = false;

					Prespond.promptLogin(Target_Player,
							index, Pcache.recordIds[index]);
					Playerdb.set_record_dirty(Pcache.recordIds[index]);
				} else {
					Playerdb.setValue(subject, "password",
							"");
				}
				return true;
			}
		}

		// Closest Match
		String match = Playerdb
				.matchPlayerName(null, args[0], false, true);
		if (!match.equals("null")) {
			String _cmd = "password " + match + " <validated>";
			String _msg = "Ready to reset password for: "
					+ capitalizeWords(match);
			queueConfirmation(null, _cmd, _msg);
		} else {
			Util.logMessage("No Player names matchng: " + args[0]);
		}
		return true;
	}

	/**
	 * Teleports a super user to a configured location or to another player. The keywords jail,
	 * guest and spawn are tested before any name lookup, so they take precedence over player
	 * names.
	 */
	public static boolean gotoCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String subject;
		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {

			if (args.length < 1) {
				Util.sendMessage(commandPlayer, "Usage: goto <player/guest/jail/spawn>");
				return true;
			}

			// Jail
			if (args[0].equalsIgnoreCase("jail")) {
				Location target = GetConfig.getJailLocation();
				// A null location from GetConfig leaves the player where they are, without a
				// message.
				if (target != null) {
					Util.teleportIfOnline(commandPlayer, target);
				}
				return true;
			}

			// Guest
			if (args[0].equalsIgnoreCase("guest")) {
				Location target = GetConfig.getGuestLocation();
				if (target != null) {
					Util.teleportIfOnline(commandPlayer, target);
				}
				return true;
			}

			// Spawn
			if (args[0].equalsIgnoreCase("spawn")) {
				Location target = GetConfig.getSpawnLocation();
				if (target != null) {
					Util.teleportIfOnline(commandPlayer, target);
				}
				return true;
			}

			// Closest Match
			String match;

			// Teleport to Player?
			if (args.length >= 2) {
				if (args[1].trim().equals("<validated>")) {
					subject = args[0].toLowerCase().trim();
					Player Target_Player = Util
							.findPlayer(subject);
					// The target can leave between queueing and confirming, so it is looked up
					// again at confirmation time.
					if (Target_Player != null && Target_Player.isOnline()) {
						Util.teleportIfOnline(commandPlayer, Target_Player
								.getLocation());
					} else {
						Util.sendMessage(commandPlayer,
								"&r" + capitalize(args[0])
										+ "&7&o not online anymore.");
					}
					return true;
				}
			}

			match = Playerdb.matchPlayerName(null, args[0],
					false, true);

			if (!match.equals("null")) {
				String _cmd = "/goto " + match + " <validated>";
				String _msg = "Ready to teleport to: " + capitalizeWords(match);
				queueConfirmation(commandPlayer, _cmd, _msg);
			} else {
				Util.sendMessage(commandPlayer, "No Player names matchng: " + args[0]);
			}

		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /goto command");
		}
		return true;
	}

	/**
	 * Works like goto in the other direction: the matched player is moved to the super user's
	 * location.
	 */
	public static boolean getCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String subject;
		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {

			if (args.length < 1) {
				Util.sendMessage(commandPlayer, "Usage: get <player>");
				return true;
			}

			// Closest Match
			String match;
			// Teleport Player here?
			if (args.length >= 2) {
				if (args[1].trim().equals("<validated>")) {
					subject = args[0].toLowerCase().trim();
					Player Target_Player = Util
							.findPlayer(subject);
					if (Target_Player != null && Target_Player.isOnline()) {
						Util.teleportIfOnline(Target_Player, commandPlayer
								.getLocation());
					} else {
						Util.sendMessage(commandPlayer,
								"&r" + capitalize(args[0])
										+ "&7&o not online anymore.");
					}
					return true;
				}
			}

			match = Playerdb.matchPlayerName(null, args[0],
					false, true);

			if (!match.equals("null")) {
				String _cmd = "/get " + match + " <validated>";
				String _msg = "Ready to get: " + capitalizeWords(match);
				queueConfirmation(commandPlayer, _cmd, _msg);
			} else {
				Util.sendMessage(commandPlayer, "No Player names matchng: " + args[0]);
			}

		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /get command");
		}
		return true;
	}

	/**
	 * Rejects non-super callers with denyCommand. A super user's call returns true without further
	 * action.
	 */
	public static boolean getAllCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (!Pcache.isSuper(splayer)) {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /getall command");
		}
		return true;
	}

	/**
	 * Points a super user's compass at another player for 10 minutes and, when enabled, shows a
	 * scoreboard. "/track stop" ends it early. A name is confirmed first and then returns as two
	 * arguments with the marker.
	 */
	public static boolean trackCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {

			if (args.length == 0) {
				Util.sendMessage(commandPlayer, "Usage: /track <player>");
				return true;
			}

			// Stop?
			if ((args.length == 1) && (args[0].trim().equalsIgnoreCase("stop"))) {

				// Stopping restores the compass target saved when tracking began, clears the
				// slot's tracking fields, and removes the sidebar.
				int index = Pcache.findIndex(splayer);
				// Not tracking anyone: nothing to stop.
				if (Pcache.trackTargets[index] == null) {
					return true;
				}
				Util.sendMessage(
						commandPlayer,
						"&3SuperUser stopped tracking: &f"
								+ capitalizeWords(
										Pcache.trackTargets[index].getName()));
				Pcache.trackTargets[index] = null;
				Pcache.trackUntil[index] = 0;
				Pcache.lastTrackMessageTime[index] = 0;

				commandPlayer.setCompassTarget(Pcache.savedCompassTargets[index]);

				removeTrackerBoard(index);
				return true;
			}

			String subject;
			if (args.length == 2) {
				if (args[1].trim().equals("<validated>")) {

					subject = args[0].toLowerCase().trim();
					if (splayer.equals(subject)) {
						Util.sendMessage(commandPlayer,
								"&f You are not allowed to track yourself.");
						return true;
					}

					Player Target_Player = Util
							.findPlayer(subject);
					if (Target_Player != null && Target_Player.isOnline()) {

						// Both players must be in the same world, because the compass target is a
						// location in the tracker's current world.
						if (commandPlayer.getWorld() != Target_Player
								.getWorld()) {
							Util.sendMessage(
									commandPlayer,
									"&f" + capitalize(args[0])
											+ "&7&o is in world "
											+ Target_Player.getWorld().getName());
							return true;
						}

						int index = Pcache.findIndex(splayer);

						// The current compass target is saved first so stop or expiry can restore
						// it.
						Pcache.savedCompassTargets[index] = commandPlayer.getCompassTarget();
						commandPlayer.setCompassTarget(Target_Player
								.getLocation());

						Pcache.trackTargets[index] = Target_Player;
						// 600 seconds is 10 minutes. Example: a start at 1000 tracks until 1600.
						Pcache.trackUntil[index] = Util.nowSeconds() + 600;

						createTrackerBoard(commandPlayer,
								ChatColor.GOLD + capitalizeWords(subject),
								index);

						Util.sendMessage(
								commandPlayer,
								"&3SuperUser now tracking: &f"
										+ capitalizeWords(subject));

						// Turns on the shared flag that lets updateTracker do work.
						tracking = true;

					} else {
						Util.sendMessage(commandPlayer,
								"&f" + capitalize(args[0])
										+ "&7&o not online anymore.");
					}
					return true;
				}
			}

			String match;
			match = Playerdb.matchPlayerName(null, args[0],
					false, true);

			if (!match.equals("null")) {
				String _cmd = "/track " + match + " <validated>";
				String _msg = "Ready to lock on to: " + capitalizeWords(match);
				queueConfirmation(commandPlayer, _cmd, _msg);
			} else {
				Util.sendMessage(commandPlayer, "No Player names matchng: " + args[0]);
			}

		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /track command");
		}
		return true;
	}

	/**
	 * Gate for updateTracker. trackCommand sets it, and updateTracker clears it after a pass finds
	 * no unexpired tracking slot.
	 */
	public static boolean tracking = false;

	/**
	 * Schedules one main-thread pass a tick later. It moves each active tracker's compass to its
	 * target, updates distance and elevation, and ends tracking that has expired or can no longer
	 * be followed. Nothing is scheduled while the flag is false.
	 */
	public static void updateTracker() {

		if (!tracking) {
			return;
		}

		// SYNC NEXT TICK - Update trackers
		Bukkit.getServer().getScheduler()
				.runTaskLater(VA_superuser.plugin, new Runnable() {
					public void run() {

						boolean found_tracker = false;
						// Update Compasses
						for (int i = 0; i < Pcache.trackUntil.length; i++) {

							// A trackUntil of 0 or less marks a slot with no tracking.
							if (Pcache.trackUntil[i] <= 0) {
								continue;
							}

							boolean set = false;
							boolean new_world = false;
							boolean offline = false;
							boolean expired = false;

							if (Pcache.trackUntil[i] > Util.nowSeconds()) {

								found_tracker = true;

								if (Pcache.online[i]) {

									if (Pcache.trackTargets[i] != null
											&& Pcache.trackTargets[i].isOnline()) {

										Player player = Util
												.findPlayer(Pcache.playerNames[i]);

										if (player != null
												&& player.getWorld() == Pcache.trackTargets[i]
														.getWorld()) {

											player.setCompassTarget(Pcache.trackTargets[i]
													.getLocation());
											set = true;

											// Distance is truncated to whole blocks. Example: 12.7
											// becomes 12.
											int dist = (int) player
													.getLocation()
													.distance(
															Pcache.trackTargets[i]
																	.getLocation());
											// Elevation is the target's Y minus the tracker's Y,
											// so it is positive when the target is above. Example:
											// 70 minus 64 gives 6.
											int elev = (int) (Pcache.trackTargets[i]
													.getLocation().getY() - player
													.getLocation().getY());

											if (dist != Pcache.lastTrackDistance[i]) {

												if (VA_superuser.useScoreboard) {

													Pcache.distanceScores[i]
															.setScore(dist);
													Pcache.elevationScores[i]
															.setScore(elev);

												} else {

													int interval = Util
															.nowSeconds()
															- Pcache.lastTrackMessageTime[i];

													// Chat updates are throttled to one every 3 seconds.
													// Example: last sent at 100 and now 102 means this
													// one is skipped.
													if (interval >= 3) {

														Util.sendMessage(
																player,
																"&3[Tracking] "
																		+ Pcache.trackTargets[i]
																				.getName()
																		+ " &6Distance: "
																		+ dist
																		+ " &aElevation: "
																		+ elev);

														Pcache.lastTrackMessageTime[i] = Util
																.nowSeconds();
														Pcache.lastTrackDistance[i] = dist;
													}
												}
											}
										} else {
											new_world = true;
										}
									} else {
										offline = true;
									}
								}
							} else {
								expired = true;
							}

							// Only one message is sent. When several conditions hold, the later
							// checks overwrite it: new_world over offline over expired.
							String message = "";
							String subject = Pcache.trackTargets[i].getName();
							if (expired) {
								message = "&7&oSuperUser has stopped tracking: &f"
										+ capitalizeWords(subject);
							}
							if (offline) {
								message = "&f" + capitalizeWords(subject)
										+ "&7&o has quit the game.";

							}
							if (new_world) {
								message = "&f" + capitalizeWords(subject)
										+ "&7&o is in world &f"
										+ Pcache.trackTargets[i].getWorld().getName();
							}

							// Any slot whose compass was not set this pass ends tracking. This
							// includes a tracker who is offline, and in that case no message is
							// sent.
							if (!set) {

								if (Pcache.online[i]) {

									Player player = Util
											.findPlayer(Pcache.playerNames[i]);

									Util.sendMessage(player, message);
								}

								Pcache.trackUntil[i] = 0;
								Pcache.lastTrackMessageTime[i] = 0;
								Pcache.trackTargets[i] = null;

								Player player = Util
										.findPlayer(Pcache.playerNames[i]);

								if (player != null) {
									player.setCompassTarget(Pcache.savedCompassTargets[i]);

									removeTrackerBoard(i);
								}
							}
						}

						// Switch tracking off if tracker list comletely empty
						if (!found_tracker) {
							tracking = false;
						}
					}
				}, 1L);
	}

	/**
	 * When scoreboards are enabled, builds a new scoreboard for the slot, replacing any old one.
	 * The objective stored last is put on the sidebar, titled with the target's name. Its "Dist:"
	 * and "Elev:" entries become the slot's distanceScores and elevationScores.
	 */
	public static void createTrackerBoard(Player player, String target_player,
			int index) {

		if (VA_superuser.useScoreboard) {

			if (Pcache.scoreboards[index] != null) {
				removeTrackerBoard(index);
			}

			Pcache.scoreboards[index] = VA_superuser.scoreboardManager.getNewScoreboard();

			Pcache.objectives[index] = Pcache.scoreboards[index]
					.registerNewObjective("Dist:", "dummy");

			Pcache.objectives[index] = Pcache.scoreboards[index]
					.registerNewObjective("Elev:", "dummy");

			Pcache.objectives[index].setDisplaySlot(DisplaySlot.SIDEBAR);
			Pcache.objectives[index].setDisplayName(target_player);

			Pcache.distanceScores[index] = Pcache.objectives[index]
					.getScore(Bukkit.getOfflinePlayer(ChatColor.GREEN + "Dist:"));

			Pcache.elevationScores[index] = Pcache.objectives[index]
					.getScore(Bukkit.getOfflinePlayer(ChatColor.DARK_AQUA
							+ "Elev:"));

			// Gives the tracker a scoreboard of their own, so other players' boards are
			// unaffected.
			player.setScoreboard(Pcache.scoreboards[index]);
		}
	}

	/**
	 * Expects createTrackerBoard to have filled this slot when scoreboards are enabled. It
	 * unregisters the objective and clears the sidebar before nulling the references.
	 */
	public static void removeTrackerBoard(int index) {

		if (VA_superuser.useScoreboard) {
			Pcache.distanceScores[index] = null;
			Pcache.elevationScores[index] = null;

			Pcache.objectives[index].unregister();
			Pcache.objectives[index] = null;

			Pcache.scoreboards[index].clearSlot(DisplaySlot.SIDEBAR);
			Pcache.scoreboards[index] = null;
		}
	}

	/**
	 * Saves the sender's location string as Jail.Location and writes the config file. It also
	 * updates GetConfig's cached location and flag, so goto and jail use the new spot without a
	 * reload.
	 */
	public static boolean setJailCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {
			String location = Util.getSenderLocationString(sender);
			VA_superuser.plugin.getConfig().set("Jail.Location", location);
			VA_superuser.plugin.saveConfig();
			GetConfig.jailLocation = commandPlayer.getLocation();
			GetConfig.jailLocationSet = true;
			Util.sendMessage(commandPlayer, "Jail: " + location);
		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /va_setjail command");
		}
		return true;
	}

	/**
	 * The same steps as setJailCommand, for the Guest.Location key and GetConfig's guest fields.
	 */
	public static boolean setGuestCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {
			String location = Util.getSenderLocationString(sender);
			VA_superuser.plugin.getConfig().set("Guest.Location", location);
			VA_superuser.plugin.saveConfig();
			GetConfig.guestLocation = commandPlayer.getLocation();
			GetConfig.guestLocationSet = true;
			Util.sendMessage(commandPlayer, "Guest: " + location);
		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /va_setguest command");
		}
		return true;
	}

	/**
	 * The same steps as setJailCommand, for the Spawn.Location key and GetConfig's spawn fields.
	 */
	public static boolean setSpawnCommand(boolean console, CommandSender sender,
			String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (Pcache.isSuper(splayer)) {
			String location = Util.getSenderLocationString(sender);
			VA_superuser.plugin.getConfig().set("Spawn.Location", location);
			VA_superuser.plugin.saveConfig();
			GetConfig.spawnLocation = commandPlayer.getLocation();
			GetConfig.spawnLocationSet = true;
			Util.sendMessage(commandPlayer, "Spawn: " + location);
		} else {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /va_setspawn command");
		}
		return true;
	}

	/**
	 * Only rejects non-super callers with denyCommand. The undo work itself is reached through the
	 * console form.
	 */
	public static boolean undoPlayerCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (!Pcache.isSuper(splayer)) {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /va_undo command");
		}

		return true;
	}

	/**
	 * Rolls back a player's changes after confirmation. Minutes default to "last_login". Example:
	 * "va_undo bob 15" queues "va_undo bob_smith 15 <validated>", and the replay passes "15" with
	 * true to scheduleTimedRollback.
	 */
	public static boolean undoConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String subject;
		if (args.length < 1) {
			Util.logMessage("Usage: va_undo <player> [minutes default:last_login]");
			return true;
		}

		if (args.length >= 3) {
			if (args[2].trim().equals("<validated>")) {

				subject = args[0].toLowerCase().trim();
				String time_parm = args[1].toLowerCase().trim();

				Util.scheduleTimedRollback(subject, time_parm, true);
				return true;
			}
		}

		// Minutes
		String sminutes = "last_login";
		if (args.length > 1) {
			int minutes = Util.parseIntOrZero(args[1]);
			if (minutes > 0) {
				sminutes = Util.intToString(minutes);
				if (sminutes.equals("0")) {
					sminutes = "last_login";
				}
			}
		}

		// Closest Match
		String match = Playerdb.matchPlayerName(null, args[0], true, true);
		if (!match.equals("null")) {
			String _cmd = "va_undo " + match + " " + sminutes + " <validated>";
			String _msg = "Ready to Undo: " + capitalizeWords(match) + " "
					+ sminutes;
			queueConfirmation(null, _cmd, _msg);
		} else {
			Util.logMessage("No Player names matchng: " + args[0]);
		}

		return true;
	}

	/**
	 * Only rejects non-super callers with denyCommand. The redo work is reached through the
	 * console form.
	 */
	public static boolean redoPlayerCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String splayer = commandPlayer.getName().toLowerCase().trim();

		if (!Pcache.isSuper(splayer)) {
			Prespond.denyCommand(commandPlayer,
					"Unauthorized use of /va_redo command");
		}

		return true;
	}

	/**
	 * Mirrors undoConsoleCommand, but passes false to scheduleTimedRollback.
	 */
	public static boolean redoConsoleCommand(boolean console,
			CommandSender sender, String cmd, String[] args) {

		String subject;

		if (args.length < 1) {
			Util.logMessage("Usage: va_redo <player> [minutes default:last_login]");
			return true;
		}

		if (args.length >= 3) {
			if (args[2].trim().equals("<validated>")) {

				subject = args[0].toLowerCase().trim();
				String time_parm = args[1].toLowerCase().trim();

				Util.scheduleTimedRollback(subject, time_parm, false);
				return true;
			}
		}

		// Minutes
		String sminutes = "last_login";
		if (args.length > 1) {
			int minutes = Util.parseIntOrZero(args[1]);
			if (minutes > 0) {
				sminutes = Util.intToString(minutes);
				if (sminutes.equals("0")) {
					sminutes = "last_login";
				}
			}
		}

		// Closest Match
		String match = Playerdb.matchPlayerName(null, args[0], true, true);
		if (!match.equals("null")) {
			String _cmd = "va_redo " + match + " " + sminutes + " <validated>";
			String _msg = "Ready to Redo: " + capitalizeWords(match) + " "
					+ sminutes;
			queueConfirmation(null, _cmd, _msg);
		} else {
			Util.logMessage("No Player names matchng: " + args[0]);
		}

		return true;
	}

	/**
	 * Upper-cases the first character, then lowercases and trims the rest. Example: "bOB " gives
	 * "Bob". An empty string gives "", and a null input throws inside the try, which also returns
	 * "".
	 */
	public static String capitalize(String string) {

		try {

			if (string.length() <= 0) {
				string = "";
				return string;
			}

			string = string.substring(0, 1).toUpperCase()
					+ string.substring(1).toLowerCase().trim();

			return string;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Splits on underscores and capitalises at most the first four parts, dropping any after them.
	 * Example: "not_super" gives "Not_Super", and "a_b_c_d_e" gives "A_B_C_D". A null input
	 * returns "".
	 */
	public static String capitalizeWords(String string) {

		try {
			// Split string to words
			String[] parts = string.split("_");

			String name = capitalize(parts[0]);

			if (parts.length > 1) {
				name = name + "_" + capitalize(parts[1]);
			}

			if (parts.length > 2) {
				name = name + "_" + capitalize(parts[2]);
			}

			if (parts.length > 3) {
				name = name + "_" + capitalize(parts[3]);
			}

			return name;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Trims the input, then cuts it to len or appends filler until it reaches len. Example: "fly"
	 * with len 10 and " " gains 7 spaces. A null input is caught and answered with len copies of
	 * the filler.
	 */
	public static String padRight(String input, int len, String filler) {

		try {
			input = input.trim();

			if (input.length() >= len) {
				return input.substring(0, len);
			}

			while (input.length() < len) {
				input = input + filler;
			}

			return input;
		} catch (Exception e) {
			String blank = "";
			for (int i = 0; i < len; i++) {
				blank = blank + filler;
			}
			return blank;
		}
	}

	/**
	 * Chooses handlers by sender type, then by command name with independent if tests. A console
	 * sender reaches only the ten console forms. Other names, and senders that are neither console
	 * nor player, leave commandResult unchanged.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		if (sender instanceof ConsoleCommandSender) {

			if (cmd.getName().equalsIgnoreCase("reset")) { // CONSOLE
				commandResult = resetConsoleCommand(true, sender,
						cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("rank")) { // CONSOLE
				commandResult = rankConsoleCommand(true, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("permit")) { // CONSOLE
				commandResult = permitConsoleCommand(true, sender,
						cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("password")) { // CONSOLE
				commandResult = passwordConsoleCommand(true, sender,
						cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("va_undo")) {
				commandResult = undoConsoleCommand(true, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("va_redo")) {
				commandResult = redoConsoleCommand(true, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("va_reload")) {
				commandResult = reloadConsoleCommand(true, sender,
						cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("va_jail")) {
				commandResult = jailConsoleCommand(true, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("va_guest")) {
				commandResult = guestConsoleCommand(true, sender,
						cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("va_update")) {
				commandResult = updateCommand(true, sender, cmd.getName(), args);
			}

		} else if (sender instanceof Player) {

			// Must run before any player handler, since they read commandPlayer rather than their
			// sender argument.
			commandPlayer = (Player) sender;

			if (cmd.getName().equalsIgnoreCase("reset")) { // Players
				commandResult = resetCommand(false, sender, cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("rank")) { // Players
				commandResult = rankCommand(false, sender, cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("permit")) { // Players
				commandResult = permitCommand(false, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("goto")) { // Players
				commandResult = gotoCommand(false, sender, cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("get")) { // Players
				commandResult = getCommand(false, sender, cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("getall")) { // Players
				commandResult = getAllCommand(false, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("track")) { // Players
				commandResult = trackCommand(false, sender, cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("va_undo")) {
				commandResult = undoPlayerCommand(false, sender,
						cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("va_redo")) {
				commandResult = redoPlayerCommand(false, sender,
						cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("va_reload")) {
				commandResult = reloadCommand(false, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("va_setjail")) {
				commandResult = setJailCommand(false, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("va_setguest")) {
				commandResult = setGuestCommand(false, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("va_setspawn")) {
				commandResult = setSpawnCommand(false, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("login")) {
				commandResult = loginCommand(false, sender, cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("register")) {
				commandResult = registerCommand(false, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("password")) {
				commandResult = passwordCommand(false, sender, cmd.getName(),
						args);
			}

			if (cmd.getName().equalsIgnoreCase("va_jail")) {
				commandResult = jailCommand(false, sender, cmd.getName(), args);
			}

			if (cmd.getName().equalsIgnoreCase("va_guest")) {
				commandResult = guestCommand(false, sender, cmd.getName(), args);
			}

		}

		return commandResult;
	}

}
