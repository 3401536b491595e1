/*
 * Loads TOML text into DoomedGunsConfig.SPEC the way the host does, then checks the static
 * getters, the legacy import and recovery checks, and the answers of
 * DoomedGunContentProvider.INSTANCE. The loaded values are static, so each load() replaces what
 * the previous one set, and each test reads results right after its own load.
 */
package net.dorvavan.doomedguns.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.dorvavan.doomedguns.content.DoomedGunContentProvider;
import net.dorvavan.doomedmatu.api.firearm.FirearmContentProvider.StructuralImpactPolicy;
import net.dorvavan.doomedmatu.api.firearm.FirearmContentProvider.TraderAmmoLot;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DoomedGunsConfig and the provider's answers, loaded from a doomedguns-server.toml as the host loads it. */
class DoomedGunsConfigTest {
    private static final String FILE = "doomedguns-server.toml";

    @TempDir
    Path serverConfig;

    /**
     * Loading may write corrections back to the same file, which the clamping test reads
     * afterwards.
     */
    private void load(String toml) throws IOException {
        Files.writeString(serverConfig.resolve(FILE), toml);
        new ModConfig(DoomedGunsConfig.SPEC, FILE, new IEventBus()).load(serverConfig, false);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("doomedmatu", path);
    }

    /**
     * Sets only ammoLotMin, ammoLotMax, hardness and loot, leaving the other fields null; a null
     * loot gives false for the presence flag and an empty list.
     */
    private static DoomedGunsConfig.LegacyValues legacy(Integer ammoLotMin, Integer ammoLotMax, Double maxHardness,
                                                        List<String> loot) {
        return new DoomedGunsConfig.LegacyValues(ammoLotMin, ammoLotMax, null, null, maxHardness, null, null,
                loot != null, loot == null ? List.of() : loot);
    }

    @Test
    void loadingClampsOutOfRangeNumbersAndRefusedListsFallBackToTheShippedList() throws IOException {
        // 999 is clamped to the top of the range, 256, and written back. One refused entry, a
        // pistol with a count of 0, rejects the whole list, which falls back to the 15 shipped
        // entries.
        load("[traders]\nammoLotMax = 999\n[loot]\nlockedCrateLoot = [\"doomedmatu:pistol 0\", \"doomedmatu:rifle 1 1\"]\n");
        assertEquals(256, DoomedGunsConfig.ammoLotMax());
        assertEquals(15, DoomedGunsConfig.lockedCrateLoot().size());
        assertEquals("doomedmatu:pistol 1 1", DoomedGunsConfig.lockedCrateLoot().get(0));
        assertTrue(Files.readString(serverConfig.resolve(FILE)).contains("ammoLotMax = 256"));
    }

    @Test
    void importConflictsAreDeliberateValuesThatDifferFromTheNormalizedLegacyValue() throws IOException {
        // Min 50 against legacy 80 conflicts. Legacy max 300 normalizes to 256, equal to the file,
        // so there is no conflict. Hardness is not set in the file, so 4.5 meets no deliberate
        // value. The loot differs and conflicts.
        load("[traders]\nammoLotMin = 50\nammoLotMax = 256\n[loot]\nlockedCrateLoot = [\"doomedmatu:rifle 1 1\"]\n");
        assertEquals(List.of("traders.ammoLotMin", "loot.lockedCrateLoot"), DoomedGunsConfig.legacyImportConflicts(
                legacy(80, 300, 4.5D, List.of("doomedmatu:pistol 1 1"))));
        assertEquals(List.of(), DoomedGunsConfig.legacyImportConflicts(legacy(50, null, null, List.of("doomedmatu:rifle 1 1"))));
    }

    @Test
    void importCopiesPresentValuesOnceAndRecoveryComparesTheCommittedDestination() throws IOException {
        // From an empty file, the infinite hardness leaves the default 6.0 and the absent max
        // keeps 150; the call returns true and records version 1.
        load("");
        DoomedGunsConfig.LegacyValues values = legacy(80, null, Double.POSITIVE_INFINITY, List.of("doomedmatu:pistol 1 1"));
        assertTrue(DoomedGunsConfig.importLegacyCore(values));
        assertEquals(80, DoomedGunsConfig.ammoLotMin());
        assertEquals(150, DoomedGunsConfig.ammoLotMax());
        assertEquals(6.0D, DoomedGunsConfig.quadMinigunMaxBreakHardness());
        assertEquals(List.of("doomedmatu:pistol 1 1"), DoomedGunsConfig.lockedCrateLoot());
        assertTrue(Files.readString(serverConfig.resolve(FILE)).contains("legacyCoreImportVersion = 1"));

        // Once recorded, a second import returns false and reports no conflicts. Recovery compares
        // the committed values: 81 and the pistol 2 1 loot differ, while 6.0 matches the stored
        // hardness.
        assertFalse(DoomedGunsConfig.importLegacyCore(legacy(90, null, null, null)));
        assertEquals(List.of(), DoomedGunsConfig.legacyImportConflicts(legacy(90, null, null, null)));
        assertEquals(List.of(), DoomedGunsConfig.pendingRecoveryConflicts(values));
        assertEquals(List.of("traders.ammoLotMin", "loot.lockedCrateLoot"), DoomedGunsConfig.pendingRecoveryConflicts(
                legacy(81, null, 6.0D, List.of("doomedmatu:pistol 2 1"))));
    }

    @Test
    void providerAnswersFromTheLoadedConfig() throws IOException {
        // Padded and repeated IDs reduce to [9mmround, 12gauge] in first-seen order, with the
        // default min 100 and max 150. Disabled loot gives no entries, and a budget of 0 is
        // accepted.
        load("[traders]\nreservedAmmo = [\" doomedmatu:9mmround \", \"doomedmatu:9mmround\", \"doomedmatu:12gauge\"]\n"
                + "excludedItems = [\"doomedmatu:naval_cannon\"]\nammoLotPrice = 20\n"
                + "[loot]\nlockedCrateLootEnabled = false\n[quadMinigunTerrain]\nblockBreakBudgetPerTick = 0\n");
        DoomedGunContentProvider provider = DoomedGunContentProvider.INSTANCE;
        assertEquals(List.of(new TraderAmmoLot(List.of(id("9mmround"), id("12gauge")), 100, 150, 20)),
                provider.traderAmmoLots());
        assertEquals(Set.of(id("naval_cannon")), provider.traderExcludedItems());
        assertEquals(List.of(), provider.lockedCrateLootEntries());
        assertEquals(Optional.of(new StructuralImpactPolicy(true, 6.0D, 30.0D, 0)),
                provider.structuralImpactPolicy(id("quad_minigun")));
        assertEquals(Optional.empty(), provider.structuralImpactPolicy(id("rifle")));

        // An empty reservedAmmo list gives no lot at all rather than a lot with no items.
        load("[traders]\nreservedAmmo = []\n");
        assertEquals(List.of(), provider.traderAmmoLots());
    }
}
