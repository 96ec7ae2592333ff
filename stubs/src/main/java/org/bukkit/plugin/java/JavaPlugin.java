// Stand-in for Bukkit's org.bukkit.plugin.java.JavaPlugin: the base class of a plug-in's main class.
// The stand-in server sets the description (standin.PluginSpec) it was loaded from before constructing it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import standin.PluginSpec;
import standin.StandinServer;

public abstract class JavaPlugin implements Plugin {
    private final PluginSpec spec;
    private FileConfiguration config;
    private Logger logger;
    private boolean enabled;

    public JavaPlugin() {
        spec = StandinServer.loading();
    }

    @Override
    public String getName() {
        return spec.name;
    }

    @Override
    public Server getServer() {
        return spec.server;
    }

    @Override
    public File getDataFolder() {
        return new File(spec.server.pluginsFolder(), spec.name);
    }

    @Override
    public Logger getLogger() {
        if (logger == null) {
            logger = spec.server.logger("[" + spec.name + "] ");
        }
        return logger;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Calls onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public PluginCommand getCommand(String name) {
        return spec.commands.get(name.toLowerCase());
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    @Override
    public void reloadConfig() {
        // Unlike Bukkit's, no defaults from the jar's config.yml are set here.
        config = new FileConfiguration();
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException | RuntimeException e) {
                getLogger().log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
    }

    /** Writes the config.yml that the plug-in's jar holds, unless the file exists. */
    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // Bukkit's throws when the jar holds no config.yml; here a missing resource is skipped
            // silently.
            if (!file.exists() && in != null) {
                getDataFolder().mkdirs();
                Files.copy(in, file.toPath());
            }
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml to " + file, e);
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + getDataFolder(), e);
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
