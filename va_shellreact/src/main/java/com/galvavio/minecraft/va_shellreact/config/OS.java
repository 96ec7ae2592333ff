package com.galvavio.minecraft.va_shellreact.config;

/**
 * The host's operating system in GetConfig's Platform codes.
 */
public class OS {

	/**
	 * 0 on Windows; 1 on Linux and the other systems, which have a POSIX shell.
	 */
	public static int Platform() {
		// Any os.name that starts with "windows", in any case, counts as Windows.
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			return 0;
		}
		return 1;
	}
}
