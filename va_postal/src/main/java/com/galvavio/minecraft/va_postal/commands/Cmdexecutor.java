/*
 * Handles the postal commands from players and the console: onCommand checks rights and argument
 * characters, then dispatches by command name to helpers that read and write the network through
 * GetConfig. Changes are made in two steps: the first call stores the exact command line in
 * pending under the sender's key and asks for a "/", and the next identical line runs the change's
 * Runnable. /expedite only queues a request in expedites, which takes effect when runExpedites is
 * next called. Packages live in the static packages map, keyed by the receiver's lower-case name,
 * and move between players through sendPackage and answerPackage.
 */
package com.galvavio.minecraft.va_postal.commands;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.booknote.ChestManip;
import com.galvavio.minecraft.va_postal.common.Util;
import com.galvavio.minecraft.va_postal.config.GetConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The postal network's commands. A change waits for a lone "/" (CitizensListener replays the
 * registered command); the set-up commands need op or postal.admin (through Vault when present).
 */
public class Cmdexecutor implements CommandExecutor {

	private static VA_postal plugin;
	/**
	 * One line per sender key, waiting for its "/". A newer unconfirmed change from the same
	 * sender replaces the older one.
	 */
	private static Map<String, String> pending = new HashMap<String, String>();
	/**
	 * Entries are "town" or "town|address". expedite adds them and runExpedites drains them; both
	 * are synchronized on the class, so no request is added while the list is walked.
	 */
	private static List<String> expedites = new ArrayList<String>();
	/**
	 * The package waiting for each player (by lower-case name): its sender and its items; a third entry marks his own
	 * package, which its receiver (the first entry) refused while he was away.
	 */
	private static Map<String, Object[]> packages = new HashMap<String, Object[]>();

	/**
	 * The instance is kept in a static field, so the last one constructed is the one held.
	 */
	public Cmdexecutor(VA_postal instance) {
		plugin = instance;
	}

	/** At enable: no command waits for its confirmation. */
	public static void resetPending() {
		pending = new HashMap<String, String>();
	}

	/** The dispatcher's command step: the routes /expedite asked for run now. */
	public static synchronized void runExpedites() {
		// Each request applies to the run queue flags and then to the config.
		for (String request : expedites) {
			// The split takes a regex, so the bar is escaped. "north|mill" gives ["north","mill"]
			// and "north" gives ["north"]; names cannot contain "|" because onCommand rejects it.
			String[] parts = request.split("\\|");
			// Every queue slot whose name matches the town, ignoring case, is flagged, not just
			// the first. The queue names may be null, and then no slot is flagged.
			for (int i = 0; VA_postal.queueNames != null && i < VA_postal.queueSize; i++) {
				if (parts[0].equalsIgnoreCase(VA_postal.queueNames[i])) {
					VA_postal.queueFlags[i] = true;
				}
			}
			// With an address, only that pair is expedited. Without one, each address of the town
			// is: "north" with addresses a and b expedites the pairs (north, a) and (north, b).
			for (String address : parts.length > 1 ? new String[] {parts[1]} : GetConfig.addresses(parts[0])) {
				GetConfig.expedite(GetConfig.queuePair(parts[0], address));
			}
		}
		// The list is emptied only after every request is applied, so nothing queued here runs
		// twice.
		expedites.clear();
	}

	private static String key(Player player) {
		// The console and every other non-player sender share the key "console". Lower-casing
		// makes the pending and packages lookups independent of name case.
		return player == null ? "console" : player.getName().toLowerCase();
	}

	public static boolean isPending(Player player) {
		return pending.containsKey(key(player));
	}

	/** The command a "/" confirms, "null" when none is registered. */
	public static String getRegisteredCommand(Player player) {
		String command = pending.get(key(player));
		// The "null" string lets onCommand compare lines with equalsIgnoreCase without a null
		// check.
		return command == null ? "null" : command;
	}

