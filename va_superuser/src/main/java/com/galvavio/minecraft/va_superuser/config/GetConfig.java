/*
 * Reads the saved config into static fields: the MySQL settings, the scoreboard flag, the jail,
 * guest and spawn locations with radii, three command blacklists and the reset defaults, exposed
 * through getters and public fields. getValues expects Config.setDefaults to have run, because it
 * calls toLowerCase and split on strings that would be null if a key were missing. set_locations
 * works in two modes: loading from config when given null, or filling any still-unset location
 * with a given Location. The class also holds the parallel permission key and description tables,
 * a unique-substring lookup over the keys, and a helper that moves a Location to a standable spot.
 */
package com.galvavio.minecraft.va_superuser.config;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.common.Util;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class GetConfig {

    /**
     * The instance field is set here, but the static methods go through VA_superuser.plugin.
     */
    public GetConfig(VA_superuser instance) {
	plugin = instance;
    }

    public static void getValues() {

	// Flags pass through isTrue, so a missing key or any unrecognised text reads as false.
	mysqlEnabled = isTrue(VA_superuser.plugin.getConfig().getString("MySQL.Enabled"));
	scoreboardEnabled = isTrue(VA_superuser.plugin.getConfig().getString("System.Scoreboard"));
	mysqlServer = VA_superuser.plugin.getConfig().getString("MySQL.Server");
	mysqlDatabase = VA_superuser.plugin.getConfig().getString("MySQL.Database");
	mysqlUser = VA_superuser.plugin.getConfig().getString("MySQL.User");
	mysqlPassword = VA_superuser.plugin.getConfig().getString("MySQL.Password");

	// Null selects the mode that reads all three locations from config.
	set_locations(null);

	// Split on commas with no trimming: "/op, /deop" gives "/op" and " /deop" with a leading
	// space.
	blacklistAdmin = VA_superuser.plugin.getConfig().getString("Blacklist.Cmd_admin").split(",");
	blacklistNorm = VA_superuser.plugin.getConfig().getString("Blacklist.Cmd_norm").split(",");
	blacklistInvs = VA_superuser.plugin.getConfig().getString("Blacklist.Cmd_invs").split(",");

	resetGroup = VA_superuser.plugin.getConfig().getString("Reset.Group").toLowerCase().trim();
	resetIsOp = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Is_op"));
	// Example: "Creative" becomes "creative" and maps to 1; "spectator" matches no branch and
	// falls back to 0.
	String gmode = VA_superuser.plugin.getConfig().getString("Reset.Gamemode").toLowerCase().trim();
	if(gmode.equals("creative") || gmode.equals("1")){
	    resetGamemode = 1;
	} else if(gmode.equals("survival") || gmode.equals("0")){
	    resetGamemode = 0;
	} else if(gmode.equals("adventure")|| gmode.equals("2")){
	    resetGamemode = 2;
	} else {
	    resetGamemode = 0;
	}
	resetEditOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Edit_ok"));
	resetSaveWrk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Save_wrk"));
	resetSaveTnt = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Save_tnt"));
	resetTpOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Tp_ok"));
	resetHideOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Hide_ok"));
	resetWeOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.We_ok"));
	resetTntOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Tnt_ok"));
	resetLavaOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Lava_ok"));
	resetFlyOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Fly_ok"));
	resetMwrldOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Mwrld_ok"));
	resetChatOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Chat_ok"));
	resetBcktOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Bckt_ok"));
	resetKPlrOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.K_plr_ok"));
	resetKAmlOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.K_aml_ok"));
	resetKPetOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.K_pet_ok"));
	resetSpwnOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Spwn_ok"));
	resetPotnOk = isTrue(VA_superuser.plugin.getConfig().getString("Reset.Potn_ok"));
    }

    public static void set_locations(Location location) {   // If null, set from config, else set if not set elsewhere and bring value current to this location.
	Location tloc;
	String slocation;
	// The default placeholder from Config; a config value equal to it marks the location as unset.
	String s_tworld = "world,0,127,0";

	if(location == null){  // read values for jail, guest & spawn locations from config.
	    slocation = VA_superuser.plugin.getConfig().getString("Jail.Location");
	    tloc = null;
	    try {
		// Any parse failure is caught and counted as unset, the same as the placeholder.
		tloc = Util.parseLocation(slocation);
	    } catch (Exception e) {
		tloc = null;
	    }
	    if(!slocation.equals(s_tworld) && tloc != null){
		jailLocation = tloc;
		jailLocationSet = true;
	    } else {
		// Only the flag is cleared; jailLocation keeps whatever value it held before.
		jailLocationSet = false;
	    }
	    // The radius is read whether or not the location is set.
	    jailRadius = parseJailRadius();

	    slocation = VA_superuser.plugin.getConfig().getString("Guest.Location");
	    tloc = null;
	    try {
		tloc = Util.parseLocation(slocation);
	    } catch (Exception e) {
		tloc = null;
	    }
	    if(!slocation.equals(s_tworld) && tloc != null){
		guestLocation = tloc;
		guestLocationSet = true;
	    } else {
		guestLocationSet = false;
	    }
	    guestRadius = parseGuestRadius();

	    slocation = VA_superuser.plugin.getConfig().getString("Spawn.Location");
	    tloc = null;
	    try {
		tloc = Util.parseLocation(slocation);
	    } catch (Exception e) {
		tloc = null;
	    }
	    if(!slocation.equals(s_tworld) && tloc != null){
		spawnLocation = tloc;
		spawnLocationSet = true;
	    } else {
		spawnLocationSet = false;
	    }

	} else {   // else caller has provided new Location in 'location' and if not set already, set all locations to this location
	    // Only unset locations are filled, so a configured location is never overwritten; all
	    // filled fields refer to the same Location object.
	    if(!jailLocationSet){
		jailLocation = location;
		jailLocationSet = true;
	    }
	    if(!guestLocationSet){
		guestLocation = location;
		guestLocationSet = true;
	    }
	    if(!spawnLocationSet){
		spawnLocation = location;
		spawnLocationSet = true;
	    }
	}
    }

    /**
     * Case-insensitive and trimmed; anything else, such as "false", "on" or an empty string, gives
     * false.
     */
    public static boolean isTrue(String svalue) {
	if (svalue == null) {
	    return false;
	}
	svalue = svalue.toLowerCase().trim();
	if (svalue.equals("true") || svalue.equals("yes") || svalue.equals("1") || svalue.equals("t")) {
	    return true;
	}
	return false;
    }

    private VA_superuser plugin;
    private static boolean mysqlEnabled;
    private static boolean scoreboardEnabled;
    private static String mysqlServer;
    private static String mysqlDatabase;
    private static String mysqlUser;
    private static String mysqlPassword;
    private static int jailRadius;
    private static int guestRadius;
    public static String resetGroup;
    public static boolean resetIsOp = false;
    public static int resetGamemode = 0;
    public static boolean resetEditOk = false;
    public static boolean resetSaveWrk = false;
    public static boolean resetSaveTnt = false;
    public static boolean resetTpOk = false;
    public static boolean resetHideOk = false;
    public static boolean resetWeOk = false;
    public static boolean resetTntOk = false;
    public static boolean resetLavaOk = false;
    public static boolean resetFlyOk = false;
    public static boolean resetMwrldOk = false;
    public static boolean resetChatOk = false;
    public static boolean resetBcktOk = false;
    public static boolean resetKPlrOk = false;
    public static boolean resetKAmlOk = false;
    public static boolean resetKPetOk = false;
    public static boolean resetSpwnOk = false;
    public static boolean resetPotnOk = false;
    public static boolean guestLocationSet = false;
    public static boolean jailLocationSet = false;
    public static boolean spawnLocationSet = false;
    public static Location jailLocation;
    public static Location guestLocation;
    public static Location spawnLocation;
    public static String[] blacklistAdmin;
    public static String[] blacklistNorm;
    public static String[] blacklistInvs;

    /**
     * Parallel to permissionDescriptions: the description at index i belongs to the key at index
     * i, 18 entries each, so both must change together.
     */
    public static String[] permissionKeys = { "Bckt_OK", "Chat_OK", "Edit_OK", "Fly_OK", "Hide_OK",
	"Is_OP", "K_Aml_OK", "K_Pet_OK", "K_Plr_OK", "Lava_OK", "Mwrld_OK", "Potn_OK",
	"Save_TnT", "Save_Wrk", "Spwn_OK", "TnT_OK", "TP_OK", "WE_OK" };
    public static String[] permissionDescriptions = { "Bucket use allowed", "Allowed to chat", "Build permission", "Allowed to fly", "Vanish permitted" ,
	"Set as an OP", "Allowed to harm animals", "Allowed to harm pets", "Allowed to harm players", "Use of lava permitted", "Inter world travel allowed", "Allowed to use potions",
	"Effects of TnT damage saved", "Save player work", "Spawn eggs permitted", "May use TnT", "Allowed to teleport", "Allowed to use WorldEdit" };

    /**
     * Case-insensitive substring match over permissionKeys. Example: "fly" hits only "fly_ok" and
     * returns it in lowercase; "tnt" hits "save_tnt" and "tnt_ok", and an empty match hits every
     * key.
     */
    public static String findPermissionKey(Player player, String match){
	match = match.toLowerCase().trim();
	String t_match = "";
	String hit_match = "";
	int hits = 0;
	
	for(int i=0; i< permissionKeys.length; i++){
	    t_match = permissionKeys[i].toLowerCase().trim();
	    if(t_match.contains(match)){
		hit_match = t_match;
		hits++;
	    }
	}
	if(hits == 1){
	    return hit_match;
	} 
	
	// Zero or several hits both return the four-letter string "null", not a null reference.
	return "null";
    }

    public static Location findStandingLocation(Location loc_in){
	if(loc_in == null)
	    return null;

	// loc_out is the same object as loc_in, and Location.add and subtract change it in place, so
	// the caller's Location is moved and returned.
	Location loc_out = loc_in;
	int typeId = loc_out.getBlock().getTypeId();
	// Block type id 0 is air. In air the loop moves down until it reaches a block, or the world's
	// bottom (y 0) over the void, then steps back up one.
	if (typeId == 0) { // If flying go down until first solid block, then go back up until first air bubble.
	    // Example: starting in air at y 70 with the ground block at y 64, the loop stops at 64 and
	    // the step up returns 65.
	    while (typeId == 0 && loc_out.getY() >= 1) {
		loc_out.subtract(0.0, 1.0, 0.0);
		typeId = loc_out.getBlock().getTypeId();
	    }
	    loc_out.add(0.0, 1.0, 0.0);
	} else {  // find a good air bubble to stand in, then assume this is on the ground or over water, etc.
	    // Inside a solid block the loop moves up to the first air block; above the world's top every
	    // block reads as air.
	    while (typeId != 0) {
		loc_out.add(0.0, 1.0, 0.0);
		typeId = loc_out.getBlock().getTypeId();
	    }
	}
	return loc_out;
    }

    public static boolean isMysqlEnabled() {
	return mysqlEnabled;
    }

    public static boolean isScoreboardEnabled() {
	return scoreboardEnabled;
    }

    public static String getMysqlServer() {
	return mysqlServer;
    }

    public static String getMysqlDatabase() {
	return mysqlDatabase;
    }

    public static String getMysqlUser() {
	return mysqlUser;
    }

    public static String getMysqlPassword() {
	return mysqlPassword;
    }

    public static Location getJailLocation() {
	return jailLocation;
    }

    public static Location getGuestLocation() {
	return guestLocation;
    }

    public static Location getSpawnLocation() {
	return spawnLocation;
    }

    public static int getJailRadius() {
	return jailRadius;
    }

    public static int getGuestRadius() {
	return guestRadius;
    }

    /**
     * A missing or non-numeric radius falls back to 100, the same as the Config default; the guest
     * radius falls back to 50.
     */
    private static int parseJailRadius() {
	String sval = VA_superuser.plugin.getConfig().getString("Jail.Radius");
	try {
	    return Integer.parseInt(sval);
	} catch (Exception e) {
	    return 100;
	}
    }

    private static int parseGuestRadius() {
	String sval = VA_superuser.plugin.getConfig().getString("Guest.Radius");
	try {
	    return Integer.parseInt(sval);
	} catch (Exception e) {
	    return 50;
	}
    }
}
