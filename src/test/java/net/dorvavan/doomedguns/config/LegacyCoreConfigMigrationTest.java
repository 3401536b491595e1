/*
 * Checks the static helpers that decide whether a core file is legacy, which loot entries the gun
 * add-on owns, and which copied entries may leave the core list.
 */
package net.dorvavan.doomedguns.config;

import static net.dorvavan.doomedguns.config.LegacyCoreConfigMigration.isOwnedLootEntry;
import static net.dorvavan.doomedguns.config.LegacyCoreConfigMigration.plan;
import static net.dorvavan.doomedguns.config.LegacyCoreConfigMigration.shouldRemoveCopiedLootEntry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LegacyCoreConfigMigrationTest {
    /**
     * A gun weapon, a foreign item, a loot table, gun ammunition, and a doomedmatu item that is
     * not gun-owned.
     */
    private static final List<String> MIXED_LOOT = List.of("doomedmatu:pistol 1 1", "minecraft:bread 2 3",
            "@table doomedmatu:chests/armory 2", "doomedmatu:9mmround 4 6", "doomedmatu:bandage 1 1");

    @Test
    void planDecidesWhetherTheCoreFileIsLegacyAndWhichLootIsGunOwned() {
        // gunLoot holds only pistol and 9mmround here even though no loot is imported, but it is
        // empty in the scalars-only plan.
        LegacyCoreConfigMigration.Plan postSplit = plan(true, false, false, true, MIXED_LOOT);
        assertFalse(postSplit.legacyFile());
        assertFalse(postSplit.importLockedCrateLoot());
        assertEquals(List.of("doomedmatu:pistol 1 1", "doomedmatu:9mmround 4 6"), postSplit.gunLoot());

        assertTrue(plan(true, true, false, true, MIXED_LOOT).importLockedCrateLoot());
        LegacyCoreConfigMigration.Plan scalarsOnly = plan(true, false, true, false, MIXED_LOOT);
        assertTrue(scalarsOnly.legacyFile());
        assertFalse(scalarsOnly.importLockedCrateLoot());
        assertEquals(List.of(), scalarsOnly.gunLoot());
        assertTrue(plan(false, false, false, true, MIXED_LOOT).importLockedCrateLoot());
        assertFalse(plan(false, false, false, false, List.of()).legacyFile());
    }

    @Test
    void onlyGunEntriesSavedExactlyInTheDestinationLeaveTheSource() {
        // An entry leaves only if it is gun-owned and the destination holds exactly the same text.
        // A changed count, a foreign item or a differently cased namespace stays. Extra colon
        // segments, @table entries and an empty namespace are not owned, and a null saved set
        // throws.
        Set<String> saved = Set.of("doomedmatu:pistol 1 1", "minecraft:bread 2 3", "DoomedMatu:rifle 1 1");
        assertTrue(shouldRemoveCopiedLootEntry("doomedmatu:pistol 1 1", saved));
        assertFalse(shouldRemoveCopiedLootEntry("doomedmatu:pistol 2 1", saved));
        assertFalse(shouldRemoveCopiedLootEntry("minecraft:bread 2 3", saved));
        assertFalse(shouldRemoveCopiedLootEntry("DoomedMatu:rifle 1 1", saved));
        assertFalse(isOwnedLootEntry("doomedmatu:pistol:gold 1 1"));
        assertFalse(isOwnedLootEntry("@table doomedmatu:pistol"));
        assertFalse(isOwnedLootEntry(":pistol"));
        assertThrows(NullPointerException.class, () -> shouldRemoveCopiedLootEntry("doomedmatu:pistol", null));
    }
}
