/*
 * Reads the plugin's YAML configuration through VA_shellreact.plugin.getConfig() and turns each
 * value into a usable setting. On a missing or unreadable value it returns a fixed default: false,
 * "none", 0 or a stated number. Each key is first normalised by path_format, so the case of the
 * section and field names in code does not need to match exactly. The count methods (cmd_count,
 * con_count, fmon_count) scan numbered entries, record the active ones in shared static index
 * arrays on VA_shellreact and set a shared "any active" flag. The matching load methods then fill
 * parallel static arrays, so each count call must come before its load call. The remaining helpers
 * format names and fixed-width text.
 */
package com.galvavio.minecraft.va_shellreact.config;

import com.galvavio.minecraft.va_shellreact.VA_shellreact;
import com.galvavio.minecraft.va_shellreact.listeners.VA_listener;

import org.bukkit.entity.Player;

public class GetConfig {

	VA_shellreact plugin;

    /**
     * Keeps the plugin instance on this object; the static readers below do not use it and go
     * through the static VA_shellreact.plugin instead.
     */
    public GetConfig(VA_shellreact instance)
    {
        plugin = instance;
	}

    /**
     * Maps Settings.Platform to a code: "windows" gives 0, "linux" 1, "custom" 10, and "auto" uses
     * whatever OS.Platform() returns. Any other text gives 0.
     */
    public static int Platform()
    {
         String result = null;
         try {
             String spath = GetConfig.path_format("Settings.Platform");
             // A missing key makes getString return null, so toLowerCase throws and the catch
             // picks "windows". An absent setting therefore yields 0, as does any unrecognised
             // value.
             result = VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim();
         } catch (Exception ex) {
             result = "windows";
         }

         if ("windows".equals(result)) {
            return 0;
         } else if ("linux".equals(result)) {
            return 1;
         }  else if ("custom".equals(result)) {
            return 10;
         } else if ("auto".equals(result)) {
            return OS.Platform();
         } else {
            return 0;
         }
   }

