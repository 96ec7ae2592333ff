// Part of the stand-in server: the worlds behind Bukkit's org.bukkit.World, made on first use. A world is flat:
// stone (type 1) up to y 63 and air above, but for the positions whose block type was set; it loads a chunk when
// asked for it.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public final class StandinWorld implements World {
    private final String name;
    private final Set<Cell> loaded = new HashSet<>();
    /** The block types set over the flat world, by position. */
    private final Map<Spot, Integer> changed = new HashMap<>();

    StandinWorld(String name) {
        this.name = name;
    }

    /** A chunk by its coordinates, a sixteenth of the block coordinates. */
    private record Cell(int x, int z) implements Chunk {
    }

    private record Spot(int x, int y, int z) {
    }

    @Override
    public String getName() {
        return name;
    }

    /** The block at a position, whose type is the one the world holds when asked. */
    @Override
    public Block getBlockAt(int x, int y, int z) {
        return blockAt(x, y, z, null);
    }

    /** The block at a position as it will be with that type, before the world holds it. */
    Block blockAt(int x, int y, int z, Integer type) {
        return new Block() {
            @Override
            public Location getLocation() {
                return new Location(StandinWorld.this, x, y, z);
            }

            @Override
            public int getTypeId() {
                return type != null ? type : changed.getOrDefault(new Spot(x, y, z), y < 64 ? 1 : 0);
            }
        };
    }

    /** Sets the block type at a position. */
    public void setType(int x, int y, int z, int type) {
        changed.put(new Spot(x, y, z), type);
    }

    @Override
    public Chunk getChunkAt(Location location) {
        Cell cell = new Cell(Math.floorDiv((int) Math.floor(location.getX()), 16),
                Math.floorDiv((int) Math.floor(location.getZ()), 16));
        loaded.add(cell);
        return cell;
    }

    @Override
    public boolean isChunkLoaded(Chunk chunk) {
        return loaded.contains(chunk);
    }

    @Override
    public void loadChunk(Chunk chunk) {
        loaded.add((Cell) chunk);
    }
}
