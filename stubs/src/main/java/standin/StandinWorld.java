// Part of the stand-in server: the worlds behind Bukkit's org.bukkit.World, made on first use. A world is flat:
// stone (type 1) up to y 63 and air above; it loads a chunk when asked for it.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

final class StandinWorld implements World {
    private final String name;
    private final Set<Cell> loaded = new HashSet<>();

    StandinWorld(String name) {
        this.name = name;
    }

    /** A chunk by its coordinates, a sixteenth of the block coordinates. */
    private record Cell(int x, int z) implements Chunk {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new Block() {
            @Override
            public Location getLocation() {
                return new Location(StandinWorld.this, x, y, z);
            }

            @Override
            public int getTypeId() {
                return y < 64 ? 1 : 0;
            }
        };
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
