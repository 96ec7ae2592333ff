/*
 * Listens to server, player, inventory and Citizens NPC events for the postal plugin, keeping its
 * state in static fields and the static plugin reference set by the constructor, so an instance
 * must be built before any handler fires. While a player is in the route editor
 * (plugin.watchedPlayer), their commands and clicks go to PListener. Other players and the console
 * confirm or cancel commands held by Cmdexecutor. Clicks on chests, signs and postal inventories
 * go through ChestManip. Plugin NPCs are kept through chunk unloads and answer players at most
 * once every ten seconds. Monster spawns and chunk unloads are cancelled inside the stored
 * protected ranges or blocked waypoint chunks.
 */
package com.galvavio.minecraft.va_postal.listeners;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.booknote.ChestManip;
import com.galvavio.minecraft.va_postal.commands.Cmdexecutor;
import com.galvavio.minecraft.va_postal.common.Util;
import com.galvavio.minecraft.va_postal.config.GetConfig;

import java.util.ArrayList;
import java.util.List;

import net.citizensnpcs.api.event.DespawnReason;
import net.citizensnpcs.api.event.NPCCollisionEvent;
import net.citizensnpcs.api.event.NPCDespawnEvent;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CitizensListener implements Listener {
	
	/**
	 * Static so the static handlers can reach the plugin; it is null until the constructor runs.
	 */
	public static VA_postal plugin;
	public CitizensListener (VA_postal instance) {
		plugin = instance;
	}
	
	
	//while in the route editor only the editor commands are accepted
	@EventHandler(priority = EventPriority.MONITOR)
	public static void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		if(event.isCancelled()) return;
		
		// An identity check, so only the one player editing a route is restricted; every other
		// sender takes the else branch.
		if(player == plugin.watchedPlayer) {
			final String scommand = event.getMessage().toLowerCase();
			
			// Keywords match as substrings, in this order, so "/exit new" exits and "/renew"
			// counts as /new.
			if(scommand.indexOf("exit")>= 0) {
				event.setCancelled(true);
				PListener.exitEditor(player);
				return;
			}
			if(scommand.indexOf("undo")>= 0) {
				event.setCancelled(true);
				PListener.handleEditorBlock(player, null, true);
				return;
			}
			if(scommand.indexOf("new")>= 0) {
				event.setCancelled(true);
				PListener.newRoute(player);
				return;
			}
			if(scommand.indexOf("first")>= 0) {
				event.setCancelled(true);
				PListener.firstWaypoint(player);
				return;
			}			
			if(scommand.indexOf("mid")>= 0) {
				event.setCancelled(true);
				PListener.midWaypoint(player);
				return;
			}
			if(scommand.indexOf("last")>= 0) {
				event.setCancelled(true);
				PListener.lastWaypoint(player);
				return;
			}
			
			// Any other command is cancelled, so nothing else runs during editing; the help text
			// is shown instead.
			event.setCancelled(true);
			Util.sendMessage(player,"&c&oYou are currently in the route editor");
			Util.sendMessage(player,"&e&oEditing:  " + plugin.editRouteTown + ", " + plugin.editRouteAddress );
			Util.sendMessage(player,"&e&oDouble click your final waypint to exit, or") ;
			Util.sendMessage(player,"&e&ouse &f&r/undo /new /first /mid /last &e&oor &f&r/exit");

		} else {
		
			//a lone / confirms the pending command, anything else cancels it
			final String entered_cmd = event.getMessage().toLowerCase().trim();
			// A message that is only "/" after trimming confirms the pending command; any other
			// command clears it.
			if(Cmdexecutor.isPending(player)) {
				if("/".equals(entered_cmd)) {		
					String reg_cmd = Cmdexecutor.getRegisteredCommand(player);
					// getRegisteredCommand signals a missing command with the text "null", not a
					// null reference.
					if("null".equals(reg_cmd)) {
						Util.sendMessage(player, "&c&oCMD confirmation failure - could not find registered command.");
						Cmdexecutor.clearPending(player);
						event.setCancelled(true);
						return;
					} 
					// Replacing the message makes the server dispatch the stored command in place
					// of the lone "/".
					event.setMessage(reg_cmd);
				} else {
					// The new command is not cancelled, so it still runs after the old one is
					// dropped.
					Cmdexecutor.clearPending(player);
					Util.sendMessage(player,"&e&oPrevious command canceled.");
				}
			}
		}
		
	}	
	
	//console command handler
	@EventHandler(priority = EventPriority.MONITOR)
	public static void onServerCommand(ServerCommandEvent event) {	
		//a lone / confirms the pending command, anything else cancels it
		final String entered_cmd = event.getCommand().toLowerCase().trim();
		// The console's pending command is keyed by null instead of a player.
		if(Cmdexecutor.isPending(null)) {
			if("/".equals(entered_cmd)) {		
				String reg_cmd = Cmdexecutor.getRegisteredCommand(null);
				if("null".equals(reg_cmd)) {
					// The ANSI escape makes console output red; the one on the cancel message is
					// yellow.
					Util.consoleMessage("\u001B[31m" + "CMD confirmation failure - could not find registered command.");
					Cmdexecutor.clearPending(null);
					// Blanking the command keeps the lone "/" from being dispatched.
					event.setCommand("");
					return;
				} 
				event.setCommand(reg_cmd);
			} else {
				Cmdexecutor.clearPending(null);
				Util.consoleMessage("\u001B[33m" + "Previous command canceled.");
			}
		}
		
	}	
	
	
	
	
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Block Interact Handler
	/////////////////////////////////////////////////////////////////////////////////////////
	
	public static boolean editorClickHandled = false;
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public static void onPlayerInteract(PlayerInteractEvent event) { 
	
		
		if(event.isCancelled()) return;
		
		final Player player = event.getPlayer();
		final Block block = event.getClickedBlock();
		final Action action = event.getAction(); 

		//PLEASE NOTE - player interact fires for block and air events
		if((plugin.watchedPlayer != null) && (plugin.watchedPlayer == player) ) {
			// Cleared before each editor click so a value left by an earlier event cannot route
			// this one; it is read back once handleEditorClick returns.
			editorClickHandled = false;
			boolean pcanceled = false;
			
			pcanceled = PListener.handleEditorClick(player, block, action);

			// A true result means the editor has consumed the click, so the event is cancelled and
			// nothing below runs.
			if(pcanceled) {
				event.setCancelled(true);
				return;
			}
			// A set flag routes left clicks on blocks to handleEditorLeftClick, and every other
			// action to handleEditorBlock with false (the undo command passes true).
			if(editorClickHandled) {
				event.setCancelled(true);
				if(action == Action.LEFT_CLICK_BLOCK) {
					PListener.handleEditorLeftClick(player, block);
				} else {
					PListener.handleEditorBlock(player, block, false);
				}
				return;
			}
		} 
		
		// The editor still works with chest protection off; only the chest and sign handling is
		// skipped.
		if(plugin.chestProtectionOff) return;
				
		BlockState state = block.getState();
		if((state instanceof Chest) || (state  instanceof Sign)) {
			//broken is set when a left click was allowed to break the block
			boolean broken = false;
			if(state instanceof Chest) { 
				final Block sign_block = ChestManip.findSignForChest(block);
				// When checkAccess at level 0 fails, the event is left untouched and vanilla
				// behaviour applies.
				if(!ChestManip.checkAccess(sign_block, 0)) return;
				
				if((sign_block != null) && (ChestManip.checkAccess(sign_block, 2))) {
					final ItemStack stack = player.getItemInHand();
					if((stack != null) && (stack.getType() == Material.WRITTEN_BOOK)) {
						// When the book is added, a left click also empties the player's hand; a
						// right click does not. A failed add cancels the event.
						if(ChestManip.addBook(sign_block, stack)) {
							if(action == Action.LEFT_CLICK_BLOCK) player.setItemInHand(null);
							return;
						} 
						event.setCancelled(true);
						return;
					}
					// Holding anything but a written book gets no access here; in bypass mode a left click breaks it.
					event.setCancelled(action != Action.LEFT_CLICK_BLOCK || !plugin.bypassActive);
					return;

				}
		
				// Left clicking a chest: if claimChest refuses, the break is cancelled and the
				// chest opens instead; if it accepts, the break proceeds. Right clicks are not
				// cancelled, so the chest opens normally.
				if(action == Action.LEFT_CLICK_BLOCK) {
					if(!ChestManip.claimChest(block, player)) {
						broken = false;
						event.setCancelled(true);
					} else {
						broken = true;
					}
					//open the chest if we did not break any blocks
					if(!broken) {	
						final Chest chest = (Chest) block.getState();
						player.openInventory(chest.getInventory());
					}
				}
				//update the sign unless the block was broken
				if(!broken) ChestManip.updateSign(block);
			} else {	
				//block is a sign
				if(!ChestManip.checkAccess(block, 0)) return;
				
				// Same rule as for a chest: only a written book may be added, and other items are
				// refused unless bypass mode is on and the click is a left click.
				if(ChestManip.checkAccess(block, 2)) {
					final ItemStack stack = player.getItemInHand();
					if((stack != null) && (stack.getType() == Material.WRITTEN_BOOK)) {
						if(ChestManip.addBook(block, stack)) {
							if(action == Action.LEFT_CLICK_BLOCK) player.setItemInHand(null);
							return;
						}
						event.setCancelled(true);
						return;
					}
					event.setCancelled(action != Action.LEFT_CLICK_BLOCK || !plugin.bypassActive);
					return;
				}
				
				// For a sign, a right click would open the sign editor, so it is cancelled and the
				// linked chest opens below.
				if(action == Action.RIGHT_CLICK_BLOCK) {
					//prevent editing sign
					event.setCancelled(true);
					broken = false;
				}
				
				if(action == Action.LEFT_CLICK_BLOCK) {			
					// A left click toggles the sign through tryToggleSign; if that is refused, the
					// break is cancelled and the chest opens.
					if(!ChestManip.tryToggleSign(block, player)) {
						event.setCancelled(true);
						broken = false;
					} else {
						broken = true;
					}
				}
						
				//open the chest if we did not break any blocks
				if(!broken) {
					//see if we can find the chest for this sign
					final Block chest_block = ChestManip.findChestForSign(block);
					// A sign with no chest found just ends the click without opening anything.
					if(chest_block != null) {
						final Chest chest = (Chest) chest_block.getState();
						player.openInventory(chest.getInventory());
						ChestManip.updateSign(chest_block);
					}
				}
			}		
		}
	}
			
	//////////////////////////////////////////////////	
	//Inventory Close Handler
	//////////////////////////////////////////////////
	@EventHandler(priority = EventPriority.HIGHEST)
	public static void onInventoryClose(InventoryCloseEvent event) { 
	
		if(plugin.chestProtectionOff) return;
		
		Player player = null;
		// If the closing entity is not valid, player stays null and saveChest still receives the
		// inventory.
		if(event.getPlayer().isValid()) {
			try {
				player = (Player) event.getPlayer();
			} catch(Exception e) {
				return;
			}
			if(!player.isValid()) return;
		}

		// Every inventory of type CHEST reaches saveChest here; unlike the click handler, no
		// isPostalChest test is made first.
		final String type = event.getInventory().getType().name();
		//check and handle postal chests
		if("CHEST".equalsIgnoreCase(type)) {
			ChestManip.saveChest(player, event.getInventory());
		} 
	}

	//////////////////////////////////////////////////
	// inventory click
	//////////////////////////////////////////////////
	@EventHandler(priority = EventPriority.HIGHEST)
	public static void onInventoryClick(InventoryClickEvent event) { 
		if(plugin.chestProtectionOff) return;
		if(event.isCancelled()) return;
		
		// Only postal chest inventories get past this check.
		if(!ChestManip.isPostalChest(event.getInventory())) return;
			
		final Inventory inventory = event.getInventory();
		final ItemStack stack = event.getCurrentItem();
		final int slot = event.getRawSlot();
		final String type = event.getSlotType().name();
		//check and handle clicks in VA_Postal inventories
		if((slot >= 0) &&  (slot <= 26) && 
				"CONTAINER".equals(type) && 
				(stack != null) && (stack.getType() == Material.WRITTEN_BOOK) ) { 
			final Player player = (Player) event.getWhoClicked();
			if(!ChestManip.handleBookClick(inventory, stack, slot, player)) {
				event.setCancelled(true);
			}
		}
	}	
	
	
	
	////////////////////////////////////////////////////////////
	// NPCDespawn Event handler - keep or respawn npcs that are
	//   despawned by the CHUNK_UNLOAD despawn reason
	////////////////////////////////////////////////////////////	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGHEST)
	public static void onNpcDespawn(NPCDespawnEvent event) { 
		if(event.isCancelled()) return;
		
		boolean npc_despawned = false;
		NPC npc = null;
		Location location = null;
		try {
			// For any other reason npc stays null, so the getId call below throws and its catch
			// returns, leaving the event alone.
			final DespawnReason chunkunload = DespawnReason.CHUNK_UNLOAD;
			final DespawnReason reason = event.getReason();
			//only handle NPCs despawned when a chunk is unloaded
			if(reason == chunkunload) {
				//only allow players
				if(!(event.getNPC().getBukkitEntity() instanceof Player)) return;
				npc_despawned = true;
				npc  = event.getNPC();
				location = event.getNPC().getBukkitEntity().getLocation();
			}	
		} catch(Exception e) {
			return;
		}
		//VA_Postal npcs are never despawned on chunk unload
		int npc_id_event = -1;
		int test_id  = -1;
		try {
			npc_id_event = npc.getId();
		} catch(Exception e) {
			return;
		}
		try {
			// With no central NPC, or if its id cannot be read, test_id stays -1.
			if(plugin.centralNpc != null) {
				test_id = plugin.centralNpc.getId();
			}
		} catch(Exception e) {
			test_id = -1;
		}
			
		//check the reserved npc
		if(npc_id_event == test_id) {
			event.setCancelled(true);
			return;
		}
		//check all stored npc ids
		for(int i=0;i<plugin.usedSlots;i++) {
			try {
				if(plugin.npcs[i] != null) {
					test_id = plugin.npcs[i].getId();
				}
			}  catch(Exception e) {
				test_id = -1;
			}
			if( npc_id_event == test_id) {
				event.setCancelled(true);
				return;
			}
		}
		
		//we decided to respawn this npc
		if(plugin.respawnNpcs) {	
			event.setCancelled(true);
			try {
				npc.despawn();
				npc.spawn(location);
			} catch(Exception e) {
			}
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// PlayerJoinEvent  --> send join message and title
	/////////////////////////////////////////////////////////////////////////
	
	@EventHandler(priority = EventPriority.MONITOR)
	public static void onPlayerJoin(final PlayerJoinEvent event) {
	
		final Player player = event.getPlayer();
		// The message is built at join time; e.g. "%player% has arrived" for player "sTEVE"
		// becomes "Steve has arrived".
		final String msg1 = GetConfig.getJoinMessage();
		final String splayer = capitalizeName(player.getName());
		final String msg = msg1.replace("%player%", splayer);
		// A 25-tick delay, about 1.25 seconds at 20 ticks per second.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			@Override
			public void run() {
				// A literal "null" or blank message is skipped, but the join title is always sent.
				if((msg != null) && (!"null".equals(msg)) && (!msg.trim().isEmpty()) ) Util.sendMessage(player, msg);
				Util.sendJoinTitle(player);
			}
		}, 25L);
	}

	//////////////////////////////////////////////////////////////////
	// PlayerQuit Event  --> exit route editor
	/////////////////////////////////////////////////////////////////
	@EventHandler(priority = EventPriority.MONITOR)
	public static void onPlayerQuit(final PlayerQuitEvent event) {
		final Player player = event.getPlayer();
		//exit route editor if still open
		if((plugin.watchedPlayer != null) && (plugin.watchedPlayer == player)) {			
			PListener.exitEditor(player);	
		}
	}
	
	///////////////////////////////////////////////////////////////////
	//handle plugin disable event
	///////////////////////////////////////////////////////////////////
	@EventHandler(priority = EventPriority.HIGHEST) 
	public void onPluginDisable(final PluginDisableEvent event) {
		// Only Citizens, whose NPCs the service runs on, stops it; onDisable stops it for its own disable.
		if(!"Citizens".equals(event.getPlugin().getName())) return;
		plugin.shutdown();
	}
	
	
	///////////////////////////////////////////////////////////////////
	// Catch NPC interact events and respond
	///////////////////////////////////////////////////////////////////
	@EventHandler(priority = EventPriority.HIGHEST)
	public static void onNpcRightClick(NPCRightClickEvent event) {
		
		if(!plugin.npcInteractEnabled) return;
		if(event.isCancelled())  return;
		
		final NPC npc = event.getNPC();
		boolean hit = false;
		// Only the first usedSlots NPCs, compared by identity, get a reply; clicks on other NPCs
		// are ignored.
		for(int i=0;i<plugin.usedSlots;i++) {
			if(npc == plugin.npcs[i]) {
				hit = true;
				break;
			}
		}
		if(!hit) return;
		
		// One timestamp is shared by every plugin NPC, every player and the left click handler.
		// E.g. last reply at second 100: a click at 107 gives 7 and is ignored; a click at 110
		// gives 10 and gets a reply.
		final int elapsed_seconds_since_last_npc_chat = Util.currentSeconds() - plugin.lastNpcChatTime;
		if(elapsed_seconds_since_last_npc_chat < 10) return;
		
		final Player clicker = event.getClicker();
		
		// Only the NPC at mainNpcIndex gives the main reply; every other plugin NPC gives the
		// other reply.
		if(npc == plugin.npcs[plugin.mainNpcIndex]) {
			CitizensRespond.respondMain(clicker);
		} else  {
			CitizensRespond.respondOther(clicker);
		} 
		
		// The timestamp is taken after replying, and only when a reply was sent, so ignored clicks
		// do not restart the wait.
		plugin.lastNpcChatTime = Util.currentSeconds();
		
	}	
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public static void onNpcLeftClick(NPCLeftClickEvent event) {
		
		if(!plugin.npcInteractEnabled) return;
		if(event.isCancelled())  return;
		
		final NPC npc = event.getNPC();
		boolean hit = false;
		for(int i=0;i<plugin.usedSlots;i++) {
			if(npc == plugin.npcs[i]) {
				hit = true;
				break;
			}
		}
		if(!hit) return;
		
		// Shares lastNpcChatTime with right clicks, so a left click within ten seconds of any
		// click reply is ignored.
		final int elapsed_seconds_since_last_npc_chat = Util.currentSeconds() - plugin.lastNpcChatTime;
		if(elapsed_seconds_since_last_npc_chat < 10) return;
		
		final Player clicker = event.getClicker();
		
		if(npc == plugin.npcs[plugin.mainNpcIndex]) {
			CitizensRespond.respondMain(clicker);
		} else  {
			CitizensRespond.respondOther(clicker);
		} 
		
		plugin.lastNpcChatTime = Util.currentSeconds();
		
	}	

	@EventHandler(priority = EventPriority.HIGHEST)
	public static void onNpcCollision(NPCCollisionEvent event) {
		
		if(!plugin.npcInteractEnabled) return;
		
		final NPC npc = event.getNPC();
		
		final Entity entity = event.getCollidedWith();
		// Collisions with anything but a player are ignored.
		if(!(entity instanceof Player)) return;

		boolean hit = false;
		for(int i=0;i<plugin.usedSlots;i++) {
			if(npc == plugin.npcs[i]) {
				hit = true;
				break;
			}
		}
		if(!hit) return;
		
		// Collisions use their own timestamp, so collision replies and click replies do not hold
		// each other back.
		final int elapsed_seconds_since_last_npc_chat = Util.currentSeconds() - plugin.lastCollisionChatTime;
		if(elapsed_seconds_since_last_npc_chat < 10) return;
		
		final Player collider = (Player) event.getCollidedWith();
		CitizensRespond.respondCollision(collider);
	
		plugin.lastCollisionChatTime = Util.currentSeconds();

	}	
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// Handle spawn monsters config option
	//////////////////////////////////////////////////////////////////////////////////
	@EventHandler(priority = EventPriority.MONITOR)
	public static void onCreatureSpawn(CreatureSpawnEvent event) {
		
		if(event.isCancelled()) return;
		
		final Entity entity  = event.getEntity();
		
		// Monsters are blocked only when the config turns spawning off. Protected ranges are
		// checked first, then chunks holding route waypoints.
		if((entity instanceof Monster) && !GetConfig.spawnMonsters()) {

			final Chunk chunk = event.getLocation().getChunk();
			if(isProtectedChunk(chunk)) {
				event.setCancelled(true);
				return;
			}
			if((blockedChunks != null) && blockedChunks.contains(chunk)) {
				event.setCancelled(true);
			}
		}
	
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public static void onChunkUnload(ChunkUnloadEvent event) {
		
		// Chunks are kept loaded only while NPC interaction is on, and skipChunkUnload turns the
		// check off.
		if(!plugin.npcInteractEnabled) return;
		if(event.isCancelled()) return;

		final Chunk chunk = event.getChunk();
		if(!plugin.skipChunkUnload) {
			if(isProtectedChunk(chunk)) {
				// Cancelling the unload keeps the chunk loaded.
				event.setCancelled(true);
				return;
			}
			if((blockedChunks != null) && blockedChunks.contains(chunk)) {
				event.setCancelled(true);
			}
		}
	}
	

	
	
	
	/////////////////////////////////////////////////////////////////////////////
	//  Arrays used to store protected chunk bounds
	////////////////////////////////////////////////////////////////////////////
	public static String[] chunkWorlds;
	/**
	 * Parallel arrays: index i in each one describes the same range. Every chunkWorlds entry below
	 * chunkCount must be filled, because isProtectedChunk calls equals on it.
	 */
	public static int[] chunkMinX;
	public static int[] chunkMaxX;
	public static int[] chunkMinZ;
	public static int[] chunkMaxZ;
	public static int chunkCount = 0;
	
	/**
	 * Bounds are inclusive chunk coordinates: with minX -2 and maxX 3, chunk X 3 is inside and X 4
	 * is outside. The world is checked first, then X, then Z.
	 */
	public static boolean isProtectedChunk(Chunk chunk) {
		final String sworld = chunk.getWorld().getName();
		final int X = chunk.getX();
		final int Z = chunk.getZ();
		
		int c_Xmin = 0;
		int c_Zmin = 0;
		int c_Xmax = 0;
		int c_Zmax = 0;
		// this is a protected chunk if it falls inside any of the stored chunk limits
		for(int i=0;i<chunkCount;i++) {
			if(!chunkWorlds[i].equals(sworld)) continue;
			c_Xmin = chunkMinX[i];
			c_Xmax = chunkMaxX[i];
			if((X < c_Xmin) || (X > c_Xmax)) continue;
			c_Zmin = chunkMinZ[i];
			c_Zmax = chunkMaxZ[i];
			if((Z < c_Zmin) || (Z > c_Zmax)) continue;
			//match
			return true;
		}
		
		return false;
	}
	
	/**
	 * Sets chunkCount to len right away, so the caller must fill every slot before any spawn or
	 * unload event reaches isProtectedChunk.
	 */
	public static void initChunkArrays(int len) {
		chunkWorlds = new String[len];
		chunkMinX = new int[len];
		chunkMaxX = new int[len];
		chunkMinZ = new int[len];
		chunkMaxZ = new int[len];
		chunkCount = len;
	}	
	
	public static List<Chunk> blockedChunks = null;
	//used when loading routes and adding individual chunks for waypoints
	public static synchronized void addChunk(Chunk chunk) {
		if(chunk == null) return;
		if(blockedChunks == null) blockedChunks = new ArrayList<Chunk>();
		if(!blockedChunks.contains(chunk)) blockedChunks.add(chunk);
	}
	
	public static synchronized void addChunkFromLocation(String slocation) {
		if(slocation == null) return;
		Location location = Util.parseLocation(slocation);
		Chunk chunk = location.getChunk();
		addChunk(chunk);
	}

	//adds the chunks of every configured waypoint of a route
	public static synchronized void addRouteChunks(String stown, String saddress) {
		if((stown == null) || (saddress == null)) return;
		String slocation = "";
		if(GetConfig.routeExists(stown, saddress)) {
			int route_len = GetConfig.routeLength(stown, saddress);
			for(int i=0;i<route_len;i++) {
				if(GetConfig.hasWaypoint(stown, saddress, i)) {
					slocation = GetConfig.getWaypoint(stown, saddress, i);
					addChunkFromLocation(slocation);
				}
			}
		}	
	}
	
	/**
	 * Uppercases the first character and lowercases the rest, trimming only the rest: "sTEVE "
	 * gives "Steve". Empty or null input gives "".
	 */
	public static String capitalizeName(String string) {
	    try {
	        if (string.length() <= 0) return "";
	        string = string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase().trim();
	        return string;
	    } catch (Exception e) {
	    }
	    return "";
	}

	/**
	 * Splits on underscores and keeps at most four parts joined by "_". The first part goes
	 * through capitalizeName and the rest through Util.capitalizeWord, so "a_b_c_d_e" drops "e".
	 * Null input gives "".
	 */
	public static String formatRouteName(String string) {
	    try {
	        String[] parts = string.split("_");
	        String name = capitalizeName(parts[0]);
	        if (parts.length > 1) {
	            name = name + "_" + Util.capitalizeWord(parts[1]);
	        }
	        if (parts.length > 2) {
	            name = name + "_" + Util.capitalizeWord(parts[2]);
	        }
	        if (parts.length > 3) {
	            name = name + "_" + Util.capitalizeWord(parts[3]);
	        }
	        return name;
	    } catch (Exception e) {
	    }
	    return "";
	}

	/**
	 * Trims, then truncates or pads with spaces to exactly len: ("ab", 4) gives "ab  " and
	 * ("abcdef", 3) gives "abc". Null input falls to the catch and returns len spaces.
	 */
	public static String padString(String input, int len) {
	    try {
	        input = input.trim();
	        if (input.length() >= len) return input.substring(0, len);
	        while (input.length() < len) {
	            input +=  " ";
	        }
	        return input;
	    } catch (Exception e) {
	        String blank = "";
	        for (int i = 0; i < len; i += 1) {
	            blank = blank + " ";
	        }
	        return blank;
	    }
	}	
	
	
}
