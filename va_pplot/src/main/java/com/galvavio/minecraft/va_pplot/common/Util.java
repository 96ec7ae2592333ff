package com.galvavio.minecraft.va_pplot.common;

import com.galvavio.minecraft.va_pplot.VA_pplot;
import com.galvavio.minecraft.va_pplot.config.GetConfig;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class Util {

	/*
	 * Methods
	 */
	public synchronized static String[] getNearbyPlayers(Player player) {
		if (player == null)
			return null;

		updateCompassTarget(player);

		List<String> list = new ArrayList<String>();

		Location location;
		
		if ((location = player.getLocation()) == null)
			return null;

		for (Player other : VA_pplot.instance.getServer().getOnlinePlayers()) {
			Location t_location;
			
			if ((t_location = other.getLocation()) != null) {
				if (location.getWorld() == t_location.getWorld()) {
					String splayer, f_dist_to_subject;

					int dist_to_subject;
					// The cast drops the fraction, so 12.9 blocks becomes 12 and is padded to
					// "00012".
					dist_to_subject = (int) location.distance(t_location);
					f_dist_to_subject = padNumber(dist_to_subject, 5);

					splayer = other.getName();

					// A null heading is written as the text "null".
					String heading = getDirection(player, t_location);

					list.add(f_dist_to_subject + "," + splayer + "," + heading + ",null,null");
				}
			}
		}

		if (list.size() > 0) {
			String[] result = new String[list.size()];

			for (int i = 0; i < list.size(); i++) result[i] = list.get(i).trim();

			if (result.length > 0) {
				// Distances share one fixed width, so sorting the strings orders entries nearest
				// first. Ties are then ordered by name.
				try {
					Arrays.sort(result);

					return result;
				} catch (Exception ignored) {
					return null;
				}
			}
		}
		// Null also covers the case where no player was found.
		return null;
	}

	public static void updateCompassTarget(Player player) {
		if (player == null) return;
		if (GetConfig.isSetCompass()) {
			// point Minecraft compass to +/-180
			Block block_ref = player.getWorld().getBlockAt(0, 0, -12550820);
			Location loc_ref = block_ref.getLocation();
			player.setCompassTarget(loc_ref);
		}
	}

	private static double getBearing(Player player, Location loc_target) {
		if (player == null || loc_target == null)
			return -1000.0;

		// Changes the Location object passed in, not a copy.
		loc_target.setY(0.0);

		Block block_ref;
		Location loc_center;
		double bearing;
		
		loc_center = player.getLocation();
		loc_center.setY(0.0);
		block_ref = player.getWorld().getBlockAt(0, 0, -12550820);
		Location loc_ref = block_ref.getLocation();

		// Point keeps int fields, so setLocation rounds coordinates to whole blocks.
		Point center = new Point();
		center.setLocation(loc_center.getX(), loc_center.getZ());
		Point reference = new Point();
		reference.setLocation(loc_ref.getX(), loc_ref.getZ());
		Point target = new Point();
		target.setLocation(loc_target.getX(), loc_target.getZ());
		try {
			// The angle from target to reference, in degrees, lies within -360 to 360.
			bearing = Math.toDegrees(Math.atan2(target.x - center.x, target.y - center.y)
					- Math.atan2(reference.x - center.x, reference.y - center.y));
		} catch (Exception e) {
			return -1000.0;
		}
		// get only positive directions
		if (bearing < 0.0) bearing = bearing + 360.0;
		// Brings the result into -180..180. A target in the reference direction gives 0, which
		// becomes 180 (" N "). A target opposite gives 180, which becomes 0 (" S ").
		return -(bearing - 180.0);
	}

	/**
	 * Eight 45-degree sectors matching getDirection(Player, Location). Every value except NaN matches one sector.
	 */
	private static String getDirectionName(double dir) {
		if ((157.5 <= dir) || (dir < -157.5))
			return " N ";
		if ((-157.5 <= dir) && (dir < -112.5))
			return "NE";
		if ((-112.5 <= dir) && (dir < -67.5))
			return " E ";
		if ((-67.5 <= dir) && (dir < -22.5))
			return "SE";
		if (((-22.5 <= dir) && (dir < 0.0)) || ((0.0 <= dir) && (dir < 22.5)))
			return " S ";
		if ((22.5 <= dir) && (dir < 67.5))
			return "SW";
		if ((67.5 <= dir) && (dir < 112.5))
			return " W ";
		if ((112.5 <= dir) && (dir < 157.5))
			return "NW";
		return null;
	}

	public static String getDirection(Player player, Location target) {
		if (player == null || target == null)
			return null;

		// The -1000 error value lies outside -180..180, so it falls through to null below.
		double direction = getBearing(player, target);

		// return null if not a valid degree number
		if (!((direction >= -180.0) && (direction <= 180.0)) || player.getWorld() != target.getWorld())
			return null;

		// NORTH
		if ((157.5 <= direction) || (direction < -157.5))
			return " N ";

		// NORTHEAST
		if ((-157.5 <= direction) && (direction < -112.5))
			return "NE";

		// EAST
		if ((-112.5 <= direction) && (direction < -67.5))
			return " E ";

		// SOUTHEAST
		if ((-67.5 <= direction) && (direction < -22.5))
			return "SE";

		// SOUTH
		if (((-22.5 <= direction) && (direction < 0.0))
				|| ((0.0 <= direction) && (direction < 22.5)))
			return " S ";

		// SOUTHWEST
		if ((22.5 <= direction) && (direction < 67.5))
			return "SW";

		// WEST
		if ((67.5 <= direction) && (direction < 112.5))
			return " W ";

		// NORTHWEST
		if ((112.5 <= direction) && (direction < 157.5))
			return "NW";
		
		return null;
	}

	/*
	 * Helpers
	 */
	public static String padNumber(int ivalue, int places) {
		String
				newstr = "";
		String inner;

		// convert integer to string
		inner = intToString(ivalue);

		try {
			inner = inner.trim();

			// For example, padNumber(42, 5) gives "00042" and padNumber(123456, 5) gives "99999".
			if (inner.length() > places) { // too long, fill all places with nines
				for (int i = 0; i < places; i++) newstr = newstr + "9";
				return newstr;
			}

			// add leading zeros to pad it to correct amount of places
			while (inner.length() < places)
				inner = "0" + inner;

			return inner;

		} catch (Exception ignored) {
			for (int i = 0; i < places; i++)
				newstr = newstr + "0";
			return newstr;
		}
	}

	/*
	 * Current number of seconds since the epoch
	 */
	private static int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/*
	 * Convert an integer to string, return 0 if an error occurs
	 */
	private static String intToString(int value) {
		String svalue;

		try {
			svalue = Integer.toString(value).trim();
		} catch (Exception e) {
			svalue = "0";
		}

		return svalue != null ? svalue : "0";
	}

	/*
	 * Parse a string, return zero (0) if NOT an integer
	 */
	public static int parseInt(String svalue) {
		int value;

		// null, return 0
		if (svalue == null) {
			return 0;
		}

		try {
			value = Integer.parseInt(svalue);
		} catch (NumberFormatException ignored) {
			value = 0;
		}

		return value;
	}

	/*
	 * Location to String: "world,x,y,z" with block coordinates
	 */
	private static String locationToString(Location loc) {
		double d;

		String str_loc = "";
		str_loc = str_loc + loc.getWorld().getName() + ",";
		// X
		d = (int) Math.floor(loc.getX());
		str_loc = str_loc + Double.toString(d) + ",";
		// Y
		d = (int) Math.floor(loc.getY());
		str_loc = str_loc + Double.toString(d) + ",";
		// Z
		d = (int) Math.floor(loc.getZ());
		str_loc = str_loc + Double.toString(d);
		return str_loc;
	}

	/*
	 * String to Location - create a location from "world,x,y,z", unparsable coordinates become 0
	 */
	private static Location stringToLocation(String str) {
		int i;
		double d;
		String arg[];

		String sworld;

		final int COORD_COUNT = 3; // number of number arguments in string
		double coords[] = new double[COORD_COUNT];

		// remove leading and trailing spaces
		str = str.trim();
		// Needs at least four comma-separated parts. Fewer throws an out-of-bounds exception,
		// which is not caught here.
		arg = str.split(",");

		// world is the first part
		sworld = arg[0];

		// get rest of coordinates, world not included; numbers can be decimals
		for (i = 0; i < COORD_COUNT; i++) {
			// Each bad number becomes 0.0 on its own. An unknown world name gives a null world.
			try {
				d = Double.parseDouble(arg[i + 1].trim());
				coords[i] = d;
			} catch (NumberFormatException ignored) {
				coords[i] = 0.0;
			}
		}

		// return
		return new Location(
				Bukkit.getWorld(sworld),
				coords[0],
				coords[1],
				coords[2]);
	}

	/*
	 * Get a world by name return null if error occurs
	 */
	private static World getWorldByName(String sworld) {
		World world;

		try {
			world = Bukkit.getWorld(sworld);
			return world;
		} catch (Exception ignored) {
			return null;
		}
	}

	/*
	 * Get a player by name, return null if error occurs
	 */
	private static Player getPlayerByName(String splayer) {
		Player player;

		try {
			player = Bukkit.getPlayerExact(splayer);
		} catch (Exception ignored) {
			return null;
		}

		return player;
	}

	/*
	 * Send messages.
	 */
	public static void sendMessage(Player player, String message) {
		if (player != null && player.isOnline()) {
			// Turns '&' codes into chat color codes. Null or offline players get nothing.
			player.sendMessage(
					ChatColor.translateAlternateColorCodes('&', message));
		}
	}

	@SuppressWarnings("unused")
	private static void printToConsole(String message) {
		// Appends the white color code so that later console output is white.
		System.out.println(message + "\u001B[37m");
	}

	@SuppressWarnings("unused")
	private static void broadcast(String message) {
		try {
			VA_pplot.instance.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
		} catch (Exception e) {
			System.out.println("[pplot] Problem broadcasting" + "\u001B[37m");
		}
	}

	/*
	 * Makes the first character uppercase, and rest lowercase
	 */
	@SuppressWarnings("unused")
	private static String capitalize(String input) {
		// The input must be non-empty, or substring throws.
		return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase().trim();
	}

	/*
	 * Fixes the string length: trims and lowercases it, then cuts it
	 * or pads it with spaces on the right
	 */
	@SuppressWarnings("unused")
	private static String fixLength(String input, int len) {
		// For example, fixLength(" Ab ", 4) gives "ab  ".
		input = input.trim().toLowerCase();

		// cut the string short, remove extra characters from end
		if (input.length() >= len)
			return input.substring(0, len);

		// add spaces to end
		while (input.length() < len)
			input = input + " ";

		return input;
	}
}
