// Part of the stand-in server: the players behind Bukkit's org.bukkit.entity.Player, with a place, op status, grants,
// game mode, flight, the players they do not see, potion effects, an inventory (its first slot the item in hand)
// and the inventory they have open, whose slots they click; an NPC's entity (Citizens) is one too, which the server
// does not list.
package standin;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public final class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    final Set<String> grants = new HashSet<>();
    boolean online;
    /** He has joined once. */
    boolean played;
    boolean op;
    boolean banned;
    GameMode gameMode = GameMode.SURVIVAL;
    boolean flying;
    /** The players this one does not see. */
    final Set<Player> hidden = new LinkedHashSet<>();
    final Set<PotionEffectType> effects = new LinkedHashSet<>();
    private Location location;
    private Location compassTarget;
    Scoreboard scoreboard;
    private final PlayerInventory inventory = new StandinInventory.OfPlayer(this);
    private Inventory opened;

    /** A player that the server lists when StandinServer.player makes it; an NPC's entity is made here directly. */
    public StandinPlayer(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /** An NPC's entity enters the world there: valid, though the server does not list it. */
    public void spawn(Location location) {
        setLocation(location);
        online = true;
    }

    /** An NPC's entity leaves the world; it keeps its last place. */
    public void despawn() {
        online = false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return played;
    }

    @Override
    public boolean isBanned() {
        return banned;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    /** As in Bukkit, a permission no plug-in declares defaults to operators. */
    @Override
    public boolean hasPermission(String node) {
        // Declared defaults of plugin.yml permissions are ignored here: ops have every node and
        // others only granted ones, unlike Bukkit.
        return op || grants.contains(node);
    }

    @Override
    public void sendMessage(String message) {
        server.say("[" + name + "] " + message);
    }

    @Override
    public Location getLocation() {
        return location == null ? null : location.clone();
    }

    /** Puts the player at a place; the compass starts at that world's spawn (0, 64, 0). */
    public void setLocation(Location location) {
        this.location = location.clone();
        if (compassTarget == null) {
            compassTarget = new Location(location.getWorld(), 0, 64, 0);
        }
    }

    /** Online, for a player; spawned, for an NPC's entity. */
    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand() {
        // Always slot 0, whereas Bukkit's hand is whichever of the nine hotbar slots is selected.
        return inventory.getItem(0);
    }

    @Override
    public void setItemInHand(ItemStack item) {
        inventory.setItem(0, item);
    }

    @Override
    public void openInventory(Inventory inventory) {
        // Unlike Bukkit, no InventoryOpenEvent is fired; an inventory already open closes first,
        // with its event.
        closeInventory();
        opened = inventory;
    }

    @Override
    public void closeInventory() {
        Inventory closed = opened;
        opened = null;
        if (closed != null) {
            server.callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    /** The inventory open, or null. */
    Inventory opened() {
        return opened;
    }

    /**
     * Clicks a slot of the open inventory (InventoryClickEvent); unless a listener cancels it, the items there go into
     * the first empty slot of the player's own inventory (and stay when there is none), or with put the item in hand
     * goes there, in exchange for what the slot held.
     */
    void clickSlot(int slot, boolean put) {
        Inventory open = opened;
        if (open == null || slot < 0 || slot >= open.getSize()) {
            throw new IllegalArgumentException(name + " has no open inventory with a slot " + slot);
        }
        ItemStack there = open.getItem(slot);
        ItemStack held = getItemInHand();
        if (put && held == null) {
            throw new IllegalArgumentException(name + " holds nothing");
        }
        InventoryClickEvent event = new InventoryClickEvent(this, open, InventoryType.SlotType.CONTAINER, slot, there);
        server.callEvent(event);
        int free = ((StandinInventory) inventory).firstEmpty();
        if (event.isCancelled() || !put && (there == null || free < 0)) {
            return;
        }
        open.setItem(slot, put ? held : null);
        inventory.setItem(put ? 0 : free, there);
    }

    @Override
    public World getWorld() {
        return location == null ? null : location.getWorld();
    }

    /** Fires PlayerTeleportEvent, moves the player and, when his world changes, fires PlayerChangedWorldEvent. */
    @Override
    public boolean teleport(Location to) {
        World from = getWorld();
        // Unlike Bukkit, cancelling this event neither stops the move nor makes teleport return
        // false.
        server.callEvent(new PlayerTeleportEvent(this));
        setLocation(to);
        if (from != to.getWorld()) {
            server.callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    @Override
    public void setCompassTarget(Location location) {
        compassTarget = location;
    }

    @Override
    public Location getCompassTarget() {
        return compassTarget;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    @Override
    public void setFlying(boolean value) {
        flying = value;
    }

    @Override
    public void hidePlayer(Player player) {
        if (player != this) {
            hidden.add(player);
        }
    }

    @Override
    public void showPlayer(Player player) {
        hidden.remove(player);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.contains(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }
}
