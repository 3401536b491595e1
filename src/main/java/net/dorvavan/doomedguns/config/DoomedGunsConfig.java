/*
 * Declares the mod's server config spec with Forge's builder and exposes typed getters that return
 * the shipped defaults whenever the spec is not loaded. It also holds a one-time migration from
 * the old combined core file. A caller builds LegacyValues from that file and can ask
 * legacyImportConflicts which customized paths an import would overwrite. importLegacyCore then
 * writes the present values, raises the marker and saves, after which pendingRecoveryConflicts
 * checks the stored values. missingLockedCrateDefaults compares the configured loot list with the
 * shipped defaults by item or table key until the schema marker reaches the current version.
 */
package net.dorvavan.doomedguns.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Static-only holder: all state lives in the ConfigValue handles created once in the static
 * initializer, and the private constructor blocks instances.
 */
public final class DoomedGunsConfig {
    /**
     * Compared with shippedDefaultsSchemaVersion: while the stored value is below 2,
     * missingLockedCrateDefaults reports shipped loot entries absent from the configured list, and
     * at 2 or above it reports nothing.
     */
    public static final int CURRENT_LOOT_DEFAULTS_SCHEMA_VERSION = 2;
    /**
     * Value importLegacyCore writes to legacyCoreImportVersion. A stored value at or above it
     * makes the import return false and legacyImportConflicts return an empty list, while
     * pendingRecoveryConflicts throws unless it has been reached.
     */
    public static final int CURRENT_LEGACY_CORE_IMPORT_VERSION = 1;
    /**
     * These defaults serve three roles: the spec default, the getter fallback before loading, and
     * the untouched value that legacyImportConflicts treats as not customized.
     */
    public static final int DEFAULT_AMMO_LOT_MIN = 100;
    public static final int DEFAULT_AMMO_LOT_MAX = 150;
    public static final int DEFAULT_AMMO_LOT_PRICE = 34;
    public static final boolean DEFAULT_QUAD_MINIGUN_TERRAIN_DAMAGE = true;
    public static final double DEFAULT_QUAD_MINIGUN_MAX_BREAK_HARDNESS = 6.0D;
    public static final double DEFAULT_QUAD_MINIGUN_MAX_BREAK_RESISTANCE = 30.0D;
    public static final int DEFAULT_QUAD_MINIGUN_BLOCK_BREAK_BUDGET = 4;
    /**
     * Each entry must pass validItemId; the getter returns this list itself while the spec is
     * unloaded.
     */
    private static final List<String> DEFAULT_TRADER_AMMO = List.of(
            "doomedmatu:9mmround", "doomedmatu:556round", "doomedmatu:12gauge",
            "doomedmatu:heavyround", "doomedmatu:shell410");
    private static final List<String> DEFAULT_TRADER_EXCLUSIONS = List.of(
            "doomedmatu:naval_cannon", "doomedmatu:naval_shell",
            "doomedmatu:quad_minigun", "doomedmatu:minigun_drum");
    /**
     * Entries follow validLootEntry's form. The list is also the reference for
     * missingLockedCrateDefaults and for spotting an untouched list in legacyImportConflicts, so
     * editing it changes what counts as customized.
     */
    private static final List<String> DEFAULT_LOCKED_CRATE_LOOT = List.of(
            "doomedmatu:pistol 1 1", "doomedmatu:rifle 1 1", "doomedmatu:shotgun 1 1",
            "doomedmatu:heavy_revolver 1 1", "doomedmatu:smallmagazine 1 1",
            "doomedmatu:riflemagazine 1 1", "doomedmatu:9mmround 4 6",
            "doomedmatu:556round 3 5", "doomedmatu:12gauge 3 5",
            "doomedmatu:heavyround 2 1", "doomedmatu:shell410 3 1",
            "doomedmatu:naval_cannon 1 1", "doomedmatu:quad_minigun 1 1",
            "doomedmatu:naval_shell 1 1", "doomedmatu:minigun_drum 1 1");