	public static void clearPending(Player player) {
		pending.remove(key(player));
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Non-player senders become null, which isAdmin lets through and key maps to "console".
		Player player = sender instanceof Player ? (Player) sender : null;
		String name = cmd.getName().toLowerCase();
		// The line is rebuilt from the command's name, not the label typed, and players' lines get
		// a leading "/". A player typing "/setaddr North Mill" gives "/setaddr North Mill", the
		// form that getRegisteredCommand later returns.
		String line = (player == null ? "" : "/") + name + (args.length > 0 ? " " + String.join(" ", args) : "");
		// The ten listed commands are open to anyone; matches needs the whole name to match, so
		// "tlistx" is not among them.
		if (!name.matches("tlist|alist|plist|addr|gps|gpsp|att|package|accept|refuse") && !isAdmin(player)) {
			Util.sendMessage(player, "&cYou may not use /" + name + ".");
			return true;
		}
		// The entry is cleared before the argument checks. A confirmation that then fails a check
		// must be registered again, and a third identical line registers anew instead of running
		// twice.
		boolean confirmed = line.equalsIgnoreCase(getRegisteredCommand(player));
		if (confirmed) {
			clearPending(player);
		}
		for (String arg : args) {
			// Each argument must be a plain name. This also keeps "|" out of expedite requests and
			// out of the stored names.
			if (!arg.matches("[A-Za-z0-9_-]+")) {
				Util.sendMessage(player, "&cNames are letters, digits, _ and -: " + arg);
				return true;
			}
		}
		// Town and address are lower-cased for lookups. The owner names given to ownerlocal and
		// owneraddr are taken from args as typed.
		String town = args.length > 0 ? args[0].toLowerCase() : null;
		String address = args.length > 1 ? args[1].toLowerCase() : null;
		switch (name) {
		case "postal":
			// A false return makes Bukkit show the command's usage text. The helpers below return
			// false only for wrong argument counts or failed existence checks.
			return postal(player, args);
		case "tlist":
			return tlist(player);
		case "alist":
			return args.length == 1 && office(player, town) && alist(player, town);
		case "plist":
			// With no argument, a player lists his own holdings. The console gets null, which
			// plist turns into the usage text.
			return plist(player, args.length > 0 ? args[0].toLowerCase() : player == null ? null : key(player));
		case "addr":
			return player != null && plist(player, key(player));
		case "gps":
			// One argument aims at the post office, two at an address.
			return args.length >= 1 && args.length <= 2 && player != null && gps(player, town, address);
		case "gpsp":
			return args.length == 1 && player != null && gpsp(player, args[0].toLowerCase());
		case "setcentral":
			// A new Runnable is built on every call, but change runs it only on the confirming
			// call. The location saved is therefore where the player stands when he confirms, not
			// where he first typed the command.
			return player != null && args.length == 0
					&& change(player, confirmed, line, "Ready to set the central post office here.", new Runnable() {
						public void run() {
							GetConfig.setCentral(Util.locationToString(player.getLocation()));
							Util.sendMessage(player, "&aCentral post office set at " + GetConfig.get_central_po_location());
						}
					});
		case "gotocentral":
			return player != null && args.length == 0 && go(player, GetConfig.get_central_po_location(), "central post office");
		case "setlocal":
			return player != null && args.length == 1
					&& change(player, confirmed, line, "Ready to set the post office of " + Util.capitalizeWord(town) + " here.",
							new Runnable() {
								public void run() {
									GetConfig.setOffice(town, Util.locationToString(player.getLocation()));
									Util.sendMessage(player, "&aPost office " + Util.capitalizeWord(town) + " set at "
											+ GetConfig.officeLocation(town));
								}
							});
		case "gotolocal":
			return player != null && args.length == 1 && office(player, town)
					&& go(player, GetConfig.officeLocation(town), "post office " + Util.capitalizeWord(town));
		case "setaddr":
			return player != null && args.length == 2 && office(player, town)
					&& change(player, confirmed, line, "Ready to set the address " + where(town, address) + " here.",
							new Runnable() {
								public void run() {
									GetConfig.setAddress(town, address, Util.locationToString(player.getLocation()));
									Util.sendMessage(player, "&aAddress " + where(town, address) + " set at "
											+ GetConfig.addressLocation(town, address));
								}
							});
		case "gotoaddr":
			return player != null && args.length == 2 && address(player, town, address)
					&& go(player, GetConfig.addressLocation(town, address), "address " + where(town, address));
		case "ownerlocal":
			// This change can also be made from the console, since no player is required; messages
			// then go to the null player through Util.sendMessage.
			return args.length == 2 && office(player, town)
					&& change(player, confirmed, line, "Ready to make " + args[1] + " the owner of post office "
							+ Util.capitalizeWord(town) + ".", new Runnable() {
								public void run() {
									GetConfig.setOfficeOwner(town, args[1]);
									Util.sendMessage(player, "&aPost office " + Util.capitalizeWord(town) + " belongs to " + args[1]);
								}
							});
		case "owneraddr":
			return args.length == 3 && address(player, town, address)
					&& change(player, confirmed, line, "Ready to make " + args[2] + " the owner of " + where(town, address)
							+ ".", new Runnable() {
								public void run() {
									GetConfig.setAddressOwner(town, address, args[2]);
									Util.sendMessage(player, "&aAddress " + where(town, address) + " belongs to " + args[2]);
								}
							});
		case "openlocal":
		case "closelocal":
			// The verb comes from the name: "openlocal".substring(0, 4) gives "open", and
			// "closelocal".substring(0, 5) gives "close".
			final boolean openOffice = name.startsWith("open");
			return args.length == 1 && office(player, town)
					&& change(player, confirmed, line, "Ready to " + name.substring(0, 4 + (openOffice ? 0 : 1))
							+ " post office " + Util.capitalizeWord(town) + ".", new Runnable() {
								public void run() {
									GetConfig.setOfficeOpen(town, openOffice);
									Util.sendMessage(player, "&aPost office " + Util.capitalizeWord(town) + " is "
											+ (openOffice ? "open." : "closed."));
								}
							});
		case "openaddr":
		case "closeaddr":
			final boolean openAddress = name.startsWith("open");
			return args.length == 2 && address(player, town, address)
					&& change(player, confirmed, line, "Ready to " + name.substring(0, 4 + (openAddress ? 0 : 1))
							+ " address " + where(town, address) + ".", new Runnable() {
								public void run() {
									GetConfig.setAddressOpen(town, address, openAddress);
									Util.sendMessage(player, "&aAddress " + where(town, address) + " is "
											+ (openAddress ? "open." : "closed."));
								}
							});
		case "deletelocal":
			return args.length == 1 && office(player, town)
					&& change(player, confirmed, line, "Ready to delete post office " + Util.capitalizeWord(town)
							+ " with its addresses.", new Runnable() {
								public void run() {
									GetConfig.deleteOffice(town);
									Util.sendMessage(player, "&aPost office " + Util.capitalizeWord(town) + " deleted.");
								}
							});
		case "deleteaddr":
			return args.length == 2 && address(player, town, address)
					&& change(player, confirmed, line, "Ready to delete address " + where(town, address) + ".",
							new Runnable() {
								public void run() {
									GetConfig.deleteAddress(town, address);
									Util.sendMessage(player, "&aAddress " + where(town, address) + " deleted.");
								}
							});
		case "setroute":
			return player != null && args.length == 2 && address(player, town, address) && setroute(player, town, address);
		case "showroute":
			return args.length == 2 && address(player, town, address) && showroute(player, town, address);
		case "expedite":
			// A town alone must name an existing post office; a town and an address must name an
			// existing address.
			return args.length >= 1 && args.length <= 2 && (address == null ? office(player, town) : address(player, town, address))
					&& expedite(player, town, address);
		case "distr":
			// Mail is distributed at once, with no confirmation step.
			Util.sendMessage(player, "&aMail distributed: " + ChestManip.distribute() + " letters moved.");
			return true;
		case "att":
			return player != null && args.length == 0 && attention(player);
		case "package":
			return player != null && args.length == 1 && sendPackage(player, confirmed, line, args[0].toLowerCase());
		case "accept":
		case "refuse":
			return player != null && args.length == 0 && answerPackage(player, name.equals("accept"));
		default:
			return false;
		}
	}

