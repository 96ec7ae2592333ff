package com.galvavio.minecraft.va_ptrack.cache;

import com.galvavio.minecraft.va_ptrack.VA_ptrack;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Fixed-size parallel arrays, one slot per player, with a slot shared across every array. Slot 0
 * is never used for lookup or insertion.
 */
public class Pcache {

    public static String playerNames[];   //Player name -> lowercase and trimmed.
    public static String pendingCommands[];  //pending confirmation command. 1 per player.
    public static int pendingTimes[];       //Time last /ptrack command was issued.
    public static boolean validated[];      //Player entry is active.
    public static Player trackees[];        //The players that are being tracked.
    public static int trackExpiry[];        //time in seconds when tracking expires
    public static int lastDistance[];       //save distance for comparison
    public static Location previousTargets[];  //save previous compass target
    public static int lastMessageTime[];    //time of last distance message, to limit chat messages.

    public static Scoreboard boards[];
    public static Objective objectives[];
    public static Score distScore[];
    public static Score elevScore[];

    // Get index of player. Return -1 if not found.
    private static int indexOf(Player player) {
        String name = player.getName().toLowerCase().trim();
        if (!name.isEmpty()){
            return Pcache.indexOf(name);
        }
        return -1;
    }
    /**
     * Matching ignores case and outer spaces. The search stops at the first null slot, because
     * slots fill in order and a null means the rest are unused.
     */
    public static int indexOf(String name) {
        name = name.toLowerCase().trim();
        for(int i=1; i<playerNames.length; i++) {
            if (playerNames[i] == null) {
                return -1;
            }
            if (playerNames[i].trim().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    // Get index of player. Add player to cache if not found.
    private static int getOrAddIndex(Player player) {
        String name = player.getName().toLowerCase().trim();
        if (!name.isEmpty()){
            return Pcache.getOrAddIndex(name);
        }
        return -1;
    }
    /**
     * Returns the existing slot, or else takes the first null slot or the first slot that is no
     * longer validated. Returns -1 when all slots 1..max-1 are live.
     */
    public static int getOrAddIndex(String name) {
        int index;
        if ((index = Pcache.indexOf(name)) == -1) {
            for(int i=1; i<playerNames.length; i++) {
                if (playerNames[i] == null) {
                    index = i;
                    playerNames[i] = name;
                    validated[i] = true;
                    break;
                }
                if (validated[i] == false) {
                    // Reusing a slot keeps its old tracking fields, so this only resets the name
                    // and flag.
                    playerNames[i] = name;
                    validated[i] = true;
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    // Set if player is validated.
    private static void setValidated(Player player, boolean value) {
        String name = player.getName().toLowerCase().trim();
        if (!name.isEmpty()){
            int index = Pcache.indexOf(name);
            if (index != -1) {
                validated[index] = value;
            }
        }
    }
    private static void setValidated(String name, boolean value) {
        int index;
        if ( (index = Pcache.indexOf(name)) == -1) {
            return;
        }
        validated[index] = value;
    }

    // Is the player validated?
    private static boolean isValidated(Player player) {
        String name = player.getName().toLowerCase().trim();
        if (!name.isEmpty()){
            int index = Pcache.indexOf(name);
            if (index != -1) {
                if (!name.isEmpty()){
                    return validated[index];
                }
                return false;
            }
        }
        return false;
    }
    private static boolean isValidated(String name) {
        int index = Pcache.indexOf(name);
        if (index != -1) {
            if (!name.isEmpty()){
                return validated[index];
            }
            return false;
        }
        return false;
    }

    // Initialise the player cache.
    public static void init() {
        // Slot 0 is unused, so with a max of 20 players the arrays hold 21 and slots 1..20 take
        // every player.
        int max = VA_ptrack.plugin.getServer().getMaxPlayers() + 1;
        playerNames = new String[max];
        pendingCommands = new String[max];
        pendingTimes = new int[max];
        validated = new boolean[max];
        trackees = new Player[max];
        trackExpiry = new int[max];
        lastDistance = new int[max];
        previousTargets = new Location[max];
        lastMessageTime = new int[max];
        // Scoreboard arrays stay null unless scoreboards are in use, so every access is guarded by
        // useScoreboard.
        if (VA_ptrack.useScoreboard) {
            boards = new Scoreboard[max];
            objectives = new Objective[max];
            distScore = new Score[max];
            elevScore = new Score[max];
        }
    }

    // Clear cache entry at index
    public static void clear(int index) {
        // An empty name, rather than null, keeps indexOf scanning past this slot.
        playerNames[index] = "";
        pendingCommands[index] = "";
        pendingTimes[index] = 0;
        validated[index] = false;
        trackees[index] = null;
        trackExpiry[index] = 0;
        lastDistance[index] = 0;
        previousTargets[index] = null;
        lastMessageTime[index] = 0;
        if (VA_ptrack.useScoreboard) {
            boards[index] = null;
            objectives[index] = null;
            distScore[index] = null;
            elevScore[index] = null;
        }
    }
}