    /**
     * Built once at class initialization; every getter checks SPEC.isLoaded() before reading a
     * value handle.
     */
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> TRADER_AMMO;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> TRADER_EXCLUSIONS;
    private static final ForgeConfigSpec.IntValue AMMO_LOT_MIN;
    private static final ForgeConfigSpec.IntValue AMMO_LOT_MAX;
    private static final ForgeConfigSpec.IntValue AMMO_LOT_PRICE;
    private static final ForgeConfigSpec.BooleanValue LOCKED_CRATE_LOOT_ENABLED;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> LOCKED_CRATE_LOOT;
    private static final ForgeConfigSpec.IntValue LOOT_DEFAULTS_SCHEMA_VERSION;
    private static final ForgeConfigSpec.BooleanValue QUAD_MINIGUN_TERRAIN_DAMAGE;
    private static final ForgeConfigSpec.DoubleValue QUAD_MINIGUN_MAX_BREAK_HARDNESS;
    private static final ForgeConfigSpec.DoubleValue QUAD_MINIGUN_MAX_BREAK_RESISTANCE;
    private static final ForgeConfigSpec.IntValue QUAD_MINIGUN_BLOCK_BREAK_BUDGET;
    private static final ForgeConfigSpec.IntValue LEGACY_CORE_IMPORT_VERSION;

    static {
        // push/pop pairs nest keys into dotted paths such as traders.ammoLotMin, which match the
        // path strings the conflict methods report.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("traders");
        // The element predicate accepts an entry only if it is a String that validItemId accepts.
        TRADER_AMMO = b.comment(
                "Full item IDs eligible for the reserved ammunition lot on ordinary Doomed traders.",
                "Only loose RoundItem IDs resolve; magazines and loaded drums belong in loot rules instead.",
                "Empty disables the reserved lot without changing locked-crate loot or weapon mechanics.")
                .defineList("reservedAmmo", DEFAULT_TRADER_AMMO,
                        o -> o instanceof String id && validItemId(id));
        TRADER_EXCLUSIONS = b.comment(
                "Full item IDs ordinary Doomed traders refuse regardless of value or wallet cap.",
                "The default keeps siege weapons and their ammunition find-only. Remove an entry deliberately",
                "if a pack wants the generic value/wallet rules to decide whether it can appear.")
                .defineList("excludedItems", DEFAULT_TRADER_EXCLUSIONS,
                        o -> o instanceof String id && validItemId(id));
        AMMO_LOT_MIN = b.comment("Fewest rounds in the reserved trader ammunition lot. Locked crates remain a second source.")
                .defineInRange("ammoLotMin", DEFAULT_AMMO_LOT_MIN, 1, 256);
        // Each bound is only range-checked to 1..256 here; this class itself enforces no ordering
        // between ammoLotMin and ammoLotMax.
        AMMO_LOT_MAX = b.comment("Most rounds in the reserved trader ammunition lot; values below ammoLotMin clamp upward.")
                .defineInRange("ammoLotMax", DEFAULT_AMMO_LOT_MAX, 1, 256);
        AMMO_LOT_PRICE = b.comment("Base price of the whole ammunition lot before preference and reputation multipliers.")
                .defineInRange("ammoLotPrice", DEFAULT_AMMO_LOT_PRICE, 1, 250);
        b.pop();

        b.push("loot");
        LOCKED_CRATE_LOOT_ENABLED = b.comment(
                "Whether Doomed: Guns contributes its separate firearm roster to Doomed locked crates.",
                "This affects gameplay availability only; it does not hide items, mechanics, art or the tab.")
                .define("lockedCrateLootEnabled", true);
        LOCKED_CRATE_LOOT = b.comment(
                "Gun-owned locked-crate additions. Format: \"modid:item [count] [weight]\".",
                "The core medical roster remains in doomedmatu-server.toml. Legacy gun entries left there",
                "override matching IDs rather than doubling their weight. Empty is a supported pack choice.")
                .defineList("lockedCrateLoot", DEFAULT_LOCKED_CRATE_LOOT,
                        o -> o instanceof String entry && validLootEntry(entry));
        // Defaults to 0, below the current schema version, so the comparison in
        // missingLockedCrateDefaults runs until an operator raises this marker.
        LOOT_DEFAULTS_SCHEMA_VERSION = b.comment(
                "Set this to " + CURRENT_LOOT_DEFAULTS_SCHEMA_VERSION
                        + " after reviewing a startup warning", "about newly shipped gun-loot defaults missing from your customized list. Nothing is inserted",
                "or rewritten automatically.")
                .defineInRange("shippedDefaultsSchemaVersion", 0, 0, Integer.MAX_VALUE);
        b.pop();

        b.push("quadMinigunTerrain");
        QUAD_MINIGUN_TERRAIN_DAMAGE = b.comment(
                "Allows aggregated 30 mm impacts to chip and breach terrain.",
                "false preserves entity pressure and impact presentation but prevents permanent block changes.")
                .define("enabled", DEFAULT_QUAD_MINIGUN_TERRAIN_DAMAGE);
        QUAD_MINIGUN_MAX_BREAK_HARDNESS = b.comment(
                "Hardness ceiling for 30 mm breaching. Stone is 1.5, deepslate 3 and iron blocks 5.")
                .defineInRange("maxHardness", DEFAULT_QUAD_MINIGUN_MAX_BREAK_HARDNESS, 0.0D, 50.0D);
        QUAD_MINIGUN_MAX_BREAK_RESISTANCE = b.comment(
                "Explosion-resistance ceiling for 30 mm breaching. Obsidian is 1200.")
                .defineInRange("maxResistance", DEFAULT_QUAD_MINIGUN_MAX_BREAK_RESISTANCE, 0.0D, 3_600_000.0D);
        // The conflict checks and importLegacyCore clamp legacy values to this same 0..16 range,
        // so they compare against values the spec can hold.
        QUAD_MINIGUN_BLOCK_BREAK_BUDGET = b.comment(
                "Maximum blocks all quad miniguns may permanently break per dimension per server tick.",
                "0 disables permanent breaking while preserving pressure and effects.")
                .defineInRange("blockBreakBudgetPerTick", DEFAULT_QUAD_MINIGUN_BLOCK_BREAK_BUDGET, 0, 16);
        b.pop();

        b.push("migration");
        // Starts at 0, below CURRENT_LEGACY_CORE_IMPORT_VERSION. That is what lets
        // importLegacyCore run; once it is set, further imports return false.
        LEGACY_CORE_IMPORT_VERSION = b.comment(
                "Internal one-time migration marker for settings formerly stored in doomedmatu-server.toml.",
                "Do not lower this value: doing so can re-import stale values over deliberate customization.")
                .defineInRange("legacyCoreImportVersion", 0, 0, Integer.MAX_VALUE);
        b.pop();
        // The handles above only return values once Forge has loaded a file against this spec.
        SPEC = b.build();
    }

