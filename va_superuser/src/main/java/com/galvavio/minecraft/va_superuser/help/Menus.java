/*
 * Builds the administrator command summary as one text block and hands it to Util.sendMessage for
 * the sender; it keeps no state, and showAdminHelp returns true on every call.
 */
package com.galvavio.minecraft.va_superuser.help;

import com.galvavio.minecraft.va_superuser.common.Util;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Menus {

  public static boolean showAdminHelp(CommandSender sender){
    // Each menu line ends with &r and a newline, and the &-prefixed codes mark parts such as
    // optional arguments and notes; new commands should follow the same pattern to line up.
    String menu="\n"+
        " &7&o************  Administrator Controls ***********\n&r"+
        "\n &3&oGeneral:\n&r"+
        "      /sun  &7[world]\n&r"+
        "      /dark &7[world]\n&r"+
        "      /undo &7[minutes] [player]\n&r"+
        "      /redo &7[minutes] [player]\n&r"+
        "      /setwarp <destination> &7[private/admin/label]\n&r"+
        "\n &3&oPlayer control:\n&r"+
        "      /rank <player> <group> &7[Confirm]\n&r"+
        "      /get   <player/everyone>\n&r"+
        "      /goto <player>\n&r"+
        "      /warp &7[player]  &r<destination>\n&r"+
        "      /back &7[player]  &7&o(up to 3 levels)\n&r"+
        "      /fwd  &7[player]  &7&o(up to 3 levels)\n&r"+
        "      /wall &7[player]\n&r"+
        "      /gmc  &7[player]  &7&o(creative)\n&r"+
        "      /gms  &7[player]  &7&o(survival)\n&r"+
        "      /gma  &7[player]  &7&o(adventure)\n&r"+
        "      /jail  <player>\n&r"+
        "      /kick <player>\n&r"+
        "      /ban <player>\n&r"+
        "\n      /a <message> &7&o(private admin chat)\n&r"+
        "\n &7&o************ Press / to scroll back ************\n&r"
        ;
    // The cast makes a Player sender a precondition, so any other kind of CommandSender fails here
    // before anything is sent.
    Util.sendMessage((Player)sender, menu);
    return true;
  }


}
