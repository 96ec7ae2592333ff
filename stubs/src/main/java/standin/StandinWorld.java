// Part of the stand-in server: the worlds behind Bukkit's org.bukkit.World, made on first use. A world is flat:
// stone (type 1) up to y 63 and air above, but for the positions whose block type was set; it loads a chunk when
// asked for it, until the chunk unloads. A chest (type 54) holds an inventory of 27 slots and a sign (63 or 68)
// four lines, until its block changes type.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public final class StandinWorld implements World {
    private final String name;
    private final Set<Cell> loaded = new HashSet<>();
    /** The block types set over the flat world, by position. */
    private final Map<Spot, Integer> changed = new HashMap<>();
    private final Map<Spot, Inventory> chests = new HashMap<>();
    private final Map<Spot, String[]> signs = new HashMap<>();

    StandinWorld(String name) {
        this.name = name;
    }

    /** A chunk by its coordinates, a sixteenth of the block coordinates. */
    private record Cell(World world, int x, int z) implements Chunk {
        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }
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
        // Two blocks at the same position are not equal in this stub, as equals is not overridden;
        // CraftBukkit's blocks compare by world and position.
        return new Block() {
            @Override
            public Location getLocation() {
                return new Location(StandinWorld.this, x, y, z);
            }

            @Override
            public int getTypeId() {
                return type != null ? type : changed.getOrDefault(new Spot(x, y, z), y < 64 ? 1 : 0);
            }

            @Override
            public Material getType() {
                return Material.getMaterial(getTypeId());
            }

            @Override
            public BlockState getState() {
                Spot spot = new Spot(x, y, z);
                return switch (getTypeId()) {
                    case 54 -> new ChestState(spot);
                    case 63, 68 -> new SignState(spot, getTypeId());
                    default -> new State(spot, getTypeId());
                };
            }
        };
    }

    /** A block's state: the type it had when read. */
    private class State implements BlockState {
        final Spot spot;
        final int type;

        State(Spot spot, int type) {
            this.spot = spot;
            this.type = type;
        }

        @Override
        public Block getBlock() {
            return getBlockAt(spot.x(), spot.y(), spot.z());
        }

        @Override
        public boolean update() {
            return getBlock().getTypeId() == type;
        }
    }

    /** A chest's state, whose inventory is the chest's own. */
    private final class ChestState extends State implements Chest {
        ChestState(Spot spot) {
            super(spot, 54);
        }

        @Override
        public Inventory getInventory() {
            return chests.computeIfAbsent(spot, s -> new StandinInventory(InventoryType.CHEST, this, 27));
        }
    }

    /** A sign's state, with a copy of its lines. */
    private final class SignState extends State implements Sign {
        private final String[] lines;

        SignState(Spot spot, int type) {
            super(spot, type);
            lines = signs.getOrDefault(spot, new String[] {"", "", "", ""}).clone();
        }

        @Override
        public String getLine(int index) {
            return lines[index];
        }

        @Override
        public void setLine(int index, String line) {
            lines[index] = line;
        }

        @Override
        public boolean update() {
            if (!super.update()) {
                return false;
            }
            signs.put(spot, lines.clone());
            return true;
        }
    }

    /** Sets the block type at a position; what a chest or sign there held is gone. */
    public void setType(int x, int y, int z, int type) {
        Spot spot = new Spot(x, y, z);
        changed.put(spot, type);
        chests.remove(spot);
        signs.remove(spot);
    }

    @Override
    public Chunk getChunkAt(Location location) {
        Cell cell = new Cell(this, Math.floorDiv((int) Math.floor(location.getX()), 16),
                Math.floorDiv((int) Math.floor(location.getZ()), 16));
        loaded.add(cell);
        return cell;
    }

    /** The chunk at chunk coordinates x, z, loaded or not; equal to every other chunk object of that place. */
    Chunk chunkAt(int x, int z) {
        return new Cell(this, x, z);
    }

    void unloadChunk(Chunk chunk) {
        loaded.remove(chunk);
    }

    @Override
    public boolean isChunkLoaded(Chunk chunk) {
        return loaded.contains(chunk);
    }

    @Override
    public void loadChunk(Chunk chunk) {
        // A chunk that is not one of this world's own cells throws ClassCastException in this
        // stub; CraftBukkit loads by the chunk's coordinates.
        loaded.add((Cell) chunk);
    }
}