    /** Legacy migration values (null scalar keys were absent from the old file). */
    public record LegacyValues(Integer ammoLotMin, Integer ammoLotMax, Integer ammoLotPrice,
                               Boolean quadMinigunTerrainDamage,
                               Double quadMinigunMaxBreakHardness,
                               Double quadMinigunMaxBreakResistance,
                               Integer quadMinigunBlockBreakBudgetPerTick,
                               boolean lockedCrateLootPresent,
                               List<String> lockedCrateLoot) {
        public LegacyValues {
            lockedCrateLoot = List.copyOf(Objects.requireNonNull(lockedCrateLoot, "lockedCrateLoot"));
            // This uses the same rule as the spec's lockedCrateLoot validator, so an accepted list
            // can be stored. It only runs when the legacy key was present. Example:
            // 'doomedmatu:pistol 0' fails because the count must be 1..127.
            if (lockedCrateLootPresent && lockedCrateLoot.stream().anyMatch(entry -> !validLootEntry(entry))) {
                throw new IllegalArgumentException(
                        "Legacy locked-crate loot contains an invalid entry; expected '"
                                + "modid:item [count 1..127] [weight 1..1000000]' or '@table modid:path [weight]'");
            }
        }
    }

    private DoomedGunsConfig() {}

    /**
     * Reads go through strings(), which maps elements with String.valueOf and returns an
     * unmodifiable list.
     */
    public static List<String> traderAmmoIds() { return strings(TRADER_AMMO, DEFAULT_TRADER_AMMO); }
    public static List<String> traderExcludedIds() {
        return strings(TRADER_EXCLUSIONS, DEFAULT_TRADER_EXCLUSIONS);
    }
    /**
     * When SPEC.isLoaded() is false the shipped default is returned instead of reading the handle.
     */
    public static int ammoLotMin() { return SPEC.isLoaded() ? AMMO_LOT_MIN.get() : DEFAULT_AMMO_LOT_MIN; }
    public static int ammoLotMax() { return SPEC.isLoaded() ? AMMO_LOT_MAX.get() : DEFAULT_AMMO_LOT_MAX; }
    public static int ammoLotPrice() { return SPEC.isLoaded() ? AMMO_LOT_PRICE.get() : DEFAULT_AMMO_LOT_PRICE; }
    /** Effective crate loot; disabling the flag suppresses every gun-owned addition. */
    public static List<String> lockedCrateLoot() {
        // An explicit false yields an empty list. Before loading, the flag is treated as on and
        // the shipped defaults are returned.
        if (SPEC.isLoaded() && !LOCKED_CRATE_LOOT_ENABLED.get()) return List.of();
        return strings(LOCKED_CRATE_LOOT, DEFAULT_LOCKED_CRATE_LOOT);
    }
    /** Configured addition list regardless of the enabled flag. */
    public static List<String> configuredLockedCrateLoot() {
        // Used by the migration checks, which must compare the stored list even when crate loot is
        // switched off.
        return strings(LOCKED_CRATE_LOOT, DEFAULT_LOCKED_CRATE_LOOT);
    }
    public static boolean lockedCrateLootEnabled() {
        // An unloaded spec reads as enabled, matching the define default of true.
        return !SPEC.isLoaded() || LOCKED_CRATE_LOOT_ENABLED.get();
    }
    public static boolean quadMinigunTerrainDamage() {
        return SPEC.isLoaded() ? QUAD_MINIGUN_TERRAIN_DAMAGE.get() : DEFAULT_QUAD_MINIGUN_TERRAIN_DAMAGE;
    }
    public static double quadMinigunMaxBreakHardness() {
        return SPEC.isLoaded()
                ? QUAD_MINIGUN_MAX_BREAK_HARDNESS.get()
                : DEFAULT_QUAD_MINIGUN_MAX_BREAK_HARDNESS;
    }
    public static double quadMinigunMaxBreakResistance() {
        return SPEC.isLoaded()
                ? QUAD_MINIGUN_MAX_BREAK_RESISTANCE.get()
                : DEFAULT_QUAD_MINIGUN_MAX_BREAK_RESISTANCE;
    }
    public static int quadMinigunBlockBreakBudgetPerTick() {
        return SPEC.isLoaded()
                ? QUAD_MINIGUN_BLOCK_BREAK_BUDGET.get()
                : DEFAULT_QUAD_MINIGUN_BLOCK_BREAK_BUDGET;
    }

