// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	public record Config(Map<String, Object> values) {
		public int getInt(String path) {
			return (Integer) values.getOrDefault(path, 0);
		}

		public String getString(String path) {
			return (String) values.get(path);
		}
	}

	private Server server;
	private File file;
	private Config config;

	public void onEnable() {}

	public void enable(Server server, File folder) {
		this.server = server;
		file = new File(folder, "config.yml");
		onEnable();
	}

	public Server getServer() {
		return server;
	}

	public void saveDefaultConfig() {
		file.getParentFile().mkdirs();
		try {
			if(!file.exists()) Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Config getConfig() {
		if(config == null) try {
			// Only top-level keys are read and the file must exist, whereas Bukkit resolves dotted
			// paths and falls back to the jar's defaults.
			config = new Config(new Yaml().load(Files.readString(file.toPath())));
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		return config;
	}
}
