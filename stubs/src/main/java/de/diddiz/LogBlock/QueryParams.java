// Stand-in for LogBlock's de.diddiz.LogBlock.QueryParams: which block changes a command acts on (whose, in which
// world, over how many minutes back).
package de.diddiz.LogBlock;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;

public class QueryParams {
    final List<String> players = new ArrayList<>();
    public int since;
    public World world;
    public boolean silent;

    public QueryParams(LogBlock logblock) {
    }

    /** The changes of that player only. */
    public void setPlayer(String playerName) {
        players.clear();
        players.add(playerName);
    }
}
