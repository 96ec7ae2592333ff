package com.galvavio.minecraft.va_postal.config;

import com.palmergames.bukkit.towny.Towny;
import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.commands.P_Towny;
import com.galvavio.minecraft.va_postal.common.Util;

/**
 * Runs once, one tick after Towny is hooked: each post office standing in a Towny town gets that
 * town's mayor as its owner now, as routeToOffice does again on each central visit.
 */
public class Towny_init implements Runnable {
	
	/**
	 * Towny_init does nothing when Towny is not hooked, so offices keep their owners and no
	 * summary is printed.
	 */
	VA_postal plugin;
	Towny towny;
	
	public Towny_init(VA_postal plugin) {
		this.plugin = plugin;
		
		this.towny = plugin.getTowny();
	}
	
	public void run() {
		if (towny == null) return;
		
		int changed = 0;
		String[] offices = GetConfig.postOffices();
		for (String po : offices) {
			String sloc = GetConfig.officeLocation(po);
			// The literal string "null" marks an office with no stored location.
			if (sloc == null || "null".equals(sloc)) continue;
			
			// mayorAt gives either the mayor's name or one of the two markers tested below.
			String name = P_Towny.mayorAt(Util.parseLocation(sloc));
			
			// "not_towny": outside any town, nothing changes. "not_mayor": the town has no
			// mayor, so a stored owner is removed. Else the mayor becomes the owner.
			if (name.equals("not_towny")) continue;
			if (name.equals("not_mayor")) {
				if (GetConfig.hasOfficeOwner(po)) {
					GetConfig.clearOfficeOwner(po);
					changed++;
					Util.debugMessage("Towny init: mayer removed from:  " + VA_postal.formatName(po));
				}
			} else if (!GetConfig.officeOwner(po).equalsIgnoreCase(name)) {
				// Names are compared ignoring case, so an owner that differs only in case stays as
				// stored and is not counted.
				GetConfig.setOfficeOwner(po, name);
				changed++;
				Util.debugMessage("Towny init: New mayer:  " + VA_postal.formatName(po) + ", " + name);
			}
		}
		
		// changed counts only offices whose owner was actually written or cleared.
		Util.consoleMessage("[Postal] Towny has " + towny.getTownyUniverse().getTownsMap().size() + " towns, "
				+ changed + " post office owners updated from their mayors.");
	}
}
