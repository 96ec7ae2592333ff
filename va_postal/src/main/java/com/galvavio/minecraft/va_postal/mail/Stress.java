package com.galvavio.minecraft.va_postal.mail;

/**
 * Holds a global on/off switch plus a delete check that always says no.
 */
public final class Stress {

    /** stress enabled? */
    public static boolean enabled = false;

    /** Never asks for a delete. */
    public static boolean should_delete() {
        // Constant false, so callers never delete regardless of the enabled flag.
        return false;
    }
}
