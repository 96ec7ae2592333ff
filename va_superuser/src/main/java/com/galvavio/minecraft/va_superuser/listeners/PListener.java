/*
 * One Bukkit listener enforces per-player restrictions and records session activity for the
 * plugin. Most handlers lower-case the player's name, find its slot in the shared Pcache arrays
 * with Pcache.findIndex, skip players without a slot or marked ignored, let supers through, and
 * then cancel the event for guests, jailed players or anyone missing the matching Pcache
 * permission flag, leaving the notice to Prespond. Block, bucket, interaction, ignition and attack
 * events from non-supers are also cancelled silently when the player stands within the configured
 * radius of the guest or jail location from GetConfig. Login, quit, death, respawn, world change,
 * teleport and plugin disable events are passed to Playerdb. The two command handlers let a
 * pending command be confirmed by typing a bare "/", using Pcache.pendingCommand and
 * Pcache.confirmTime, with slot 0 serving the console.
 */
package com.galvavio.minecraft.va_superuser.listeners;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.commands.Cmdexecutor;
import com.galvavio.minecraft.va_superuser.common.Util;
import com.galvavio.minecraft.va_superuser.config.GetConfig;
import com.galvavio.minecraft.va_superuser.mysql.Pcache;
import com.galvavio.minecraft.va_superuser.mysql.Playerdb;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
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
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps no per-player state of its own; every decision reads the static Pcache arrays at the slot
 * returned by findIndex, plus the locations and radii held in GetConfig.
 */
public class PListener implements Listener {	
	
	/**
	 * Set by the constructor and compared by reference in onPluginDisable to pick out this
	 * plugin's own disable event; because it is static, constructing another listener replaces it.
	 */
	public static VA_superuser plugin;
	
	public PListener(VA_superuser instance) {
		plugin = instance;
	}
	
