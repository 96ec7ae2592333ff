package com.galvavio.minecraft.va_superuser.mysql;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.common.Util;
import com.galvavio.minecraft.va_superuser.listeners.Prespond;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Per-player state kept in parallel arrays that all share one index. Slot 0 is kept for the
 * console, and every lookup starts at 1.
 */
public class Pcache {

  public static String[] A0001;      // caches player names
  public static String[] superFlags;       // "true" or "stealth" marks a super user
  public static String[] A0003;           // group name; "guest" marks a guest
  public static String[] nicknames;
  public static String[] A0005;
  public static boolean[] A0006;
  public static int[] A0007;
  public static boolean[] A0008;
  public static boolean[] A0009;
  public static boolean[] flag10;
  public static int[] A0011;               // above 0 counts as guest
  public static int[] kicks;
  public static int[] jailUntil;                // release time, compared with Util.A0002()
  public static int[] bans;
  public static int[] A0015;
  public static boolean[] canBuild;  
  public static boolean[] flag17;
  public static boolean[] flag18;
  public static boolean[] flag19;
  public static boolean[] flag20;
  public static boolean[] flag21;
  public static boolean[] canUseTnt;
  public static boolean[] flag23;
  public static boolean[] flag24;
  public static boolean[] flag25;
  public static boolean[] flag26;
  public static boolean[] flag27;
  public static boolean[] flag28;
  public static boolean[] flag29;
  public static boolean[] flag30;
  public static boolean[] flag31;
  public static boolean[] flag32;
  public static int[] A0033;
  public static int[] A0034;
  public static int[] A0035;
  public static int[] A0036;
  public static int[] A0037;
  public static int[] A0038;
  public static int[] confirmTime;
  public static String[] pendingCommand;
  public static String[] A0041;
  public static boolean[] ignored;
  public static boolean[] flag43;
  public static int[] counter44;
  public static int[] counter45;
  public static int[] A0046;
  public static int[] counter47;
  public static int[] A0048;
  public static boolean[] reserved;             // slot claimed by allocateSlot; skipped by lookups

  public static Player[] A0050;
  public static int[] A0051;
  public static int[] counter52;                
  public static Location[] locations;
  public static int[] A0054;                 

  public static Scoreboard[] A0055;
  public static Objective[] A0056;
  public static Score[] scores;
  public static Score[] scores2;
  
  public static int[] tpStamps;

  /**
   * Takes the first slot from 1 that is neither in admin mode nor reserved, even one still holding
   * another player's data. Returns -1 when every slot is taken.
   */
  public static int allocateSlot(String pn) {
    int n=-1;
    for (int i=1;i<Pcache.A0001.length;i++){
      if (!Pcache.A0008[i] && !Pcache.reserved[i]){
        Pcache.reserved[i]=true;  
        Pcache.A0001[i]=pn;
        Pcache.A0041[i]="";
        n=i;
        break;
      }      
    }    
    return n;
  }
  
