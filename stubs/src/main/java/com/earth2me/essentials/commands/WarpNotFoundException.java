// Stand-in for Essentials' com.earth2me.essentials.commands.WarpNotFoundException: no warp of that name.
package com.earth2me.essentials.commands;

public class WarpNotFoundException extends Exception {
    public WarpNotFoundException() {
        super("That warp does not exist.");
    }
}
