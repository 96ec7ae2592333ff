// Part of the stand-in server: the worlds behind Bukkit's org.bukkit.World, made on first use.
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

final class StandinWorld implements World {
    private final String name;

    StandinWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return () -> new Location(this, x, y, z);
    }
}
