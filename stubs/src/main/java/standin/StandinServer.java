// The stand-in for the Minecraft server that loads Bukkit plug-ins: it implements Bukkit's Server, PluginManager,
// ServicesManager, BukkitScheduler and ScoreboardManager and the console, and reads console lines (README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public final class StandinServer
        implements Server, PluginManager, ServicesManager, BukkitScheduler, ScoreboardManager, ConsoleCommandSender {
    /** The stand-in plug-ins of stubs/, enabled when a plugin.yml names them in depend or softdepend. */
    private static final Map<String, String> STANDINS = Map.of(
            "Vault", "net.milkbowl.vault.Vault",
            "Essentials", "com.earth2me.essentials.Essentials",
            "Towny", "com.palmergames.bukkit.towny.Towny",
            "PermissionsEx", "ru.tehkode.permissions.bukkit.PermissionsEx",
            "LogBlock", "de.diddiz.LogBlock.LogBlock",
            "Citizens", "net.citizensnpcs.Citizens",
            "dynmap", "org.dynmap.bukkit.DynmapPlugin",
            "WorldGuard", "com.sk89q.worldguard.bukkit.WorldGuardPlugin");
    private static PluginSpec loading;

    private final File root;
    private final List<PluginSpec> specs = new ArrayList<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> knownCommands = new HashMap<>();
    private final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final List<RegisteredServiceProvider<?>> services = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Consumer<String[]>> lines = new HashMap<>();
    private final Logger logger = logger("");
    private final Thread mainThread = Thread.currentThread();
    private long currentTick;
    private int lastTaskId;
    private boolean stopped;

    /** A server whose plug-ins keep their files in root/plugins. */
    public StandinServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
        world("world"); // the main world, there from the start as on a server
        addLine("join", a -> join(a[0], a[1], num(a[2]), num(a[3]), num(a[4]),
                address(a.length > 5 ? a[5] : "127.0.0.1")));
        addLine("quit", a -> quit(player(a[0])));
        addLine("kick", a -> kick(online(a[0]), a.length > 1 ? String.join(" ", Arrays.copyOfRange(a, 1, a.length))
                : "Kicked by an operator."));
        addLine("die", a -> die(online(a[0])));
        addLine("respawn", a -> respawn(online(a[0])));
        addLine("fly", a -> fly(online(a[0])));
        addLine("potion", a -> online(a[0]).effects.add(effect(a[1])));
        addLine("player", a -> inspect(a[0]));
        addLine("op", a -> player(a[0]).op = true);
        addLine("perm", a -> player(a[0]).grants.add(a[1]));
        addLine("tick", a -> tick(Integer.parseInt(a[0])));
        addLine("compass", a -> say(a[0] + "'s compass points at " + player(a[0]).getCompassTarget()));
        addLine("sidebar", a -> sidebar(player(a[0])));
        addLine("move", a -> move(player(a[0]), new Location(a.length > 4 ? world(a[4]) : player(a[0]).getWorld(),
                num(a[1]), num(a[2]), num(a[3]))));
        addLine("teleport", a -> online(a[0]).teleport(new Location(a.length > 4 ? world(a[4]) : player(a[0]).getWorld(),
                num(a[1]), num(a[2]), num(a[3]))));
        addLine("block", a -> say("block " + a[0] + " " + a[1] + " " + a[2] + " " + a[3] + ": "
                + describe(world(a[0]).getBlockAt(integer(a[1]), integer(a[2]), integer(a[3])))));
        addLine("place", a -> place(online(a[0]), integer(a[1]), integer(a[2]), integer(a[3]), integer(a[4])));
        addLine("break", a -> {
            if (click(online(a[0]), block(a), online(a[0]).getItemInHand(), true)) {
                change(new BlockBreakEvent(block(a), online(a[0])), block(a), 0);
            }
        });
        addLine("damage", a -> {
            block(a); // the place is checked, though the event does not carry it
            callEvent(new BlockDamageEvent(online(a[0])));
        });
        addLine("ignite", a -> change(new BlockIgniteEvent(block(a), online(a[0])), block(a), 51));
        addLine("bucket", a -> bucket(online(a[0]), block(a), a.length > 4 && a[4].equals("lava")));
        addLine("click", a -> click(online(a[0]), block(a), a.length > 4 && !a[4].equals("left")
                ? new ItemStack(integer(a[4])) : online(a[0]).getItemInHand(), a[a.length - 1].equals("left")));
        addLine("book", a -> book(online(a[0]), a[1], String.join(" ", Arrays.copyOfRange(a, 2, a.length))));
        addLine("hold", a -> online(a[0]).setItemInHand(integer(a[1]) == 0 ? null
                : new ItemStack(integer(a[1]), a.length > 2 ? integer(a[2]) : 1)));
        addLine("inventory", a -> say(inventory(online(a[0]))));
        addLine("take", a -> online(a[0]).clickSlot(integer(a[1]), false));
        addLine("put", a -> online(a[0]).clickSlot(integer(a[1]), true));
        addLine("close", a -> online(a[0]).closeInventory());
        addLine("spawn", a -> spawn(a[0], new Location(world(a[1]), num(a[2]), num(a[3]), num(a[4]))));
        addLine("unload", a -> unload((StandinWorld) world(a[0]), integer(a[1]), integer(a[2])));
        addLine("attack", a -> attack(online(a[0]), a[1]));
        addLine("stop", a -> stop());
    }

    /** The spec of the plug-in being constructed, for JavaPlugin's constructor. */
    public static PluginSpec loading() {
        return loading;
    }

    public File pluginsFolder() {
        return new File(root, "plugins");
    }

    /** Lets a stand-in plug-in answer a console line that starts with word. */
    public void addLine(String word, Consumer<String[]> action) {
        lines.put(word, action);
    }

    // ----- loading and enabling

    /** Loads a plug-in jar in a class loader of its own. */
    public void load(File jar) throws IOException {
        // Its parent is the server's own loader, so one plug-in jar cannot see another jar's
        // classes. Bukkit's plug-in class loaders look up classes across the loaded plug-ins.
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IOException(jar + " has no plugin.yml");
        }
        addSpec(yml, loader);
    }

    /** Loads every plug-in whose plugin.yml is on the class path of loader (tests). */
    public void loadClasspath(ClassLoader loader) throws IOException {
        for (URL yml : Collections.list(loader.getResources("plugin.yml"))) {
            addSpec(yml, loader);
        }
    }

    private void addSpec(URL yml, ClassLoader loader) throws IOException {
        try (InputStream in = yml.openStream()) {
            specs.add(new PluginSpec(this, new Yaml().load(in), loader));
        }
    }

    /** Enables the loaded plug-ins in order, each after the plug-ins it depends on. */
    public void enable() {
        for (PluginSpec spec : new ArrayList<>(specs)) {
            enable(spec);
        }
    }

    private void enable(PluginSpec spec) {
        if (plugins.containsKey(spec.name) || spec.plugin != null) {
            return;
        }
        List<String> wanted = new ArrayList<>(spec.depend);
        wanted.addAll(spec.softdepend);
        for (String name : wanted) {
            PluginSpec other = specs.stream().filter(s -> s.name.equals(name)).findFirst().orElse(null);
            if (other == null && STANDINS.containsKey(name)) {
                other = new PluginSpec(this, Map.of("name", name, "main", STANDINS.get(name)), getClass().getClassLoader());
                specs.add(other);
            }
            if (other != null) {
                enable(other);
            }
        }
        for (String name : spec.depend) {
            if (!plugins.containsKey(name)) {
                logger.severe("Could not load '" + spec.name + "': unknown dependency " + name);
                return;
            }
        }
        JavaPlugin plugin;
        loading = spec;
        try {
            plugin = (JavaPlugin) Class.forName(spec.main, true, spec.loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            logger.severe("Could not load '" + spec.name + "': " + e);
            return;
        } finally {
            loading = null;
        }
        spec.plugin = plugin;
        String prefix = spec.name.toLowerCase() + ":";
        for (Map.Entry<String, Map<String, Object>> e : spec.declared.entrySet()) {
            Map<String, Object> info = e.getValue() == null ? Map.of() : e.getValue();
            // Only usage and aliases come from plugin.yml, while Bukkit's command parser also
            // reads description, permission and permission-message.
            PluginCommand command = new PluginCommand(e.getKey(), (String) info.get("usage"), plugin);
            List<String> names = new ArrayList<>(List.of(e.getKey().toLowerCase()));
            if (info.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(a -> names.add(a.toString().toLowerCase()));
            }
            for (String name : names) {
                spec.commands.put(name, command);
                knownCommands.putIfAbsent(name, command);
                knownCommands.put(prefix + name, command);
            }
        }
        plugins.put(spec.name, plugin);
        logger.info("Enabling " + spec.name);
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            logger.log(java.util.logging.Level.SEVERE, "Error occurred while enabling " + spec.name, t);
        }
    }

    /** Disables the plug-ins, last enabled first, and ends the server. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        Collections.reverse(enabled);
        for (JavaPlugin plugin : enabled) {
            logger.info("Disabling " + plugin.getName());
            try {
                plugin.setEnabled(false);
            } catch (Throwable t) {
                logger.log(java.util.logging.Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
            }
            // The plug-in's listeners and services stay registered. callEvent passes over disabled
            // plug-ins, and the tasks are cleared only after the loop. Bukkit unregisters a
            // disabled plug-in's listeners and services and cancels its tasks as it goes.
            callEvent(new PluginDisableEvent(plugin));
        }
        tasks.clear();
    }

    public boolean isStopped() {
        return stopped;
    }

    // ----- console lines

    /** Acts on one console line (README). */
    public void line(String text) {
        String line = text.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        int colon = line.indexOf(": ");
        if (colon > 0 && line.indexOf(' ') > colon) {
            StandinPlayer player = players.get(line.substring(0, colon).toLowerCase());
            if (player == null || !player.online) {
                say("No player online named " + line.substring(0, colon));
            } else {
                chat(player, line.substring(colon + 2));
            }
            return;
        }
        String[] words = line.split(" +");
        Consumer<String[]> action = lines.get(words[0]);
        if (action == null) {
            ServerCommandEvent event = new ServerCommandEvent(this, line);
            callEvent(event);
            if (!event.isCancelled()) {
                logger.info(getName() + " issued server command: " + event.getCommand());
                dispatchCommand(this, event.getCommand());
            }
            return;
        }
        try {
            action.accept(Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            say("Cannot do '" + line + "': " + e);
        }
    }

    /** What a player types: a command (after PlayerCommandPreprocessEvent) or chat. */
    public void chat(Player player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
            callEvent(event);
            if (!event.isCancelled()) {
                dispatchCommand(player, event.getMessage().substring(1));
            }
            return;
        }
        // Fired on the calling thread, whereas Bukkit fires a player's chat event asynchronously.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        callEvent(event);
        if (!event.isCancelled()) {
            // The message is only logged. No player receives it, and the event's format and
            // recipients go unused, unlike Bukkit, which sends the formatted text to each
            // recipient.
            logger.info("<" + player.getName() + "> " + event.getMessage());
        }
    }

    /** Runs a command line (without the slash) for sender. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = knownCommands.get(words[0].toLowerCase());
        if (command == null && words[0].equalsIgnoreCase("say") && words.length > 1) {
            broadcastMessage("[" + (sender == this ? "Server" : sender.getName()) + "] " + commandLine.substring(4));
            return true;
        }
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable t) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            logger.log(java.util.logging.Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", t);
            return false;
        }
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private static int integer(String text) {
        return Integer.parseInt(text);
    }

    /** A known player (online or not) by name, made when first named. */
    public StandinPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), n -> new StandinPlayer(this, name));
    }

    /** A world by name, made when first named. */
    public World world(String name) {
        return worlds.computeIfAbsent(name, StandinWorld::new);
    }

    /** The online player of that name; throws IllegalArgumentException when there is none. */
    private StandinPlayer online(String name) {
        StandinPlayer player = players.get(name.toLowerCase());
        if (player == null || !player.online) {
            throw new IllegalArgumentException("No player online named " + name);
        }
        return player;
    }

    /** An IP address written as a literal; a host name is refused, so no name is ever looked up. */
    private static InetAddress address(String literal) {
        if (!literal.matches("[0-9.]+|[0-9A-Fa-f.]*:[0-9A-Fa-f:.]*")) {
            throw new IllegalArgumentException("Not an IP address: " + literal);
        }
        try {
            return InetAddress.getByName(literal);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not an IP address: " + literal, e);
        }
    }

    private static PotionEffectType effect(String name) {
        PotionEffectType type = PotionEffectType.getByName(name);
        if (type == null) {
            throw new IllegalArgumentException("Unknown potion effect " + name);
        }
        return type;
    }

    /** Logs a message that a plug-in may have set to null or empty, unless it did. */
    private void announce(String message) {
        if (message != null && !message.isEmpty()) {
            logger.info(message);
        }
    }

    private void join(String name, String world, double x, double y, double z, InetAddress address) {
        StandinPlayer player = player(name);
        player.setLocation(new Location(world(world), x, y, z));
        player.online = player.played = true;
        // The login result is never checked, so a listener cannot refuse the player as in Bukkit.
        // He is also already online during this event, while Bukkit lists him only once he joins.
        callEvent(new PlayerLoginEvent(player, address));
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        callEvent(event);
        announce(event.getJoinMessage());
    }

    /** The player's open inventory closes, then he leaves. */
    private void quit(StandinPlayer player) {
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        callEvent(event);
        player.online = false;
        announce(event.getQuitMessage());
    }

    /** Unless a listener cancels the kick, logs the reason and the player quits. */
    private void kick(StandinPlayer player, String reason) {
        // The reason is not handed to PlayerKickEvent, so listeners cannot read or change it as
        // Bukkit's getReason and setReason allow.
        PlayerKickEvent event = new PlayerKickEvent(player);
        callEvent(event);
        if (!event.isCancelled()) {
            logger.info(player.getName() + " lost connection: " + reason);
            quit(player);
        }
    }

    private void die(StandinPlayer player) {
        PlayerDeathEvent event = new PlayerDeathEvent(player, player.getName() + " died");
        callEvent(event);
        announce(event.getDeathMessage());
    }

    /** Puts the player at his world's spawn (0, 64, 0), then lets the listeners move him elsewhere. */
    private void respawn(StandinPlayer player) {
        // The spawn here is always (0, 64, 0) of the player's current world. Bukkit starts from
        // the bed or the world's spawn point and takes the final place from the event's respawn
        // location.
        player.setLocation(new Location(player.getWorld(), 0, 64, 0));
        callEvent(new PlayerRespawnEvent(player));
    }

    /** The player starts flying, or stops, unless a listener cancels it. */
    private void fly(StandinPlayer player) {
        PlayerToggleFlightEvent event = new PlayerToggleFlightEvent(player);
        callEvent(event);
        if (!event.isCancelled()) {
            player.flying = !player.flying;
        }
    }

    /** Puts the player there, then lets the listeners know (they may move him elsewhere). */
    /** Moves the player; into another world as through a portal (PlayerChangedWorldEvent). */
    private void move(StandinPlayer player, Location to) {
        World from = player.getWorld();
        player.setLocation(to);
        if (player.online) {
            // Fired after the move, and cancelling it changes nothing. In Bukkit a cancelled
            // PlayerMoveEvent puts the player back where he came from.
            callEvent(new PlayerMoveEvent(player));
            if (from != to.getWorld()) {
                callEvent(new PlayerChangedWorldEvent(player));
            }
        }
    }

    /** The block at x y z, words 1 to 3 of a line, in the world of the online player that word 0 names. */
    private Block block(String[] a) {
        return online(a[0]).getWorld().getBlockAt(integer(a[1]), integer(a[2]), integer(a[3]));
    }

    /** Fires the event; unless a listener cancels it, the block becomes that type. */
    private <E extends Event & Cancellable> void change(E event, Block block, int type) {
        callEvent(event);
        if (!event.isCancelled()) {
            Location at = block.getLocation();
            ((StandinWorld) at.getWorld()).setType((int) at.getX(), (int) at.getY(), (int) at.getZ(), type);
        }
    }

    /**
     * The player clicks the block with the item (PlayerInteractEvent); a right click on a chest that no listener
     * cancels opens the chest's inventory, unless a listener opened another. Returns whether none cancelled it.
     */
    private boolean click(StandinPlayer player, Block block, ItemStack item, boolean left) {
        Inventory open = player.opened();
        PlayerInteractEvent event = new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_BLOCK
                : Action.RIGHT_CLICK_BLOCK, item, block);
        callEvent(event);
        if (!event.isCancelled() && !left && player.opened() == open && block.getState() instanceof Chest chest) {
            player.openInventory(chest.getInventory());
        }
        return !event.isCancelled();
    }

    /** The player holds a written book with that title and text as its one page, signed by him. */
    private void book(StandinPlayer player, String title, String text) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK.getId());
        BookMeta meta = (BookMeta) book.getItemMeta();
        meta.setTitle(title);
        meta.setAuthor(player.getName());
        meta.setPages(List.of(text));
        book.setItemMeta(meta);
        player.setItemInHand(book);
    }

    /** The block's type id, with a chest's items or a sign's lines. */
    private static String describe(Block block) {
        BlockState state = block.getState();
        if (state instanceof Chest chest) {
            return block.getTypeId() + " holding " + ((StandinInventory) chest.getInventory()).list(0);
        }
        if (state instanceof Sign sign) {
            return block.getTypeId() + " reading \"" + sign.getLine(0) + "\" \"" + sign.getLine(1) + "\" \""
                    + sign.getLine(2) + "\" \"" + sign.getLine(3) + "\"";
        }
        return String.valueOf(block.getTypeId());
    }

    /** What the player holds, carries in the rest of his inventory and has open. */
    private static String inventory(StandinPlayer player) {
        Inventory open = player.opened();
        return "inventory " + player.getName() + ": holds " + StandinInventory.describe(player.getItemInHand())
                + "; carries " + ((StandinInventory) player.getInventory()).list(1) + "; "
                + (open == null ? "nothing open"
                        : open.getType() + " open holding " + ((StandinInventory) open).list(0));
    }

    /** A monster where it stands. */
    private record Beast(Location at) implements Monster {
        @Override
        public Location getLocation() {
            return at.clone();
        }

        @Override
        public boolean isValid() {
            return true;
        }
    }

    /** A creature tries to spawn there (CreatureSpawnEvent), unless a listener cancels it. */
    private void spawn(String creature, Location at) {
        Entity entity = switch (creature) {
            case "zombie", "skeleton", "creeper", "spider" -> new Beast(at);
            case "cow", "pig", "sheep", "chicken" -> new Animal(at);
            default -> throw new IllegalArgumentException("Unknown creature " + creature);
        };
        CreatureSpawnEvent event = new CreatureSpawnEvent(entity);
        callEvent(event);
        logger.info(creature + (event.isCancelled() ? " did not spawn" : " spawned at " + at));
    }

    /** The chunk at chunk coordinates x, z unloads (ChunkUnloadEvent), unless a listener cancels it. */
    private void unload(StandinWorld world, int x, int z) {
        ChunkUnloadEvent event = new ChunkUnloadEvent(world.chunkAt(x, z));
        callEvent(event);
        if (!event.isCancelled()) {
            world.unloadChunk(event.getChunk());
        }
        logger.info("chunk " + world.getName() + " " + x + " " + z
                + (event.isCancelled() ? " stays loaded" : " unloaded"));
    }

    /** The player places a block of that type there, unless a listener cancels it. */
    private void place(StandinPlayer player, int x, int y, int z, int type) {
        Block placed = ((StandinWorld) player.getWorld()).blockAt(x, y, z, type);
        change(new BlockPlaceEvent(placed, player), placed, type);
    }

    /** The player empties a water or lava bucket into the block, unless a listener cancels it. */
    private void bucket(StandinPlayer player, Block block, boolean lava) {
        // The liquid replaces the named block itself, whereas in the game it fills the block
        // beside the clicked face.
        change(new PlayerBucketEmptyEvent(player, block, lava ? Material.LAVA_BUCKET : Material.WATER_BUCKET), block,
                lava ? 11 : 9);
    }

    /** An animal where it stands. */
    private record Animal(Location at) implements Animals {
        @Override
        public Location getLocation() {
            return at.clone();
        }

        @Override
        public boolean isValid() {
            return true;
        }
    }

    /** An animal that a player has tamed, where it stands. */
    private record Pet(Location at) implements Animals, Tameable {
        @Override
        public Location getLocation() {
            return at.clone();
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isTamed() {
            return true;
        }
    }

    /** The player hits an online player, or an animal or a pet where he stands, unless a listener cancels it. */
    private void attack(StandinPlayer player, String target) {
        Entity entity = switch (target) {
            case "animal" -> new Animal(player.getLocation());
            case "pet" -> new Pet(player.getLocation());
            default -> online(target);
        };
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, entity);
        callEvent(event);
        if (!event.isCancelled()) {
            logger.info(player.getName() + " hurts " + (entity instanceof Player p ? p.getName() : target));
        }
    }

    /** Prints on one line what the server knows of a player. */
    private void inspect(String name) {
        StandinPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            say("No player known named " + name);
            return;
        }
        String hiddenFrom = players.values().stream().filter(p -> p.hidden.contains(player))
                .map(StandinPlayer::getName).collect(Collectors.joining(" "));
        String effects = player.effects.stream().map(PotionEffectType::getName).collect(Collectors.joining(" "));
        String line = player.getName() + ": " + (player.online ? "online" : "offline") + ", "
                + (player.op ? "op" : "not op") + ", game mode " + player.gameMode + ", at "
                + (player.getLocation() == null ? "nowhere" : player.getLocation()) + ", "
                + (player.flying ? "flying" : "not flying") + ", hidden from "
                + (hiddenFrom.isEmpty() ? "nobody" : hiddenFrom) + ", "
                + (effects.isEmpty() ? "no effects" : "effects " + effects);
        if (getPlugin("PermissionsEx") != null && PermissionsEx.getPermissionManager() != null) {
            String groups = Arrays.stream(PermissionsEx.getPermissionManager().getUser(name).getGroups())
                    .map(g -> g.getName()).collect(Collectors.joining(" "));
            line += ", groups " + (groups.isEmpty() ? "none" : groups);
        }
        say(line);
    }

    private void sidebar(StandinPlayer player) {
        StandinScoreboard board = (StandinScoreboard) player.scoreboard;
        StandinScoreboard.Board objective = board == null ? null : (StandinScoreboard.Board) board.getObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            say(player.getName() + " has no sidebar");
            return;
        }
        say(player.getName() + "'s sidebar: " + objective.getDisplayName());
        objective.scores.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .forEach(e -> say("  " + e.getKey() + " " + e.getValue()));
    }

    /** Prints a line on the console, without colour codes. */
    public void say(String text) {
        System.out.println(ChatColor.stripColor(text));
    }

    /** A logger that prints each record after prefix. */
    public Logger logger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            private final SimpleFormatter format = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                say(prefix + format.formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    // ----- Server

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return this;
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20, the default max-players of server.properties, and join does not refuse
        // players beyond it.
        return 20;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot list, unlike Bukkit's live unmodifiable view, so it does not follow later
        // joins and quits.
        return players.values().stream().filter(p -> p.online).toList();
    }

    @Override
    public Player getPlayerExact(String name) {
        StandinPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandinPlayer player = players.get(name.toLowerCase());
        // An unknown name gets a new player on each call, stored nowhere, so it is not the object
        // that a later join uses. Bukkit caches the offline players it creates.
        return player != null ? player : new StandinPlayer(this, name);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        // Every player the server knows, including those only named by console lines such as op or
        // perm. Bukkit gives only those who have played.
        return players.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public World getWorld(String name) {
        // Case-sensitive, while Bukkit looks worlds up by lower-case name.
        return worlds.get(name);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    /** Sends the message to every online player and logs it on the console. */
    public int broadcastMessage(String message) {
        logger.info(message);
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        return online.size();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public CommandSender getConsoleSender() {
        return this;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    // ----- CommandSender: the console

    @Override
    public void sendMessage(String message) {
        say(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    // ----- PluginManager

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    private record Registration(Class<?> type, EventPriority priority, boolean ignoreCancelled, Method method,
            Listener listener, Plugin plugin) {
    }

    /** Registers each @EventHandler method of the listener (private and static ones too). */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, this registers for a plug-in that is not enabled and for event types
        // without a handler list. It also takes private handlers of superclasses, whereas Bukkit
        // takes only public methods and the listener class's own declared ones.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler != null && method.getParameterCount() == 1
                        && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    handlers.add(new Registration(method.getParameterTypes()[0], handler.priority(),
                            handler.ignoreCancelled(), method, listener, plugin));
                }
            }
        }
    }

    /** Drops the listener's handlers of that event type (HandlerList.unregister). */
    public void unregister(Class<? extends Event> type, Listener listener) {
        handlers.removeIf(r -> r.type() == type && r.listener() == listener);
    }

    /**
     * Passes the event to its handlers from LOWEST to MONITOR priority, those of enabled plug-ins (and those of the
     * plug-in just disabled for its PluginDisableEvent).
     */
    @Override
    public void callEvent(Event event) {
        // There is no thread check, whereas Bukkit throws IllegalStateException when a synchronous
        // event is called off the main thread.
        List<Registration> chosen = new ArrayList<>();
        for (Registration r : handlers) {
            // Matching by instance gives a handler for a parent event type every subtype's events.
            // Bukkit delivers through the handler list of the type the method declares.
            if (r.type().isInstance(event) && (r.plugin().isEnabled()
                    || event instanceof PluginDisableEvent disabled && disabled.getPlugin() == r.plugin())) {
                chosen.add(r);
            }
        }
        chosen.sort(Comparator.comparing(Registration::priority));
        for (Registration r : chosen) {
            if (r.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                r.method().invoke(r.listener(), event);
            } catch (InvocationTargetException e) {
                logger.log(java.util.logging.Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ----- ServicesManager

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // The plug-in is not kept, so the registration cannot name its owner or be dropped with
        // it, as Bukkit's RegisteredServiceProvider and unregisterAll allow.
        services.add(new RegisteredServiceProvider<>(service, provider, priority));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> r : services) {
            if (r.getService() == service && (best == null || r.getPriority().compareTo(best.getPriority()) > 0)) {
                best = (RegisteredServiceProvider<T>) r;
            }
        }
        return best;
    }

    // ----- BukkitScheduler: tasks run on the ticks that the console line "tick <n>" passes

    private final class Task implements BukkitTask {
        private final int id = ++lastTaskId;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = currentTick + Math.max(1, delay);
            this.period = period;
            tasks.add(this);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    /** Lets n ticks pass, running each task that falls due. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.due > currentTick) {
                    continue;
                }
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    task.cancel();
                }
                try {
                    task.runnable.run();
                } catch (Throwable t) {
                    logger.log(java.util.logging.Level.WARNING, "Task #" + task.id + " for "
                            + task.plugin.getName() + " generated an exception", t);
                }
            }
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return plugin.isEnabled() ? new Task(plugin, task, delay, 0).id : -1;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // This schedules even for a disabled plug-in, as do the other runTask methods here, where
        // Bukkit throws IllegalPluginAccessException.
        return new Task(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return new Task(plugin, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here, while Bukkit runs a task with a negative
        // period once; a period of 0 becomes 1 in both.
        return new Task(plugin, task, delay, Math.max(1, period));
    }

    /** Like every task here, runs on the tick that it falls due, in the ticking thread. */
    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return new Task(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return new Task(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return plugin.isEnabled() ? new Task(plugin, task, delay, Math.max(1, period)).id : -1;
    }

    @Override
    public void cancelTask(int taskId) {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.id == taskId) {
                task.cancel();
            }
        }
    }

    // ----- ScoreboardManager

    @Override
    public Scoreboard getNewScoreboard() {
        return new StandinScoreboard();
    }

    // ----- the console

    /** java -jar server.jar plug-in.jar...: enables the plug-ins, then reads console lines until stop. */
    public static void main(String[] args) throws IOException {
        StandinServer server = new StandinServer(new File("."));
        for (String jar : args) {
            server.load(new File(jar));
        }
        server.enable();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            if (echo) {
                System.out.println("> " + line);
            }
            server.line(line);
        }
        server.stop();
    }
}
