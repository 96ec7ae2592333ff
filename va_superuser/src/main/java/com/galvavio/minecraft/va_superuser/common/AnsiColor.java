package com.galvavio.minecraft.va_superuser.common;

/**
 * ANSI escape sequences for coloured console log output. Each colour is used as a prefix, as in
 * Util.logMessage calls.
 */
public class AnsiColor {

	public static final String WHITE = "\033[0;37m";
	public static final String BLACK = "\033[0;30m";
	public static final String BOLD_RED = "\033[1;31m";
	public static final String GREEN = "\033[0;32m";
	public static final String BOLD_GREEN = "\033[1;32m";
	public static final String YELLOW = "\033[0;33m";
	public static final String BOLD_YELLOW = "\033[1;33m";
	public static final String BOLD_BLUE = "\033[1;34m";
	public static final String BOLD_MAGENTA = "\033[1;35m";
	public static final String CYAN = "\033[0;36m";
	public static final String BOLD_CYAN = "\033[1;36m";
	public static final String WHITE_2 = "\033[0;37m";
	public static final String BOLD_WHITE = "\033[1;37m";
}
