package net.dorvavan.doomedguns.config;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Decisions for moving gun-owned settings out of the former combined core server file. */
public final class LegacyCoreConfigMigration {
    /**
     * Namespace match is exact and case-sensitive.
     */
    private static final String CONTENT_NAMESPACE = "doomedmatu";
    // Item paths treated as gun-owned when found in the legacy combined loot list.
    private static final Set<String> OWNED_ITEM_PATHS = Set.of(
            "pistol", "rifle", "shotgun", "heavy_revolver", "naval_cannon", "quad_minigun",
            "smallmagazine", "riflemagazine", "9mmround", "556round", "12gauge",
            "heavyround", "shell410", "naval_shell", "minigun_drum", "casing",
            "flammablepowder", "magazinebase");

    /** Whether the file is legacy, whether its loot is imported, and the gun-owned loot entries. */
    public record Plan(boolean legacyFile, boolean importLockedCrateLoot, List<String> gunLoot) {
        public Plan {
            gunLoot = List.copyOf(Objects.requireNonNull(gunLoot, "gunLoot"));
        }
    }

    private LegacyCoreConfigMigration() {}

    /**
     * The file counts as legacy when a capture is pending, a removed scalar path is present,
     * or it carries locked-crate loot without the post-split marker.
     */
    public static Plan plan(
            boolean postSplitCoreConfig,
            boolean pendingLegacyCapture,
            boolean anyRemovedScalarPathPresent,
            boolean lockedCratePathPresent,
            List<String> rawLockedCrateLoot
    ) {
        Objects.requireNonNull(rawLockedCrateLoot, "rawLockedCrateLoot");
        // gunLoot is filtered whenever the loot path exists, whether or not the file is legacy;
        // importLockedCrateLoot decides whether it is used.
        List<String> gunLoot = lockedCratePathPresent
                ? rawLockedCrateLoot.stream().filter(LegacyCoreConfigMigration::isOwnedLootEntry).toList()
                : List.of();
        // The post-split marker only exempts the loot path. A pending capture or any removed
        // scalar path marks the file legacy even when the marker is set.
        boolean legacyFile = pendingLegacyCapture
                || anyRemovedScalarPathPresent
                || (!postSplitCoreConfig && lockedCratePathPresent);
        boolean importLockedCrateLoot = legacyFile && lockedCratePathPresent;
        return new Plan(legacyFile, importLockedCrateLoot, gunLoot);
    }

    /** An owned source entry may be removed once it is saved in the destination list. */
    public static boolean shouldRemoveCopiedLootEntry(
            String sourceEntry,
            Collection<String> savedDestinationEntries
    ) {
        Objects.requireNonNull(savedDestinationEntries, "savedDestinationEntries");
        // Exact string match: an entry saved with a different count or weight, or different
        // spacing, is not removed from the source.
        return isOwnedLootEntry(sourceEntry) && savedDestinationEntries.contains(sourceEntry);
    }

    /**
     * True only for a doomedmatu item on the owned path list; anything else is left
     * alone as user customization.
     */
    public static boolean isOwnedLootEntry(String raw) {
        if (raw == null) return false;
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return false;
        String first = trimmed.split("\\s+", 2)[0];
        int separator = first.indexOf(':');
        // Rejects a missing colon, an empty namespace, or more than one colon. "@table ..."
        // entries fail here because their first token has no colon.
        if (separator <= 0 || separator != first.lastIndexOf(':')) return false;
        return CONTENT_NAMESPACE.equals(first.substring(0, separator))
                && OWNED_ITEM_PATHS.contains(first.substring(separator + 1));
    }
}
