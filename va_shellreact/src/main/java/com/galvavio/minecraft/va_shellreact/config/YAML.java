/*
 * Checks whether config.yml in the plug-in's data folder can be parsed before anything loads it.
 * yaml_is_valid runs a SnakeYAML parse and throws the result away, returning 1 for a missing file,
 * 0 for a good parse and -1 for a failure, which it reports through central_output.
 */
package com.galvavio.minecraft.va_shellreact.config;

import com.galvavio.minecraft.va_shellreact.VA_shellreact;
import com.galvavio.minecraft.va_shellreact.listeners.VA_listener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

public class YAML {

	/**
	 * Below 0 when config.yml does not parse, which is reported; above 0 when it is missing; 0
	 * otherwise.
	 */
	public static int yaml_is_valid(VA_shellreact plugin, boolean from_console, Player player) {
		File file = new File(plugin.getDataFolder(), "config.yml");
		if (!file.exists()) {
			return 1;
		}
		try (InputStream in = new FileInputStream(file)) {
			new Yaml().load(in);
			return 0;
		} catch (Exception ex) {
			// Tag 0 is below 80, so Quiet never drops this report. String.valueOf turns a null
			// message into "null", and split keeps only the message's first line.
			VA_listener.central_output(from_console, 0, player, -1,
					"&cConfig.yml is not valid YAML, the old settings stay: &f" + String.valueOf(ex.getMessage()).split("\n")[0]);
			return -1;
		}
	}
}
