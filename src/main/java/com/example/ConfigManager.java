package com.example;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_FILE = Path.of("config", Stringduper.MOD_ID + ".json");
    private static StringDuperConfig config;

    public static void load() {
        // Defaults go in first, so every failure path below still leaves a usable config.
        config = new StringDuperConfig();
        try {
            if (Files.exists(CONFIG_FILE)) {
                // Fields left out of the file keep their defaults
                try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
                    StringDuperConfig read = GSON.fromJson(reader, StringDuperConfig.class);
                    // Gson gives null for an empty file, and the defaults stay then.
                    if (read != null) config = read;
                }
            } else {
                Files.createDirectories(CONFIG_FILE.getParent());
                try (Writer writer = Files.newBufferedWriter(CONFIG_FILE)) {
                    GSON.toJson(config, writer);
                }
                Stringduper.LOGGER.info("Wrote default config to {}", CONFIG_FILE);
            }
        } catch (IOException | JsonParseException e) {
            // A failed read never replaces the defaults, since config is set only after a full
            // parse.
            Stringduper.LOGGER.error("Could not load config {}, using defaults", CONFIG_FILE, e);
        }
    }

    public static StringDuperConfig getConfig() {
        return config;
    }
}
