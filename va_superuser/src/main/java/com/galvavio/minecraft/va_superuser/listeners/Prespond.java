package com.galvavio.minecraft.va_superuser.listeners;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.common.Util;
import com.galvavio.minecraft.va_superuser.config.GetConfig;
import com.galvavio.minecraft.va_superuser.mysql.Pcache;
import com.galvavio.minecraft.va_superuser.mysql.Playerdb;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class Prespond {
	public static VA_superuser plugin;

	/**
	 * The static plugin field is what the scheduler in revokePrivileges uses, so this constructor
	 * must run before any punishment is issued.
	 */
	public Prespond(VA_superuser instance) {
		plugin = instance;
	}

	// >>>>>>>>>>>>>>>>>>> Player has joined the game
	public static void handleJoin(Player player, int index, String rec_id) {
        // Announce the join, then restore the session if it is still valid,
        // otherwise send the player to the guest area.
        announceJoin(player);
        // A session is resumed only when both loggedIn and session are set and the password is non-empty.
        // revokePrivileges clears both flags, which forces the next join through the login path.
        if (Pcache.loggedIn[index] && Pcache.session[index]
                && !Pcache.passwords[index].isEmpty()) {
            // Only players that are not guests or new users can resume a session.
            String test = Pcache.groups[index];
            if (!"guest".equalsIgnoreCase(test) && !"new_user".equalsIgnoreCase(test)) {
                // Reset the guest login control
                Playerdb.setRecordValue(rec_id, "guestlogin", "");
                // Reset count
                Pcache.guestLogin[index] = 0;
                String ip = Pcache.ipAddresses[index];
                Util.logMessage("\u001b[34m" + player.getName() + ", " + ip
                        + " returning via session.");
                Util.sendMessage(player, "&1&oIP address: &r&b" + ip
                        + " &1&owas remembered from your last session.");
                Util.sendMessage(player, "&r&b" + player.getName()
                        + ", &1&oyou have been automatically logged in.");
                Util.sendMessage(player, "&7.");
                restoreSession(player, index, rec_id);
                Playerdb.recordJoin(index);
                return;
            }
        }
        // No valid session: they have to register or login first.
        if ("new_user".equalsIgnoreCase(Playerdb.getRecordString(rec_id, "pgroup"))) {
            // The stored pgroup is checked before the cached group in groups, so the stored value
            // decides guest and new_user handling.
            Util.logMessage("\u001b[31m" + player.getName() + " joining as new user.");
            // Only the cache is set to guest here. The stored pgroup stays new_user, while the
            // unknown-state path below rewrites it through setGuestAndJoin.
            Pcache.groups[index] = "guest";
            joinAsGuest(player, index, rec_id);
            Playerdb.recordJoin(index);
            return;
        }

        if ("guest".equalsIgnoreCase(Playerdb.getRecordString(rec_id, "pgroup"))) {
            Util.logMessage("\u001b[35m" + player.getName() + " joining as guest.");
            
            joinAsGuest(player, index, rec_id);
            
            Playerdb.recordJoin(index);
            return;
        }

        // A non-empty cached group means a known account without a valid session, so the player is
        // asked to log in.
        if (!Pcache.groups[index].isEmpty()) {
            Util.logMessage("\u001b[32m" + player.getName() + " returning via login.");
            promptLogin(player, index, rec_id);
            Playerdb.recordJoin(index);
            return;
        }
        // If we get here then the player is in an unknown state.
        Util.logMessage("\u001b[31m" + player.getName() + " **** unknown player joined ****.");
        Pcache.groups[index] = "guest";
        setGuestAndJoin(player, index, rec_id);
        Playerdb.recordJoin(index);
    }

	// >>>>>>>>>>>>>>>>>>> Player joined via session this time
	public static void restoreSession(Player player, int index, String rec_id) {
		if (!"guest".equalsIgnoreCase(Pcache.groups[index])) {
			String group = Pcache.groups[index];
			// set the group
			Util.setGroup(player, group);
			Util.logMessage("\u001b[32m" + player.getName() + " Group set to " + group);

			// set op status
			boolean op_table_status = Pcache.isOp[index];
			// Check for jailed player first
			if (!Pcache.is_jailed(index)) {
				Util.setOp(player, op_table_status);
			} else {
				// force jailed players to not op
				Util.setOp(player, false);
				Util.logMessage("\u001b[33m" + player.getName() + " Returning jail bird.");
			}
			if (op_table_status) {
				Util.logMessage("\u001b[33m" + player.getName() + " Op'ed");
			}

			// set game mode
			// Check for jailed player first
			if (!Pcache.is_jailed(index)) {
				Util.setGameMode(player, Pcache.gameModes[index]);
			} else {
				Util.setGameMode(player, 0);
			}
			// Relocate
			relocate(player, index, rec_id, 0);

			if (Pcache.lastLogin[index] > 0) {
				int cool_interval = 86400; // (60 * 60 * 24) One day.

				// The timestamp must be more than a day old. lastLogin of 1000 becomes due once the
				// clock passes 87400. A value of 0 is skipped by the guard above.
				if ((Pcache.lastLogin[index] + cool_interval) < Util.nowSeconds()) {
					Playerdb.clearOffences(index, rec_id);
				}
			}
		} else {
			// Not a session after all.
			joinAsGuest(player, index, rec_id);
		}
	}

	// >>>>>>>>>>>>>>>>>>> Player is asked to login
	public static void promptLogin(Player player, int index, String rec_id) {
		// Put them in the guest area with guest privileges until they
		// authenticate or register.
		joinAsGuest(player, index, rec_id);

		String prompt = "";
		// An empty password gets the register prompt, and anything else gets the login prompt. The
		// session check in handleJoin also requires the password to be non-empty.
		if (Pcache.passwords[index].isEmpty()) {
			prompt = "\n&e" + player.getName()
					+ ",  &7&oPlease type &f&r/register <new password> &7&oto start.";
		} else {
			prompt = "\n&e" + player.getName()
					+ ",  &7&oPlease type &f&r/login <password> &7&oto start.";
		}
		VA_superuser.schedulePrompt(player, prompt);
	}

	// >>>>>>>>>>>>>>>>>>> Player joins as a guest or new user
	public static void joinAsGuest(Player player, int index,
			String rec_id) {
        // Force survival, guest group and no op, then send them to the guest area.
        player.setGameMode(GameMode.SURVIVAL);
		Util.logMessage("\u001b[35m" + player.getName() + " GameMode changed to survival");

		Util.setGroup(player, "guest");
		Util.logMessage("\u001b[35m" + player.getName() + " Group changed to guest");

		Util.setOp(player, false);
		Util.logMessage("\u001b[35m" + player.getName() + " De-Op'ed");

		// Relocate them regardless
		relocate(player, index, rec_id, 1);

		// Once the kick period has expired, give them another chance.
		if (Pcache.kickedUntil[index] > 0) {
			// kickedUntil of 0 means no kick is recorded. Otherwise the message is sent only after the
			// expiry time has passed.
			if (Pcache.kickedUntil[index] < Util.nowSeconds()) {
				Util.sendMessage(player, "&a" + player.getName()
						+ ", &eyou have been given another chance.");
				Util.sendMessage(player, "&ePlease heed system warnings this time.");
				Playerdb.resetPlayer(null, player.getName().toLowerCase().trim(), index);
			}
		}
	}

	// >>>>>>>>>>>>>>>>>>> Player joins as a guest without saved state.
	public static void setGuestAndJoin(Player player, int index, String rec_id) {
		// Reset the stored group to guest first.
		Playerdb.setValue(player, "pgroup", "guest");
		joinAsGuest(player, index, rec_id);
	}

	// >>>>>>>>>>>>>>>>>>> Player is spawning
	public static void handleRespawn(Player player, int index, String rec_id) {
		// if jailed player
		if (Pcache.is_jailed(index)) {
			// force them to not op
			Util.setOp(player, false);
			// force survival game mode
			Util.setGameMode(player, 0);
			relocate(player, index, rec_id, 2);
			return;
		}
		// if not guest then restore group in_table to player
		if (!Pcache.is_guest(index)) {
			String group = Pcache.groups[index];
			// set the group
			Util.setGroup(player, group);
			Util.logMessage("\u001b[32m" + player.getName()
					+ " respawned, Group set to " + group);

			// set op status
			boolean op_table_status = Pcache.isOp[index];
			Util.setOp(player, op_table_status);
			if (op_table_status) {
				Util.logMessage("\u001b[33m" + player.getName()
						+ " respawned, Op'ed");
			}
			// set game mode
			Util.setGameMode(player, Pcache.gameModes[index]);
			// place them in the appropriate survival area
			relocate(player, index, rec_id, 2);
			return;
		}
		// Else force them to be a guest.
		joinAsGuest(player, index, rec_id);
	}

	// >>>>>>> Safely move a player to an appropriate location after spawn,
	// respawn, and when they've committed a crime.
	public static void relocate(Player player, int index, String rec_id,
			int type) {
		// The destination is decided from the stored record, so a missing or offline player is
		// logged and nothing is moved or written.
		if ((player == null) || (!player.isOnline())) {
			Util.logMessage("\u001b[31m" + "Bad player name passed to: "
					+ " player_safe_relocate");
			return;
		}
		// type selects the destination: 0 last logout or guest area, 1 guest area, 2 last death or
		// spawn, 3 jail. Any other value does nothing.
		String dest_str = "";
		// Return to last_logout position
		if (type == 0) {
			// Get Location that corresponds to last_logout, or the guest area if unknown.
			if (!Playerdb.getRecordString(rec_id, "last_logout").isEmpty()) {
				dest_str = Playerdb.getRecordLocation(rec_id, "last_logout");
				Location destination = findSafeLocation(Util.parseLocation(dest_str));
				if (destination != null) {
					Util.teleportIfOnline(player, destination);
					Util.logMessage("\u001b[32m" + player.getName()
							+ " teleported to " + dest_str);
				}
			} else {
				// Put them in the guest area
				Location guest_area = findSafeLocation(GetConfig.getGuestLocation());
				dest_str = Util.locationToString(guest_area);
				if (guest_area != null) {
					Util.teleportIfOnline(player, guest_area);
					Util.logMessage("\u001b[35m" + player.getName()
							+ " sent to Guest area");
				}
			}
			// Record new desired location
			if (dest_str != null) {
				// The stored position is recorded even when no safe location was found and the
				// teleport was skipped.
				Playerdb.recordLocation(player, index, dest_str);
			}
			Playerdb.saveSlot(index);
			return;
		}
		// Send to guest area
		if (type == 1) {
			// Put them in the guest area
			Location guest_area = findSafeLocation(GetConfig.getGuestLocation());
			if (guest_area != null) {
				dest_str = Util.locationToString(guest_area);
				Util.teleportIfOnline(player, guest_area);
				Util.logMessage("\u001b[35m" + player.getName()
						+ " sent to Guest area");
				// Record new desired location
				Playerdb.recordLocation(player, index, dest_str);
				Playerdb.saveSlot(index);
			}
			return;
		}
		// Send to spawn area
		if (type == 2) {
			// Get Location that corresponds to last_death, or the spawn
			// area if unknown.
			if (!Playerdb.getRecordString(rec_id, "last_death").isEmpty()) {
				dest_str = Playerdb.getRecordLocation(rec_id, "last_death");
				Location destination = findSafeLocation(Util.parseLocation(dest_str));
				if (destination != null) {
					Util.teleportIfOnline(player, destination);
					Util.logMessage("\u001b[32m" + player.getName()
							+ " teleported to " + dest_str);
				}
			} else {
				// Send them to nearest spawn
				Location spawn_area = findSafeLocation(GetConfig.getSpawnLocation());
				dest_str = Util.locationToString(spawn_area);
				if (spawn_area != null) {
					Util.teleportIfOnline(player, spawn_area);
					Util.logMessage("\u001b[35m" + player.getName()
							+ " sent to Spawn area");
				}
			}
			// Record new desired location
			if (dest_str != null) {
				Playerdb.recordLocation(player, index, dest_str);
				// Only the spawn path also writes through Playerdb.saveRespawnLocation with the destination.
				Playerdb.saveRespawnLocation(rec_id, dest_str);
			}
			Playerdb.saveSlot(index);
			return;
		}
		// Send to jail area
		if (type == 3) {
			// Put them in the jail area
			Location jail_area = findSafeLocation(GetConfig.getJailLocation());
			if (jail_area != null) {
				dest_str = Util.locationToString(jail_area);
				Util.teleportIfOnline(player, jail_area);
				sendToJail(index);
				// Record new desired location
				Playerdb.recordLocation(player, index, dest_str);
			}
			// For jail, Playerdb.saveSlot runs even when no jail location is configured.
			Playerdb.saveSlot(index);
		}
	}

	// find a safe spot in which to place player.
	public static Location findSafeLocation(Location loc_in) {
		if (loc_in == null) { return null; }
		// loc_out is the same object as loc_in, and Location.add/subtract change it in place, so
		// the caller's Location is moved as well. Pass a clone if the original must be kept.
		Location loc_out = loc_in;
		int ti = loc_out.getBlock().getTypeId();
		// type id 0 is air.
		if (ti == 0) {
			// go down through air until a solid block
			// or, where the column holds none, to the floor at y 0
			while (ti == 0 && loc_out.getY() >= 1) {
				// Steps down one block at a time until the block is no longer air (type id 0).
				loc_out.subtract(0.0, 1.0, 0.0);
				ti = loc_out.getBlock().getTypeId();
			}
			// step back up above the solid block.
			loc_out.add(0.0, 1.0, 0.0);
		} else {
			// go up until air
			while (ti != 0) {
				loc_out.add(0.0, 1.0, 0.0);
				ti = loc_out.getBlock().getTypeId();
			}
		}
		// The result is the lowest air block directly above ground, or the first air block above a
		// solid start. Starting in air at y=64 with solid ground at y=60 walks down to 60 and
		// returns 61. Starting inside solid at y=60 with air at 62 returns 62. Air down to the
		// floor returns y=1.
		return loc_out;
	}

	// >>>>>>> Keep settings in plugins and PermissionsEx current for all online
	// players
	public static void syncPlayer(String splayer, String rec_id, String dirty) {
		boolean offline_record = false;
		// index is negative when rec_id is not cached, and such records go through the offline
		// branch.
		int index = Pcache.findIndexByRecId(rec_id);
		Player player = Util.findPlayer(splayer);
		if ((player != null) && (player.isOnline()) && (index >= 0)
				&& Pcache.online[index]) {
			// Jailed players are left as they are.
			if (Pcache.is_jailed(index)) {
				return;
			}
			offline_record = false;
			// For an online player, "flush" only rebinds the slot to rec_id and name and writes it
			// out, skipping all permission checks.
			if (dirty.equalsIgnoreCase("flush")) {
				Pcache.recordIds[index] = rec_id;
				Pcache.playerNames[index] = splayer;
				Pcache.online[index] = true;
				Playerdb.saveSlot(index);
				return;
			} else {
				Playerdb.loadSlot(index);
				Pcache.recordIds[index] = rec_id;
				Pcache.playerNames[index] = splayer;
				Pcache.online[index] = true;
			}
		} else {
			offline_record = true;
			// For an offline record, "flush" does nothing.
			if (dirty.equalsIgnoreCase("flush")) { return; }
			// The offline path looks the slot up by name, not by rec_id, and marks it offline.
			index = Pcache.allocateSlot(splayer);
			Playerdb.loadSlot(index);
			Pcache.recordIds[index] = rec_id;
			Pcache.playerNames[index] = splayer;
			Pcache.online[index] = false;
		}
		String super_user;
		// Normalises the super user field to exactly "true", "stealth" or "false". isTrueValue
		// needs a non-null value here.
		super_user = Pcache.superFlags[index];
		// Super users get full permissions, op and creative mode.
		if (isTrueValue(super_user)) {
			Pcache.superFlags[index] = "true";
			Pcache.isOp[index] = true;
			Pcache.gameModes[index] = 1;
			setPermissions(splayer, index, true);
		} else if (super_user.equalsIgnoreCase("stealth")) {
			// Stealth super users get the same treatment.
			Pcache.superFlags[index] = "stealth";
			Pcache.isOp[index] = true;
			Pcache.gameModes[index] = 1;
			setPermissions(splayer, index, true);
		} else {
			// Force a clear of the superuser field
			Pcache.superFlags[index] = "false";
		}

		// What is their desired group?
		String sgroup = Util.resolveGroup(Pcache.groups[index]);
		// A literal "null" group string is treated as guest.
		if ("null".equals(sgroup)) {
			sgroup = "guest";
		}

		// Make sure a guest stays a guest and a new_user stays a new_user.
		// Make sure the perms match if they are guests or new users.
		if ("guest".equals(sgroup)) {
			Pcache.groups[index] = "guest";
			setPermissions(splayer, index, false);
		} else if ("new_user".equals(sgroup)) {
			Pcache.groups[index] = "new_user";
			setPermissions(splayer, index, false);
		} else {
			Pcache.groups[index] = sgroup;
		}

		String cur_group = Util.getGroupName(splayer);
		// Check if player group is still current then set in permissions if changed.
		if (!sgroup.equalsIgnoreCase(cur_group)) {
			Util.setGroup(splayer, Pcache.groups[index]);
			Util.logMessage(Prespond.capitalizeParts(splayer)
					+ " group changed to " + Prespond.capitalizeParts(sgroup));
		}
		// Guests are never op and play in survival
		if ("guest".equals(sgroup)) {
			Pcache.isOp[index] = false;
			Util.setOp(splayer, false);
			Pcache.gameModes[index] = 0;
			Util.setGameMode(splayer, 0);
		} else if ("new_user".equals(sgroup)) {
			// New users are never op and play in survival
			Pcache.isOp[index] = false;
			Util.setOp(splayer, false);
			Pcache.gameModes[index] = 0;
			Util.setGameMode(splayer, 0);
		} else if (!offline_record) {
			// Only online players have a live op and game mode to compare.
			boolean cur_isop = player.isOp();
			// player is non-null only on this branch, because offline records skip the live op and
			// mode comparison.
			if (cur_isop != Pcache.isOp[index]) {
				Util.setOp(splayer, Pcache.isOp[index]);
				Util.logMessage(Prespond.capitalizeParts(splayer)
						+ " Op status changed to " + Pcache.isOp[index]);
				Util.sendMessage(player, "Your Op status has been changed to "
						+ Pcache.isOp[index]);
			}
			int cur_gmode = player.getGameMode().getValue();
			if (cur_gmode != Pcache.gameModes[index]) {
				Util.setGameMode(splayer, Pcache.gameModes[index]);
				Util.logMessage(Prespond.capitalizeParts(splayer)
						+ " GameMode changed to " + Pcache.gameModes[index]);
				Util.sendMessage(player, "Your GameMode has been changed to "
						+ Pcache.gameModes[index]);
			}
		}
		Playerdb.clear_record_dirty(rec_id);

		// Both branches write the slot, and offline records are then handed to Pcache.reset.
		if (!offline_record) {
			Playerdb.saveSlot(index);
		} else {
			// Push data to db for offline players.
			Playerdb.saveSlot(index);
			Pcache.reset(index);
		}

		if (!offline_record) {
			boolean is_jailed = Pcache.is_jailed(index);
			boolean is_guest = Pcache.is_guest(index);
			if (is_guest || is_jailed) {
				// Force guests back inside if they're outside the guest area.
				Location location = player.getLocation();
				if (is_guest) {
					boolean same_world = false;
					Location guest_loc = GetConfig.getGuestLocation();
					double dist_from_guest = 0.0;
					// Location.distance throws when the worlds differ, so a different world counts
					// as outside without measuring.
					if (location.getWorld() == guest_loc.getWorld()) {
						same_world = true;
						dist_from_guest = location.distance(guest_loc);
					}
					if (!same_world || dist_from_guest > GetConfig.getGuestRadius()) {
						Pcache.lastWarnTime[index] = Util.nowSeconds();
						relocate(player, index, Pcache.recordIds[index], 1);
						trespass(player, "Not allowed to leave guest area");
					}
				}
			}

			if (!Pcache.is_super(index)) {
				if (!Pcache.canHide[index] || is_guest || is_jailed) {
					Util.hideFlaggedPlayers(splayer);
					Util.showToAll(splayer);
				}
			} else {
				// Check for stealth vs. visible for super users
				if (Pcache.is_stealth(index)) {
					Util.hideFromAll(splayer);
				} else {
					Util.showToAll(splayer);
				}
			}

			if (!Pcache.is_super(index)
					&& (!Pcache.canFly[index] || is_guest || is_jailed)) {
				Util.stopFlying(splayer);
			}
		}
	}

	// This only ever gets checked if it's an online user, no need for non case.
	public static void checkOnlineSession(String splayer, int index,
			String rec_id) {
		Player player = Util.findPlayer(splayer);
		// Only runs for a player who is online and already marked online in the cache. Anyone else
		// is marked offline in both the store and the cache.
		if ((player != null) && player.isOnline() && Pcache.online[index]) {
			// assign the index values and run checks
			Pcache.recordIds[index] = rec_id;
			Pcache.playerNames[index] = splayer;
			Pcache.online[index] = true;
			// Fetch jail status
			boolean is_jailed = Pcache.is_jailed(index);
			// Fetch guest status
			boolean is_guest = Pcache.is_guest(index);
			// Fetch group and check for match
			String table_group = Pcache.groups[index];
			String pex_group = Util.getGroupName(splayer);
			boolean op_current_status = player.isOp();
			boolean op_table_status = Pcache.isOp[index];
			int table_gamemode = Pcache.gameModes[index];
			int current_gamemode = player.getGameMode().getValue();

			if (is_guest || is_jailed) {
				if (op_current_status) {
					Util.setOp(player, false);
					// felony here, don't let a guest be an op'ed
					if (is_guest) {
						felony(player, "op'd guest found");
					}
					if (is_jailed) {
						felony(player, "op'd jailed player found");
					}
				}
			} else {
				// Only an op that the table does not grant is punished. A table op who is not
				// currently op'd is left alone.
				if ((op_current_status != op_table_status)
						&& !op_table_status) {
					Util.setOp(player, false);
					felony(player, "Not set as an op, but found op'd");
				}
			}
			// GUEST or NEW user or live user?	
			if (!table_group.equals(pex_group)) {
				// The group is reset only when the live group is not guest, the table group is not
				// new_user, and the player is neither guest nor jailed. Every other mismatch is
				// left as it is.
				if (!pex_group.equals("guest")) {
					if (!table_group.equals("new_user")) {
						if (!is_guest) {
							if (!is_jailed) {
								// Reset to the group in the table.
								Util.setGroup(splayer, table_group);
								// Set the memory version of the group to match
								Pcache.groups[index] = table_group;
								felony(player, "Was found in group " + pex_group
										+ ", reset to " + table_group);
							}
						}
					}
				}
			}
			// Are they changing their gamemode, if so don't allow more than would have been set.
			if (table_gamemode != current_gamemode) {
				// A change toward a mode ranked at or above the stored one passes, as
				// gameModeAllows defines it.
				if (!gameModeAllows(current_gamemode, table_gamemode)) {
					felony(player, "Unauthorized game mode change");
				}
			}

			if (!Pcache.canHide[index] || is_guest || is_jailed) {
				// Remove invisibility if they are not allowed to have it.
				if (player.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
					Util.showToAll(splayer);
					breach(player, "Not allowed to use invisibility potion");
				}
			}
			Pcache.closeTpWindow(player);
			// Save player state if not saved in the last 60 seconds.
			int interval = (Util.nowSeconds() - Pcache.lastSaveTime[index]);
			if (interval > 60) {
				Playerdb.savePlayerState(player);
			}

		} else {
			// Not online, mark them offline.
			Playerdb.setRecordValue(rec_id, "online", false);
			Pcache.online[index] = false;
		}
	}

	// Sets all permission flags of the player to the same value.
	public static void setPermissions(String splayer, int index, boolean value) {
		// isOp is the op flag kept by the other methods, so clearing permissions also clears op
		// in the cache.
		Pcache.isOp[index] = value;
		Pcache.canTeleport[index] = value;
		Pcache.canHide[index] = value;
		Pcache.canUseWorldEdit[index] = value;
		Pcache.canUseTnt[index] = value;
		Pcache.canUseLava[index] = value;
		Pcache.canFly[index] = value;
		Pcache.canChangeWorld[index] = value;
		Pcache.canChat[index] = value;
		Pcache.canBuild[index] = value;
		Pcache.saveWork[index] = value;
		Pcache.saveTnt[index] = value;
		Pcache.canEmptyBucket[index] = value;
		Pcache.canHarmPets[index] = value;
		Pcache.canHarmAnimals[index] = value;
		Pcache.canHarmPlayers[index] = value;
		Pcache.canUseSpawnEggs[index] = value;
		Pcache.canUsePotions[index] = value;
	}

	// true if the input reads as an affirmative value.
	private static boolean isTrueValue(String s_input) {
		// "1" is matched exactly, and the other words are matched without case. A null input
		// throws.
		if (s_input.equalsIgnoreCase("true") || s_input.equalsIgnoreCase("t")
				|| s_input.equalsIgnoreCase("yes")
				|| s_input.equalsIgnoreCase("y") || s_input.equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Ranks game modes so that a mode is allowed only if it is the stored mode or ranks above it:
	 * creative 10, adventure 11, survival 12. Survival is always allowed. Creative is allowed only
	 * when the stored mode is creative. For example, stored 0 with current 1 gives 10 >= 12,
	 * false, so it is refused.
	 */
	private static boolean gameModeAllows(int current, int table) {
		/***  Gamemode
		 * Regular		Local
		 * Creative		1 -> 10
		 * Adventure	2 -> 11
		 * Survival		0 -> 12
		 */
		int ltable = -1;
		if (table == 1) {
			ltable = 10;
		} else if (table == 2) {
			ltable = 11;
		} else if (table == 0) {
			ltable = 12;
		}
		int lcurrent = -1;
		if (current == 1) {
			lcurrent = 10;
		} else if (current == 2) {
			lcurrent = 11;
		} else if (current == 0) {
			lcurrent= 12;
		}
		if ((ltable > 0) && (lcurrent > 0)) {
			if (lcurrent >= ltable) {
				return true;
			} else {
				return false;
			}
		} else {
			// Any value other than 0, 1 or 2 on either side lands here and is refused.
			logWarning("Problem determining game mode setting");
		}
		return false;
	}

	/**
	 * Sums the six per-category counters: command (commandCount), harm (harmCount), damage (damageCount), trespass
	 * (trespassCount), breach (breachCount) and felony (felonyCount).
	 */
	public static int totalOffenses(int index) {
		int total = 0;
		total += Pcache.felonyCount[index];
		total += Pcache.breachCount[index];
		total += Pcache.trespassCount[index];
		total += Pcache.harmCount[index];
		total += Pcache.damageCount[index];
		total += Pcache.commandCount[index];
		return total;
	}

	public static int warningLimit = 10;
	
	/**
	 * Applies the punishment to the cache and the live player at once. The stored record follows
	 * in a delayed task. kickedUntil holds the kick expiry, which joinAsGuest later checks.
	 */
	public static void revokePrivileges(Player player, int index, final String message,
			final String offenses, final String offenses_all) {
		final String splayer = player.getName().toLowerCase();
		final String rec_id = Pcache.recordIds[index];
		// set the cutoff time 24 hours from now.
		final int kicked_exp = Util.nowSeconds() + 86400;
		// Reset group and flags and place them in guest area for 24 hours.
		
		// Punish
		Util.setOp(player, false);
		Pcache.isOp[index] = false;
		Pcache.groups[index] = "guest";
		Pcache.guestLogin[index] = Pcache.lastLogin[index];
		Pcache.gameModes[index] = 0;
		Pcache.session[index] = false;
		Pcache.loggedIn[index] = false;
		// Expiry is now plus 86400 seconds (one day). joinAsGuest offers another chance once this
		// time has passed.
		Pcache.kickedUntil[index] = kicked_exp;
		Util.setGameMode(player, 0);
		setPermissions(splayer, index, false);
		// Place them in the guest area.
		relocate(player, index, rec_id, 1);
	
		Util.logMessage("\u001b[31m" + player.getName() + " THRESHOLD REACHED (" + offenses + ") ["
				+ offenses_all + "] " + message);
		Util.sendMessage(player, "[" + message + "]");
		Util.sendMessage(player, "The system has identified you as a security risk.");
		Util.sendMessage(player, "&eTOTAL warnings received: "
				+ offenses_all);
		Util.sendMessage(player,
				"Your privileges have been temporarily revoked.");
		Util.sendMessage(player,
				"Please contact a Super User using the /ask command");
		Util.sendMessage(player,
				"You may receive help if a designated Super is online.");
		Util.sendMessage(player,
				"&eYour offense count will be cleared in 24 hours.");
		Util.sendMessage(player,
				"&eYou may try again then if you haven't been banned.");
		
		// Update the stored record after a short delay.
		Bukkit.getServer().getScheduler()
		.runTaskLaterAsynchronously(plugin, new Runnable() {
			@Override
			public void run() {
				// Runs 10 server ticks after this method returns, off the main thread. Until then
				// the stored record still shows the old group, game mode and login state.
				Playerdb.setRecordValue(rec_id, "pgroup", "guest");
				Util.setGroup(player, "guest");
				// Reset last game mode to survival
				Playerdb.setRecordValue(rec_id, "gamemode", "SURVIVAL");
				// Set the guest login to the last login
				int glogin = Playerdb.getRecordInt(rec_id, "last_login");
				Playerdb.setRecordValue(rec_id, "guestlogin", glogin);
				// force them to show as logged out.
				Playerdb.setRecordValue(rec_id, "logged_in", "false");
				Playerdb.setRecordValue(rec_id, "session", "false");
				Playerdb.setRecordValue(rec_id, "kicked", kicked_exp);
			}
		}, 10L);
		
		Util.scheduleRollback(splayer, Pcache.lastLogin[index]);
	}

	public static void felony(final Player player, final String message) {
		final String splayer = player.getName().toLowerCase();
		int index = Pcache.findIndex(splayer);
		// rate limit to once every 2 seconds
		int interval = (Util.nowSeconds() - Pcache.lastOffenceTime[index]);
		// lastOffenceTime is one timestamp shared by felony, breach, trespass, denyAttack, denyBlock and
		// denyCommand. Any of them within 2 seconds of another one is dropped without counting.
		if (interval < 2) {
			return;
		}
		// update last time this operation was executed
		Pcache.lastOffenceTime[index] = Util.nowSeconds();
		final String rec_id = Pcache.recordIds[index];

		Pcache.felonyCount[index]++;
		String offenses = Util.intToString(Pcache.felonyCount[index]);
		String offenses_all = Util.intToString(totalOffenses(index));
		// Felonies use a fixed limit instead of warningLimit. The third felony (count 3) revokes
		// privileges.
		if (Pcache.felonyCount[index] > 2) {
			revokePrivileges(player, index, message, offenses, offenses_all);
			return;
		} 

		// Place them in the guest area if not jailed
		if (!Pcache.is_jailed(index)) {
			relocate(player, index, rec_id, 1);
		} else {
			Util.setOp(Pcache.playerNames[index], false);
			Util.setGameMode(Pcache.playerNames[index], 0);
		}
		
		Util.logMessage("\u001b[31m" + player.getName() + " FELONY (" + offenses + ") ["
				+ offenses_all + "] " + message);
		Util.sendMessage(player, "&e[" + message + "]");
		Util.sendMessage(player,
				"The system has associated you with a security breach.");
		Util.sendMessage(player, "&eThis is FELONY warning #: " + offenses);
		Util.sendMessage(player, "---------TOTAL warning #: " + offenses_all);
		Util.sendMessage(player, "&eYou only get two warnings for this type of breach.");
	}

	public static void breach(final Player player, final String message) {
		int index = Pcache.findIndex(player);
		// rate limit to once every 2 seconds
		int interval = (Util.nowSeconds() - Pcache.lastOffenceTime[index]);
		if (interval < 2) {
			return;
		}
		// update last time this operation was executed
		Pcache.lastOffenceTime[index] = Util.nowSeconds();
		Pcache.breachCount[index]++;
		String offenses = Util.intToString(Pcache.breachCount[index]);
		String offenses_all = Util.intToString(totalOffenses(index));
		// With warningLimit 10, the 11th breach revokes privileges. trespass, denyAttack, denyBlock and
		// denyCommand apply the same rule to their own counters.
		if (Pcache.breachCount[index] > warningLimit) {
			revokePrivileges(player, index, message, offenses, offenses_all);
			return;
		} 
		
		Util.logMessage("\u001b[33m" + player.getName() + " BREACH (" + offenses + ") ["
				+ offenses_all + "] " + message);
		Util.sendMessage(player, "&e[" + message + "]");
		Util.sendMessage(player, "&eThis is BREACH warning #: " + offenses);
		Util.sendMessage(player, "---------TOTAL warning #: " + offenses_all);
		
		// Past half the limit, give them a time-out
		if (!Pcache.is_jailed(index)) {
			// warningLimit / 2 is integer division, 5 here, so warnings 6 through 10 also send the
			// player to the guest area. Jailed players are only de-opped and set to survival
			// instead.
			if (Pcache.breachCount[index] > (warningLimit / 2)) {
				final String rec_id = Pcache.recordIds[index];
				// Place them in the guest area.
				relocate(player, index, rec_id, 1);
				Util.sendMessage(player, "&eYou have been given a time-out");
				Util.sendMessage(player, "You are not heeding system warnings.  If this");
				Util.sendMessage(player, "continues, all your privileges will be revoked.");
			}
		} else {
			Util.setOp(Pcache.playerNames[index], false);
			Util.setGameMode(Pcache.playerNames[index], 0);
		}
	}

	public static void trespass(final Player player, final String message) {
		int index = Pcache.findIndex(player);
		// rate limit to once every 2 seconds
		int interval = (Util.nowSeconds() - Pcache.lastOffenceTime[index]);
		if (interval < 2) {
			return;
		}
		// update last time this operation was executed
		Pcache.lastOffenceTime[index] = Util.nowSeconds();
		Pcache.trespassCount[index]++;
		String offenses = Util.intToString(Pcache.trespassCount[index]);
		String offenses_all = Util.intToString(totalOffenses(index));
		if (Pcache.trespassCount[index] > warningLimit) {
			revokePrivileges(player, index, message, offenses, offenses_all);
			return;
		} 
		Util.logMessage("\u001b[33m" + player.getName() + " TRESPASS (" + offenses
				+ ") [" + offenses_all + "] " + message);
		Util.sendMessage(player, "&e[" + message + "]");
		Util.sendMessage(player, "&eThis is TRESPASS warning #: " + offenses);
		Util.sendMessage(player, "-----------TOTAL warning #: " + offenses_all);
		
		// Past half the limit, give them a time-out
		if (!Pcache.is_jailed(index)) {
			if (Pcache.trespassCount[index] > (warningLimit / 2)) {
				final String rec_id = Pcache.recordIds[index];
				// Place them in the guest area.
				relocate(player, index, rec_id, 1);
				Util.sendMessage(player, "&eYou have been given a time-out");
				Util.sendMessage(player, "You are not heeding system warnings.  If this");
				Util.sendMessage(player, "continues, all your privileges will be revoked.");
			}
		} else {
			Util.setOp(Pcache.playerNames[index], false);
			Util.setGameMode(Pcache.playerNames[index], 0);
		}
	}

	public static void denyAttack(final Player player, final String message) {
		int index = Pcache.findIndex(player);
		// rate limit to once every 2 seconds
		int interval = (Util.nowSeconds() - Pcache.lastOffenceTime[index]);
		if (interval < 2) {
			return;
		}
		// update last time this operation was executed
		Pcache.lastOffenceTime[index] = Util.nowSeconds();
		Pcache.harmCount[index]++;
		String offenses = Util.intToString(Pcache.harmCount[index]);
		String offenses_all = Util.intToString(totalOffenses(index));
		if (Pcache.harmCount[index] > warningLimit) {
			revokePrivileges(player, index, message, offenses, offenses_all);
			return;
		} 
		Util.logMessage("\u001b[33m" + player.getName() + " HARM (" + offenses + ") ["
				+ offenses_all + "] " + message);
		Util.sendMessage(player, "&e[" + message + "]");
		Util.sendMessage(player, "&eThis is HARM warning #: " + offenses);
		Util.sendMessage(player, "-------TOTAL warning #: " + offenses_all);
		
		// Past half the limit, give them a time-out
		if (!Pcache.is_jailed(index)) {
			if (Pcache.harmCount[index] > (warningLimit / 2)) {
				final String rec_id = Pcache.recordIds[index];
				// Place them in the guest area.
				relocate(player, index, rec_id, 1);
				Util.sendMessage(player, "&eYou have been given a time-out");
				Util.sendMessage(player, "You are not heeding system warnings.  If this");
				Util.sendMessage(player, "continues, all your privileges will be revoked.");
			}
		} else {
			Util.setOp(Pcache.playerNames[index], false);
			Util.setGameMode(Pcache.playerNames[index], 0);
		}
	}

	public static void denyBlock(final Player player, final String message) {
		int index = Pcache.findIndex(player);
		// rate limit to once every 2 seconds
		int interval = (Util.nowSeconds() - Pcache.lastOffenceTime[index]);
		if (interval < 2) {
			return;
		}
		// update last time this operation was executed
		Pcache.lastOffenceTime[index] = Util.nowSeconds();
		Pcache.damageCount[index]++;
		String offenses = Util.intToString(Pcache.damageCount[index]);
		String offenses_all = Util.intToString(totalOffenses(index));
		if (Pcache.damageCount[index] > warningLimit) {
			revokePrivileges(player, index, message, offenses, offenses_all);
			return;
		} 
		Util.logMessage("\u001b[33m" + player.getName() + " DAMAGE (" + offenses + ") ["
				+ offenses_all + "] " + message);
		Util.sendMessage(player, "&e[" + message + "]");
		Util.sendMessage(player, "&eThis is DAMAGE warning #: " + offenses);
		Util.sendMessage(player, "---------TOTAL warning #: " + offenses_all);
		
		// Past half the limit, give them a time-out
		if (!Pcache.is_jailed(index)) {
			if (Pcache.damageCount[index] > (warningLimit / 2)) {
				final String rec_id = Pcache.recordIds[index];
				// Place them in the guest area.
				relocate(player, index, rec_id, 1);
				Util.sendMessage(player, "&eYou have been given a time-out");
				Util.sendMessage(player, "You are not heeding system warnings.  If this");
				Util.sendMessage(player, "continues, all your privileges will be revoked.");
			}
		} else {
			Util.setOp(Pcache.playerNames[index], false);
			Util.setGameMode(Pcache.playerNames[index], 0);
		}
	}

	public static void denyCommand(final Player player, final String message) {
		int index = Pcache.findIndex(player);
		// rate limit to once every 2 seconds
		int interval = (Util.nowSeconds() - Pcache.lastOffenceTime[index]);
		if (interval < 2) {
			return;
		}
		// update last time this operation was executed
		Pcache.lastOffenceTime[index] = Util.nowSeconds();
		Pcache.commandCount[index]++;
		String offenses = Util.intToString(Pcache.commandCount[index]);
		String offenses_all = Util.intToString(totalOffenses(index));
		if (Pcache.commandCount[index] > warningLimit) {
			revokePrivileges(player, index, message, offenses, offenses_all);
			return;
		} 
		Util.logMessage("\u001b[33m" + player.getName() + " COMMAND (" + offenses + ") ["
				+ offenses_all + "] " + message);
		Util.sendMessage(player, "&e[" + message + "]");
		Util.sendMessage(player, "&eThis is COMMAND warning #: " + offenses);
		Util.sendMessage(player, "---------TOTAL warning #: " + offenses_all);
		
		// Past half the limit, give them a time-out
		if (!Pcache.is_jailed(index)) {
			if (Pcache.commandCount[index] > (warningLimit / 2)) {
				final String rec_id = Pcache.recordIds[index];
				// Place them in the guest area.
				relocate(player, index, rec_id, 1);
				Util.sendMessage(player, "&eYou have been given a time-out");
				Util.sendMessage(player, "You are not heeding system warnings.  If this");
				Util.sendMessage(player, "continues, all your privileges will be revoked.");
			}
		} else {
			Util.setOp(Pcache.playerNames[index], false);
			Util.setGameMode(Pcache.playerNames[index], 0);
		}
	}

	public static void respondOffline(Player player) {
		int index = Pcache.findIndex(player);
		// lastAskTime is shared with askSuper, so a refused chat also restarts the /ask wait.
		int interval = (Util.nowSeconds() - Pcache.lastAskTime[index]);
		if (interval > 10) {
			Util.logMessage("\u001b[33m" + player.getName()
					+ " attempting to chat ");
			Util.sendMessage(player, "You do not have chat privileges.");
			Util.sendMessage(player, "&eUse '/ask [your question]'");
			Util.sendMessage(player, "To reach a super user if one is available.");
			Util.sendMessage(player, "You must wait 10 seconds to use /ask");
			Util.sendMessage(player,
					"You must wait 10 seconds between each /ask request.");

			Pcache.lastAskTime[index] = Util.nowSeconds();
		}
	}

	public static void askSuper(Player player, String message) {
		int index = Pcache.findIndex(player);
		int interval = (Util.nowSeconds() - Pcache.lastAskTime[index]);
		boolean hit = false;
		if (interval > 10) {
			// The scan stops at the first empty name, so it relies on cache slots being filled
			// from 0 without gaps.
			int max_players = Pcache.playerNames.length;
			for (int i = 0; i < max_players; i++) {
				if (Pcache.playerNames[i] != null) {
					if (Pcache.online[i]) {
						if (Pcache.is_super(i)) {
							hit = true;
							String splayer = player.getName().trim();
							// A failure to message one super user is ignored so the rest are still
							// reached.
							try {
								Player super_u = Util.findPlayer(Pcache.playerNames[i]);
								Util.sendMessage(super_u, "["
										+ splayer + "] is asking from the guest area.");
								Util.sendMessage(super_u, "&e" + message);
							} catch (Exception e) {
								// Ignore the problem scenario.
							}
						}
					}
				} else {
					break;
				}
			}
			if (!hit) {
				Util.sendMessage(player,
						"There is no super user online, try later.");
			}
			// The wait restarts even when no super user was online.
			Pcache.lastAskTime[index] = Util.nowSeconds();
		}
	}
	
	public static void logWarning(String message) {
		Util.logMessage("\u001b[31m" + message);
	}

	public static void announceJoin(Player player) {
		String splayer = player.getName().toLowerCase();
		if (!Pcache.isStealth(splayer)) {
			Util.broadcast(capitalize(splayer)
					+ " has joined the game.");
		}
	}

	public static void announceQuit(String splayer) {
		if (!Pcache.isStealth(splayer)) {
			Util.broadcast(capitalize(splayer)
					+ " has left the game.");
		}
	}

	public static void announceDeath(Player player) {
		String splayer = player.getName().toLowerCase();
		if (!Pcache.isStealth(splayer)) {
			Util.broadcast(capitalize(splayer)
					+ " is no longer among the living.");
		}
	}
	
	public static void sendToJail(int index) {
		String splayer = Pcache.playerNames[index];
		// Punish
		Util.setOp(Pcache.playerNames[index], false);
		Util.setGameMode(Pcache.playerNames[index], 0);
		Util.broadcast(capitalize(splayer)
				+ " has been sent to jail.");
		Util.scheduleRollback(splayer, Pcache.lastLogin[index]);
	}
	
	// A jailed player found outside the jail's radius is put back in the jail.
	public static void returnToJail(int index) {
		relocate(Util.findPlayer(Pcache.playerNames[index]), index, Pcache.recordIds[index], 3);
	}

	public static void releaseFromJail(int index) {
		String splayer = Pcache.playerNames[index];
		// Clears jailUntil before op and game mode are restored from the cached values.
		Pcache.jailUntil[index] = 0;
		Util.setOp(Pcache.playerNames[index], Pcache.isOp[index]);
		Util.setGameMode(Pcache.playerNames[index], Pcache.gameModes[index]);
		Playerdb.saveJailRelease(index);
		
		Util.broadcast(capitalize(splayer)
	 			+ " has been released from jail.");
		Util.scheduleRollback(splayer, Pcache.lastLogin[index]);
	}
	
	public static void announceShutdown() {
		Util.broadcast("The server is shutting down......");
	}
	
	public static String capitalize(final String string) {
		try {
			if (string.length() <= 0) {
				return "";
			}
			// Only the first character is raised and the rest is lowered. Trailing spaces are
			// trimmed but leading ones are not, so " bob" becomes " bob". Null or any other
			// failure returns "".
			return string.substring(0, 1).toUpperCase()
					+ string.substring(1).toLowerCase().trim();
		} catch (Exception e) {
			return "";
		}
	}

	public static String capitalizeParts(final String string) {
		try {
			// Capitalize up to four components delimited by underscores.
			String[] parts = string.split("_");
			// Only the first four parts are kept. "a_b_c_d_e" gives "A_B_C_D", and "bob_smith"
			// gives "Bob_Smith".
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

	public static String padOrTruncate(String input, final int len, final String filler) {
		try {
			input = input.trim();
			if (input.length() >= len) {
				return input.substring(0, len);
			}
			// The whole filler is appended each time, so a multi-character filler can overshoot:
			// "ab", 5, "xy" gives "abxyxy".
			while (input.length() < len) {
				input = input + filler;
			}
			return input;
		} catch (Exception e) {
			// On failure, such as a null input, the result is filler repeated len times.
			String blank = "";
			for (int i = 0; i < len; i++) {
				blank = blank + filler;
			}
			return blank;
		}
	}
}