  public static int A0001(Player p){
    int n=-1;
    
    String pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())      
      n=Pcache.findIndex(pn);
    return n;
  }
  
  public static int findIndex(String pn) {
    int n=-1;
    pn=pn.toLowerCase().trim();
    for (int i=1;i<Pcache.A0001.length;i++){
      // Slots are filled in order from 1, so the first null name marks the end of the used part.
      // Any slot past a null gap is never searched.
      if (Pcache.A0001[i]==null)  // an unused slot ends the search
        return -1;
      // Reserved slots are skipped, so a name claimed by allocateSlot can't be found by name until
      // reserved is cleared.
      if (Pcache.A0001[i].trim().equalsIgnoreCase(pn) && !Pcache.reserved[i]){
        n=i;
        break;
      }    
    }
    return n;
  }
  
  public static int A0003(String recid){
    int n=-1;
    recid=recid.trim();    
    for (int i=1;i<Pcache.A0041.length;i++){
      // Same stop rule as findIndex: the first null record id ends the scan.
      if (Pcache.A0041[i]==null)  // an unused slot ends the search
        return -1;
      if (Pcache.A0041[i].trim().equals(recid) && !Pcache.reserved[i]){
        n=i;
        break;
      }
    }
    return n;
  }
  
  public static int getOrCreateIndex(Player p){
    int n=-1;
    
    String pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())      
      n=Pcache.getOrCreateIndex(pn);
    return n;
  }
  
  /**
   * Returns an existing unreserved match first. Otherwise it takes the first never-used slot, or
   * overwrites the first non-admin, unreserved player. It stays -1 if every slot is admin or
   * reserved.
   */
  public static int getOrCreateIndex(String pn) {
    int n=0;
    n = Pcache.findIndex(pn);
    if (n==-1){
      for (int i=1;i<Pcache.A0001.length;i++){
        // A null name means the slot was never used since init. reset() sets names to "", not
        // null, so a reset slot is reused only through the overwrite branch.
        if (Pcache.A0001[i]==null){
          Pcache.A0001[i]=pn;
          Pcache.A0041[i]="";
          n=i;
          break;
        }else if (!Pcache.A0008[i] && !Pcache.reserved[i]){
          //overwrite player
          Pcache.reset(i);  // the newcomer takes none of his state
          Pcache.A0001[i]=pn;
          Pcache.A0041[i]="";
          n=i;
          break;
        }      
      }
    }
    return n;
  }
  
  public static void setAdmin(Player p, boolean s) {
    String pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())      
      Pcache.setAdmin(pn, s);   
  }

  public static void setAdmin(String pn, boolean s) {
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return;
    Pcache.A0008[n]=s;
  }

  public static boolean isAdmin(Player p){
    boolean mode=false;
    
    String  pn=p.getName().toLowerCase().trim();
    if (!pn.isEmpty())
      mode=Pcache.A0005(pn);  
    return mode;
  }
  
  public static boolean A0005(String pn){
    boolean mode=false; 
    int n=Pcache.findIndex(pn);
    if (n==-1)
      return false;
    // pn was already matched by findIndex, so this empty check only matters if an empty name
    // matched a reset slot's "".
    if (!pn.isEmpty())
      mode=Pcache.A0008[n];  
    return mode;
  }

  /**
   * The super-flag text is matched without regard to case. "stealth" counts as super too, so every
   * stealth user is also super.
   */
  public static boolean is_super(int n){
    if (n<0)
      return false;
    if (Pcache.superFlags[n] == null)
      return false;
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
      mode=Pcache.A0006(pn);  
    return mode;
  }

  public static boolean A0006(String pn){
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
      mode=Pcache.A0007(pn);  
    return mode;
  }

  public static boolean A0007(String pn){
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
   * jailUntil of 0 or less means not jailed. Once Util.A0002() passes the stored time,
   * Prespond.A0003 runs for the slot, so this check can change state as a side effect. The check
   * is strictly greater, so at the exact release time the player is still jailed.
   */
  public static boolean is_jailed(int n) {
    if (n<0)
      return false;
    if (Pcache.jailUntil[n] <=0)
      return false;
    else if (Util.A0002() > Pcache.jailUntil[n]){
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
   * A positive guestLevel makes the player a guest whatever the group is. With no level, only the
   * group "guest", matched without regard to case, counts.
   */
  public static boolean is_guest(int n) {
    if (n<0)
      return false;
    if (Pcache.A0011[n] > 0 )
      return true;
    if (Pcache.A0003[n] == null)
      return false;
    else if (Pcache.A0003[n].equalsIgnoreCase("guest")){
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
    // Any count above zero means kicked, and zero or a negative value means not.
    if (Pcache.kicks[n] <=0){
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
    // Same rule as kicks: a positive value means banned.
    if (Pcache.bans[n] <=0){
      return false;
    }else{
      return true;
    }
  }
  
  /**
   * The null check guards calls made before init() has built the arrays.
   */
  public static void openTpWindow(Player p){
    int n;
    if (Pcache.A0001==null)
      return;
    n=Pcache.A0001(p);
    if (n==-1)
      return;
    Pcache.openTpWindow(n);
  }
  
  /**
   * Stores the open time in the same units as Util.A0002(). A negative index is ignored.
   */
  public static void openTpWindow(int n){
    if (n>=0)
      Pcache.tpStamps[n]=Util.A0002();
  }  
  
  public static void closeTpWindow(Player p){
    int n,ts,d;
    if (Pcache.A0001==null)
      return;
    n=Pcache.A0001(p);
    if (n==-1)
      return;
    ts=Pcache.tpStamps[n];
    // The stamp is cleared only once more than 2 units have passed. For example, opened at 100:
    // closing at 102 leaves it set, and closing at 103 clears it.
    d=Util.A0002()-ts;
    if (d>2)  //longer than 2 seconds.
      Pcache.tpStamps[n]=0;
  }    
  
  public static boolean isTpWindowOpen(Player p){  //true if the window was opened at most 2 seconds ago.
    int n;
    if (Pcache.A0001==null)
      return false;
    n=Pcache.A0001(p);
    if (n==-1)
      return false;
    else
      return is_tp_window_open(n);
   
  }  
  
  public static boolean is_tp_window_open(int n){  //true if the window was opened at most 2 seconds ago.
    int ts,d;
    if (n<0)
      return false;
    if (Pcache.tpStamps[n] <= 0){
      return false;
    }else{
      ts=Pcache.tpStamps[n];
      d=Util.A0002()-ts;
      // Opened at 100: open at 100 through 102, closed at 103. A stamp of 0 or less always reads
      // as closed.
      if (d<=2)
        return true;
      else
        return false;
    }
  }        

  public static void init(){
    int mx=0;
    
    // Capacity is the server's max players plus 10, so with 20 max players the slots run 0 to 29,
    // and slot 0 is the console.
    mx=VA_superuser.plugin.getServer().getMaxPlayers();
    mx+=10;
    Pcache.A0001 = new String[mx];
    Pcache.superFlags = new String[mx];
    Pcache.A0003 = new String[mx];
    Pcache.nicknames = new String[mx];
    Pcache.A0005 = new String[mx];
    Pcache.A0007 = new int[mx];
    Pcache.A0015 = new int[mx];
    Pcache.tpStamps = new int[mx];
    Pcache.A0041 = new String[mx];
    Pcache.A0033 = new int[mx];
    Pcache.A0034 = new int[mx];
    Pcache.A0035 = new int[mx];
    Pcache.A0036 = new int[mx];
    Pcache.A0037 = new int[mx];
    Pcache.A0038 = new int[mx];
    Pcache.counter47 = new int[mx];
    Pcache.A0011 = new int[mx];
    Pcache.kicks = new int[mx];
    Pcache.jailUntil = new int[mx];
    Pcache.bans = new int[mx];
    Pcache.A0008 = new boolean[mx];
    Pcache.A0006   = new boolean[mx];
    Pcache.canBuild = new boolean[mx];
    Pcache.flag17 = new boolean[mx];
    Pcache.flag18 = new boolean[mx];
    Pcache.flag19 = new boolean[mx];
    Pcache.flag20 = new boolean[mx];
    Pcache.flag21 = new boolean[mx];
    Pcache.canUseTnt = new boolean[mx];
    Pcache.flag23 = new boolean[mx];
    Pcache.flag24 = new boolean[mx];
    Pcache.flag25 = new boolean[mx];
    Pcache.flag26 = new boolean[mx];
    Pcache.flag27 = new boolean[mx];
    Pcache.flag28 = new boolean[mx];
    Pcache.flag29 = new boolean[mx];
    Pcache.flag30 = new boolean[mx];
    Pcache.flag31 = new boolean[mx];
    Pcache.flag32 = new boolean[mx];
    Pcache.A0009   = new boolean[mx];
    Pcache.flag43 = new boolean[mx];
    Pcache.flag10  = new boolean[mx];
    Pcache.ignored = new boolean[mx];
    Pcache.reserved  = new boolean[mx];
    Pcache.counter44=new int[mx];
    Pcache.counter45=new int[mx];     
    Pcache.A0046=new int[mx];                
    Pcache.A0048=new int[mx];     
    Pcache.confirmTime=new int[mx]; 
    Pcache.pendingCommand = new String[mx];
    Pcache.A0050 = new Player[mx];
    Pcache.A0051 = new int[mx];     
    Pcache.counter52 = new int[mx];     
    Pcache.locations = new Location[mx];                      
    Pcache.A0054 = new int[mx];     
    // The scoreboard arrays exist only when VA_superuser.A0005 is set. Any access to them must
    // check the same flag, or it will hit null.
    if (VA_superuser.useScoreboard){
      Pcache.A0055 = new Scoreboard[mx];
      Pcache.A0056 = new Objective[mx];
      Pcache.scores = new Score[mx];
      Pcache.scores2 = new Score[mx];
    }             
    // Naming slot 0 "console" keeps it non-null, so the null end-of-scan check still starts from
    // 1.
    Pcache.A0001[0]="console";
  }
  
  public static void reset(int i){
    // counter47 is reset to -1, not 0. Code that reads it may take -1 to mean unset.
    Pcache.counter47[i]=-1;
    Pcache.confirmTime[i]=0; 
    Pcache.pendingCommand[i]="";
    // Names and record ids are set to "", not null, so a reset slot does not stop lookups. This
    // keeps later slots reachable.
    Pcache.A0001[i]="";
    Pcache.A0008[i]=false;
    Pcache.A0041[i]="";
    // Clearing reserved makes the slot visible to lookups and to allocateSlot again.
    Pcache.reserved[i]=false;
    Pcache.superFlags[i]="";
    Pcache.A0003[i]="";
    Pcache.nicknames[i]="";
    Pcache.A0005[i]="";
    Pcache.A0007[i]=0;
    Pcache.A0015[i]=0;
    Pcache.tpStamps[i]=0;
    Pcache.A0033[i]=0;
    Pcache.A0034[i]=0;
    Pcache.A0035[i]=0;
    Pcache.A0036[i]=0;
    Pcache.A0037[i]=0;
    Pcache.A0038[i]=0;
    Pcache.A0011[i]=0;  
    Pcache.kicks[i]=0;
    Pcache.jailUntil[i]=0;
    Pcache.bans[i]=0;
    Pcache.A0006[i]=false;
    Pcache.canBuild[i]=false;
    Pcache.flag17[i]=false;
    Pcache.flag18[i]=false;
    Pcache.flag19[i]=false;
    Pcache.flag20[i]=false;
    Pcache.flag21[i]=false;
    Pcache.canUseTnt[i]=false;
    Pcache.flag23[i]=false;
    Pcache.flag24[i]=false;
    Pcache.flag25[i]=false;
    Pcache.flag26[i]=false;
    Pcache.flag27[i]=false;
    Pcache.flag28[i]=false;
    Pcache.flag29[i]=false;
    Pcache.flag30[i]=false;
    Pcache.flag31[i]=false;
    Pcache.flag32[i]=false;
    Pcache.A0009[i]=false;
    Pcache.flag43[i]=false;
    Pcache.flag10[i]=false;
    Pcache.ignored[i]=false;
    Pcache.counter44[i]=0; 
    Pcache.counter45[i]=0; 
    Pcache.A0046[i]=0;               
    Pcache.A0048[i]=0; 
    Pcache.A0050[i]=null;
    Pcache.A0051[i]=0; 
    Pcache.counter52[i]=0; 
    Pcache.locations[i]=null;                          
    Pcache.A0054[i]=0;
    if (VA_superuser.useScoreboard){
      Pcache.A0055[i] = null;
      Pcache.A0056[i] = null;
      Pcache.scores[i] = null;
      Pcache.scores2[i] = null;             
    }
  }
  
  
  

}
