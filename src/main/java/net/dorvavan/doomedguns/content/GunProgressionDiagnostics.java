package net.dorvavan.doomedguns.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.dorvavan.doomedmatu.config.DimensionPolicy;
import net.dorvavan.doomedmatu.config.DoomedConfig;
import net.dorvavan.doomedmatu.entity.TraderStock;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Read-only validation of whether every built-in firearm can be survival-obtained and loaded.
 */
public final class GunProgressionDiagnostics {
    /**
     * The order of this list fixes the order of reachable ids and warning lists. Only paths listed
     * here are ever counted as reachable.
     */
    private static final List<String> PLAYER_CONTENT = List.of(
            "pistol",
            "rifle",
            "shotgun",
            "heavy_revolver",
            "naval_cannon",
            "quad_minigun",
            "smallmagazine",
            "riflemagazine",
            "9mmround",
            "556round",
            "12gauge",
            "heavyround",
            "shell410",
            "naval_shell",
            "minigun_drum");

    /**
     * Every group of a weapon must be met, and a group is met by any one member. The pistol needs
     * both smallmagazine and 9mmround; the heavy revolver needs heavyround or shell410.
     */
    private static final List<WeaponRequirement> REQUIREMENTS = List.of(
            requirement("pistol", group("smallmagazine"), group("9mmround")),
            requirement("rifle", group("riflemagazine"), group("556round")),
            requirement("shotgun", group("12gauge")),
            requirement("heavy_revolver", group("heavyround", "shell410")),
            requirement("naval_cannon", group("naval_shell")),
            requirement("quad_minigun", group("minigun_drum")));

    private GunProgressionDiagnostics() {}

