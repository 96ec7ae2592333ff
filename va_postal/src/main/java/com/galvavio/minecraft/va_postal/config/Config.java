/*
 * Runs at boot: adds a default for each plugin setting to config.yml and writes the file, so an
 * existing file gains the keys it lacks while keeping the values it already has.
 */
package com.galvavio.minecraft.va_postal.config;

import com.galvavio.minecraft.va_postal.VA_postal;

import org.bukkit.configuration.file.FileConfiguration;

public class Config {

	/**
	 * Boot: writes config.yml with every setting's default that it lacks. The post offices,
	 * addresses and routes are kept in the same file under Central and Offices (GetConfig).
	 */
	public static void addDefaults() {
		FileConfiguration config = VA_postal.plugin.getConfig();
		// Every default is a string, numbers and switches too, because GetConfig reads settings as
		// text: "true" in any case turns a switch on, and numbers are parsed, falling back when
		// they do not parse.
		String[][] defaults = {
			{ "Settings.Autostart", "true" }, { "Settings.Debug", "false" }, { "Settings.Wtr_concurrent", "false" },
			{ "Settings.Use_towny", "true" }, { "Settings.Use_dynmap", "true" }, { "Settings.Use_scoreboard", "true" },
			{ "Settings.Heartbeat_ticks", "40" }, { "Settings.Async", "false" }, { "Settings.Calibrate", "false" },
			{ "Settings.Watchdog_seconds", "60" }, { "Settings.Central_timeout_seconds", "30" },
			{ "Settings.Npc_speed", "1.0" }, { "Settings.Look_close", "true" }, { "Settings.Address_pause_ticks", "100" },
			{ "Settings.Spawn_monsters", "false" }, { "Settings.Chest_protection", "true" },
			{ "Settings.Npc_interact", "true" }, { "Settings.Respawn_npcs", "true" }, { "Settings.Keep_chunks_loaded", "true" },
			{ "Names.Local_postman", "PostMan" }, { "Names.Central_postman", "PostMaster" },
			{ "Uniform.Local", "298,299,300,301" }, { "Uniform.Central", "314,315,316,317" },
			{ "Messages.Join", "&eWelcome %player%, &7your mail comes by the &eVA Postal&7 service." },
			{ "Messages.Join_title", "&6VA Postal" },
			{ "Messages.Npc", "&eHello %player%, I run the post office." },
			{ "Messages.Other", "&eHello %player%, I am on my rounds with the mail." },
			{ "Messages.Collision", "&e%player%, please let the postman pass." } };
		for (String[] pair : defaults) {
			config.addDefault(pair[0], pair[1]);
		}
		// Copies the defaults into the configuration itself, so the save below writes them into
		// config.yml and not only into memory.
		config.options().copyDefaults(true);
		// Creates the plugin's folder, if missing, before config.yml is written into it on a first
		// boot.
		VA_postal.plugin.getDataFolder().mkdirs();
		VA_postal.plugin.saveConfig();
	}
}