	private static boolean isAdmin(Player player) {
		// The console and ops always pass. Others are checked through Vault's permission object
		// when it is set, otherwise through Bukkit's own permissions.
		if (player == null || player.isOp()) {
			return true;
		}
		return VA_postal.permission != null ? VA_postal.permission.has(player, "postal.admin")
				: player.hasPermission("postal.admin");
	}

	private static String where(String town, String address) {
		return Util.capitalizeWord(town) + " " + Util.capitalizeWord(address);
	}

	/** Registers the change for a "/", or makes it when this is the confirmed command. */
	private static boolean change(Player player, boolean confirmed, String line, String ready, Runnable change) {
		// The method always returns true, so neither the first step nor the confirmation shows the
		// usage text.
		if (confirmed) {
			change.run();
		} else {
			pending.put(key(player), line);
			Util.sendMessage(player, "&e" + ready);
			Util.sendMessage(player, "&ePress '/' to confirm.");
		}
		return true;
	}

	private static boolean office(Player player, String town) {
		if (!GetConfig.officeExists(town)) {
			Util.sendMessage(player, "&cThere is no post office " + Util.capitalizeWord(town) + ".");
			return false;
		}
		return true;
	}

	private static boolean address(Player player, String town, String address) {
		// The post office is checked first, so a missing town is reported as such rather than as a
		// missing address.
		if (!office(player, town)) {
			return false;
		}
		if (!GetConfig.addressExists(town, address)) {
			Util.sendMessage(player, "&cThere is no address " + where(town, address) + ".");
			return false;
		}
		return true;
	}

