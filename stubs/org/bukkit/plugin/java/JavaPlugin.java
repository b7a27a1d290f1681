// Stand-in of the Bukkit API's JavaPlugin: its data folder's config.yml over the bundled one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private File configFile;
    private FileConfiguration config;

    public final void init(File dataFolder) {
        configFile = new File(dataFolder, "config.yml");
    }

    public abstract void onEnable();

    public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                configFile.getParentFile().mkdirs();
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Read errors and bad YAML propagate here, whereas Bukkit logs them and keeps an empty
     * configuration.
     */
    public void reloadConfig() {
        Yaml yaml = new Yaml();
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            Map<String, Object> values = configFile.exists() ? yaml.load(Files.readString(configFile.toPath())) : null;
            config = new FileConfiguration(values, yaml.load(defaults));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
