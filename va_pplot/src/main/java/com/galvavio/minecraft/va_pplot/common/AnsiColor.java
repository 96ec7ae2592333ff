/*
 * Holds the ANSI escape sequences that set the terminal text color to one of the eight standard
 * colors, codes 30 through 37.
 */
package com.galvavio.minecraft.va_pplot.common;

public class AnsiColor {

	private static String BLACK = "\u001B[30m";
	private static String RED = "\u001B[31m";
	private static String GREEN = "\u001B[32m";
	private static String YELLOW = "\u001B[33m";
	private static String BLUE = "\u001B[34m";
	private static String MAGENTA = "\u001B[35m";
	private static String CYAN = "\u001B[36m";
	/**
	 * Util appends this same white sequence to its console messages.
	 */
	private static String WHITE = "\u001B[37m";
}