    public static int legacyCoreImportVersion() {
        // An unloaded spec reads as 0, the same as never imported.
        return SPEC.isLoaded() ? LEGACY_CORE_IMPORT_VERSION.get() : 0;
    }

    /** Paths whose customized current value differs from the legacy value about to be imported. */
    public static List<String> legacyImportConflicts(LegacyValues legacy) {
        // Unlike the getters, this requires a loaded spec and throws IllegalStateException
        // otherwise, since it compares stored values.
        Objects.requireNonNull(legacy, "legacy");
        if (!SPEC.isLoaded()) throw new IllegalStateException("Doomed: Guns server config is not loaded");
        // Once the marker is current, nothing will be imported, so no path can conflict.
        if (LEGACY_CORE_IMPORT_VERSION.get() >= CURRENT_LEGACY_CORE_IMPORT_VERSION) return List.of();
        List<String> conflicts = new ArrayList<>();

        // A scalar conflicts only when three things hold: the legacy key was present, the stored
        // value differs from its shipped default, and it differs from the legacy value after the
        // clamp the import applies. Example: stored ammoLotMin 120, legacy 300: the legacy value
        // clamps to 256, and 120 is neither 100 nor 256, so traders.ammoLotMin is reported. A
        // stored 100 would not be.
        addConflict(conflicts, "traders.ammoLotMin", legacy.ammoLotMin(), AMMO_LOT_MIN.get(),
                DEFAULT_AMMO_LOT_MIN, value -> clamp(value, 1, 256));
        addConflict(conflicts, "traders.ammoLotMax", legacy.ammoLotMax(), AMMO_LOT_MAX.get(),
                DEFAULT_AMMO_LOT_MAX, value -> clamp(value, 1, 256));
        addConflict(conflicts, "traders.ammoLotPrice", legacy.ammoLotPrice(), AMMO_LOT_PRICE.get(),
                DEFAULT_AMMO_LOT_PRICE, value -> clamp(value, 1, 250));
        addConflict(conflicts, "quadMinigunTerrain.enabled", legacy.quadMinigunTerrainDamage(),
                QUAD_MINIGUN_TERRAIN_DAMAGE.get(), DEFAULT_QUAD_MINIGUN_TERRAIN_DAMAGE, Function.identity());
        // clampFinite maps NaN or infinite legacy values to the shipped default before comparing,
        // matching what importLegacyCore would store.
        addConflict(conflicts, "quadMinigunTerrain.maxHardness", legacy.quadMinigunMaxBreakHardness(),
                QUAD_MINIGUN_MAX_BREAK_HARDNESS.get(), DEFAULT_QUAD_MINIGUN_MAX_BREAK_HARDNESS,
                value -> clampFinite(value, 0.0D, 50.0D, DEFAULT_QUAD_MINIGUN_MAX_BREAK_HARDNESS));
        addConflict(conflicts, "quadMinigunTerrain.maxResistance", legacy.quadMinigunMaxBreakResistance(),
                QUAD_MINIGUN_MAX_BREAK_RESISTANCE.get(), DEFAULT_QUAD_MINIGUN_MAX_BREAK_RESISTANCE,
                value -> clampFinite(value, 0.0D, 3_600_000.0D, DEFAULT_QUAD_MINIGUN_MAX_BREAK_RESISTANCE));
        addConflict(conflicts, "quadMinigunTerrain.blockBreakBudgetPerTick",
                legacy.quadMinigunBlockBreakBudgetPerTick(), QUAD_MINIGUN_BLOCK_BREAK_BUDGET.get(),
                DEFAULT_QUAD_MINIGUN_BLOCK_BREAK_BUDGET, value -> clamp(value, 0, 16));
        // The loot list uses the same rule: present in legacy, and the stored list equals neither
        // the shipped defaults nor the legacy list. List.equals is order-sensitive, so a reordered
        // default list counts as customized.
        if (legacy.lockedCrateLootPresent()) {
            List<String> current = configuredLockedCrateLoot();
            if (!current.equals(DEFAULT_LOCKED_CRATE_LOOT) && !current.equals(legacy.lockedCrateLoot())) {
                conflicts.add("loot.lockedCrateLoot");
            }
        }
        // Immutable copy, ordered as the checks above run.
        return List.copyOf(conflicts);
    }

