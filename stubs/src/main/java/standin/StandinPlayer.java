// Part of the stand-in server: the players behind Bukkit's org.bukkit.entity.Player, with a place, op status and grants.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

public final class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    final Set<String> grants = new HashSet<>();
    boolean online;
    boolean op;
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
    public boolean isOp() {
        return op;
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
}
