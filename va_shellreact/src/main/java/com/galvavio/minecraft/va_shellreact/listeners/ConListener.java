/*
 * A logging Handler that, while VA_shellreact.Active_console is true, forwards each non-null log
 * message text to VA_listener.onConsoleOutput; flush and close do nothing.
 */
package com.galvavio.minecraft.va_shellreact.listeners;

import com.galvavio.minecraft.va_shellreact.VA_shellreact;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

// Custom Handler for console errors and messages sent to logger
public class ConListener extends Handler {


	@Override
	public void publish(LogRecord record) {
		if (VA_shellreact.Active_console ) {
			String con_line = record.getMessage();
			if  (con_line == null) return;
			VA_listener.onConsoleOutput(con_line);
		}
	}

	@Override
	public void flush() {}

	@Override
	public void close() {}

}
