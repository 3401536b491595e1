/*
 * Tests the checks behind the progression warnings: evaluate() over three sets of reachable
 * content names, and directCrateIds() over raw loot entries.
 */
package net.dorvavan.doomedguns.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GunProgressionDiagnosticsTest {
    @Test
    void evaluateWarnsOfMissingRoutesUnloadableWeaponsAndOrphanedSupplies() {
        // When the three sets together cover every weapon, magazine and ammunition, no warning is
        // given.
        assertEquals(List.of(), GunProgressionDiagnostics.evaluate(
                Set.of("pistol", "rifle", "shotgun", "heavy_revolver", "naval_cannon", "quad_minigun",
                        "smallmagazine", "riflemagazine", "9mmround", "556round", "12gauge", "heavyround"),
                Set.of("shell410", "naval_shell"), Set.of("minigun_drum")).warnings());

        // directlyReachable is the union of the three sets without casing. The missing-route list
        // follows a fixed content order, not set order. heavy_revolver needs only one of two
        // ammunitions. 12gauge and minigun_drum are orphaned because shotgun and quad_minigun are
        // unreachable.
        GunProgressionDiagnostics.Report report = GunProgressionDiagnostics.evaluate(
                Set.of("pistol", "9mmround", "heavy_revolver", "rifle", "riflemagazine", "casing"),
                Set.of("556round", "minigun_drum"), Set.of("12gauge"));
        assertEquals(Set.of("pistol", "heavy_revolver", "rifle", "riflemagazine", "9mmround", "556round",
                "12gauge", "minigun_drum"), report.directlyReachable());
        assertEquals(List.of(
                "no direct built-in generated crate/trader acquisition route for [shotgun, naval_cannon, quad_minigun, "
                        + "smallmagazine, heavyround, shell410, naval_shell] (already-generated or authored crates, "
                        + "a custom datapack table, or an authored level may still provide them)",
                "pistol is reachable but cannot be survival-loaded; missing [smallmagazine]",
                "heavy_revolver is reachable but cannot be survival-loaded; missing [one of [heavyround, shell410]]",
                "loading supplies are reachable without their compatible weapon: [12gauge, minigun_drum]"),
                report.warnings());
    }

    @Test
    void directCrateIdsKeepOnlyWellFormedItemEntriesOfPlayerContent() {
        // Kept: a bare ID, a signed count, and extra spaces. Dropped: table entries, a zero count,
        // three numbers, a non-number, another namespace, casing, and an upper-case namespace.
        assertEquals(Set.of("pistol", "9mmround", "rifle"), GunProgressionDiagnostics.directCrateIds(List.of(
                "doomedmatu:pistol", "doomedmatu:9mmround +3 6", "  doomedmatu:rifle   1  1 ",
                "@table doomedmatu:shotgun", "doomedmatu:shotgun 0 1", "doomedmatu:12gauge 1 1 1",
                "doomedmatu:556round x", "minecraft:heavyround 1 1", "doomedmatu:casing 1 1", "Doomedmatu:shell410")));
    }
}
