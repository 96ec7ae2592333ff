/*
 * Holds ANSI escape sequences that set the foreground colour of terminal text for anything printed
 * after them.
 */
package com.galvavio.minecraft.va_gpsTowny.common;

public class AnsiColor {
	
	/**
	 * Codes 30 through 37 select the eight standard colours, in this order.
	 */
	public static final String BLACK = "\u001b[30m";
	public static final String RED = "\u001b[31m";
	public static final String GREEN = "\u001b[32m";
	public static final String YELLOW = "\u001b[33m";
	public static final String BLUE = "\u001b[34m";
	public static final String PURPLE = "\u001b[35m";
	public static final String CYAN = "\u001b[36m";
	public static final String WHITE = "\u001b[37m";
}
