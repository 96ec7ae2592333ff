// Stand-in for Essentials' com.earth2me.essentials.api.InvalidWorldException: a warp's world is not loaded.
package com.earth2me.essentials.api;

public class InvalidWorldException extends Exception {
    public InvalidWorldException(String world) {
        super("Invalid world: " + world);
    }
}
