// Stand-in for Bukkit's org.bukkit.configuration.file.FileConfigurationOptions: how a configuration is saved.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private boolean copyDefaults;

    public boolean copyDefaults() {
        return copyDefaults;
    }

    /** With true, saving writes every default whose path has no value of its own. */
    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
