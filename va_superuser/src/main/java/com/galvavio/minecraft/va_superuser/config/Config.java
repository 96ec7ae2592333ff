/*
 * Registers a default for every key the plugin reads, then copies the defaults into the loaded
 * config and saves it, so keys missing from config.yml are written out with their defaults. Every
 * value, booleans and numbers included, is stored as a string; GetConfig parses them. setDefaults
 * is static and goes through VA_superuser.plugin, so it can run only after that field is set;
 * onEnable calls it before GetConfig.getValues.
 */
package com.galvavio.minecraft.va_superuser.config;

import com.galvavio.minecraft.va_superuser.VA_superuser;

public class Config {

		/**
		 * setDefaults is static and reaches the config through VA_superuser.plugin, not through
		 * this field.
		 */
		VA_superuser plugin;

		public Config(VA_superuser instance) {
				plugin = instance;
		}

		public static void setDefaults() {

				// Dots in these paths nest keys in the YAML, so MySQL.Enabled is the Enabled entry
				// under a MySQL section.
				String mysqlEnabled = "MySQL.Enabled";
				String mysqlServer = "MySQL.Server";
				String mysqlDatabase = "MySQL.Database";
				String mysqlUser = "MySQL.User";
				String mysqlPassword = "MySQL.Password";

				String systemScoreboard = "System.Scoreboard";

				String jailLocation = "Jail.Location";
				String jailRadius = "Jail.Radius";
				String guestLocation = "Guest.Location";
				String guestRadius = "Guest.Radius";
				String spawnLocation = "Spawn.Location";

				String getallThreshold = "Getall.Threshold";

				String blacklistAdmin = "Blacklist.Cmd_admin";
				String blacklistNorm = "Blacklist.Cmd_norm";
				String blacklistInvs = "Blacklist.Cmd_invs";

				String resetGroup = "Reset.Group";
				String resetIsOp = "Reset.Is_op";
				String resetGamemode = "Reset.Gamemode";
				String resetEditOk = "Reset.Edit_ok";
				String resetSaveWrk = "Reset.Save_wrk";
				String resetSaveTnt = "Reset.Save_tnt";
				String resetTpOk = "Reset.Tp_ok";
				String resetHideOk = "Reset.Hide_ok";
				String resetWeOk = "Reset.We_ok";
				String resetTntOk = "Reset.Tnt_ok";
				String resetLavaOk = "Reset.Lava_ok";
				String resetFlyOk = "Reset.Fly_ok";
				String resetMwrldOk = "Reset.Mwrld_ok";
				String resetChatOk = "Reset.Chat_ok";
				String resetBcktOk = "Reset.Bckt_ok";
				String resetKPlrOk = "Reset.K_plr_ok";
				String resetKAmlOk = "Reset.K_aml_ok";
				String resetKPetOk = "Reset.K_pet_ok";
				String resetSpwnOk = "Reset.Spwn_ok";
				String resetPotnOk = "Reset.Potn_ok";

				// Stored as the string "false"; GetConfig.isTrue reads "true", "yes", "1" or "t",
				// in any case and with surrounding spaces, as true.
				VA_superuser.plugin.getConfig().addDefault(mysqlEnabled, "false");
				VA_superuser.plugin.getConfig().addDefault(mysqlServer, "localhost");
				VA_superuser.plugin.getConfig().addDefault(mysqlDatabase, "minecraft");
				VA_superuser.plugin.getConfig().addDefault(mysqlUser, "user");
				VA_superuser.plugin.getConfig().addDefault(mysqlPassword, "password");

				VA_superuser.plugin.getConfig().addDefault(systemScoreboard, "true");

				// GetConfig treats a location equal to this exact string as not set, even though
				// it parses as a location.
				VA_superuser.plugin.getConfig().addDefault(jailLocation, "world,0,127,0");
				VA_superuser.plugin.getConfig().addDefault(jailRadius, "100");
				VA_superuser.plugin.getConfig().addDefault(guestLocation, "world,0,127,0");
				VA_superuser.plugin.getConfig().addDefault(guestRadius, "50");
				VA_superuser.plugin.getConfig().addDefault(spawnLocation, "world,0,127,0");

				VA_superuser.plugin.getConfig().addDefault(getallThreshold, "20");

				// Comma-separated command list; GetConfig splits on commas without trimming, so a
				// space after a comma stays in the next entry.
				VA_superuser.plugin.getConfig().addDefault(blacklistAdmin, "/op,/deop,/reload,/timings," +
								"/kick,/ban,/pardon,/unban,/banlist,/ban-ip,/pardon-ip,/stop,/whitelist," +
								"/defaultgamemode,/difficulty,/spawnpoint");
				VA_superuser.plugin.getConfig().addDefault(blacklistNorm, "/pl,/plugins,/give,/say,/xp," +
								"/save-all,/save-off,/save-on,/list,/time,/toggledownfall,/seed,/enchant," +
								"/weather,/clear");
				VA_superuser.plugin.getConfig().addDefault(blacklistInvs, "/help,/tell,/GameRule");

				VA_superuser.plugin.getConfig().addDefault(resetGroup, "player");
				VA_superuser.plugin.getConfig().addDefault(resetIsOp, "false");
				// GetConfig maps creative, survival or adventure (or 1, 0, 2) to a number, and
				// anything else to 0.
				VA_superuser.plugin.getConfig().addDefault(resetGamemode, "CREATIVE");
				VA_superuser.plugin.getConfig().addDefault(resetEditOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetSaveWrk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetSaveTnt, "false");
				VA_superuser.plugin.getConfig().addDefault(resetTpOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetHideOk, "false");
				VA_superuser.plugin.getConfig().addDefault(resetWeOk, "false");
				VA_superuser.plugin.getConfig().addDefault(resetTntOk, "false");
				VA_superuser.plugin.getConfig().addDefault(resetLavaOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetFlyOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetMwrldOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetChatOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetBcktOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetKPlrOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetKAmlOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetKPetOk, "false");
				VA_superuser.plugin.getConfig().addDefault(resetSpwnOk, "true");
				VA_superuser.plugin.getConfig().addDefault(resetPotnOk, "true");

				// copyDefaults(true) adds the defaults to the config for keys it lacks, leaving
				// existing values alone, so saveConfig writes both.
				VA_superuser.plugin.getConfig().options().copyDefaults(true);
				VA_superuser.plugin.saveConfig();
		}
}
