/*
 * Keeps per-player state in parallel static arrays, where one slot index addresses the same player
 * in every array and slot 0 is set aside for the console. init must run before anything else,
 * since it creates the arrays at the server's maximum player count plus ten, and creates the
 * scoreboard arrays only when the scoreboard flag is on. Name and record-id lookups scan from slot
 * 1 and stop at the first slot whose value is null, so slots are filled in order and reset writes
 * empty strings rather than null. The Player and String overloads lowercase and trim the name,
 * then delegate to index-based checks such as is_super, is_jailed and is_guest, which return false
 * for a negative index.
 */
package com.galvavio.minecraft.va_superuser.mysql;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.common.Util;
import com.galvavio.minecraft.va_superuser.listeners.Prespond;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public class Pcache {

  public static String[] playerNames;      // caches player names
  public static String[] superFlags;       // "true" or "stealth" marks a super user
  public static String[] groups;           // group name; "guest" marks a guest
  public static String[] ipAddresses;
  public static String[] passwords;
  public static boolean[] isOp;
  public static int[] gameModes;
  public static boolean[] online;
  public static boolean[] loggedIn;
  public static boolean[] session;
  public static int[] guestLogin;               // above 0 counts as guest
  public static int[] kickedUntil;
  public static int[] jailUntil;                // release time, compared with Util.nowSeconds()
  public static int[] banned;
  public static int[] lastOffenceTime;
  public static boolean[] canBuild;  
  public static boolean[] saveWork;
  public static boolean[] saveTnt;
  public static boolean[] canTeleport;
  public static boolean[] canHide;
  public static boolean[] canUseWorldEdit;
  public static boolean[] canUseTnt;
  public static boolean[] canUseLava;
  public static boolean[] canFly;
  public static boolean[] canChangeWorld;
  public static boolean[] canChat;
  public static boolean[] canEmptyBucket;
  public static boolean[] canHarmPlayers;
  public static boolean[] canHarmAnimals;
  public static boolean[] canHarmPets;
  public static boolean[] canUseSpawnEggs;
  public static boolean[] canUsePotions;
  public static int[] harmCount;
  public static int[] damageCount;
  public static int[] trespassCount;
  public static int[] breachCount;
  public static int[] felonyCount;
  public static int[] commandCount;
  public static int[] confirmTime;
  public static String[] pendingCommand;
  /**
   * Set to an empty string whenever a name is placed in a slot, so findIndexByRecId does not stop
   * early on a slot that has a name but no id yet.
   */
  public static String[] recordIds;
  public static boolean[] ignored;
  public static boolean[] flag43;
  public static int[] lastWarnTime;
  public static int[] lastSaveTime;
  public static int[] lastAskTime;
  public static int[] counter47;
  public static int[] lastLogin;
  public static boolean[] reserved;             // slot claimed by allocateSlot; skipped by lookups

  public static Player[] trackTargets;
  public static int[] trackUntil;
  public static int[] lastTrackDistance;                
  public static Location[] savedCompassTargets;
  public static int[] lastTrackMessageTime;                 

  public static Scoreboard[] scoreboards;
  public static Objective[] objectives;
  public static Score[] distanceScores;
  public static Score[] elevationScores;
  
  /**
   * Holds the time the teleport window opened, in Util.nowSeconds() units; 0 or less means closed,
   * and a stamp counts as open for 2 seconds.
   */
  public static int[] tpStamps;

  /**
   * Takes the first slot from 1 that is neither online nor reserved, even one still holding
   * another player's data. Returns -1 when every slot is taken.
   */
  public static int allocateSlot(String pn) {
    int n=-1;
    for (int i=1;i<Pcache.playerNames.length;i++){
      if (!Pcache.online[i] && !Pcache.reserved[i]){
        // Only the name and record id are replaced, and every other array keeps its old values;
        // lookups skip the slot until reset clears reserved.
        Pcache.reserved[i]=true;  
        Pcache.playerNames[i]=pn;
        Pcache.recordIds[i]="";
        n=i;
        break;
      }      
    }    
    return n;
  }
  
  public static int findIndex(Player p){
    int n=-1;
    
    // A name that is empty after trimming gives -1 without any scan.
    String pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())      
      n=Pcache.findIndex(pn);
    return n;
  }
  
  public static int findIndex(String pn) {
    int n=-1;
    pn=pn.toLowerCase().trim();
    for (int i=1;i<Pcache.playerNames.length;i++){
      if (Pcache.playerNames[i]==null)  // an unused slot ends the search
        return -1;
      // The stored name is trimmed too and case is ignored, so a lookup for " Steve" finds a slot
      // holding "steve"; reserved slots are passed over, and the first unreserved match wins.
      if (Pcache.playerNames[i].trim().equalsIgnoreCase(pn) && !Pcache.reserved[i]){
        n=i;
        break;
      }    
    }
    return n;
  }
  
  public static int findIndexByRecId(String recid){
    int n=-1;
    recid=recid.trim();    
    for (int i=1;i<Pcache.recordIds.length;i++){
      if (Pcache.recordIds[i]==null)  // an unused slot ends the search
        return -1;
      // Unlike the name lookup, the record id must match exactly, case included, once both sides
      // are trimmed.
      if (Pcache.recordIds[i].trim().equals(recid) && !Pcache.reserved[i]){
        n=i;
        break;
      }
    }
    return n;
  }
  
  /**
   * Passes the lowercased, trimmed name, so slots created through this overload store lowercase
   * names.
   */
  public static int getOrCreateIndex(Player p){
    int n=-1;
    
    String pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())      
      n=Pcache.getOrCreateIndex(pn);
    return n;
  }
  
  /**
   * Returns an existing unreserved match first. Otherwise it takes the first never-used slot, or
   * overwrites the first offline, unreserved player. It stays -1 if every slot is online or
   * reserved.
   */
  public static int getOrCreateIndex(String pn) {
    int n=0;
    // findIndex lowercases only its own copy, so the name stored below is pn as passed; later
    // lookups still find it because they ignore case.
    n = Pcache.findIndex(pn);
    if (n==-1){
      for (int i=1;i<Pcache.playerNames.length;i++){
        // A null name marks the end of the used slots, where findIndex also stops, so claiming it
        // keeps the used slots contiguous.
        if (Pcache.playerNames[i]==null){
          Pcache.playerNames[i]=pn;
          Pcache.recordIds[i]="";
          n=i;
          break;
        }else if (!Pcache.online[i] && !Pcache.reserved[i]){
          //overwrite player
          Pcache.reset(i);  // the newcomer takes none of his state
          // reset empties the name along with everything else, so the new name has to be written
          // after it.
          Pcache.playerNames[i]=pn;
          Pcache.recordIds[i]="";
          n=i;
          break;
        }      
      }
    }
    return n;
  }
  
  public static void setOnline(Player p, boolean s) {
    String pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())      
      Pcache.setOnline(pn, s);   
  }

  public static void setOnline(String pn, boolean s) {
    // An unknown name leaves every slot unchanged.
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return;
    Pcache.online[n]=s;
  }

  public static boolean isOnline(Player p){
    boolean mode=false;
    
    String  pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())
      mode=Pcache.isOnline(pn);  
    return mode;
  }
  
  public static boolean isOnline(String pn){
    boolean mode=false; 
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return false;
    // An empty name can only reach here by matching a slot whose stored name is empty, as reset
    // leaves it; this check then returns false.
    if (!pn.isEmpty())
      mode=Pcache.online[n];  
    return mode;
  }

  public static boolean is_super(int n){
    if (n<0)
      return false;
    if (Pcache.superFlags[n] == null)
      return false;
    // Case is ignored, and "stealth" passes as well as "true", so every stealth user is also a
    // super user.
    if (!Pcache.superFlags[n].equalsIgnoreCase("true") && !Pcache.superFlags[n].equalsIgnoreCase("stealth"))
      return false;
    else{
      return true;
    }
  }
  
  public static boolean isSuper(Player p){
    boolean mode=false;
    
    String  pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())
      mode=Pcache.isSuper(pn);  
    return mode;
  }

  public static boolean isSuper(String pn){
    boolean mode=false; 
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return false;
    if (!pn.isEmpty())
      mode=Pcache.is_super(n);  
    return mode;
  }
    
  public static boolean is_stealth(int n){
    if (n<0)
      return false;
    if (Pcache.superFlags[n] == null)
      return false;
    // Only "stealth" passes here; a plain "true" makes a super user who is not stealth.
    if (!Pcache.superFlags[n].equalsIgnoreCase("stealth"))
      return false;
    else{
      return true;
    }
  }
  
  public static boolean isStealth(Player p){
    boolean mode=false;
    
    String  pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())
      mode=Pcache.isStealth(pn);  
    return mode;
  }

  public static boolean isStealth(String pn){
    boolean mode=false; 
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return false;
    if (!pn.isEmpty())
      mode=Pcache.is_stealth(n);  
    return mode;
  }

  public static boolean isJailed(Player p){
    boolean mode=false;
    
    String  pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())
      mode=Pcache.isJailed(pn);  
    return mode;
  }

  public static boolean isJailed(String pn) {
    boolean mode=false; 
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return false;
    if (!pn.isEmpty())
      mode=Pcache.is_jailed(n);  
    return mode;
  }

  /**
   * jailUntil of 0 or less means not jailed. Once Util.nowSeconds() passes the stored time,
   * Prespond.releaseFromJail runs for the slot, so this check can change state as a side effect. The check
   * is strictly greater, so at the exact release time the player is still jailed.
   */
  public static boolean is_jailed(int n) {
    if (n<0)
      return false;
    if (Pcache.jailUntil[n] <=0)
      return false;
    else if (Util.nowSeconds() > Pcache.jailUntil[n]){
      Prespond.releaseFromJail(n);
      return false;
    }else{
      return true;
    }
  }

  public static boolean isGuest(Player p){
    boolean mode=false;
    
    String  pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())
      mode=Pcache.isGuest(pn);  
    return mode;
  }
  
  public static boolean isGuest(String pn) {
    boolean mode=false; 
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return false;
    if (!pn.isEmpty())
      mode=Pcache.is_guest(n);  
    return mode;
  }
  
  /**
   * A positive guestLogin makes the player a guest whatever the group is. With no level, only the
   * group "guest", matched without regard to case, counts.
   */
  public static boolean is_guest(int n) {
    if (n<0)
      return false;
    if (Pcache.guestLogin[n] > 0 )
      return true;
    // A null group is not a guest; reset stores an empty string instead, which does not match
    // either.
    if (Pcache.groups[n] == null)
      return false;
    else if (Pcache.groups[n].equalsIgnoreCase("guest")){
      return true;
    }else{
      return false;
    }
  }

  public static boolean isKicked(Player p){
    boolean mode=false;
    
    String  pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())
      mode=Pcache.isKicked(pn);  
    return mode;
  }

  public static boolean isKicked(String pn) {
    boolean mode=false; 
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return false;
    if (!pn.isEmpty())
      mode=Pcache.is_kicked(n);  
    return mode;
  }

  public static boolean is_kicked(int n) {
    if (n<0)
      return false;
    // Any time above zero means kicked, and zero or a negative value means not.
    if (Pcache.kickedUntil[n] <=0){
      return false;
    }else{
      return true;
    }
  }

  public static boolean isBanned(Player p){
    boolean mode=false;
    
    String  pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())
      mode=Pcache.isBanned(pn);  
    return mode;
  }

  public static boolean isBanned(String pn) {
    boolean mode=false; 
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return false;
    if (!pn.isEmpty())
      mode=Pcache.is_banned(n);  
    return mode;
  }

  public static boolean is_banned(int n) {
    if (n<0)
      return false;
    // Same rule as kickedUntil: a positive value means banned.
    if (Pcache.banned[n] <=0){
      return false;
    }else{
      return true;
    }
  }
  
  public static void openTpWindow(Player p){
    int n;
    // Returns quietly when init has not run, since the arrays are still null.
    if (Pcache.playerNames==null)
      return;
    n=Pcache.findIndex(p);
    if (n==-1)
      return;
    Pcache.openTpWindow(n);
  }
  
  /**
   * Stores the open time in the same units as Util.nowSeconds(). A negative index is ignored.
   */
  public static void openTpWindow(int n){
    if (n>=0)
      Pcache.tpStamps[n]=Util.nowSeconds();
  }  
  
  public static void closeTpWindow(Player p){
    int n,ts,d;
    if (Pcache.playerNames==null)
      return;
    n=Pcache.findIndex(p);
    if (n==-1)
      return;
    // A stamp younger than 3 seconds is kept, so the window stays open until it ages out; only an
    // older stamp is cleared. Example: opened at 100, a close at 101 (d=1) keeps it, and a close
    // at 103 (d=3) clears it.
    ts=Pcache.tpStamps[n];
    d=Util.nowSeconds()-ts;
    if (d>2)  //longer than 2 seconds.
      Pcache.tpStamps[n]=0;
  }    
  
  public static boolean isTpWindowOpen(Player p){  //true if the window was opened at most 2 seconds ago.
    int n;
    if (Pcache.playerNames==null)
      return false;
    n=Pcache.findIndex(p);
    if (n==-1)
      return false;
    else
      return is_tp_window_open(n);
   
  }  
  
  public static boolean is_tp_window_open(int n){  //true if the window was opened at most 2 seconds ago.
    int ts,d;
    if (n<0)
      return false;
    // A stamp of 0 or less means closed, which covers slots never opened and stamps cleared by
    // closeTpWindow or reset.
    if (Pcache.tpStamps[n] <= 0){
      return false;
    }else{
      ts=Pcache.tpStamps[n];
      d=Util.nowSeconds()-ts;
      // Example: a stamp of 100 is open at 101 and 102 and closed from 103 on, and the stamp
      // itself is left in place.
      if (d<=2)
        return true;
      else
        return false;
    }
  }        

  public static void init(){
    int mx=0;
    
    // The extra ten slots include slot 0, which the console takes, so nine offline entries can
    // stay cached while the server is full.
    mx=VA_superuser.plugin.getServer().getMaxPlayers();
    mx+=10;
    // Every array gets the same length mx, so one index is valid in all of them; names start null,
    // ints 0 and booleans false.
    Pcache.playerNames = new String[mx];
    Pcache.superFlags = new String[mx];
    Pcache.groups = new String[mx];
    Pcache.ipAddresses = new String[mx];
    Pcache.passwords = new String[mx];
    Pcache.gameModes = new int[mx];
    Pcache.lastOffenceTime = new int[mx];
    Pcache.tpStamps = new int[mx];
    Pcache.recordIds = new String[mx];
    Pcache.harmCount = new int[mx];
    Pcache.damageCount = new int[mx];
    Pcache.trespassCount = new int[mx];
    Pcache.breachCount = new int[mx];
    Pcache.felonyCount = new int[mx];
    Pcache.commandCount = new int[mx];
    Pcache.counter47 = new int[mx];
    Pcache.guestLogin = new int[mx];
    Pcache.kickedUntil = new int[mx];
    Pcache.jailUntil = new int[mx];
    Pcache.banned = new int[mx];
    Pcache.online = new boolean[mx];
    Pcache.isOp   = new boolean[mx];
    Pcache.canBuild = new boolean[mx];
    Pcache.saveWork = new boolean[mx];
    Pcache.saveTnt = new boolean[mx];
    Pcache.canTeleport = new boolean[mx];
    Pcache.canHide = new boolean[mx];
    Pcache.canUseWorldEdit = new boolean[mx];
    Pcache.canUseTnt = new boolean[mx];
    Pcache.canUseLava = new boolean[mx];
    Pcache.canFly = new boolean[mx];
    Pcache.canChangeWorld = new boolean[mx];
    Pcache.canChat = new boolean[mx];
    Pcache.canEmptyBucket = new boolean[mx];
    Pcache.canHarmPlayers = new boolean[mx];
    Pcache.canHarmAnimals = new boolean[mx];
    Pcache.canHarmPets = new boolean[mx];
    Pcache.canUseSpawnEggs = new boolean[mx];
    Pcache.canUsePotions = new boolean[mx];
    Pcache.loggedIn   = new boolean[mx];
    Pcache.flag43 = new boolean[mx];
    Pcache.session  = new boolean[mx];
    Pcache.ignored = new boolean[mx];
    Pcache.reserved  = new boolean[mx];
    Pcache.lastWarnTime=new int[mx];
    Pcache.lastSaveTime=new int[mx];     
    Pcache.lastAskTime=new int[mx];                
    Pcache.lastLogin=new int[mx];     
    Pcache.confirmTime=new int[mx]; 
    Pcache.pendingCommand = new String[mx];
    Pcache.trackTargets = new Player[mx];
    Pcache.trackUntil = new int[mx];     
    Pcache.lastTrackDistance = new int[mx];     
    Pcache.savedCompassTargets = new Location[mx];                      
    Pcache.lastTrackMessageTime = new int[mx];     
    // The scoreboard arrays exist only when VA_superuser.useScoreboard is set. Any access to them must
    // check the same flag, or it will hit null.
    if (VA_superuser.useScoreboard){
      Pcache.scoreboards = new Scoreboard[mx];
      Pcache.objectives = new Objective[mx];
      Pcache.distanceScores = new Score[mx];
      Pcache.elevationScores = new Score[mx];
    }             
    // Slot 0 is named here but never scanned, since every lookup and allocation starts at 1.
    Pcache.playerNames[0]="console";
  }
  
  public static void reset(int i){
    // counter47 is set to -1, while every other counter and time in this method goes to 0.
    Pcache.counter47[i]=-1;
    Pcache.confirmTime[i]=0; 
    Pcache.pendingCommand[i]="";
    // Strings become empty rather than null, so the slot still counts as used and findIndex keeps
    // scanning past it.
    Pcache.playerNames[i]="";
    Pcache.online[i]=false;
    Pcache.recordIds[i]="";
    // Clearing reserved makes the slot visible to lookups again and free for allocateSlot.
    Pcache.reserved[i]=false;
    Pcache.superFlags[i]="";
    Pcache.groups[i]="";
    Pcache.ipAddresses[i]="";
    Pcache.passwords[i]="";
    Pcache.gameModes[i]=0;
    Pcache.lastOffenceTime[i]=0;
    Pcache.tpStamps[i]=0;
    Pcache.harmCount[i]=0;
    Pcache.damageCount[i]=0;
    Pcache.trespassCount[i]=0;
    Pcache.breachCount[i]=0;
    Pcache.felonyCount[i]=0;
    Pcache.commandCount[i]=0;
    Pcache.guestLogin[i]=0;  
    Pcache.kickedUntil[i]=0;
    Pcache.jailUntil[i]=0;
    Pcache.banned[i]=0;
    Pcache.isOp[i]=false;
    Pcache.canBuild[i]=false;
    Pcache.saveWork[i]=false;
    Pcache.saveTnt[i]=false;
    Pcache.canTeleport[i]=false;
    Pcache.canHide[i]=false;
    Pcache.canUseWorldEdit[i]=false;
    Pcache.canUseTnt[i]=false;
    Pcache.canUseLava[i]=false;
    Pcache.canFly[i]=false;
    Pcache.canChangeWorld[i]=false;
    Pcache.canChat[i]=false;
    Pcache.canEmptyBucket[i]=false;
    Pcache.canHarmPlayers[i]=false;
    Pcache.canHarmAnimals[i]=false;
    Pcache.canHarmPets[i]=false;
    Pcache.canUseSpawnEggs[i]=false;
    Pcache.canUsePotions[i]=false;
    Pcache.loggedIn[i]=false;
    Pcache.flag43[i]=false;
    Pcache.session[i]=false;
    Pcache.ignored[i]=false;
    Pcache.lastWarnTime[i]=0; 
    Pcache.lastSaveTime[i]=0; 
    Pcache.lastAskTime[i]=0;               
    Pcache.lastLogin[i]=0; 
    Pcache.trackTargets[i]=null;
    Pcache.trackUntil[i]=0; 
    Pcache.lastTrackDistance[i]=0; 
    Pcache.savedCompassTargets[i]=null;                          
    Pcache.lastTrackMessageTime[i]=0;
    // The scoreboard arrays are null when this flag is off, so this guard must match the one in
    // init.
    if (VA_superuser.useScoreboard){
      Pcache.scoreboards[i] = null;
      Pcache.objectives[i] = null;
      Pcache.distanceScores[i] = null;
      Pcache.elevationScores[i] = null;             
    }
  }
  
  
  

}
