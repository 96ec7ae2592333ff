package com.galvavio.minecraft.va_postal.common;

/**
 * The postmen's markers on dynmap. No marker is drawn yet.
 */
public class P_Dynmap {

	public static void A0001() {
	}

	public static void A0002() {
	}

	public static void A0003(String slocation, String label) {
	}

	public static void A0004(String stown) {
	}

	public static void A0001(int id) {
	}

	public static void A0001(int id, String slocation, String label) {
	}

	public static void A0001(int id, boolean door, boolean address, boolean remove) {
	}
}
