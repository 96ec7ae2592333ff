/*
 * Defines strings that, printed before console text, switch later output to one of eight
 * foreground colors.
 */
package com.galvavio.minecraft.va_ptrack.common;

/**
 * ANSI foreground color escape codes for console output.
 */
public class AnsiColor {

    public static final String BLACK = "\033[30m";
    /**
     * In Java, \33 and \033 are the same octal escape for ESC, so each constant is ESC, '[', a
     * code from 30 to 37, then 'm'.
     */
    public static final String RED = "\33[31m";
    public static final String GREEN = "\33[32m";
    public static final String YELLOW = "\33[33m";
    public static final String BLUE = "\33[34m";
    public static final String MAGENTA = "\33[35m";
    public static final String CYAN = "\33[36m";
    public static final String WHITE = "\33[37m";
}
