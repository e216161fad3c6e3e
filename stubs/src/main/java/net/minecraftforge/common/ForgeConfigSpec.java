// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A config's values (path, default, validity) and, once loaded, the TOML file they are read from. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig data;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values; this.comments = comments;
        values.forEach(v -> v.spec = this);
    }

    public boolean isLoaded() { return data != null; }

    /** Reads the file (made when missing); a missing or invalid value is reset to its default and the file saved. */
    public void load(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (java.io.IOException e) { throw new RuntimeException(e); }
        boolean existed = Files.exists(file);
        CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance()).sync()
            .preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        cfg.load();
        boolean changed = !existed;
        for (ConfigValue<?> v : values) {
            Object raw = cfg.get(v.path);
            // An out-of-range number, or a list with one bad element, is reset here to its whole
            // default; Forge's own correction clamps a number to the range's min or max and drops
            // only the failing list elements.
            if (raw == null || !v.valid.test(raw)) { cfg.set(v.path, v.def); changed = true; }
        }
        for (Map.Entry<List<String>, String> c : comments.entrySet())
            if (cfg.contains(c.getKey()) && !c.getValue().equals(cfg.getComment(c.getKey()))) { cfg.setComment(c.getKey(), c.getValue()); changed = true; }
        // Keys in the file that no value defines are kept here, while Forge's correction removes
        // them before saving.
        if (changed) cfg.save();
        data = cfg;
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder() {}

        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }
        public Builder push(String path) {
            current.addAll(Arrays.asList(path.split("\\.")));
            takeComment(current, null);
            return this;
        }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + current);
            for (int i = 0; i < count; i++) current.remove(current.size() - 1);
            return this;
        }

        private List<String> path(String name) { List<String> p = new ArrayList<>(current); p.addAll(Arrays.asList(name.split("\\."))); return p; }
        private void takeComment(List<String> path, String extra) {
            String c = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            if (c != null) comments.put(List.copyOf(path), c);
            comment = null;
        }
        private <V extends ConfigValue<?>> V add(V v, String extra) { takeComment(v.path, extra); values.add(v); return v; }

        public <T> ConfigValue<T> define(String path, T def) {
            return add(new ConfigValue<>(path(path), def, o -> def.getClass().isInstance(o), o -> (T) o), null);
        }
        public BooleanValue define(String path, boolean def) { return add(new BooleanValue(path(path), def), null); }
        public IntValue defineInRange(String path, int def, int min, int max) {
            return add(new IntValue(path(path), def, o -> o instanceof Number n && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max),
                "Range: " + min + " ~ " + max);
        }
        public DoubleValue defineInRange(String path, double def, double min, double max) {
            return add(new DoubleValue(path(path), def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max),
                "Range: " + min + " ~ " + max);
        }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> def, Predicate<Object> elementValidator) {
            List<? extends T> d = def;
            return add(new ConfigValue<>(path(path), d, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator), o -> (List<? extends T>) o), null);
        }

        public ForgeConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: " + current);
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(comments));
        }
    }

    /** get() reads the loaded file each time (so an edited, reloaded file is seen); the default before loading. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T def;
        final Predicate<Object> valid;
        private final Function<Object, T> convert;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T def, Predicate<Object> valid, Function<Object, T> convert) {
            this.path = path; this.def = def; this.valid = valid; this.convert = convert;
        }

        @Override public T get() {
            Object raw = spec == null || spec.data == null ? null : spec.data.get(path);
            return raw != null && valid.test(raw) ? convert.apply(raw) : def;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) { super(path, def, o -> o instanceof Boolean, o -> (Boolean) o); }
    }
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, Predicate<Object> valid) { super(path, def, valid, o -> ((Number) o).intValue()); }
    }
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, Predicate<Object> valid) { super(path, def, valid, o -> ((Number) o).doubleValue()); }
    }
}
