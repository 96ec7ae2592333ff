// Part of the stand-in server: the players behind Bukkit's org.bukkit.entity.Player, with a place, op status, grants,
// game mode, flight, the players they do not see and potion effects.
package standin;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public final class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    final Set<String> grants = new HashSet<>();
    boolean online;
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

    StandinPlayer(StandinServer server, String name) {
        this.server = server;
        this.name = name;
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

    @Override
    public World getWorld() {
        return location == null ? null : location.getWorld();
    }

    /** Fires PlayerTeleportEvent, moves the player and, when his world changes, fires PlayerChangedWorldEvent. */
    @Override
    public boolean teleport(Location to) {
        World from = getWorld();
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