	private static boolean go(Player player, String slocation, String what) {
		// A location that does not parse gives a message instead of a teleport; the command still
		// counts as handled.
		Location location = Util.parseLocation(slocation);
		if (location == null) {
			Util.sendMessage(player, "&cThere is no " + what + " yet.");
		} else {
			player.teleport(location);
			Util.sendMessage(player, "&aTeleported to the " + what + ".");
		}
		return true;
	}

	private static boolean tlist(Player player) {
		String[] towns = GetConfig.postOffices();
		Util.sendMessage(player, "&ePost offices: " + towns.length + ", central at " + GetConfig.get_central_po_location());
		for (String town : towns) {
			Util.sendMessage(player, "&f" + Util.capitalizeWord(town) + " &7" + (GetConfig.isOfficeOpen(town) ? "open" : "closed")
					+ ", owner " + GetConfig.officeOwner(town) + ", " + GetConfig.addresses(town).length + " addresses, at "
					+ GetConfig.officeLocation(town));
		}
		return true;
	}

	private static boolean alist(Player player, String town) {
		String[] addresses = GetConfig.addresses(town);
		Util.sendMessage(player, "&eAddresses of " + Util.capitalizeWord(town) + ": " + addresses.length);
		for (String address : addresses) {
			Util.sendMessage(player, "&f" + Util.capitalizeWord(address) + " &7"
					+ (GetConfig.isAddressOpen(town, address) ? "open" : "closed") + ", owner "
					+ GetConfig.addressOwner(town, address) + ", route " + GetConfig.routeLength(town, address)
					+ " waypoints, at " + GetConfig.addressLocation(town, address));
		}
		return true;
	}

	/** The post offices and addresses that a player owns. */
	private static boolean plist(Player player, String owner) {
		// Only the console with no argument reaches this case.
		if (owner == null) {
			return false;
		}
		int found = 0;
		for (String town : GetConfig.postOffices()) {
			// Owners are compared with equals, case-sensitive, against the stored owner name.
			if (owner.equals(GetConfig.officeOwner(town))) {
				Util.sendMessage(player, "&fPost office " + Util.capitalizeWord(town));
				found++;
			}
			for (String address : GetConfig.addresses(town)) {
				if (owner.equals(GetConfig.addressOwner(town, address))) {
					Util.sendMessage(player, "&fAddress " + where(town, address));
					found++;
				}
			}
		}
		if (found == 0) {
			Util.sendMessage(player, "&e" + Util.capitalizeWord(owner) + " owns no post office or address.");
		}
		return true;
	}

	/** Points the compass at a post office or an address. */
	private static boolean gps(Player player, String town, String address) {
		// An unknown place has already been reported by office or address, so true avoids the
		// usage text on top of it.
		if (address == null ? !office(player, town) : !address(player, town, address)) {
			return true;
		}
		Location target = Util.parseLocation(address == null ? GetConfig.officeLocation(town) : GetConfig.addressLocation(town, address));
		if (target == null) {
			Util.sendMessage(player, "&cThat place is not in a loaded world.");
			return true;
		}
		player.setCompassTarget(target);
		// The distance is only measured within the same world, and the int cast truncates: 12.9
		// blocks shows as 12.
		String distance = target.getWorld() == player.getWorld() ? ", " + (int) target.distance(player.getLocation())
				+ " blocks away" : ", in world " + target.getWorld().getName();
		Util.sendMessage(player, "&aCompass set to " + (address == null ? Util.capitalizeWord(town) : where(town, address)) + distance);
		return true;
	}

	/** Points the compass at a player's address. */
	private static boolean gpsp(Player player, String owner) {
		for (String town : GetConfig.postOffices()) {
			for (String address : GetConfig.addresses(town)) {
				// The first matching address in iteration order wins, even if the owner has
				// several.
				if (owner.equals(GetConfig.addressOwner(town, address))) {
					return gps(player, town, address);
				}
			}
		}
		Util.sendMessage(player, "&e" + Util.capitalizeWord(owner) + " has no address.");
		return true;
	}

