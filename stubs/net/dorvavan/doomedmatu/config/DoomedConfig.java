// Stand-in for the core mod doomedmatu's server config (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dorvavan.doomedmatu.api.firearm.FirearmContentProvider;
import net.dorvavan.doomedmatu.api.firearm.FirearmContentRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/** doomedmatu-server.toml. Every getter gives the default while SPEC is not loaded. */
public final class DoomedConfig {
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.BooleanValue WORLDGEN_ENABLED;
    private static final ForgeConfigSpec.BooleanValue TRADER_LAIRS_ENABLED;
    private static final ForgeConfigSpec.ConfigValue<String> DIMENSION_POLICY_MODE;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_POLICY_IDS;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> LOCKED_CRATE_LOOT;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("worldgen");
        WORLDGEN_ENABLED = b.comment("Whether Doomed structures, locked crates and trader lairs generate.")
                .define("enabled", true);
        TRADER_LAIRS_ENABLED = b.comment("Whether trader lairs generate.").define("traderLairsEnabled", true);
        DIMENSION_POLICY_MODE = b.comment("DENY_LIST generates in every dimension but the listed ones;",
                        "ALLOW_LIST only in the listed ones.")
                .define("dimensionPolicyMode", DimensionPolicy.Mode.DENY_LIST.name(), o -> o instanceof String mode
                        && Arrays.stream(DimensionPolicy.Mode.values()).anyMatch(m -> m.name().equals(mode)));
        DIMENSION_POLICY_IDS = b.comment("Dimension IDs the policy lists.")
                .defineList("dimensionPolicyIds", List.of(),
                        o -> o instanceof String id && ResourceLocation.m_135820_(id) != null);
        b.pop();
        b.push("loot");
        LOCKED_CRATE_LOOT = b.comment("The core's locked-crate roster. Format: \"modid:item [count] [weight]\".",
                        "Content providers add their own entries; an entry here overrides one for the same ID.")
                .defineList("lockedCrateLoot", List.of(), o -> o instanceof String);
        b.pop();
        b.push("migration");
        b.comment("Schema of the split that moved firearm settings to their content provider's config.")
                .defineInRange("contentProviderSplitSchemaVersion", 1, 0, Integer.MAX_VALUE);
        b.comment("Settings being moved out of this file, kept until their new owner commits the move. Do not edit.")
                .defineList("legacyJournal", List.of(), o -> o instanceof String);
        b.pop();
        SPEC = b.build();
    }

    private DoomedConfig() {}

    public static boolean worldgenEnabled() {
        return !SPEC.isLoaded() || WORLDGEN_ENABLED.get();
    }

    public static boolean traderLairsEnabled() {
        return !SPEC.isLoaded() || TRADER_LAIRS_ENABLED.get();
    }

    public static DimensionPolicy resolvedWorldgenDimensionPolicy() {
        if (!SPEC.isLoaded()) return new DimensionPolicy(DimensionPolicy.Mode.DENY_LIST, List.of());
        return new DimensionPolicy(DimensionPolicy.Mode.valueOf(DIMENSION_POLICY_MODE.get()),
                DIMENSION_POLICY_IDS.get().stream().map(id -> ResourceLocation.m_135820_(id)).toList());
    }

    /** The core's entries, then each provider's entries whose ID no core entry names. */
    public static List<String> lockedCrateLoot() {
        List<String> loot = new ArrayList<>(SPEC.isLoaded() ? LOCKED_CRATE_LOOT.get() : List.of());
        Set<String> coreIds = new HashSet<>(loot.stream().map(DoomedConfig::lootId).toList());
        for (FirearmContentProvider provider : FirearmContentRegistry.providers()) {
            provider.lockedCrateLootEntries().stream().filter(entry -> !coreIds.contains(lootId(entry))).forEach(loot::add);
        }
        return List.copyOf(loot);
    }

    private static String lootId(String entry) {
        String[] parts = entry.trim().split("\\s+");
        return parts.length > 1 && "@table".equals(parts[0]) ? "@table " + parts[1] : parts[0];
    }
}
