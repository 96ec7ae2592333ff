// Stand-in for Bukkit's org.bukkit.plugin.Plugin: a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Lacks Bukkit's getDescription and most other methods.
 */
public interface Plugin {
    String getName();

    Server getServer();

    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();

    FileConfiguration getConfig();

    void saveConfig();

    void reloadConfig();

    void onEnable();

    void onDisable();
}