    /**
     * Like the other boolean settings here, this is true only when the text is "true" in any
     * letter case. A missing key gives null, and equalsIgnoreCase(null) is false. Values such as
     * "yes" or "1" also count as false.
     */
    public static boolean Allow_op_shellreact()
    {
        String spath = GetConfig.path_format("Settings.Allow_op_shellreact");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as Allow_op_shellreact, applied to Settings.Auto_reload.
     */
    public static boolean Auto_reload()
    {
        String spath = GetConfig.path_format("Settings.Auto_reload");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

        /**
         * Text settings pass through clean_yaml_str, so an absent, empty or literal "none" value
         * all come back as "none". Callers can therefore test for "none" instead of for null.
         */
        public static String Console_to_player()
    {
        String spath = GetConfig.path_format("Settings.Console_to_player");
        String str = "none";
        try {
            // Example: a value of "say_ hello" loses its "_ " pair and is returned as "sayhello".
            // Surrounding whitespace is kept, because no trim is applied here.
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }
    
    


    /**
     * Same true-only-on-"true" rule as the other boolean settings.
     */
    public static boolean Quiet()
    {
        String spath = GetConfig.path_format("Settings.Quiet");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Same rule again; any read failure is treated as debug off.
     */
    public static boolean Debug()
    {
        String spath = GetConfig.path_format("Settings.Debug");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses Settings.Player_quit_cool as a plain int. A missing key (null), non-digits, or a
     * value with spaces around it, such as " 5", makes parseInt throw, so 10 is returned.
     */
    public static int player_quit_cool() {

        String spath = GetConfig.path_format("Settings.Player_quit_cool");
        try {
            return Integer.parseInt(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            return 10;
        }
    }

    /**
     * Same parsing as player_quit_cool, but falls back to 20.
     */
    public static int server_vacant_cool() {

        String spath = GetConfig.path_format("Settings.Server_vacant_cool");
        try {
            return Integer.parseInt(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            return 20;
        }
    }

    /**
     * The Player_join getters below all read fields of one section: Active, Message_out,
     * Shell_cmd, Console_cmd and Audio_alert. Each field has the same boolean or "none" fallbacks
     * as the Settings readers.
     */
    public static boolean player_join_active()
    {
        String spath = GetConfig.path_format("Player_join.Active");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static String player_join_msg()
    {
        String spath = GetConfig.path_format("Player_join.Message_out");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String player_join_cmd()
    {
        String spath = GetConfig.path_format("Player_join.Shell_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String player_join_con()
    {
        String spath = GetConfig.path_format("Player_join.Console_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    /**
     * Audio_alert is returned with its original case here, unlike the per-command alerts that
     * load_cmd_arrays lowercases.
     */
    public static String player_join_alert()
    {
        String spath = GetConfig.path_format("Player_join.Audio_alert");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }


    /**
     * The Player_quit section uses the same five field names and fallbacks as Player_join.
     */
    public static boolean player_quit_active()
    {
        String spath = GetConfig.path_format("Player_quit.Active");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static String player_quit_msg()
    {
        String spath = GetConfig.path_format("Player_quit.Message_out");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String player_quit_cmd()
    {
        String spath = GetConfig.path_format("Player_quit.Shell_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String player_quit_con()
    {
        String spath = GetConfig.path_format("Player_quit.Console_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String player_quit_alert()
    {
        String spath = GetConfig.path_format("Player_quit.Audio_alert");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    /**
     * The Server_vacant section follows the same field layout and fallbacks.
     */
    public static boolean server_vacant_active()
    {
        String spath = GetConfig.path_format("Server_vacant.Active");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static String server_vacant_msg()
    {
        String spath = GetConfig.path_format("Server_vacant.Message_out");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_vacant_cmd()
    {
        String spath = GetConfig.path_format("Server_vacant.Shell_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_vacant_con()
    {
        String spath = GetConfig.path_format("Server_vacant.Console_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_vacant_alert()
    {
        String spath = GetConfig.path_format("Server_vacant.Audio_alert");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    /**
     * The Server_start section follows the same field layout and fallbacks.
     */
    public static boolean server_start_active()
    {
        String spath = GetConfig.path_format("Server_start.Active");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static String server_start_msg()
    {
        String spath = GetConfig.path_format("Server_start.Message_out");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_start_cmd()
    {
        String spath = GetConfig.path_format("Server_start.Shell_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_start_con()
    {
        String spath = GetConfig.path_format("Server_start.Console_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_start_alert()
    {
        String spath = GetConfig.path_format("Server_start.Audio_alert");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }


    /**
     * The Server_stop section follows the same field layout and fallbacks.
     */
    public static boolean server_stop_active()
    {
        String spath = GetConfig.path_format("Server_stop.Active");
        String str = null;
        try {
            str = VA_shellreact.plugin.getConfig().getString(spath);
        } catch (Exception ex) {
            return false;
        }

        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static String server_stop_msg()
    {
        String spath = GetConfig.path_format("Server_stop.Message_out");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_stop_cmd()
    {
        String spath = GetConfig.path_format("Server_stop.Shell_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_stop_con()
    {
        String spath = GetConfig.path_format("Server_stop.Console_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    public static String server_stop_alert()
    {
        String spath = GetConfig.path_format("Server_stop.Audio_alert");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }

    /**
     * The Sreact_cmd of an event section: Player_join, Player_quit, Server_vacant, Server_start or
     * Server_stop.
     */
    public static String event_src(String section)
    {
        // The section name is normalised too, so "PLAYER_JOIN" and "player_join" both resolve to
        // "Player_join.Sreact_cmd".
        String spath = GetConfig.path_format(section + ".Sreact_cmd");
        String str = "none";
        try {
            str = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath));
        } catch (Exception ex) {
            str = "none";
        }

        return str;
    }
    
    /**
     * Scans Commands.0, Commands.1, … and stores the numbers of the entries whose Active is "true"
     * in VA_shellreact.Command_index. It returns how many there are. load_cmd_arrays depends on
     * both the index array and the Active_command flag set here.
     */
    public static int cmd_count()
    {
        // Resets the shared state first, so a rescan that finds nothing leaves the flag false and
        // the index null, not stale from an earlier load.
        VA_shellreact.Active_command = false;
        VA_shellreact.Command_index = null;

        String index_list = "";
        String sresult = "";
        String spath = "";
        String sindex = "";
        int index = 0;

        // Numbering must be continuous from 0. The loop ends at the first number whose Active key
        // is missing, so an entry after a gap is never seen.
        while (true == true) {
            try {
                sindex = Integer.toString(index).trim();
            } catch (Exception ex) {
                break;
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Active");

                // Bukkit's getString returns the text form of a non-null value, so both a YAML
                // boolean true and the string "true" match below. An entry that is present but
                // inactive is skipped, but scanning goes on.
                sresult = VA_shellreact.plugin.getConfig().getString(spath);
                if (sresult != null) {
                    if ("true".equals(sresult.toLowerCase().trim())) {
                        VA_shellreact.Active_command = true;
                        index_list = index_list + sindex + ",";
                    }
                } else {
                    // No Active key at this number ends the scan.
                    break;
                }
            }
            catch (Exception ex) {
                break;
            }

            index = index + 1;
        }

        // Any recorded index adds at least two characters, such as "0,", so a shorter list means
        // no active entry was found. Command_index then stays null.
        if (index_list == null || index_list.length()<2) {
            return 0;
        }
        
        // Example: entries 0 and 2 active, 1 inactive, 3 missing gives "0,2,", then "0,2", then
        // {"0","2"}, and the method returns 2.
        index_list =   index_list.substring(0, index_list.length() - 1);  // remove last comma
        VA_shellreact.Command_index = index_list.split(",");               // split up string into array delimited by commas

        if (VA_shellreact.Command_index != null && VA_shellreact.Command_index.length > 0) {
            return VA_shellreact.Command_index.length;
        } else {
            return 0;
        }
    }

    /**
     * Fills the parallel VA_shellreact command arrays by position. Slot i holds the entry whose
     * config number is Command_index[i], so with {"0","2"} slot 1 holds Commands.2. Each target
     * array must have at least Command_index.length slots.
     */
    public static void load_cmd_arrays(boolean from_console, Player player)   {
   
        // Also guards the loop below, since Command_index is null whenever Active_command is
        // false.
        if (VA_shellreact.Active_command == false) return; 

        String sindex = null;
        for (int i = 0; i < VA_shellreact.Command_index.length; i++) {
            sindex = VA_shellreact.Command_index[i].trim();

            String spath = "";
            boolean result = false;

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Active");
                result = false;
                // Active is read again per entry. A missing key throws on toLowerCase, and the
                // catch stores false.
                if ("true".equals(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim())) {
                result = true;
                }
                VA_shellreact.Active[i] = result;
                
            } catch (Exception ex) {
                VA_shellreact.Active[i] = false;
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Cmd_name");
                // The name passes through VA_listener.cmd_fix_whitespace before "_ " pairs are
                // removed.
                VA_shellreact.Cmd_name[i] =  clean_yaml_str(VA_listener.cmd_fix_whitespace(VA_shellreact.plugin.getConfig().getString(spath)));
            } catch (Exception ex) {
                VA_shellreact.Cmd_name[i] = "none";
                VA_shellreact.Active_command = false;
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Default_params");
                // trim runs before clean_yaml_str, so a whitespace-only value becomes "" and then
                // "none". A missing value throws on trim and also ends as "none".
                VA_shellreact.Default_params[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).trim());
            } catch (Exception ex) {
                VA_shellreact.Default_params[i] = "none";
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Message_out");
                VA_shellreact.Message_out[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).trim());
            } catch (Exception ex) {
                VA_shellreact.Message_out[i] = "none";
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Shell_cmd");
                VA_shellreact.Shell_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).trim());
            } catch (Exception ex) {
                VA_shellreact.Shell_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Console_cmd");
                VA_shellreact.Console_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).trim());
            } catch (Exception ex) {
                VA_shellreact.Console_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Sreact_cmd");
                VA_shellreact.Sreact_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).trim());
            } catch (Exception ex) {
                VA_shellreact.Sreact_cmd[i] = "none";
            }
            
            try {
                spath = GetConfig.path_format("commands." + sindex + ".Player_cmd");
                VA_shellreact.Player_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).trim());
            } catch (Exception ex) {
                VA_shellreact.Player_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Audio_alert");
                // Audio_alert, Perm_node and Player_allow are lowercased; the text fields above
                // keep their case.
                VA_shellreact.Audio_alert[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.Audio_alert[i] = "none";
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Perm_node");
                VA_shellreact.Perm_node[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.Perm_node[i] = "none";
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Player_allow");
                VA_shellreact.Player_allow[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.Player_allow[i] = "none";
            }

            try {
                // Override, Include_console and Op_allow use the same rule as Active: only a
                // trimmed, case-insensitive "true" gives true, and a missing key gives false.
                spath = GetConfig.path_format("commands." + sindex + ".Override");
                result = false;
                if ("true".equals(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim())) {
                result = true;
                }
                VA_shellreact.Override[i] = result;

            } catch (Exception ex) {
                VA_shellreact.Override[i] = false;
            }
            
            try {
                spath = GetConfig.path_format("commands." + sindex + ".Include_console");
                result = false;
                if ("true".equals(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim())) {
                result = true;
                }
                VA_shellreact.Include_console[i] = result;

            } catch (Exception ex) {
                VA_shellreact.Include_console[i] = false;
            }

            try {
                spath = GetConfig.path_format("commands." + sindex + ".Op_allow");
                result = false;
                if ("true".equals(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim())) {
                result = true;
                }
                VA_shellreact.Op_allow[i] = result;

            } catch (Exception ex) {
                VA_shellreact.Op_allow[i] = false;
            }


            // Reports each loaded entry through VA_listener.central_output, passing the caller's
            // console flag, player and slot i.
            VA_listener.central_output(from_console, 82, player, i, "Command Registered"); 
        }
    }
    
    /**
     * Same scan as cmd_count over Console_mon.N.Active. It fills cm_Trig_index and the
     * Active_console flag, which load_con_arrays needs.
     */
    public static int con_count()
    {
        VA_shellreact.Active_console = false;
        VA_shellreact.cm_Trig_index = null;

        String index_list = "";
        String sresult = "";
        String spath = "";
        String sindex = "";
        int index = 0;

        while (true == true) {
            try {
                sindex = Integer.toString(index).trim();
            } catch (Exception ex) {
                break;
            }

            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Active");

                sresult = VA_shellreact.plugin.getConfig().getString(spath);
                if (sresult != null) {
                    if ("true".equals(sresult.toLowerCase().trim())) {
                        VA_shellreact.Active_console = true;
                        index_list = index_list + sindex + ",";
                    }
                } else {
                    break;
                }
            }
            catch (Exception ex) {
                break;
            }
            index = index + 1;
        }

        if (index_list == null || index_list.length()<2) {
            return 0;
        }

        index_list =   index_list.substring(0, index_list.length() - 1);  // remove last comma
        VA_shellreact.cm_Trig_index = index_list.split(",");               // split up string into array delimited by commas

        if (VA_shellreact.cm_Trig_index != null && VA_shellreact.cm_Trig_index.length > 0) {
            return VA_shellreact.cm_Trig_index.length;
        } else {
            return 0;
        }
    }

    /**
     * Fills the cm_ arrays by position, in the same way load_cmd_arrays maps slot i to config
     * number cm_Trig_index[i].
     */
    public static void load_con_arrays(boolean from_console, Player player)   {

        if (VA_shellreact.Active_console == false) return;

        String sindex = null;
        for (int i = 0; i < VA_shellreact.cm_Trig_index.length; i++) {
            sindex = VA_shellreact.cm_Trig_index[i].trim();

            String spath = "";
            boolean result = false;

            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Active");
                result = false;
                if ("true".equals(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim())) {
                result = true;
                }
                VA_shellreact.cm_Active[i] = result;

            } catch (Exception ex) {
                VA_shellreact.cm_Active[i] = false;
            }

            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Trigger_string");
                // An entry without a Trigger_string is stored as "none" and switched off, so only
                // that one entry is disabled.
                VA_shellreact.cm_Trigger_string[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.cm_Trigger_string[i] = "none";
                VA_shellreact.cm_Active[i] = false;
            }

            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Message_out");
                // Unlike the command arrays, every text field of a console trigger is lowercased,
                // including Message_out, Shell_cmd and Console_cmd.
                VA_shellreact.cm_Message_out[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.cm_Message_out[i] = "none";
            }

            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Shell_cmd");
                VA_shellreact.cm_Shell_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.cm_Shell_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Console_cmd");
                VA_shellreact.cm_Console_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.cm_Console_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Sreact_cmd");
                VA_shellreact.cm_Sreact_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.cm_Sreact_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Audio_alert");
                VA_shellreact.cm_Audio_alert[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.cm_Audio_alert[i] = "none";
            }

            // A missing or non-numeric cooldown falls back to 10000.
            try {
                spath = GetConfig.path_format("Console_mon." + sindex + ".Trigger_cool");
                VA_shellreact.cm_Cool[i] = Long.parseLong(VA_shellreact.plugin.getConfig().getString(spath).trim());
            } catch (Exception ex) {
                VA_shellreact.cm_Cool[i] = 10000L;
            }

            // Each load stamps every trigger with the current time in milliseconds, replacing any
            // stamp from an earlier load.
            VA_shellreact.cm_Cool_stamp[i] = System.currentTimeMillis();
            
            VA_listener.central_output(from_console, 81, player, i, "Console trigger Registered");

        }
    }

    /**
     * Same scan as cmd_count over File_triggers.N.Active. It fills fm_Trig_index and the
     * Active_filemon flag used by load_fmon_arrays.
     */
    public static int fmon_count()
    {
        VA_shellreact.Active_filemon = false;
        VA_shellreact.fm_Trig_index = null;

        String index_list = "";
        String sresult = "";
        String spath = "";
        String sindex = "";
        int index = 0;

        while (true == true) {
            try {
                sindex = Integer.toString(index).trim();
            } catch (Exception ex) {
                break;
            }

            try {
                spath = GetConfig.path_format("File_triggers." + sindex + ".Active");
                sresult = VA_shellreact.plugin.getConfig().getString(spath);
                
                if (sresult != null) {
                    if ("true".equals(sresult.toLowerCase().trim())) {
                        VA_shellreact.Active_filemon = true;
                        index_list = index_list + sindex + ",";
                    }
                } else {
                    break;
                }
            }
            catch (Exception ex) {
                break;
            }

            index = index + 1;
        }

        if (index_list == null || index_list.length()<2) {
            return 0;
        }

        index_list =   index_list.substring(0, index_list.length() - 1);  // remove last comma
        VA_shellreact.fm_Trig_index = index_list.split(",");               // split up string into array delimited by commas

        if (VA_shellreact.fm_Trig_index != null && VA_shellreact.fm_Trig_index.length > 0) {
            return VA_shellreact.fm_Trig_index.length;
        } else {
            return 0;
        }
    }

    /**
     * Fills the fm_ arrays by position from fm_Trig_index, lowercasing each text field.
     */
    public static void load_fmon_arrays(boolean from_console, Player player)   {

        if (VA_shellreact.Active_filemon == false) return;

        String sindex = null;
        for (int i = 0; i < VA_shellreact.fm_Trig_index.length; i++) {
            sindex = VA_shellreact.fm_Trig_index[i].trim();

            String spath = "";
            boolean result = false;

            try {
                spath = GetConfig.path_format("File_triggers." + sindex + ".Active");
                result = false;
                if ("true".equals(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim())) {
                result = true;
                }
                VA_shellreact.fm_Active[i] = result;

            } catch (Exception ex) {
                VA_shellreact.fm_Active[i] = false;
            }

            try {
                spath = GetConfig.path_format("File_triggers." + sindex + ".File_name");
                // A missing File_name stores "none" and switches off only this entry.
                VA_shellreact.fm_File_name[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.fm_File_name[i] = "none";
                VA_shellreact.fm_Active[i] = false;
            }

            try {
                spath = GetConfig.path_format("File_triggers." + sindex + ".Message_out");
                VA_shellreact.fm_Message_out[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.fm_Message_out[i] = "none";
            }

            try {
                spath = GetConfig.path_format("File_triggers." + sindex + ".Shell_cmd");
                VA_shellreact.fm_Shell_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.fm_Shell_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("File_triggers." + sindex + ".Console_cmd");
                VA_shellreact.fm_Console_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.fm_Console_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("File_triggers." + sindex + ".Sreact_cmd");
                VA_shellreact.fm_Sreact_cmd[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.fm_Sreact_cmd[i] = "none";
            }

            try {
                spath = GetConfig.path_format("File_triggers." + sindex + ".Audio_alert");
                VA_shellreact.fm_Audio_alert[i] = clean_yaml_str(VA_shellreact.plugin.getConfig().getString(spath).toLowerCase().trim());
            } catch (Exception ex) {
                VA_shellreact.fm_Audio_alert[i] = "none";
            }

            // Reports each loaded file trigger with its slot i, as the other load methods do.
            VA_listener.central_output(from_console, 83, player, i, "File Monitor Registered");

        }
    }

    private static String clean_yaml_str(String str_input) {  // Remove "_ " sequences; null, empty or "none" gives "none".
        if (!is_empty_yaml_str(str_input)) {
            return str_input.replaceAll("_ ","");
        } else return "none";
    }

    /**
     * Only the exact text "none" counts as empty; "None" and whitespace-only strings do not.
     */
    private static boolean is_empty_yaml_str(String s_data) {
        if (s_data == null) return true;
        if ("none".equals(s_data)) return true;
        if (s_data.isEmpty()) return true;

        return false;
    }

    /**
     * Splits on literal dots, passes each part through proper and joins them again. Example:
     * "commands.0.active" gives "Commands.0.Active", and "server_vacant.sreact_cmd" gives
     * "Server_vacant.Sreact_cmd".
     */
    public static String path_format(String str)
    {
        try {
            String[] skeys = str.trim().split("\\.");
            String fstr = "";
            for (int i = 0; i < skeys.length; i++ ) {
                fstr = fstr + proper(skeys[i]) + ".";
            }
            return fstr.substring(0, fstr.length() - 1);
        } catch (Exception ex) {
            // Only a null argument gets here. The literal text "null" is then used as a key, which
            // finds nothing, so the callers fall back to their defaults.
            return "null";
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "cOMMANDS" gives "Commands" and
     * a digit such as "0" is unchanged. Empty input or null gives "".
     */
    public static String proper(String string)
    {
        try {
            if (string.length() <= 0) return "";
            return string.substring(0,1).toUpperCase() + string.substring(1).toLowerCase().trim();

        } catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Applies proper to each "_"-separated part and rejoins up to four of them. For example,
     * "player_JOIN_msg" gives "Player_Join_Msg", while "a_b_c_d_e" gives "A_B_C_D", dropping the
     * fifth part.
     */
    public static String format_name(String string)
    {
        try {
            String[] parts = string.split("_");

            String name = proper(parts[0]);

            if (parts.length > 1) name = name + "_" + proper(parts[1]);
            if (parts.length > 2) name = name + "_" + proper(parts[2]);
            if (parts.length > 3) name = name + "_" + proper(parts[3]);

            return name;
            
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * Trims the input, then cuts it to len or pads it with filler. For example, "abcdefg" with 5
     * gives "abcde", and "abc" with 5 and "." gives "abc..".
     */
    public static String fixed_len(String input, int len, String filler)
    {
        try {
            
            input = input.trim();
            if (input.length() >= len) {
                return input.substring(0, len);
            }

            // Padding adds whole filler strings until the length reaches len. A filler longer than
            // one character can go past it: "ab", 5, "--" gives "ab----".
            while (input.length() < len) {
                input = input + filler;
            }
            return input;
            

        } catch (Exception ex) {
            // A null input lands here and is replaced by len copies of filler.
            String blank = "";
            for (int i = 0; i < len; i++) {
                blank = blank + filler;
            }
            return blank;
        }
    }



}
