// Stand-in for the core mod doomedmatu's LegacyServerConfigCapture (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Captures a core server config as the host read it, before its spec corrects it, for each owner that moves
 * settings out of that file. A legacy file's values are written into the file as the owner's journal, so they
 * outlive the correction until the owner commits the move.
 */
public final class LegacyServerConfigCapture {
    /** The journal: "<owner> {path = [...], value = ...}" entries, each value in TOML. */
    private static final List<String> JOURNAL = path("migration", "legacyJournal");

    private record Registration(ResourceLocation owner, List<List<String>> paths, List<String> versionPath,
                                int version) {}

    private static final Map<ResourceLocation, List<Registration>> REGISTRATIONS = new HashMap<>();
    private static final Map<List<ResourceLocation>, Snapshot> LATEST = new HashMap<>();

    private LegacyServerConfigCapture() {}

    public static List<String> path(String... keys) {
        return List.of(keys);
    }

    /** Registers an owner before the source's file is read; a file whose versionPath is below version is legacy. */
    public static void registerVersioned(ResourceLocation sourceId, ResourceLocation owner, List<List<String>> paths,
                                         List<String> versionPath, int version) {
        REGISTRATIONS.computeIfAbsent(sourceId, id -> new ArrayList<>())
                .add(new Registration(owner, List.copyOf(paths), versionPath, version));
    }

    public static Optional<Snapshot> latest(ResourceLocation sourceId, ResourceLocation owner) {
        return Optional.ofNullable(LATEST.get(List.of(sourceId, owner)));
    }

    /** Called on each read of the source's file, before its spec corrects it; true when a journal was written. */
    public static boolean capture(ResourceLocation sourceId, ModConfig source, CommentedConfig data) {
        boolean changed = false;
        for (Registration registration : REGISTRATIONS.getOrDefault(sourceId, List.of())) {
            String prefix = registration.owner() + " ";
            List<String> journal = journal(data).stream().filter(entry -> entry.startsWith(prefix)).toList();
            Map<List<String>, Object> values = new LinkedHashMap<>();
            boolean valid = true;
            boolean pending = !journal.isEmpty();
            if (pending) {
                for (String entry : journal) valid &= readEntry(entry.substring(prefix.length()), values);
            } else {
                for (List<String> path : registration.paths()) {
                    if (data.contains(path)) values.put(path, data.get(path));
                }
                pending = !(values.get(registration.versionPath()) instanceof Number version
                        && version.doubleValue() >= registration.version())
                        && values.keySet().stream().anyMatch(path -> !path.equals(registration.versionPath()));
                if (pending) {
                    List<String> written = new ArrayList<>(journal(data));
                    values.forEach((path, value) -> written.add(prefix + writeEntry(path, value)));
                    data.set(JOURNAL, written);
                    changed = true;
                }
            }
            LATEST.put(List.of(sourceId, registration.owner()), new Snapshot(source, prefix, values, pending, valid));
        }
        return changed;
    }

    private static List<String> journal(Config data) {
        return data.get(JOURNAL) instanceof List<?> entries
                ? entries.stream().filter(String.class::isInstance).map(String.class::cast).toList()
                : List.of();
    }

    private static String writeEntry(List<String> path, Object value) {
        Config entry = Config.inMemory();
        entry.set(List.of("path"), path);
        entry.set(List.of("value"), value);
        Config holder = Config.inMemory();
        holder.set(List.of("entry"), entry);
        TomlWriter writer = new TomlWriter();
        writer.setWriteTableInlinePredicate(table -> true);
        String line = writer.writeToString(holder).trim();
        return line.substring(line.indexOf('=') + 1).trim();
    }

    /** False when the entry cannot be read back whole. */
    @SuppressWarnings("unchecked")
    private static boolean readEntry(String text, Map<List<String>, Object> values) {
        try {
            if (new TomlParser().parse("entry = " + text).get("entry") instanceof Config entry
                    && entry.get("path") instanceof List<?> path && path.stream().allMatch(String.class::isInstance)
                    && entry.contains("value")) {
                values.put((List<String>) path, entry.get("value"));
                return true;
            }
        } catch (ParsingException damaged) {
            // Falls through: a damaged or truncated entry.
        }
        return false;
    }

    /** The owner's registered paths as the file held them before correction, or as its journal holds them. */
    public static final class Snapshot {
        private final ModConfig source;
        private final String journalPrefix;
        private final Map<List<String>, Object> values;
        private final boolean pending;
        private final boolean valid;

        private Snapshot(ModConfig source, String journalPrefix, Map<List<String>, Object> values, boolean pending,
                         boolean valid) {
            this.source = source;
            this.journalPrefix = journalPrefix;
            this.values = values;
            this.pending = pending;
            this.valid = valid;
        }

        /** True when the values come from the owner's journal, which stays until completePendingMigration. */
        public boolean pendingMigration() {
            return pending;
        }

        public boolean recoveryPayloadValid() {
            return valid;
        }

        public boolean wasPresent(List<String> path) {
            return values.containsKey(path);
        }

        public Optional<Number> number(List<String> path) {
            return values.get(path) instanceof Number number ? Optional.of(number) : Optional.empty();
        }

        public Optional<Boolean> bool(List<String> path) {
            return values.get(path) instanceof Boolean bool ? Optional.of(bool) : Optional.empty();
        }

        public Optional<List<String>> exactStringList(List<String> path) {
            return values.get(path) instanceof List<?> list && list.stream().allMatch(String.class::isInstance)
                    ? Optional.of(list.stream().map(String.class::cast).toList()) : Optional.empty();
        }

        /**
         * In one save of the source file: removes removedPaths, drops the entries of the list at listPath that
         * removeEntry accepts, and deletes the owner's journal. Changes nothing and gives false when not pending.
         */
        public boolean completePendingMigration(List<List<String>> removedPaths, List<String> listPath,
                                                Predicate<String> removeEntry) {
            if (!pending) return false;
            CommentedConfig data = source.getConfigData();
            removedPaths.forEach(data::remove);
            if (data.get(listPath) instanceof List<?> list) {
                data.set(listPath, list.stream().filter(entry -> !(entry instanceof String text && removeEntry.test(text)))
                        .toList());
            }
            data.set(JOURNAL, journal(data).stream().filter(entry -> !entry.startsWith(journalPrefix)).toList());
            source.getSpec().save();
            return true;
        }
    }
}
