// Stand-in for Forge's ForgeConfigSpec (stubs/: a plain replacement of the host's config system). A spec
// defines values, corrects a file that was read against them, and reads and writes them in the loaded file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public final class ForgeConfigSpec {
    /** A defined value: its comment, and what it makes of the value read (its default when refused). */
    private record Entry(String comment, UnaryOperator<Object> corrector) {}

    private final Map<List<String>, Entry> entries = new LinkedHashMap<>();
    private CommentedFileConfig config;

    private ForgeConfigSpec() {}

    public boolean isLoaded() {
        return config != null;
    }

    public void save() {
        config.save();
    }

    /** The host hands the loaded file to the spec; the values read and write it. */
    public void setConfig(CommentedFileConfig config) {
        // Forge's setConfig also corrects and saves a file that does not match the spec; this only
        // keeps the file and leaves correction to correct.
        this.config = config;
    }

    /**
     * Removes every key the spec does not define, and gives each defined value that is missing or refused
     * its default (a number out of range is clamped). Answers whether anything changed.
     */
    public boolean correct(CommentedConfig data) {
        // Forge's correct answers with the number of corrections made; this gives only whether
        // anything changed.
        boolean changed = removeUndefined(data, List.of());
        for (Map.Entry<List<String>, Entry> entry : entries.entrySet()) {
            Object raw = data.get(entry.getKey());
            Object corrected = entry.getValue().corrector().apply(raw);
            if (!corrected.equals(raw)) {
                data.set(entry.getKey(), corrected);
                changed = true;
            }
            if (entry.getValue().comment() != null) data.setComment(entry.getKey(), entry.getValue().comment());
        }
        return changed;
    }

    private boolean removeUndefined(Config section, List<String> sectionPath) {
        boolean changed = false;
        for (Iterator<Map.Entry<String, Object>> it = section.valueMap().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> value = it.next();
            List<String> path = new ArrayList<>(sectionPath);
            path.add(value.getKey());
            if (entries.containsKey(path)) continue;
            if (value.getValue() instanceof Config subsection && entries.keySet().stream()
                    .anyMatch(defined -> defined.size() > path.size() && defined.subList(0, path.size()).equals(path))) {
                changed |= removeUndefined(subsection, path);
            } else {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue, Predicate<Object> validator) {
            return new ConfigValue<>(spec, add(key, raw -> validator.test(raw) ? raw : defaultValue));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return new BooleanValue(spec, add(key, raw -> raw instanceof Boolean ? raw : defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return new IntValue(spec, add(key, raw -> inRange(raw, Integer.class, defaultValue, min, max)));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return new DoubleValue(spec, add(key, raw -> inRange(raw, Double.class, defaultValue, min, max)));
        }

        /** A list with any element that the validator refuses takes the default list. */
        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            // Forge drops just the refused elements and takes the default when the list is empty
            // or none remain; here one refused element replaces the whole list, and an empty list
            // is kept.
            return new ConfigValue<>(spec, add(key, raw -> raw instanceof List<?> list
                    && list.stream().allMatch(elementValidator) ? raw : defaultValue));
        }

        public ForgeConfigSpec build() {
            return spec;
        }

        private List<String> add(String key, UnaryOperator<Object> corrector) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            List<String> definedPath = List.copyOf(path);
            spec.entries.put(definedPath, new Entry(comment, corrector));
            comment = null;
            return definedPath;
        }

        private static <V extends Comparable<V>> Object inRange(Object raw, Class<V> type, V defaultValue, V min, V max) {
            if (!type.isInstance(raw)) return defaultValue;
            V value = type.cast(raw);
            return value.compareTo(min) < 0 ? min : value.compareTo(max) > 0 ? max : value;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private final List<String> path;

        ConfigValue(ForgeConfigSpec spec, List<String> path) {
            this.spec = spec;
            this.path = path;
        }

        public T get() {
            // Forge throws IllegalStateException before the config is loaded and keeps a cached
            // value; here every call reads the file, and an unloaded spec throws
            // NullPointerException.
            return spec.config.get(path);
        }

        public void set(T value) {
            spec.config.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec spec, List<String> path) {
            super(spec, path);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ForgeConfigSpec spec, List<String> path) {
            super(spec, path);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ForgeConfigSpec spec, List<String> path) {
            super(spec, path);
        }
    }
}