    /** Paths whose current value no longer matches the legacy value after the import was committed. */
    public static List<String> pendingRecoveryConflicts(LegacyValues legacy) {
        Objects.requireNonNull(legacy, "legacy");
        if (!SPEC.isLoaded()) throw new IllegalStateException("Doomed: Guns server config is not loaded");
        // The check only applies after importLegacyCore has set the marker, so an earlier call
        // throws.
        if (LEGACY_CORE_IMPORT_VERSION.get() < CURRENT_LEGACY_CORE_IMPORT_VERSION) {
            throw new IllegalStateException(
                    "Pending recovery validation requires a committed destination marker");
        }
        List<String> conflicts = new ArrayList<>();

        // Unlike legacyImportConflicts, a stored value equal to the shipped default still counts:
        // every present legacy value is expected in its clamped form, so any difference is
        // reported. Example: a legacy budget of 20 clamps to 16, so a stored 4 is reported.
        addRecoveryConflict(conflicts, "traders.ammoLotMin", legacy.ammoLotMin(), AMMO_LOT_MIN.get(),
                value -> clamp(value, 1, 256));
        addRecoveryConflict(conflicts, "traders.ammoLotMax", legacy.ammoLotMax(), AMMO_LOT_MAX.get(),
                value -> clamp(value, 1, 256));
        addRecoveryConflict(conflicts, "traders.ammoLotPrice", legacy.ammoLotPrice(),
                AMMO_LOT_PRICE.get(), value -> clamp(value, 1, 250));
        addRecoveryConflict(conflicts, "quadMinigunTerrain.enabled", legacy.quadMinigunTerrainDamage(),
                QUAD_MINIGUN_TERRAIN_DAMAGE.get(), Function.identity());
        addRecoveryConflict(conflicts, "quadMinigunTerrain.maxHardness",
                legacy.quadMinigunMaxBreakHardness(), QUAD_MINIGUN_MAX_BREAK_HARDNESS.get(),
                value -> clampFinite(value, 0.0D, 50.0D, DEFAULT_QUAD_MINIGUN_MAX_BREAK_HARDNESS));
        addRecoveryConflict(conflicts, "quadMinigunTerrain.maxResistance",
                legacy.quadMinigunMaxBreakResistance(), QUAD_MINIGUN_MAX_BREAK_RESISTANCE.get(),
                value -> clampFinite(value, 0.0D, 3_600_000.0D,
                        DEFAULT_QUAD_MINIGUN_MAX_BREAK_RESISTANCE));
        addRecoveryConflict(conflicts, "quadMinigunTerrain.blockBreakBudgetPerTick",
                legacy.quadMinigunBlockBreakBudgetPerTick(),
                QUAD_MINIGUN_BLOCK_BREAK_BUDGET.get(), value -> clamp(value, 0, 16));
        // Compared through configuredLockedCrateLoot, ignoring the enabled flag, because the
        // import writes the list regardless of that flag.
        if (legacy.lockedCrateLootPresent()
                && !configuredLockedCrateLoot().equals(legacy.lockedCrateLoot())) {
            conflicts.add("loot.lockedCrateLoot");
        }
        return List.copyOf(conflicts);
    }