    /**
     * Clears the join announcement. While any of the guest, jail or spawn location flags in
     * GetConfig is still false, the joining player's current position is passed to
     * GetConfig.set_locations, and this repeats on every join for as long as any of the three
     * flags stays false.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public static void onPlayerJoin(PlayerJoinEvent event) {
    	
        event.setJoinMessage("");
        
        if (GetConfig.guestLocationSet == false || GetConfig.jailLocationSet == false || GetConfig.spawnLocationSet == false)
        	GetConfig.set_locations(event.getPlayer().getLocation());

    }    
    
    /**
     * The result is read at HIGHEST priority, so any result other than ALLOWED, whether set by the
     * server or by a lower-priority listener, means no login is recorded. Banned players are never
     * recorded, even when the result is ALLOWED.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerLoginEvent event) {

    	Player player = event.getPlayer();    	

        // The address is taken from the login event as a numeric host address string and stored
        // with the login record.
        String ip = event.getAddress().getHostAddress();
        
    	if (!player.isBanned() && event.getResult() == PlayerLoginEvent.Result.ALLOWED)
    		Playerdb.recordLogin(player,ip);

    }    
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
    	
    	// The quit announcement is blanked before the quit is recorded, in the same way the join
    	// handler blanks the join message.
    	event.setQuitMessage("");
    			
    	Player player = event.getPlayer();
    	
        Playerdb.recordQuit(player);

    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public static void onPluginDisable(PluginDisableEvent event) {
    	
    	// Only this plug-in's own disable is a shutdown.
    	if (event.getPlugin() != plugin) return;
    	
    	// Set before the announcement and before the saving loop, so every call below already runs
    	// with this flag true.
    	Playerdb.shuttingDown = true;
    	
    	// log off all current users
        
        Prespond.announceShutdown();
        
        Player player = null;
        
        // Walks the cache slots in order. The break at the bottom stops at the first slot with no
        // name, so slots are expected to be filled from index 0 without gaps; a named slot that
        // comes after an empty one is not saved.
        for (int p = 0; p < Pcache.playerNames.length; p++) {
        	
        	if (Pcache.playerNames[p] != null && Pcache.loggedIn[p]) {
        	   	
	        	try {
	        		
	        		// Reset for each slot so that a player found for an earlier slot is never
	        		// saved under the current slot's name.
	        		player = null;
	
	        		// If the lookup throws, this slot is skipped; if it returns null, nothing is
	        		// saved for the slot either.
	        		player = Util.findPlayer(Pcache.playerNames[p]);
	        		
					} catch (Exception e) {
						continue;	// don't care			
					}
			      
				if (player != null) {
			        
			        Location location = player.getLocation();
			    	
			    	// The literal text "null" is stored when the player has no location, so
			    	// saveSession always receives a string.
			    	String slocation = "null";
			    	
			    	if (location != null) 
			    		slocation = Util.locationToString(location);
			    	
			        // The slot index p and its recordIds entry go along with the name, which ties
			        // the saved session to this cache slot's record.
			        Playerdb.saveSession(Pcache.playerNames[p],p,Pcache.recordIds[p],slocation);

				}
   	
        	}
        	
            if(Pcache.playerNames[p] == null) break;
       	
        }
 
    	
    }
    
    /**
     * The order is fixed: a pending confirmation is settled first, then guests and jailed players
     * are restricted, then non-supers are checked against World Edit and the three blacklists, and
     * last /guest and /jail are intercepted for supers.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public static void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
    	
        // An event that a lower-priority listener has already cancelled is left alone, so it
        // neither confirms nor clears a pending command.
        if (event.isCancelled()) {    	    
            return;
        }
        
        Player player = event.getPlayer();
        String splayer = player.getName().toLowerCase().trim();
        
        // Players without a cache slot are not checked at all. Every array read below uses this
        // index.
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
                
        // Lowercasing applies to the arguments as well as the root, so names given to /guest or
        // /jail reach Cmdexecutor in lower case.
        String entered_cmd = event.getMessage().toLowerCase().trim();
            
        // Splitting on a single space keeps empty strings where spaces repeat: "/jail  bob" gives
        // parts ["/jail", "", "bob"] and args ["", "bob"]. A bare "/" gives one part and an empty
        // args array.
        String parts[] = entered_cmd.split(" ");
        
        // The root keeps its leading slash, which is why every comparison below is against forms
        // such as "/login".
        String root = parts[0].trim();     // root command - omits arguments
        
        String args[] = new String[parts.length-1]; 
        
        for(int i = 0; i < args.length; i++)
        	args[i] = parts[i+1].trim();
        
        // Check for command confirmation ...
                
        // confirmTime = 0 is not pending
        
        if (Pcache.confirmTime[index] > 0) {
        	
        	// Any command that arrives while a confirmation is pending clears it. Only a bare "/"
        	// with a non-empty pendingCommand counts as the answer.
        	boolean cmd_confirm = false;
        	
            // The age is in Util.nowSeconds units. With confirmTime 1000, a "/" at 1059 gives age
            // 59 and replays the command; at 1060 it times out.
            int age = Util.nowSeconds() - Pcache.confirmTime[index];
        	
            if (!Pcache.pendingCommand[index].isEmpty() && entered_cmd.equals("/")) {
            	
            	cmd_confirm = true;
            	            	
            	if (age < 60) {
            		
            		// Rewriting the message makes the server run the stored command in place of
            		// "/". The return below then skips every guest, jail and blacklist check for
            		// that command.
            		event.setMessage(Pcache.pendingCommand[index]);
                    
            	} else {
            		
            		// A late "/" is cancelled outright, so the bare "/" never reaches the server
            		// as a command.
            		event.setCancelled(true);
                	
            		Util.sendMessage(player,"&eConfirm timeout.");
            	} 
            
            }
            
            // clear command pending    	
        	
            Pcache.pendingCommand[index] = "";
    		// Cleared whether the player confirmed, timed out or typed something else, so a later
    		// "/" cannot replay the same command.
    		Pcache.confirmTime[index] = 0;
            
    			// After a replay or a timeout the event is finished. Any other command falls
    			// through to the normal checks.
    			if (cmd_confirm) 
    				return;  // really do command    	
        }   			
        
        // Is user a guest or jailed?
        
        boolean is_jailed = Pcache.is_jailed(index);
        boolean is_guest = Pcache.is_guest(index);  
        
        // Guests and jailed players may use only /ask, /login and /register; every other command
        // is cancelled. A player who is both guest and jailed gets the jail message, because that
        // test comes first.
        if (is_guest || is_jailed) {
        	
        	if (root.equals("/ask")) {
        		
        		event.setCancelled(true);
	    		// The full lowercased message, including "/ask", is handed on, and the command
	    		// itself never reaches the server.
	    		Prespond.askSuper(player,entered_cmd);
        		
	    		return;
	    	}
	        
        	if (is_jailed && !(root.equals("/login") || root.equals("/register"))) {
        	
	    		// Both the player name and the attempted command go to the console, each behind an
	    		// ANSI color escape.
	    		Util.logMessage("\033[0;33m[" + splayer + "]");
	       		Util.logMessage("\033[0;33m[" + entered_cmd + "]");
	  
		        Util.sendMessage(player,"Jail birds are not allowed to use commands.");
		        Util.sendMessage(player,"Don't do the crime if you can't do the time.");
		        Util.sendMessage(player,"Please use /ask to contact a super user.");
		        
	    		event.setCancelled(true);    		 
	        	
	        	return;  
        	}
	        
        	// Only guests who are not jailed can reach this test, because a jailed player entering
        	// anything other than /login or /register has already returned above.
        	if (!(root.equals("/login") || root.equals("/register"))) {
		    	
	         	Util.logMessage("\033[0;33m[" + splayer + "]");
	       		Util.logMessage("\033[0;33m[" + entered_cmd + "]");
	
	       		Util.sendMessage(player,"Guests must be ranked before they may use commands.");
	    		Util.sendMessage(player,"Please use /ask to contact a super user.");
	    		
		    	event.setCancelled(true);    		 
	        	
	        	return;  
        	}
        	
       	} else {
			
			// For non-supers the checks run in a fixed order: world edit roots (at least two
			// characters starting with "//") go through canUseWorldEdit, then admin, user and
			// unknown command lists. The first match cancels the command and returns.
			if (!Pcache.is_super(index)) {
				
				// Check for commands with World Edit prefix - we check these to make sure user is allowed to use
				
				if (root.length() >= 2 && "//".equals(root.substring(0,2)) && (!Pcache.canUseWorldEdit[index] || is_jailed)) {
					
					// Cancelled as soon as the World Edit prefix is matched; none of the later
					// lists is consulted for this command.
					event.setCancelled(true);						
					
		    		Util.logMessage("\033[0;33m[" + entered_cmd + "]");
		    		
	    	        Prespond.denyCommand(player,"Unauthorized use of World Edit command");
		    		 		
			        return;
				}
				
				// Roots are compared with each configured entry ignoring case, so entries may be
				// written in any case, but they must include the leading slash to match.
				for(int i = 0; i < GetConfig.blacklistAdmin.length; i++)
				    if(root.equalsIgnoreCase(GetConfig.blacklistAdmin[i])) { 
				    
				    	event.setCancelled(true);
				    	
				    	Util.logMessage("\033[0;33m[" + entered_cmd + "]");			    		
				    	
				    	// A match on the admin list goes to Prespond.felony, while the normal list
				    	// below uses denyCommand; the two lists differ only in which Prespond
				    	// response is called.
				    	Prespond.felony(player,"Unauthorized use of admin command");
				    		 
					    return;
				    }
			    
				for(int i = 0; i < GetConfig.blacklistNorm.length; i++)
				    if(root.equalsIgnoreCase(GetConfig.blacklistNorm[i])) {   
	
				    	event.setCancelled(true);
				    	
					    Util.logMessage("\033[0;33m[" + entered_cmd + "]");
					    
				    	Prespond.denyCommand(player,"Unauthorized use of command");
	   
					    return;	      
				    }
			    
				for(int i = 0; i < GetConfig.blacklistInvs.length; i++)
				    if(root.equalsIgnoreCase(GetConfig.blacklistInvs[i])) {   
	
				    	event.setCancelled(true);
				    	
				    	Util.logMessage("\033[0;33m[" + splayer + "]");
				    	Util.logMessage("\033[0;33m[" + entered_cmd + "]");			    	
					    // This reply makes a command on this list look like one the server does
					    // not know, rather than one that was refused.
					    Util.sendMessage(player,"Uknown command.");

					    return;	      
				    }			    
	        } else {
	        	
	    		// For supers, /guest and /jail are cancelled and run directly through Cmdexecutor,
	    		// with false as the first argument. No return follows, but the two roots differ,
	    		// so at most one of these blocks runs for a command.
	    		if (root.equals("/guest")) {
	    			
	    			event.setCancelled(true);
	    			
	    			Cmdexecutor.guestCommand(false,player,root,args);    			
	    			
	    		}
	    		
	    		if (root.equals("/jail")) {
	    			
	    			event.setCancelled(true);    			
	    			
	    			Cmdexecutor.jailCommand(false,player,root,args);
	    		}	        	
	        }        	
       	}


    }
    
    // On server command event

    @EventHandler(priority = EventPriority.HIGHEST)
    public static void onServerCommand(ServerCommandEvent event) {
    	    	
    	// Get command
        
        String entered_cmd = event.getCommand().toLowerCase().trim();
        
        // Console commands arrive without a leading slash, so the roots compared below are bare
        // words such as "guest".
        String parts[] = entered_cmd.split(" ");
        
        String root = parts[0].trim();     // root command - omits arguments
   
        // Check for command confirmation ...
                
        // confirmTime = 0 is not pending
               
        if (Pcache.confirmTime[0] > 0) {
        	
        	boolean cmd_confirm = false;
        	
            // Slot 0 of the Pcache arrays holds the console's pending command. As for players, an
            // age below 60 replays the command and anything older times out.
            int age = Util.nowSeconds() - Pcache.confirmTime[0];
        	
            if (!Pcache.pendingCommand[0].isEmpty() && entered_cmd.equals("/")) {
            	
            	cmd_confirm = true;
            	            	
            	if (age < 60) {
            		
            		event.setCommand(Pcache.pendingCommand[0]);
                    
            	} else {
            		
            		// Instead of being cancelled, the "/" is swapped for a fixed va_reload
            		// command, so the bare "/" itself is never run.
            		event.setCommand("va_reload console_null");
                	
            		Util.logMessage("\033[0;33mConfirm timeout.");
            	} 
            
            }
            
            // clear command pending    	
        	
            Pcache.pendingCommand[0] = "";
    		Pcache.confirmTime[0] = 0;
            
    		// A replayed command returns here, so it does not pass through the alias redirects
    		// below.
    		if (cmd_confirm)
    			return;	// really do command    	
        }        
        
        // Redirect command aliases to VA names
        
		if (root.equals("guest")) {
			
			// replaceFirst takes a regular expression, but "guest" has no special characters, and
			// because root equals "guest" the first match is at the start: "guest bob" becomes
			// "va_guest bob".
			String redirect = entered_cmd.replaceFirst("guest", "va_guest");
			 			 
			event.setCommand(redirect);
  
		}	
		
		// Only one redirect can apply, because root cannot equal both words.
		if (root.equals("jail")) {
			
			String redirect = entered_cmd.replaceFirst("jail", "va_jail");
			 			 
			event.setCommand(redirect);
  
		}

    }   
   
    // ************************************************* 
    // ******************** DEATH **********************
    // *************************************************
    
    // Player death
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
    	
		Player player = null;

		if (!(event.getEntity() instanceof Player)) 
		    return;

		player = event.getEntity();
		
		// An offline player returns before the broadcast is cleared, so the default death message
		// is kept and no death is recorded.
		if (!player.isOnline()) 
	    	return;    		    	
        	        
        event.setDeathMessage("");
        	
        Playerdb.recordDeath(player);
    	
    }
    
    // ************************************************* 
    // ******************* RESPAWN *********************
    // *************************************************    
    
    // Player respawn
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {

		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
        	
        // Every respawn is recorded. Unlike the neighbouring handlers, this one has no online
        // check.
        Playerdb.recordRespawn(player);
    	
    }
         
    // ************************************************* 
    // ********************* KICK **********************
    // *************************************************    
    
    @EventHandler(priority = EventPriority.HIGHEST)  
    public void onPlayerKick(PlayerKickEvent event) {

        // A kick that a lower-priority listener has already cancelled stays cancelled and is not
        // examined.
        if (event.isCancelled()) {    	    
            return;
        }
    	
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;

    	String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
            	
   		// An ignored slot returns before any check, so an ignored super can be kicked like anyone
   		// else.
   		if(Pcache.ignored[index]) return;
   			        
        // Supers who have a slot and are not ignored cannot be kicked. For everyone else the kick
        // goes ahead untouched.
        if (Pcache.is_super(index)) 
        	event.setCancelled(true); 	
        
	}    
    
    // ************************************************* 
    // ***************** WORLD CHANGE ******************
    // *************************************************        

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
    	
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		    	
        	        
        // World changes, like the teleports below, are recorded only for players who are online.
        Playerdb.recordWorldChange(player);
    	
    }    
       
    // ************************************************* 
    // ******************** TELEPORT *******************
    // *************************************************        

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerTeleport(PlayerTeleportEvent event) {

		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		    	
        	        
        Playerdb.recordTeleport(player);
        
    }     
    

    // ************************************************* 
    // ******************** CHAT ***********************
    // *************************************************    
    
    @EventHandler(priority = EventPriority.HIGHEST) 
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {

		// Chat events can arrive off the main server thread. Supers with a slot are never
		// restricted here.
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) {
			
			event.setCancelled(true);
	    	
	    	Prespond.respondOffline(player);
	    	
		    return;
		}

		player = event.getPlayer();
		
		if (!player.isOnline()) {

	    	event.setCancelled(true);    	

	    	Prespond.respondOffline(player);
		    
	    	return; 
		}
    	
        String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        // Players with no cache slot, and ignored slots, chat without any check, even when they
        // are not logged in.
        if (index < 0)  return;
            	
   		if(Pcache.ignored[index]) return;
   		
    	// Players not logged in are answered the same way as offline players.
    	if(!Pcache.loggedIn[index]) {

	    	event.setCancelled(true);
	    	
	    	Prespond.respondOffline(player);
	    	
	    	return; 
    	}

   		
        if (!Pcache.is_super(index)) {   		
     					
			boolean is_jailed = Pcache.is_jailed(index);    			
	        boolean is_guest = Pcache.is_guest(index);    
	
	        // Guests and jailed players get a plain notice. Others lacking canChat go
	        // through Prespond.breach.
	        if (!Pcache.canChat[index] || is_guest || is_jailed) {
	        
	        	// The cancel covers both branches below; only the notice sent differs.
	        	event.setCancelled(true);

		        if (is_guest || is_jailed) {
		        	
		        	Util.sendMessage(player,"You do not have chat privileges.");
		    		Util.sendMessage(player,"Use '/ask' to talk to a super");
		   		    		
		        } else
		    		Prespond.breach(player,"Unauthorized use of chat channel");
	
	        }  
        }

    } 
    
    // ************************************************* 
    // ************* ACTIVITY CONTROL ******************
    // *************************************************    

    
    // ******************** BUCKETS ********************  
        
    @EventHandler(priority = EventPriority.HIGHEST)  
    public void onPlayerBucketEmpty(final PlayerBucketEmptyEvent event) {

		// For non-supers, buckets are refused first by location, silently, and then by permission,
		// with a breach notice.
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		
    		
        String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   				        
        if (!Pcache.is_super(index)) {   		
        	
         	// don't allow buckets near guest hall - ever!
        	
        	double dist_from_guest;
        	
        	// Worlds are compared by reference before measuring, because Location.distance throws
        	// when the two locations are in different worlds. A player in another world skips this
        	// zone entirely.
        	if(player.getLocation().getWorld() == GetConfig.getGuestLocation().getWorld()) {
        		
		        dist_from_guest = player.getLocation().distance(GetConfig.getGuestLocation());		        
			
				// The edge counts as inside: with a guest radius of 20, a distance of exactly 20.0
				// is cancelled. No message is sent when an event is cancelled for being in a zone.
				if (dist_from_guest <= GetConfig.getGuestRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		        	
        	}
		          
        	double dist_from_jail;
        	
        	if(player.getLocation().getWorld() == GetConfig.getJailLocation().getWorld()) {
		
		        dist_from_jail = player.getLocation().distance(GetConfig.getJailLocation());		        
			
				if (dist_from_jail <= GetConfig.getJailRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		    	   	
        	}
			    	
			boolean is_jailed = Pcache.is_jailed(index);    			
	        boolean is_guest = Pcache.is_guest(index);    
	
	        // Guests and jailed players are refused even when they hold canEmptyBucket; other
	        // players are refused only when they lack it.
	        if (!Pcache.canEmptyBucket[index] || is_guest || is_jailed) {
	        
	        	event.setCancelled(true);

	    		Prespond.breach(player,"Unauthorized emptying of a bucket");
	   
	        } 
        	
        
        }

	} 
    
 // ********************* BLOCKS ********************* 
     
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(final BlockBreakEvent event) {
    	
		// Follows the same order as the bucket handler: guest zone, jail zone, then canBuild and
		// the guest and jail flags, with denyBlock for that last case.
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    	    		    	
    		
        String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   		            	
        if (!Pcache.is_super(index)) {     	    
        	
         	// nothing near guest hall or jail - ever!
        	
        	double dist_from_guest;
        	
        	if(player.getLocation().getWorld() == GetConfig.getGuestLocation().getWorld()) {
        		
		        dist_from_guest = player.getLocation().distance(GetConfig.getGuestLocation());		        
			
				if (dist_from_guest <= GetConfig.getGuestRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		        	
        	}
		          
        	double dist_from_jail;
        	
        	if(player.getLocation().getWorld() == GetConfig.getJailLocation().getWorld()) {
		
		        // The jail zone is tested only after the guest zone, so a player inside both is
		        // cancelled by the guest test.
		        dist_from_jail = player.getLocation().distance(GetConfig.getJailLocation());
			
				if (dist_from_jail <= GetConfig.getJailRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		    	   	
        	}
	    	
			boolean is_jailed = Pcache.is_jailed(index);    			
	        boolean is_guest = Pcache.is_guest(index);    
			
	        if (!Pcache.canBuild[index] || is_guest || is_jailed) {

	        	event.setCancelled(true); 
	        	
	    		Prespond.denyBlock(player,"Unauthorized breaking of a block");
	    		 		
		    } 
       
        }

    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(final BlockPlaceEvent event) {

		// The rules are the same as for breaking, followed by an extra TNT test on the placed
		// block's type.
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		    	
    		
        String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   		
        if (!Pcache.is_super(index)) {   		
     	    	
         	// nothing near guest hall or jail - ever!
        	
        	double dist_from_guest;
        	
        	if(player.getLocation().getWorld() == GetConfig.getGuestLocation().getWorld()) {
        		
		        dist_from_guest = player.getLocation().distance(GetConfig.getGuestLocation());		        
			
				if (dist_from_guest <= GetConfig.getGuestRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		        	
        	}
		          
        	double dist_from_jail;
        	
        	if(player.getLocation().getWorld() == GetConfig.getJailLocation().getWorld()) {
		
		        dist_from_jail = player.getLocation().distance(GetConfig.getJailLocation());		        
			
				if (dist_from_jail <= GetConfig.getJailRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		    	   	
        	}
        	
			boolean is_jailed = Pcache.is_jailed(index);    			
	        boolean is_guest = Pcache.is_guest(index);  
	        
	        // The numeric type id is read before the permission test, and the TNT check below uses
	        // it whether or not the canBuild test has already cancelled the event.
	        int type = event.getBlockPlaced().getTypeId();
	
	        if (!Pcache.canBuild[index] || is_guest || is_jailed) {
	        
	        	event.setCancelled(true);

    			Prespond.denyBlock(player,"Unauthorized placing of a block");
   
	        } 
	        
	       	// Reached even after the canBuild denial above, since that branch does not return, so
	       	// a player lacking both canBuild and canUseTnt who places one of these ids gets both
	       	// notices.
	       	if(type == 46 || type == 55 || type == 157) {   	// TNT restrictions
	       		
	       		if (!Pcache.canUseTnt[index]) {
		        	
		        	event.setCancelled(true);
		        	
		    		Prespond.denyBlock(player,"Unauthorized use of TnT block");
		    		   		
			        return;
		        }
	        }

        }

   	} 
    
    // This does not mean used - just struck
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockDamage(final BlockDamageEvent event) {
    	
		// The zone and canBuild rules are the same as in onBlockBreak, applied when the block is
		// first struck.
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		    	
    		
        String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   		            	
        if (!Pcache.is_super(index)) {     	    
        	
         	// nothing near guest hall or jail - ever!
        	
        	double dist_from_guest;
        	
        	if(player.getLocation().getWorld() == GetConfig.getGuestLocation().getWorld()) {
        		
		        dist_from_guest = player.getLocation().distance(GetConfig.getGuestLocation());		        
			
				if (dist_from_guest <= GetConfig.getGuestRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		        	
        	}
		          
        	double dist_from_jail;
        	
        	if(player.getLocation().getWorld() == GetConfig.getJailLocation().getWorld()) {
		
		        dist_from_jail = player.getLocation().distance(GetConfig.getJailLocation());
			
				if (dist_from_jail <= GetConfig.getJailRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		    	   	
        	}
	    	
			boolean is_jailed = Pcache.is_jailed(index);    			
	        boolean is_guest = Pcache.is_guest(index);    
			
	        if (!Pcache.canBuild[index] || is_guest || is_jailed) {

	        	event.setCancelled(true);
	        	
				Prespond.denyBlock(player,"Unauthorized damage of a block");
			
				return;

		      } 
       
       }

	} 

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockIgnite(BlockIgniteEvent event) {

		Player player = null;

		// getPlayer returns null when the fire is not started by a player, and instanceof is false
		// for null, so only fire started by a player is checked.
		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		    	
    		
        String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   				    		
        if (!Pcache.is_super(index)) {   		
     					
		   	// nothing near guest hall or jail - ever!
		    	
			double dist_from_guest;
			
			if(player.getLocation().getWorld() == GetConfig.getGuestLocation().getWorld()) {
				
			    dist_from_guest = player.getLocation().distance(GetConfig.getGuestLocation());		        
				
					if (dist_from_guest <= GetConfig.getGuestRadius()) {
						
						event.setCancelled(true);
						
						return;
			       	} 		        	
			}
				          
			double dist_from_jail;
				
			if(player.getLocation().getWorld() == GetConfig.getJailLocation().getWorld()) {
				
			    dist_from_jail = player.getLocation().distance(GetConfig.getJailLocation());		        
					
					if (dist_from_jail <= GetConfig.getJailRadius()) {
						
						event.setCancelled(true);
						
						return;
					}		    	   	
			}
				    	
			boolean is_jailed = Pcache.is_jailed(index);    			
		    boolean is_guest = Pcache.is_guest(index);  
		
		    // Ignition needs both canBuild and canUseTnt; missing either one cancels it.
		    if (!Pcache.canBuild[index] || !Pcache.canUseTnt[index] || is_guest || is_jailed) {
		    	
		        	event.setCancelled(true);   	
		        	
		    		Prespond.denyBlock(player,"Unauthorized ignition of a block");
		    		 		
		    }  		    		       
        }
    }	     
    
    // **************** INTERACTION ******************** 
   
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(final PlayerInteractEvent event) {
    	
		// The zone checks run for every action, including left clicks and clicks in the air, so
		// non-supers near the guest or jail location cannot interact at all. The block and item
		// checks apply only to right clicks on a block.
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		    	
    		
        String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   		            	
        if (!Pcache.is_super(index)) {     	    
        	
         	// nothing near guest hall or jail - ever!
        	
        	double dist_from_guest;
        	
        	if(player.getLocation().getWorld() == GetConfig.getGuestLocation().getWorld()) {
        		
		        dist_from_guest = player.getLocation().distance(GetConfig.getGuestLocation());		        
			
				if (dist_from_guest <= GetConfig.getGuestRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		        	
        	}
		          
        	double dist_from_jail;
        	
        	if(player.getLocation().getWorld() == GetConfig.getJailLocation().getWorld()) {
		
		        dist_from_jail = player.getLocation().distance(GetConfig.getJailLocation());
			
				if (dist_from_jail <= GetConfig.getJailRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		    	   	
        	}
		    		
	        Action action = event.getAction();
	
	        if (action == Action.RIGHT_CLICK_BLOCK) {	    		    		 	    		 
	        	
				boolean is_jailed = Pcache.is_jailed(index);    			
	            boolean is_guest = Pcache.is_guest(index);    		

		        Block block = null;
		                    
		        // Both try blocks treat any exception from these getters the same as having no
		        // clicked block or no item.
		        try {
		        	
		        	block = event.getClickedBlock();
		      	
	            } catch (Exception e) {
	            	
	            	block = null;
	            }   
	           
		        if(block != null) {
               
	            	int type = block.getTypeId();
	            	
	            	// Only ids 10 and 11 fall in this range.
	            	if(type >= 10 && type <= 11) {						// LAVA restrictions
		           		
		        		if (!Pcache.canUseLava[index] ||
		        			!Pcache.canBuild[index] || 
		        			is_guest ||
		        			is_jailed){
			        	
				        	event.setCancelled(true);
				        	
				        	Prespond.denyBlock(player,"Unauthorized use of lava");
				        	
					        return;
				        }
	            	}
	            	
		        	// Block checks run first and return on denial, so a player refused for the
		        	// clicked block is never tested on the held item.
		        	if(type == 46 || type == 55 || type == 157) {	// TNT restrictions
		           		
		        		if (!Pcache.canUseTnt[index] ||
		        			!Pcache.canBuild[index] ||
		        			is_guest ||
		        			is_jailed){
			        	
				        	event.setCancelled(true);
				        	
				    		Prespond.denyBlock(player,"Unauthorized use of TnT block");
				    		
					        return;
				        }
		        	}			        		    		        
		        }
	
		        // The held item is checked whether or not the clicked block passed, and each test
		        // returns on its first denial.
		        ItemStack stack = null;
		                    
		        try {
		        	
		        	stack = event.getItem();
		      	
	            } catch (Exception e) {
	            	
	            	stack = null;
	            }
		        
		        if (stack != null) {
	            	
	                int item = stack.getTypeId();
	                
		        	// Potion and spawn egg denials go through Prespond.breach, while the
		        	// TNT-related ones use denyBlock, as in the block checks above.
		        	if(item == 373) {							// POTION restrictions
		        		
		        		if (!Pcache.canUsePotions[index] || is_guest || is_jailed){
			        	
				        	event.setCancelled(true);
				        	
				        	Prespond.breach(player,"Unauthorized use of Potion");
				        	
					        return;
				        }	        	
		        	}
		        	
		        	if(item == 383) {							// SPAWN_EGG restriction
		        		
		        		if (!Pcache.canUseSpawnEggs[index] || is_guest || is_jailed){
			        	
				        	event.setCancelled(true);
				        	
				        	Prespond.breach(player,"Unauthorized use of spawn egg");
					        
				        	return;
				        }	        	
		        	}
		        		        		
		        	// These two ids share the rule used for TNT blocks: both canUseTnt and
		        	// canBuild are required.
		        	if(item == 407 || item == 259) {			// TNT CART or FLINT AND STEEL restrictions
		        		
	        			if (!Pcache.canUseTnt[index] ||
	        				!Pcache.canBuild[index] ||
	        				is_guest ||
	        				is_jailed){
		        	
			        		event.setCancelled(true);
			        	
			        		Prespond.denyBlock(player,"Unauthorized use of TnT item");
			        		    		
				        	return;
				        }
		        	}	        	
	
		        }	          
	        }
        }
    }
    

    
 // ******************** ATTACK ********************  
    
    // Player attacking an entity
    
    @EventHandler(priority = EventPriority.HIGHEST)  
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
    	
		Player player = null;

		// Only direct hits by a player are examined. Damage whose damager is another entity, such
		// as a projectile, returns here without any check.
		if (!(event.getDamager() instanceof Player))  
		    return;

		player = (Player)event.getDamager();
		
		if (!player.isOnline()) 
	    	return;    		    	
    		
        String splayer = player.getName().toLowerCase().trim();
        
        int index = Pcache.findIndex(splayer);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   		
        if (!Pcache.is_super(index)) {    
        	
         	// nothing near guest hall or jail - ever!
        	
        	double dist_from_guest;
        	
        	// The zones are measured from the attacker's position, not the target's.
        	if(player.getLocation().getWorld() == GetConfig.getGuestLocation().getWorld()) {
        		
		        dist_from_guest = player.getLocation().distance(GetConfig.getGuestLocation());		        
			
				if (dist_from_guest <= GetConfig.getGuestRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		        	
        	}
		          
        	double dist_from_jail;
        	
        	if(player.getLocation().getWorld() == GetConfig.getJailLocation().getWorld()) {
		
		        dist_from_jail = player.getLocation().distance(GetConfig.getJailLocation());		        
			
				if (dist_from_jail <= GetConfig.getJailRadius()) {
					
					event.setCancelled(true);
					
					return;
				}		    	   	
        	}
			    				        	
				boolean is_jailed = Pcache.is_jailed(index);    			
				boolean is_guest = Pcache.is_guest(index); 
				
				Entity target = event.getEntity();
	
				// A tamed target is tested against canHarmPets; an untamed one falls through to
				// the Animals test.
				if (target instanceof Tameable) {
					
					Tameable tameable = (Tameable) target;
	
					if (tameable.isTamed() && (!Pcache.canHarmPets[index] || is_guest || is_jailed)) {
						
						event.setCancelled(true);
						
						Prespond.denyAttack(player,"Unauthorized attack of a defenseless pet");
						
						return;
					}	
				}
				
				// A tamed pet that passed the pet check is tested again here if it is also an
				// Animals, so harming it also needs canHarmAnimals.
				if (target instanceof Animals && (!Pcache.canHarmAnimals[index] || is_guest || is_jailed)) {
					
					event.setCancelled(true);
					
					Prespond.denyAttack(player,"Unauthorized attack of an animal");
					
					return;	
				}		
				
				// Check for attack on another player
			    
				if (target instanceof Player) {
					
					Player ptarget = (Player)target;
					
		    		if (ptarget == null )  {
		    			
		    			return;
		    			
		    		} else
		    			if (!ptarget.isOnline())  {
		    				
			    			return;
			    			
			    		}		    					    		
					
					// Unlike the other denials this one has no return, but nothing follows it in
					// the method.
					if (!Pcache.canHarmPlayers[index] || is_guest || is_jailed) {
					
						event.setCancelled(true);
						
						Prespond.denyAttack(player,"Unauthorized attack of another player");
					}
				}
							             
	        
	       }
       }
         
    // ********************** MOVEMENT **********************
      
    // Player movement
   
    @EventHandler(priority = EventPriority.MONITOR)  
    public void onPlayerMove(PlayerMoveEvent event) {
    		   	
		// Runs at MONITOR priority on every movement, but does nothing for players who are neither
		// guest nor jailed.
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		    	
    		
        // Uses the Player overload of findIndex, unlike the other handlers, which look up the
        // lowercased, trimmed name.
        int index = Pcache.findIndex(player);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   		   		
   		if (!Pcache.is_guest(index) && !Pcache.is_jailed(index)) return;
  		   	
   		// Warnings are throttled by Util.nowSeconds. With lastWarnTime 100, times 101 and 102
   		// give intervals of 1 and 2 and are skipped; time 103 gives 3 and checks position again.
   		// The timer is reset only when a warning is actually issued.
   		int interval = Util.nowSeconds() - Pcache.lastWarnTime[index];
   	
   		if (interval > 2) {
   			
	   		// diff_world starts true, so a player in another world counts as outside the area
	   		// without any distance being measured, which Location.distance would refuse across
	   		// worlds.
	   		boolean diff_world = true; 
	   		
	   		Location location = player.getLocation();
	   		Location tlocation = null;
	   		
	   		double distance = 0;
	   		
	   		// A player who is both guest and jailed is held to the guest area, because the guest
	   		// test comes first.
	   		if (Pcache.is_guest(index)) {
	   			
	   			tlocation = GetConfig.getGuestLocation();
	   			
	   		    if (location.getWorld() == tlocation.getWorld()) {
	    		        	
	    		     distance = location.distance(tlocation); 
	    		     
      		     diff_world = false;
      
	   		    }
	    		    	
	   		    if (diff_world || distance > GetConfig.getGuestRadius()) {
	      			     
	   		    		  // The warning time is stamped before relocating, so the next position
	   		    		  // check comes no sooner than three seconds later, even if the relocation
	   		    		  // does not move the player.
	   		    		  Pcache.lastWarnTime[index] = Util.nowSeconds();		 
	
	   		    		  // Guests outside their area are relocated with code 1 and warned through
	   		    		  // trespass. Jailed players below go through returnToJail, with no
	   		    		  // separate notice here.
	   		    		  Prespond.relocate(player,index,Pcache.recordIds[index],1);
	    		        	  
	   		    		  Prespond.trespass(player,"Not allowed to leave guest area");
	    		    	  
	    		        
	    		     	}
	   				
	   		} else {
	   				
	   				tlocation = GetConfig.getJailLocation();
	    		        				      		        

	   				if (location.getWorld() == tlocation.getWorld()) {
		    		        	
	   					distance = location.distance(tlocation); 
	    		     
	   					diff_world = false;
	      
	   				}
	    		    	
	   				// Exactly on the radius counts as inside, matching the <= test in the action
	   				// handlers: with a radius of 10, a distance of 10.0 leaves the player where
	   				// they are.
	   				if (diff_world || distance > GetConfig.getJailRadius()) {
	    			     
	   					Pcache.lastWarnTime[index] = Util.nowSeconds();		 

	   					Prespond.returnToJail(index);

	   				}
	   			}
	    	}	        
       }
	
    @EventHandler(priority = EventPriority.MONITOR)  
    public void onPlayerToggleFlight(PlayerToggleFlightEvent event) {
    	
		// The event fires for toggles in either direction. It is cancelled regardless, and
		// setFlying(false) grounds the player either way.
		Player player = null;

		if (!(event.getPlayer() instanceof Player)) 
		    return;

		player = event.getPlayer();
		
		if (!player.isOnline()) 
	    	return;    		    	
    		
        int index = Pcache.findIndex(player);    
        if (index < 0) return;
            	
   		if(Pcache.ignored[index]) return;
   		           
        if (!Pcache.is_super(index)) {       

    		// Guests and jailed players are grounded even when canFly is set, while supers are
    		// never checked.
    		if (!Pcache.canFly[index] || Pcache.is_guest(index) || Pcache.is_jailed(index)) {		    		      
    				
    			event.setCancelled(true);
    			
        		player.setFlying(false);
        		
	    		Prespond.trespass(player,"Unauthorized flying");
    		    	
    		} 
        }
       
    }
    

}
