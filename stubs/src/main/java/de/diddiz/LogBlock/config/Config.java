// Stand-in for LogBlock's de.diddiz.LogBlock.config.Config: which worlds LogBlock logs (here every world).
package de.diddiz.LogBlock.config;

import org.bukkit.World;

public class Config {
    public static boolean isLogged(World world) {
        return true;
    }
}