    /** Copies present legacy values once; absent keys keep their current value. */
    public static boolean importLegacyCore(LegacyValues legacy) {
        Objects.requireNonNull(legacy, "legacy");
        if (!SPEC.isLoaded()) throw new IllegalStateException("Doomed: Guns server config is not loaded");
        // Returns false without writing or saving when the marker is already current; true means
        // values were written and saved.
        if (LEGACY_CORE_IMPORT_VERSION.get() >= CURRENT_LEGACY_CORE_IMPORT_VERSION) return false;
        // Each present key is clamped to its spec range before set, so an out-of-range legacy
        // number is stored at the nearest bound.
        if (legacy.ammoLotMin() != null) AMMO_LOT_MIN.set(clamp(legacy.ammoLotMin(), 1, 256));
        if (legacy.ammoLotMax() != null) AMMO_LOT_MAX.set(clamp(legacy.ammoLotMax(), 1, 256));
        if (legacy.ammoLotPrice() != null) AMMO_LOT_PRICE.set(clamp(legacy.ammoLotPrice(), 1, 250));
        if (legacy.quadMinigunTerrainDamage() != null) {
            QUAD_MINIGUN_TERRAIN_DAMAGE.set(legacy.quadMinigunTerrainDamage());
        }
        if (legacy.quadMinigunMaxBreakHardness() != null) {
            QUAD_MINIGUN_MAX_BREAK_HARDNESS.set(clampFinite(
                    legacy.quadMinigunMaxBreakHardness(), 0.0D, 50.0D,
                    DEFAULT_QUAD_MINIGUN_MAX_BREAK_HARDNESS));
        }
        if (legacy.quadMinigunMaxBreakResistance() != null) {
            QUAD_MINIGUN_MAX_BREAK_RESISTANCE.set(clampFinite(
                    legacy.quadMinigunMaxBreakResistance(), 0.0D, 3_600_000.0D,
                    DEFAULT_QUAD_MINIGUN_MAX_BREAK_RESISTANCE));
        }
        if (legacy.quadMinigunBlockBreakBudgetPerTick() != null) {
            QUAD_MINIGUN_BLOCK_BREAK_BUDGET.set(
                    clamp(legacy.quadMinigunBlockBreakBudgetPerTick(), 0, 16));
        }
        // The list was already validated by the LegacyValues constructor. It replaces the whole
        // configured list rather than merging with it.
        if (legacy.lockedCrateLootPresent()) LOCKED_CRATE_LOOT.set(legacy.lockedCrateLoot());
        // The marker is set after every value and before the single save. If an earlier set
        // throws, the marker stays below current and the import can run again.
        LEGACY_CORE_IMPORT_VERSION.set(CURRENT_LEGACY_CORE_IMPORT_VERSION);
        SPEC.save();
        return true;
    }

