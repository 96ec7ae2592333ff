// Part of the stand-in server (no Bukkit counterpart in the API): a plug-in's plugin.yml and its class loader.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginSpec {
    public final StandinServer server;
    public final String name;
    final String main;
    final List<String> depend;
    final List<String> softdepend;
    final Map<String, Map<String, Object>> declared;
    final ClassLoader loader;
    /** The plug-in's own commands, by lower-case name and alias. */
    public final Map<String, PluginCommand> commands = new HashMap<>();
    JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    PluginSpec(StandinServer server, Map<String, Object> yml, ClassLoader loader) {
        this.server = server;
        // A missing name or main becomes "null"; Bukkit refuses such a plugin.yml.
        this.name = String.valueOf(yml.get("name"));
        this.main = String.valueOf(yml.get("main"));
        this.depend = (List<String>) yml.getOrDefault("depend", List.of());
        this.softdepend = (List<String>) yml.getOrDefault("softdepend", List.of());
        Object cmds = yml.get("commands");
        this.declared = cmds instanceof Map ? (Map<String, Map<String, Object>>) cmds : Map.of();
        this.loader = loader;
    }
}
