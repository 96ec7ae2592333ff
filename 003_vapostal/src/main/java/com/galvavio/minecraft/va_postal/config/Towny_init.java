package com.galvavio.minecraft.va_postal.config;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.common.Util;

/**
 * Runs once Towny is hooked. The mayors are not taken from Towny yet.
 */
public class Towny_init implements Runnable {

	public Towny_init(VA_postal plugin) {
	}

	public void run() {
		Util.A0011("[Postal] Towny hooked.");
	}
}