    /** Shipped defaults missing from the configured list until the schema marker is raised. */
    public static List<String> missingLockedCrateDefaults() {
        // Nothing is reported before loading, or once the schema marker reaches the current
        // version.
        if (!SPEC.isLoaded()
                || LOOT_DEFAULTS_SCHEMA_VERSION.get() >= CURRENT_LOOT_DEFAULTS_SCHEMA_VERSION) {
            return List.of();
        }
        Set<String> configured = new LinkedHashSet<>();
        // Keys drop count and weight, so a configured 'doomedmatu:pistol 1 5' satisfies the
        // shipped 'doomedmatu:pistol 1 1'. The empty fallback is never used here because of the
        // loaded check above.
        for (String entry : strings(LOCKED_CRATE_LOOT, List.of())) configured.add(lootKey(entry));
        List<String> missing = new ArrayList<>();
        for (String expected : DEFAULT_LOCKED_CRATE_LOOT) {
            // Missing entries keep their full shipped text and shipped order.
            if (!configured.contains(lootKey(expected))) missing.add(expected);
        }
        return List.copyOf(missing);
    }

    private static List<String> strings(ForgeConfigSpec.ConfigValue<List<? extends String>> value,
                                        List<String> fallback) {
        // Returns the given fallback list itself when unloaded.
        if (!SPEC.isLoaded()) return fallback;
        return value.get().stream().map(String::valueOf).toList();
    }

    private static boolean validItemId(String raw) {
        // An ID is valid when ResourceLocation.m_135820_ returns non-null for the trimmed text.
        return ResourceLocation.m_135820_(raw.trim()) != null;
    }

    private static boolean validLootEntry(String raw) {
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return false;
        // Splitting on whitespace runs allows any spacing between fields.
        String[] parts = trimmed.split("\\s+");
        // Example: '@table modid:path 50' has three fields and a weight within 1..1000000, so it
        // passes. A fourth field, or a weight of 0, fails.
        if ("@table".equals(parts[0])) {
            // A table entry takes only an optional weight, no count.
            return (parts.length == 2 || parts.length == 3)
                    && ResourceLocation.m_135820_(parts[1]) != null
                    && (parts.length == 2 || integerInRange(parts[2], 1, 1_000_000));
        }
        // An item entry has one to three fields: the ID, an optional count of 1..127 and an
        // optional weight of 1..1000000. A weight can only follow a count. Example:
        // 'doomedmatu:9mmround 4 6' passes with count 4 and weight 6.
        return parts.length <= 3 && ResourceLocation.m_135820_(parts[0]) != null
                && (parts.length < 2 || integerInRange(parts[1], 1, 127))
                && (parts.length < 3 || integerInRange(parts[2], 1, 1_000_000));
    }

    private static boolean integerInRange(String raw, int minimum, int maximum) {
        try {
            // Non-numeric or overflowing text throws NumberFormatException, which is reported as
            // out of range.
            int value = Integer.parseInt(raw);
            return value >= minimum && value <= maximum;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private static String lootKey(String raw) {
        String[] parts = raw.trim().split("\\s+");
        // Table entries are keyed on '@table' plus the table ID, and item entries on the item ID
        // alone. Two entries for the same item or table therefore match regardless of count or
        // weight.
        return parts.length > 1 && "@table".equals(parts[0]) ? "@table " + parts[1] : parts[0];
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static double clampFinite(double value, double minimum, double maximum, double fallback) {
        // Example: +Infinity returns the fallback, not the maximum, while 80.0 with a maximum of
        // 50.0 returns 50.0.
        return Double.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : fallback;
    }

    private static <T> void addConflict(List<String> conflicts, String path, T legacyValue,
            T currentValue, T shippedDefault, Function<T, T> normalizeLegacy) {
        // A null legacy value means the key was absent; the import leaves that setting untouched,
        // so it cannot conflict.
        if (legacyValue == null) return;
        T normalizedLegacy = normalizeLegacy.apply(legacyValue);
        // Objects.equals compares the boxed Integer, Double or Boolean by value, and the shipped
        // default marks an uncustomized setting.
        if (!Objects.equals(currentValue, shippedDefault)
                && !Objects.equals(currentValue, normalizedLegacy)) {
            conflicts.add(path);
        }
    }

    private static <T> void addRecoveryConflict(List<String> conflicts, String path,
            T legacyValue, T currentValue, Function<T, T> normalizeLegacy) {
        if (legacyValue != null
                && !Objects.equals(currentValue, normalizeLegacy.apply(legacyValue))) {
            conflicts.add(path);
        }
    }
}
