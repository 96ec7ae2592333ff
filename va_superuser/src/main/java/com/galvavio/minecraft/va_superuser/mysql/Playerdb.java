package com.galvavio.minecraft.va_superuser.mysql;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.common.Util;
import com.galvavio.minecraft.va_superuser.config.GetConfig;
import com.galvavio.minecraft.va_superuser.listeners.Prespond;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The player table va_superuser in the MySQL database of the config (MySQL.Server, Database, User,
 * Password), one row a player keyed by id (the record id) and by the lower-case name, and the
 * Pcache slots kept in step with it. Text columns hold "true"/"false", "yes"/"no" and locations as
 * "world,x,y,z"; times are epoch seconds. Every call opens its own connection, so the async
 * heartbeat and the server thread may both use it.
 */
public class Playerdb {

	public static boolean firstRun = true;
	/** Set when the server shuts down: a quit then keeps the saved session. */
	public static boolean shuttingDown = false;

	private static final String TABLE = "va_superuser";
	private static final String[] COUNTERS = { "harm_count", "damage_count", "trespass_count",
			"breach_count", "felony_count", "command_count" };
	/**
	 * Every name column() accepts. id and name must stay first, since createTable declares them
	 * itself and walks the rest from index 2.
	 */
	private static final List<String> COLUMNS = new ArrayList<String>(Arrays.asList("id", "name",
			"password", "pgroup", "super", "ip", "gamemode", "online", "logged_in", "session",
			"guestlogin", "kicked", "jail", "banned", "last_login", "last_logout", "last_death", "location",
			"dirty"));
	static {
		COLUMNS.addAll(Arrays.asList(COUNTERS));
		// Read once, when the class loads. A permission key added to GetConfig later has no column
		// here, and column() refuses it.
		for (String key : GetConfig.permissionKeys) {
			COLUMNS.add(key.toLowerCase());
		}
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://" + GetConfig.getMysqlServer() + "/"
				+ GetConfig.getMysqlDatabase(), GetConfig.getMysqlUser(), GetConfig.getMysqlPassword());
	}

	/** A column name from the callers, checked against the table's, since SQL cannot bind one. */
	private static String column(String key) {
		// Lower-cased and trimmed, so " Edit_OK" finds edit_ok. The IllegalArgumentException is no
		// SQLException, so the catches in read and execute do not take it, and it reaches the
		// caller.
		String name = key.toLowerCase().trim();
		if (!COLUMNS.contains(name)) {
			throw new IllegalArgumentException("no column " + key + " in " + TABLE);
		}
		return name;
	}

	/** Runs an UPDATE or INSERT with the values bound in order; false when it failed. */
	private static boolean execute(String sql, Object... values) {
		try (Connection con = connect(); PreparedStatement st = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Every value is bound as text: 5 becomes "5", true becomes "true", and a null
				// becomes the text "null". MySQL converts the text for the INT columns.
				st.setString(i + 1, String.valueOf(values[i]));
			}
			st.executeUpdate();
			return true;
		} catch (SQLException e) {
			Util.logMessage("\u001b[31m[SU] MySQL: " + e.getMessage());
			return false;
		}
	}

	/** The column of the row where column where = id, "" when there is none. */
	private static String read(String where, String id, String key) {
		try (Connection con = connect(); PreparedStatement st = con.prepareStatement("SELECT "
				+ column(key) + " FROM " + TABLE + " WHERE " + column(where) + " = ?")) {
			st.setString(1, id);
			ResultSet rs = st.executeQuery();
			// No row and a NULL column both give "", and so does a failed query, through the
			// catch.
			return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
		} catch (SQLException e) {
			Util.logMessage("\u001b[31m[SU] MySQL: " + e.getMessage());
			return "";
		}
	}

	private static boolean write(String where, String id, String key, Object value) {
		return execute("UPDATE " + TABLE + " SET " + column(key) + " = ? WHERE " + column(where) + " = ?",
				value, id);
	}

	private static String yesNo(boolean value) {
		return value ? "yes" : "no";
	}

	private static String gameMode(int mode) {
		return mode == 1 ? "CREATIVE" : mode == 2 ? "ADVENTURE" : "SURVIVAL";
	}

	// ----- the database and the table, at enable

	public static boolean isDriverLoaded() {
		try {
			// Loading this class registers the driver with DriverManager, which connect() relies
			// on.
			Class.forName("com.mysql.cj.jdbc.Driver");
			return true;
		} catch (ClassNotFoundException e) {
			Util.logMessage("\u001b[31m[SU] No MySQL driver on the server's class path.");
			return false;
		}
	}

	public static boolean databaseExists() {
		// This only proves that a connection opens with the configured server, database, user and
		// password.
		try (Connection con = connect()) {
			return true;
		} catch (SQLException e) {
			Util.logMessage("\u001b[31m[SU] MySQL: " + e.getMessage());
			return false;
		}
	}

	public static boolean tableExists() {
		try (Connection con = connect();
				ResultSet rs = con.getMetaData().getTables(GetConfig.getMysqlDatabase(), null, TABLE, null)) {
			return rs.next();
		} catch (SQLException e) {
			Util.logMessage("\u001b[31m[SU] MySQL: " + e.getMessage());
			return false;
		}
	}

	public static boolean createTable() {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE
				+ " (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32) NOT NULL UNIQUE");
		for (String key : COLUMNS.subList(2, COLUMNS.size())) {
			// String.matches takes the whole name. These are the INT columns; every other one is
			// VARCHAR(128), guestlogin and the location columns included.
			boolean number = key.matches("kicked|jail|banned|last_login|.*_count");
			// A permission key that matches none of *_ok, is_op or save_* starts as ''. dirty also
			// starts as '', which syncPlayers reads as clean.
			String initial = key.equals("pgroup") ? "'new_user'" : key.equals("gamemode") ? "'SURVIVAL'"
					: key.matches("super|online|logged_in|session") ? "'false'"
					: key.matches(".*_ok|is_op|save_.*") ? "'no'" : number ? "0" : "''";
			sql.append(", ").append(key).append(number ? " INT" : " VARCHAR(128)").append(" NOT NULL DEFAULT ")
					.append(initial);
		}
		return execute(sql.append(")").toString());
	}

	/** At enable and at disable: nobody is online. */
	public static void markAllOffline() {
		// No WHERE: every row.
		execute("UPDATE " + TABLE + " SET online = ?", "false");
	}

	// ----- rows by name and by record id

	/** Adds a row for the name unless it has one. */
	public static void addPlayer(String splayer) {
		// INSERT IGNORE against the UNIQUE name: a second call for the same name does nothing
		// instead of failing.
		execute("INSERT IGNORE INTO " + TABLE + " (name) VALUES (?)", splayer.toLowerCase().trim());
	}

	public static boolean hasRecord(String splayer) {
		return !getRecordId(splayer).equals("null");
	}

	/** The record id of the name, or "null". */
	public static String getRecordId(String splayer) {
		String rec_id = read("name", splayer.toLowerCase().trim(), "id");
		// A missing row and a failed query both come back as "null", so hasRecord cannot tell them
		// apart.
		return rec_id.isEmpty() ? "null" : rec_id;
	}

	public static void setValue(String splayer, String key, String value) {
		write("name", splayer.toLowerCase().trim(), key, value);
	}

	public static void setValue(Player player, String key, String value) {
		setValue(player.getName(), key, value);
	}

	public static void setRecordValue(String rec_id, String key, String value) {
		write("id", rec_id, key, value);
	}

	public static void setRecordValue(String rec_id, String key, int value) {
		write("id", rec_id, key, value);
	}

	public static void setRecordValue(String rec_id, String key, boolean value) {
		write("id", rec_id, key, value);
	}

	/** A column as text, never null. */
	public static String getRecordString(String rec_id, String key) {
		return read("id", rec_id, key);
	}

	/** A location column ("world,x,y,z"), "" when none is stored. */
	public static String getRecordLocation(String rec_id, String key) {
		return read("id", rec_id, key);
	}

	public static int getRecordInt(String rec_id, String key) {
		return Util.parseIntOrZero(read("id", rec_id, key));
	}

	public static int getPlayerTimestamp(String splayer, String key) {
		return Util.parseIntOrZero(read("name", splayer.toLowerCase().trim(), key));
	}

	/** A permission column is yes (or true). */
	public static boolean hasPermission(String rec_id, String key) {
		return GetConfig.isTrue(read("id", rec_id, key));
	}

	/** The spawn destination a respawn took: the next respawn without a death goes there too. */
	public static void saveRespawnLocation(String rec_id, String location) {
		write("id", rec_id, "last_death", location);
	}

	// ----- the Pcache slots

	/** Loads the row of the slot's name into the slot. */
	public static void loadSlot(int index) {
		try (Connection con = connect();
				PreparedStatement st = con.prepareStatement("SELECT * FROM " + TABLE + " WHERE name = ?")) {
			st.setString(1, Pcache.playerNames[index]);
			ResultSet rs = st.executeQuery();
			// No row: the slot keeps what it held before.
			if (!rs.next()) {
				return;
			}
			Pcache.recordIds[index] = rs.getString("id");
			Pcache.passwords[index] = rs.getString("password");
			Pcache.groups[index] = rs.getString("pgroup");
			Pcache.superFlags[index] = rs.getString("super");
			Pcache.ipAddresses[index] = rs.getString("ip");
			// The inverse of gameMode(). Any other text, empty included, loads as 0, which saves
			// as SURVIVAL.
			Pcache.gameModes[index] = "CREATIVE".equalsIgnoreCase(rs.getString("gamemode")) ? 1
					: "ADVENTURE".equalsIgnoreCase(rs.getString("gamemode")) ? 2 : 0;
			Pcache.loggedIn[index] = GetConfig.isTrue(rs.getString("logged_in"));
			Pcache.session[index] = GetConfig.isTrue(rs.getString("session"));
			Pcache.guestLogin[index] = Util.parseIntOrZero(rs.getString("guestlogin"));
			Pcache.kickedUntil[index] = rs.getInt("kicked");
			Pcache.jailUntil[index] = rs.getInt("jail");
			Pcache.banned[index] = rs.getInt("banned");
			Pcache.lastLogin[index] = rs.getInt("last_login");
			// In COUNTERS order.
			int[][] counters = { Pcache.harmCount, Pcache.damageCount, Pcache.trespassCount, Pcache.breachCount, Pcache.felonyCount, Pcache.commandCount };
			for (int i = 0; i < COUNTERS.length; i++) {
				counters[i][index] = rs.getInt(COUNTERS[i]);
			}
			boolean[][] flags = flags();
			for (int i = 0; i < flags.length; i++) {
				// ResultSet column labels ignore case, so the key is used as configured; saveSlot
				// lower-cases it.
				flags[i][index] = GetConfig.isTrue(rs.getString(GetConfig.permissionKeys[i]));
			}
		} catch (SQLException e) {
			Util.logMessage("\u001b[31m[SU] MySQL: " + e.getMessage());
		}
	}

	/** The permission flags of Pcache in GetConfig.permissionKeys's order. */
	private static boolean[][] flags() {
		// Index i must be the flag of GetConfig.permissionKeys[i]. loadSlot and saveSlot pair them
		// by position, and the reset array in setPrivileges follows the same order, 18 entries.
		return new boolean[][] { Pcache.canEmptyBucket, Pcache.canChat, Pcache.canBuild, Pcache.canFly, Pcache.canHide,
				Pcache.isOp, Pcache.canHarmAnimals, Pcache.canHarmPets, Pcache.canHarmPlayers, Pcache.canUseLava, Pcache.canChangeWorld,
				Pcache.canUsePotions, Pcache.saveTnt, Pcache.saveWork, Pcache.canUseSpawnEggs, Pcache.canUseTnt, Pcache.canTeleport,
				Pcache.canUseWorldEdit };
	}

	/** Writes the slot to its row. */
	public static void saveSlot(int index) {
		// The values follow the SET clause below, in order: thirteen fixed columns, the six
		// counters, the permission flags as yes/no, then the name for WHERE. That makes 13 + 6 +
		// 18 + 1 = 38 markers. Booleans go in as "true"/"false" through String.valueOf. A guest
		// login of 0 is stored as "", so the column is empty. last_logout, last_death, location
		// and dirty are not written here.
		List<Object> values = new ArrayList<Object>(Arrays.asList(Pcache.passwords[index], Pcache.groups[index],
				Pcache.superFlags[index], Pcache.ipAddresses[index], gameMode(Pcache.gameModes[index]),
				Pcache.online[index], Pcache.loggedIn[index], Pcache.session[index],
				Pcache.guestLogin[index] > 0 ? Pcache.guestLogin[index] : "", Pcache.kickedUntil[index], Pcache.jailUntil[index],
				Pcache.banned[index], Pcache.lastLogin[index], Pcache.harmCount[index], Pcache.damageCount[index],
				Pcache.trespassCount[index], Pcache.breachCount[index], Pcache.felonyCount[index], Pcache.commandCount[index]));
		StringBuilder sql = new StringBuilder("UPDATE " + TABLE + " SET password = ?, pgroup = ?, super = ?, ip = ?,"
				+ " gamemode = ?, online = ?, logged_in = ?, session = ?, guestlogin = ?, kicked = ?, jail = ?,"
				+ " banned = ?, last_login = ?");
		for (String counter : COUNTERS) {
			sql.append(", ").append(counter).append(" = ?");
		}
		boolean[][] flags = flags();
		for (int i = 0; i < flags.length; i++) {
			sql.append(", ").append(GetConfig.permissionKeys[i].toLowerCase()).append(" = ?");
			values.add(yesNo(flags[i][index]));
		}
		values.add(Pcache.playerNames[index]);
		execute(sql.append(" WHERE name = ?").toString(), values.toArray());
	}

	/** After handleJoin: the player is online since now, from the slot's address. */
	public static void recordJoin(int index) {
		Pcache.lastLogin[index] = Util.nowSeconds();
		saveSlot(index);
	}

	/** The jail release of the slot. */
	public static void saveJailRelease(int index) {
		write("name", Pcache.playerNames[index], "jail", Pcache.jailUntil[index]);
	}

	/** The daily cool-down: a day after the last login the offence counts are cleared. */
	public static void clearOffences(int index, String rec_id) {
		int[][] counters = { Pcache.harmCount, Pcache.damageCount, Pcache.trespassCount, Pcache.breachCount, Pcache.felonyCount, Pcache.commandCount };
		for (int[] counter : counters) {
			counter[index] = 0;
		}
		for (String counter : COUNTERS) {
			write("id", rec_id, counter, 0);
		}
	}

	/** Where the plug-in last sent the player. */
	public static void recordLocation(Player player, int index, String location) {
		write("name", player.getName().toLowerCase().trim(), "location", location);
	}

	/** Saves a player's state, and a logged-in one's place, at most once a minute from checkOnlineSession. */
	public static void savePlayerState(Player player) {
		int index = Pcache.findIndex(player);
		if (index < 0) {
			return;
		}
		Pcache.lastSaveTime[index] = Util.nowSeconds();
		saveSlot(index);
		// Only a logged-in player's place is kept. So the time a returning player waits before his
		// login never overwrites it.
		if (Pcache.loggedIn[index]) {
			write("name", Pcache.playerNames[index], "last_logout", Util.locationToString(player.getLocation()));
		}
	}

	// ----- changes for the heartbeat

	/** The rows syncPlayer applied in this heartbeat: their op and game mode change a tick later. */
	private static final List<String> synced = new ArrayList<String>();

	public static void set_record_dirty(String rec_id) {
		write("id", rec_id, "dirty", "true");
	}

	public static void clear_record_dirty(String rec_id) {
		// "" is clean: syncPlayers selects dirty <> ''.
		write("id", rec_id, "dirty", "");
		synced.add(rec_id);
	}

	/** Each row marked dirty (by the plug-in or by whoever edits the table) goes to syncPlayer. */
	public static void syncPlayers() {
		// The rows are gathered and the connection closed before syncPlayer runs. A failed query
		// syncs nothing this heartbeat, and the rows stay dirty.
		List<String[]> dirty = new ArrayList<String[]>();
		// Emptied at the start of each sync. refreshPlayers, run after it, skips the ids that
		// clear_record_dirty adds.
		synced.clear();
		try (Connection con = connect(); PreparedStatement st = con.prepareStatement("SELECT name, id, dirty FROM "
				+ TABLE + " WHERE dirty <> ?")) {
			st.setString(1, "");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				dirty.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
			}
		} catch (SQLException e) {
			Util.logMessage("\u001b[31m[SU] MySQL: " + e.getMessage());
		}
		for (String[] row : dirty) {
			Prespond.syncPlayer(row[0], row[1], row[2]);
		}
	}

	/** Each online player in the cache, but one just synced, goes to checkOnlineSession. */
	public static void refreshPlayers() {
		// Slot 0 is never refreshed, and the walk stops at the first slot without a name. An empty
		// name is skipped but does not stop it.
		for (int i = 1; i < Pcache.playerNames.length && Pcache.playerNames[i] != null; i++) {
			if (Pcache.online[i] && !Pcache.playerNames[i].isEmpty() && !synced.contains(Pcache.recordIds[i])) {
				Prespond.checkOnlineSession(Pcache.playerNames[i], i, Pcache.recordIds[i]);
			}
		}
	}

	// ----- the player's events

	/** A player logs in: his row (made when new) fills a slot, and handleJoin follows once he is in. */
	public static void recordLogin(final Player player, String ip) {
		String splayer = player.getName().toLowerCase().trim();
		// The row must exist before loadSlot reads it.
		addPlayer(splayer);
		final int index = Pcache.getOrCreateIndex(player);
		if (index < 0) {
			return;
		}
		// loadSlot does not read online, and it would replace the ip with the stored one, so both
		// are set after it.
		loadSlot(index);
		Pcache.setOnline(player, true);
		Pcache.ipAddresses[index] = ip;
		// Five ticks later. The record id is read when the task runs, not now.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
			public void run() {
				Prespond.handleJoin(player, index, Pcache.recordIds[index]);
			}
		}, 5L);
	}

	/** A player quits, one logged in where he stands; unless the server is stopping, his session ends. */
	public static void recordQuit(Player player) {
		int index = Pcache.findIndex(player);
		if (index < 0) {
			return;
		}
		Pcache.online[index] = false;
		// Only a logged-in player's place becomes his last_logout.
		if (Pcache.loggedIn[index]) {
			write("name", Pcache.playerNames[index], "last_logout", Util.locationToString(player.getLocation()));
		}
		// During shutdown, logged_in and session stay as loaded, so the saveSlot below keeps them
		// for the next start.
		if (!shuttingDown) {
			Pcache.loggedIn[index] = false;
			Pcache.session[index] = false;
		}
		saveSlot(index);
		Prespond.announceQuit(Pcache.playerNames[index]);
	}

	public static void recordDeath(Player player) {
		setValue(player, "last_death", Util.locationToString(player.getLocation()));
		Prespond.announceDeath(player);
	}

	/** handleRespawn once the player stands in the world again. */
	public static void recordRespawn(final Player player) {
		final int index = Pcache.findIndex(player);
		if (index < 0) {
			return;
		}
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
			public void run() {
				Prespond.handleRespawn(player, index, Pcache.recordIds[index]);
			}
		}, 1L);
	}

	/** Without Mwrld_ok (or as guest or jailed) a player is sent back. */
	public static void recordWorldChange(Player player) {
		int index = Pcache.findIndex(player);
		if (index < 0 || Pcache.is_super(index)) {
			return;
		}
		boolean confined = Pcache.is_guest(index) || Pcache.is_jailed(index);
		if (!Pcache.canChangeWorld[index] || confined) {
			// Jail is tested before guest, so a jailed guest goes to the jail.
			Prespond.relocate(player, index, Pcache.recordIds[index], Pcache.is_jailed(index) ? 3 : confined ? 1 : 0);
			Prespond.trespass(player, "Not allowed to change worlds");
		}
	}

	/** Without Tp_ok a player's own teleport is undone; the plug-in's teleports open a window first. */
	public static void recordTeleport(Player player) {
		int index = Pcache.findIndex(player);
		// Supers, and teleports inside the plug-in's window, are never checked.
		if (index < 0 || Pcache.is_super(index) || Pcache.isTpWindowOpen(player)) {
			return;
		}
		if (!Pcache.canTeleport[index]) {
			Prespond.relocate(player, index, Pcache.recordIds[index], Pcache.is_guest(index) ? 1 : 0);
			Prespond.breach(player, "Unauthorized teleport");
		}
	}

	/** At shutdown, a logged-in player keeps his session and place for the next start. */
	public static void saveSession(String splayer, int index, String rec_id, String location) {
		execute("UPDATE " + TABLE + " SET logged_in = ?, session = ? WHERE id = ?", "true", "true", rec_id);
		// The text "null" stands for no location; the stored last_logout then stays.
		if (!"null".equals(location)) {
			write("id", rec_id, "last_logout", location);
		}
	}

	// ----- admin actions (a null sender is the console)

	private static void tell(Player sender, String message) {
		if (sender == null) {
			Util.logMessage(message);
		} else {
			Util.sendMessage(sender, message);
		}
	}

	/**
	 * The closest name to partial: an exact match, else the shortest name it begins, from the table
	 * (records) and from the online players (online); "null" when none.
	 */
	public static String matchPlayerName(Player sender, String partial, boolean records, boolean online) {
		String match = partial.toLowerCase().trim();
		List<String> names = new ArrayList<String>();
		if (online) {
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				names.add(player.getName().toLowerCase());
			}
		}
		if (records) {
			try (Connection con = connect();
					PreparedStatement st = con.prepareStatement("SELECT name FROM " + TABLE + " WHERE name LIKE ?")) {
				// % and _ are escaped with a backslash, MySQL's default LIKE escape, so they match
				// literally.
				st.setString(1, match.replace("%", "\\%").replace("_", "\\_") + "%");
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			} catch (SQLException e) {
				Util.logMessage("\u001b[31m[SU] MySQL: " + e.getMessage());
			}
		}
		// The shortest name wins, and ties go to the alphabetically first; an exact match is the
		// shortest possible. Example: "an" among ann, andy and anna gives "ann". An empty partial
		// matches every name. console is never a match.
		String best = "null";
		for (String name : names) {
			if (name.startsWith(match) && !name.equals("console")
					&& (best.equals("null") || name.length() < best.length()
							|| name.length() == best.length() && name.compareTo(best) < 0)) {
				best = name;
			}
		}
		return best;
	}

	/** Before an admin action: the subject's cached state is written to his row. */
	public static void flushPlayer(String subject) {
		int index = Pcache.findIndex(subject);
		// An offline subject's slot is not written, so his row, not the cache, is what the action
		// changes.
		if (index >= 0 && Pcache.online[index]) {
			saveSlot(index);
		}
	}

	/** The permission columns, op and game mode of the Reset defaults, or all on or off. */
	private static void setPrivileges(String rec_id, Boolean all, int mode) {
		// In permissionKeys order, 18 entries. all == null takes these; otherwise every column
		// gets all.
		boolean[] reset = { GetConfig.resetBcktOk, GetConfig.resetChatOk, GetConfig.resetEditOk, GetConfig.resetFlyOk,
				GetConfig.resetHideOk, GetConfig.resetIsOp, GetConfig.resetKAmlOk, GetConfig.resetKPetOk,
				GetConfig.resetKPlrOk, GetConfig.resetLavaOk, GetConfig.resetMwrldOk, GetConfig.resetPotnOk,
				GetConfig.resetSaveTnt, GetConfig.resetSaveWrk, GetConfig.resetSpwnOk, GetConfig.resetTntOk,
				GetConfig.resetTpOk, GetConfig.resetWeOk };
		for (int i = 0; i < reset.length; i++) {
			write("id", rec_id, GetConfig.permissionKeys[i], yesNo(all == null ? reset[i] : all));
		}
		write("id", rec_id, "gamemode", gameMode(mode));
	}

	/** A record made by va_update gets the Reset defaults; its group stays new_user. */
	public static void initRecord(String rec_id) {
		setPrivileges(rec_id, null, GetConfig.resetGamemode);
	}

	/** Ranked guest: no privileges, no op, survival. */
	public static void rankGuest(String rec_id) {
		write("id", rec_id, "super", "false");
		setPrivileges(rec_id, false, 0);
	}

	/** Ranked into a group: the Reset defaults. */
	public static void rankGroup(String rec_id, String sgroup, String splayer) {
		write("id", rec_id, "super", "false");
		setPrivileges(rec_id, null, GetConfig.resetGamemode);
	}

	/** Ranked super (or stealth after): every privilege, op and creative. */
	public static void rankSuper(String rec_id) {
		write("id", rec_id, "super", "true");
		setPrivileges(rec_id, true, 1);
	}

	/** An online subject's slot is loaded again and the change applied by the next sync. */
	private static int reload(String subject, String rec_id) {
		// An offline subject gets the change from his row when loadSlot runs at his next login.
		// The index is returned even when he is offline, so callers check that he is online.
		int index = Pcache.findIndex(subject);
		if (index >= 0 && Pcache.online[index]) {
			loadSlot(index);
			set_record_dirty(rec_id);
		}
		return index;
	}

	/**
	 * Resets the record to the Reset defaults: group, op, game mode and privileges, no guest login,
	 * kick, jail or offences; the password stays.
	 */
	public static void resetPlayer(Player sender, String subject, int index) {
		String rec_id = getRecordId(subject);
		if (rec_id.equals("null")) {
			return;
		}
		// Twelve markers, twelve values: the group, "false", "" for no guest login, eight zeros
		// for kicked, jail and the six counters, then the id.
		execute("UPDATE " + TABLE + " SET pgroup = ?, super = ?, guestlogin = ?, kicked = ?, jail = ?, harm_count = ?,"
				+ " damage_count = ?, trespass_count = ?, breach_count = ?, felony_count = ?, command_count = ?"
				+ " WHERE id = ?", GetConfig.resetGroup, "false", "", 0, 0, 0, 0, 0, 0, 0, 0, rec_id);
		setPrivileges(rec_id, null, GetConfig.resetGamemode);
		reload(subject, rec_id);
		tell(sender, "RESET complete: " + subject);
	}

	/** Demotes to guest: no privileges, and the work since the last login counts as a guest's. */
	public static void demoteToGuest(Player sender, String subject, int index) {
		String rec_id = getRecordId(subject);
		if (rec_id.equals("null")) {
			return;
		}
		rankGuest(rec_id);
		// After rankGuest and before reload, so the slot loads the final row. guestlogin takes
		// last_login inside SQL.
		execute("UPDATE " + TABLE + " SET pgroup = ?, guestlogin = last_login WHERE id = ?", "guest", rec_id);
		int slot = reload(subject, rec_id);
		Player player = Util.findPlayer(subject);
		if (slot >= 0 && player != null) {
			Prespond.joinAsGuest(player, slot, rec_id);
			Util.sendMessage(player, "You are now a guest.");
		}
		tell(sender, "GUEST complete: " + subject);
	}

	/** Jails for the minutes: an online subject goes to the jail now. */
	public static void jailPlayer(Player sender, String subject, String minutes) {
		String rec_id = getRecordId(subject);
		if (rec_id.equals("null")) {
			return;
		}
		// Epoch seconds: 5 minutes at now = 1000 gives 1300. The row is written even when he is
		// offline; the cache only when he is online.
		int until = Util.nowSeconds() + Util.parseIntOrZero(minutes) * 60;
		write("id", rec_id, "jail", until);
		int index = Pcache.findIndex(subject);
		Player player = Util.findPlayer(subject);
		if (index >= 0 && Pcache.online[index] && player != null) {
			Pcache.jailUntil[index] = until;
			Prespond.relocate(player, index, rec_id, 3);
		}
		tell(sender, "JAIL complete: " + subject + " for " + minutes + " minutes");
	}

	/** Sets a privilege (a permission column) yes or no. */
	public static void permitPlayer(Player sender, String subject, String key, String setting) {
		String rec_id = getRecordId(subject);
		if (rec_id.equals("null")) {
			return;
		}
		// An unknown key throws from column() here, before the reload and before the sender is
		// told.
		write("id", rec_id, key, yesNo(GetConfig.isTrue(setting)));
		reload(subject, rec_id);
		tell(sender, "PERMIT complete: " + subject + " " + key + " " + yesNo(GetConfig.isTrue(setting)));
	}
}