    public static Report currentPolicy() {
        // An empty allow-list leaves no dimension where generated placements can occur,
        // which has the same result as disabling worldgen.
        var dimensionPolicy = DoomedConfig.resolvedWorldgenDimensionPolicy();
        // Only an empty allow-list rules dimensions out. Any other mode counts as possible,
        // whatever its id list holds.
        boolean dimensionRoutePossible = dimensionPolicy.mode()
                        != DimensionPolicy.Mode.ALLOW_LIST
                || !dimensionPolicy.dimensionIds().isEmpty();
        boolean worldgenEnabled = DoomedConfig.worldgenEnabled();

        // Crate routes only count when generation is enabled and some dimension may host it.
        Set<String> crate = generatedCrateRouteConfigured(worldgenEnabled, dimensionRoutePossible)
                ? directCrateIds(DoomedConfig.lockedCrateLoot())
                : Set.of();
        Set<String> generalTrader = new LinkedHashSet<>();
        Set<String> reservedTrader = new LinkedHashSet<>();

        // Trader lairs are additionally gated by a separate config. Query the TraderStock
        // predicates to see which items traders can offer.
        if (traderLairRouteConfigured(worldgenEnabled, DoomedConfig.traderLairsEnabled(), dimensionRoutePossible)) {
            for (String path : PLAYER_CONTENT) {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("doomedmatu", path));
                // Unregistered paths are skipped, so they stay unreachable and appear in the
                // warning.
                if (item == null || item == Items.f_41852_) continue;
                if (TraderStock.isGeneralTradeable(item)) generalTrader.add(path);
                if (TraderStock.isReservedLotTradeable(item)) reservedTrader.add(path);
            }
        }
        return evaluate(crate, generalTrader, reservedTrader);
    }

    static Report evaluate(Collection<String> crateIds,
                           Collection<String> generalTraderIds,
                           Collection<String> reservedTraderIds) {
        Set<String> reachable = orderedUnion(crateIds, generalTraderIds, reservedTraderIds);
        List<String> warnings = new ArrayList<>();

        // Every authored firearm or loading-supply item must have at least one direct route.
        List<String> unreachable = PLAYER_CONTENT.stream().filter(id -> !reachable.contains(id)).toList();
        if (!unreachable.isEmpty()) {
            warnings.add("no direct built-in generated crate/trader acquisition route for " + unreachable
                    + " (already-generated or authored crates, a custom datapack table, or an authored level may still provide them)");
        }

        // A reachable weapon is meaningful only when the same progression graph can supply an
        // accepted load source. This catches supply-without-weapon and weapon-without-supply.
        for (WeaponRequirement requirement : REQUIREMENTS) {
            // Unreachable weapons are skipped here; their supplies are handled by the orphan pass
            // below.
            if (!reachable.contains(requirement.weapon())) continue;
            List<String> missingGroups = requirement.requiredGroups().stream()
                    .filter(group -> group.stream().noneMatch(reachable::contains))
                    .map(GunProgressionDiagnostics::describeGroup)
                    .toList();
            if (!missingGroups.isEmpty()) {
                warnings.add(requirement.weapon() + " is reachable but cannot be survival-loaded; missing "
                        + missingGroups);
            }
        }

        // With only 9mmround reachable, the pistol is unreachable, so 9mmround is reported as
        // orphaned. The set reports a supply only once even if several weapons share it.
        Set<String> orphanedSupplies = new LinkedHashSet<>();
        for (WeaponRequirement requirement : REQUIREMENTS) {
            if (reachable.contains(requirement.weapon())) continue;
            requirement.requiredGroups().stream()
                    .flatMap(Collection::stream)
                    .filter(reachable::contains)
                    .forEach(orphanedSupplies::add);
        }
        if (!orphanedSupplies.isEmpty()) {
            warnings.add("loading supplies are reachable without their compatible weapon: " + orphanedSupplies);
        }

        return new Report(Set.copyOf(reachable), List.copyOf(warnings));
    }

    /** Extracts only player-content item IDs awarded directly by a crate entry. */
    static Set<String> directCrateIds(Collection<? extends String> runtimeLootEntries) {
        Set<String> ids = new LinkedHashSet<>();
        for (String raw : runtimeLootEntries) {
            if (raw == null) continue;
            // Entry grammar is `<item-id> [count] [weight]`, split on runs of whitespace.
            String[] parts = raw.trim().split("\\s+");
            // "@table" entries name a table rather than an item, so they are not direct routes.
            // More than three tokens makes the entry malformed, and it is skipped.
            if (parts.length == 0 || parts.length > 3 || "@table".equals(parts[0])) continue;
            // The count and weight tokens, when present, must be positive integers.
            if (parts.length > 1 && !positiveRuntimeInteger(parts[1])) continue;
            if (parts.length > 2 && !positiveRuntimeInteger(parts[2])) continue;
            // Entries that fail to parse or do not name a listed doomedmatu item are ignored.
            ResourceLocation id = ResourceLocation.m_135820_(parts[0]);
            if (id == null || !"doomedmatu".equals(id.m_135827_())
                    || !PLAYER_CONTENT.contains(id.m_135815_())) continue;
            ids.add(id.m_135815_());
        }
        return Set.copyOf(ids);
    }

    /**
     * True when the token parses as a positive int.
     */
    private static boolean positiveRuntimeInteger(String raw) {
        try {
            // Zero, negatives, decimals and values beyond int range give false; "+3" parses as 3
            // and passes.
            return Integer.parseInt(raw) > 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Generated crate placements are gated by master-worldgen and dimension policy.
     */
    static boolean generatedCrateRouteConfigured(boolean worldgenEnabled, boolean dimensionRoutePossible) {
        return worldgenEnabled && dimensionRoutePossible;
    }

    /** Trader lairs additionally require their dedicated generation flag. */
    static boolean traderLairRouteConfigured(boolean worldgenEnabled,
                                             boolean traderLairsEnabled,
                                             boolean dimensionRoutePossible) {
        return worldgenEnabled && traderLairsEnabled && dimensionRoutePossible;
    }

    @SafeVarargs
    private static Set<String> orderedUnion(Collection<String>... routes) {
        Set<String> result = new LinkedHashSet<>();
        // Iterating PLAYER_CONTENT first makes the output order independent of the input
        // collections. It also drops any id outside that list.
        for (String id : PLAYER_CONTENT) {
            for (Collection<String> route : routes) {
                if (route.contains(id)) {
                    result.add(id);
                    break;
                }
            }
        }
        return result;
    }

    private static String describeGroup(Set<String> group) {
        // A one-member group prints bare; larger ones print as "one of [heavyround, shell410]".
        return group.size() == 1 ? group.iterator().next() : "one of " + group;
    }

    private static Set<String> group(String... ids) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(List.of(ids)));
    }

    @SafeVarargs
    private static WeaponRequirement requirement(String weapon, Set<String>... requiredGroups) {
        return new WeaponRequirement(weapon, List.of(requiredGroups));
    }

    private record WeaponRequirement(String weapon, List<Set<String>> requiredGroups) {}

    /** Immutable, caller-visible diagnostic result. */
    public record Report(Set<String> directlyReachable, List<String> warnings) {
        public Report {
            // Copying keeps later changes to the caller's collections out of the report. Null
            // elements make these copies throw.
            directlyReachable = Set.copyOf(directlyReachable);
            warnings = List.copyOf(warnings);
        }

        /**
         * Sorting keeps the signature stable, because Set.copyOf does not preserve iteration
         * order. Warnings keep their generation order.
         */
        public String signature() {
            return directlyReachable.stream().sorted().toList() + "\n" + warnings;
        }
    }
}