	private static boolean setroute(Player player, String town, String address) {
		// Only one player at a time can edit a route, the one in VA_postal.watchedPlayer.
		if (VA_postal.watchedPlayer != null) {
			Util.sendMessage(player, "&c" + VA_postal.watchedPlayer.getName() + " is editing a route.");
			return true;
		}
		// The route being edited is kept in VA_postal's static fields before watching starts.
		VA_postal.editRouteTown = town;
		VA_postal.editRouteAddress = address;
		VA_postal.watchPlayer(true, player);
		VA_postal.scheduleListenerCheck(town, address);
		Util.sendMessage(player, "&eEditing the route from post office " + Util.capitalizeWord(town) + " to " + where(town, address)
				+ ", " + GetConfig.routeLength(town, address) + " waypoints so far.");
		Util.sendMessage(player, "&eClick blocks to add waypoints; &f/first /mid /last &eadd where you stand, &f/new"
				+ " &estarts over, &f/undo &eremoves the last, &f/exit &eor a second click on the last one ends.");
		return true;
	}

	private static boolean showroute(Player player, String town, String address) {
		List<String> route = GetConfig.route(town, address);
		Util.sendMessage(player, "&eRoute to " + where(town, address) + ": " + route.size() + " waypoints");
		// Waypoints are numbered from 0, in stored order.
		for (int i = 0; i < route.size(); i++) {
			Util.sendMessage(player, "&f" + i + " &7" + route.get(i));
		}
		return true;
	}

	private static synchronized boolean expedite(Player player, String town, String address) {
		// The request uses the format that runExpedites splits on "|".
		expedites.add(address == null ? town : town + "|" + address);
		Util.sendMessage(player, "&aExpedited: " + (address == null ? Util.capitalizeWord(town) : where(town, address)));
		return true;
	}

	/** What waits for the player: the letters in his mailbox and a package. */
	private static boolean attention(Player player) {
		// The result is the player's town and address, or null when he has none.
		String[] address = GetConfig.addressOf(player.getName());
		if (address == null) {
			Util.sendMessage(player, "&eYou have no address.");
		} else {
			Util.sendMessage(player, "&eMail at " + where(address[0], address[1]) + ": "
					+ ChestManip.letters(address[0], address[1]) + " letters.");
		}
		// An entry of three elements is the player's own package coming back; two elements are a
		// package sent to him.
		Object[] waiting = packages.get(key(player));
		Util.sendMessage(player, waiting == null ? "&eNo package waits for you."
				: waiting.length > 2 ? "&eYour package came back from " + waiting[0] + ": /accept it."
				: "&eA package from " + waiting[0] + " waits for you: /accept or /refuse.");
		return true;
	}

	/** Sends the item in hand to a player, who accepts or refuses it. */
	private static boolean sendPackage(final Player player, boolean confirmed, String line, final String receiver) {
		final ItemStack item = player.getItemInHand();
		// A null stack or a type id of 0 counts as an empty hand.
		if (item == null || item.getTypeId() == 0) {
			Util.sendMessage(player, "&cHold what you send.");
			return true;
		}
		// The receiver must be online or must have played before; the name is already lower-case
		// from onCommand.
		if (Bukkit.getPlayerExact(receiver) == null && !Bukkit.getOfflinePlayer(receiver).hasPlayedBefore()) {
			Util.sendMessage(player, "&cNo player " + receiver + " has been here.");
			return true;
		}
		// A receiver holds at most one waiting package, so a second sender is turned away until
		// the first is answered.
		if (packages.containsKey(receiver)) {
			Util.sendMessage(player, "&cA package already waits for " + receiver + ".");
			return true;
		}
		// The checks above and the item in hand are taken again on the confirming call, so the
		// item sent is the one held when the player confirms.
		return change(player, confirmed, line, "Ready to send " + describe(item) + " to " + receiver + ".", new Runnable() {
			public void run() {
				// The hand is emptied before the item is stored, so the item exists only in the
				// packages map until it is answered.
				player.setItemInHand(null);
				packages.put(receiver, new Object[] { player.getName(), item });
				Util.sendMessage(player, "&aPackage sent to " + receiver + ".");
				Player target = Bukkit.getPlayerExact(receiver);
				// An offline receiver is not told here; /att shows him the package later.
				if (target != null) {
					Util.sendMessage(target, "&e" + player.getName() + " sent you a package: " + describe(item)
							+ ". &f/accept &eor &f/refuse");
				}
			}
		});
	}

