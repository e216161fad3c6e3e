// Stand-in for Better Combat (Minecraft 1.20.1): only what toastsweapons uses; not the real mod.
package net.bettercombat.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/** A JSON config file under config/bettercombat/: value is what was read (or the default). */
public class ConfigManager<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public T value;
    private final Class<T> type;
    private final Path file;

    public ConfigManager(String name, T defaultValue, Class<T> type) {
        this.value = defaultValue; this.type = type; this.file = Path.of("config", "bettercombat", name + ".json");
    }

    /** Reads the file when present (else keeps the default), then writes it back. */
    public void refresh() {
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                T read = GSON.fromJson(r, type);
                if (read != null) value = read;
            } catch (IOException | RuntimeException e) { /* unreadable: keep the default */ }
        }
        save();
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file)) { GSON.toJson(value, w); }
        } catch (IOException e) { throw new RuntimeException(e); }
    }
}