	/** The package waiting for the player goes into his inventory, or back to its sender. */
	private static boolean answerPackage(Player player, boolean accept) {
		// The entry is removed up front. The only branch that keeps the package puts it back under
		// the same key.
		Object[] waiting = packages.remove(key(player));
		if (waiting == null) {
			Util.sendMessage(player, "&eNo package waits for you.");
			return true;
		}
		String sender = (String) waiting[0];
		ItemStack item = (ItemStack) waiting[1];
		Player back = Bukkit.getPlayerExact(sender);
		// A returned package goes to its owner whether he types /accept or /refuse; here the
		// sender is the player who refused it.
		if (waiting.length > 2) {
			give(player, item);
			Util.sendMessage(player, "&eYour package came back from " + sender + ": " + describe(item) + ".");
			return true;
		}
		if (accept) {
			give(player, item);
			Util.sendMessage(player, "&aYou accepted the package from " + sender + ": " + describe(item) + ".");
		} else if (back != null) {
			give(back, item);
			Util.sendMessage(player, "&eYou refused the package from " + sender + ".");
		} else if (packages.containsKey(sender.toLowerCase())) {
			// The sender is away and a package waits for him already: this one stays.
			packages.put(key(player), waiting);
			Util.sendMessage(player, "&c" + sender + " is away and a package waits for him already; his stays with you.");
			return true;
		} else {
			// The sender is away: the package waits for him.
			packages.put(sender.toLowerCase(), new Object[] { player.getName(), item, "refused" });
			Util.sendMessage(player, "&eYou refused the package from " + sender + "; it waits for him.");
		}
		// Only an online sender is told. In the away branch back is null, so nothing is sent to
		// him.
		if (back != null) {
			Util.sendMessage(back, "&e" + player.getName() + (accept ? " accepted" : " refused") + " your package"
					+ (accept ? "." : "; its " + describe(item) + " came back."));
		}
		return true;
	}

	private static void give(Player player, ItemStack item) {
		Inventory inventory = player.getInventory();
		// The item goes into the first empty slot. If none is empty, it is set into the hand
		// instead.
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			if (inventory.getItem(slot) == null) {
				inventory.setItem(slot, item);
				return;
			}
		}
		player.setItemInHand(item);
	}

	private static String describe(ItemStack item) {
		// Gives, for example, "3 x STONE", falling back to the numeric id when the type is null.
		return item.getAmount() + " x " + (item.getType() == null ? "item " + item.getTypeId() : item.getType().name());
	}

	/** talk, start, stop, restart; admin and bypass, which lapse after 60 and 300 s. */
	private static boolean postal(Player player, String[] args) {
		// Exactly one subcommand is expected; anything else shows the usage text.
		if (args.length != 1) {
			return false;
		}
		switch (args[0].toLowerCase()) {
		case "talk":
			// All four log flags are set to the new value of logPostman, so they come back in step
			// even if they differed before.
			boolean talk = !VA_postal.logPostman;
			VA_postal.logPostman = talk;
			VA_postal.logCentral = talk;
			VA_postal.debugLog = talk;
			VA_postal.watchdogLog = talk;
			Util.sendMessage(player, "&ePostal activity lines " + (talk ? "on." : "off."));
			return true;
		case "start":
			VA_postal.startService(false);
			return true;
		case "stop":
			VA_postal.stopDispatcher(false);
			return true;
		case "restart":
			VA_postal.restartDispatcher(false);
			return true;
		case "admin":
			VA_postal.adminActive = !VA_postal.adminActive;
			// The time is stamped on every toggle, including when the mode is turned off.
			VA_postal.lastAdminActivity = Util.currentSeconds();
			Util.sendMessage(player, "&ePostal admin mode " + (VA_postal.adminActive ? "on for 60 seconds." : "off."));
			return true;
		case "bypass":
			VA_postal.bypassActive = !VA_postal.bypassActive;
			VA_postal.lastBypassActivity = Util.currentSeconds();
			Util.sendMessage(player, "&ePostal bypass mode " + (VA_postal.bypassActive ? "on for 300 seconds." : "off."));
			return true;
		default:
			return false;
		}
	}
}
