/*
 * Registers this mod's server config, rule source, firearm content provider and items when it is
 * constructed, and moves legacy firearm settings captured from the core server config into this
 * mod's own config just before a server starts. The constructor registers a versioned capture of
 * the legacy paths, and onServerAboutToStart reads that snapshot back by the same owner key. It
 * validates the snapshot, converts each value strictly, builds a migration plan, refuses to
 * continue on conflicts, then imports the values and completes the source journal. Config load,
 * reload and change events run two diagnostics that log warnings; the two signature fields are
 * shared across calls so repeats are not logged.
 */
package net.dorvavan.doomedguns;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.dorvavan.doomedguns.config.DoomedGunsConfig;
import net.dorvavan.doomedguns.config.LegacyCoreConfigMigration;
import net.dorvavan.doomedguns.config.LegacyNumericValue;
import net.dorvavan.doomedguns.content.DoomedGunContentProvider;
import net.dorvavan.doomedguns.content.GunProgressionDiagnostics;
import net.dorvavan.doomedguns.registry.DoomedGunItems;
import net.dorvavan.doomedmatu.api.config.ServerConfigChangedEvent;
import net.dorvavan.doomedmatu.api.config.ServerRuleSourceRegistry;
import net.dorvavan.doomedmatu.api.firearm.FirearmContentRegistry;
import net.dorvavan.doomedmatu.config.DoomedConfig;
import net.dorvavan.doomedmatu.config.LegacyServerConfigCapture;
import net.dorvavan.doomedmatu.core.DoomedMod;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(DoomedGunsMod.MOD_ID)
public final class DoomedGunsMod {
    public static final String MOD_ID = "doomedguns";
    /**
     * Used here only in the startup log line, which names the namespace the content IDs are kept
     * under.
     */
    public static final String CONTENT_NAMESPACE = "doomedmatu";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Owner key for the legacy capture; registerVersioned in the constructor and latest in
     * onServerAboutToStart must use this same value, or startup fails.
     */
    private static final ResourceLocation LEGACY_CAPTURE_OWNER =
            new ResourceLocation(MOD_ID, "legacy_core_server_config");
    private static final List<String> LEGACY_LOCKED_CRATE_LOOT =
            LegacyServerConfigCapture.path("loot", "lockedCrateLoot");
    /**
     * Schema marker in the core config; a value of 1 or more means the core config already follows
     * the content-provider split.
     */
    private static final List<String> CORE_CONTENT_PROVIDER_SPLIT_SCHEMA =
            LegacyServerConfigCapture.path("migration", "contentProviderSplitSchemaVersion");
    private static final List<String> LEGACY_AMMO_LOT_MIN =
            LegacyServerConfigCapture.path("worldgen", "traderAmmoLotMin");
    private static final List<String> LEGACY_AMMO_LOT_MAX =
            LegacyServerConfigCapture.path("worldgen", "traderAmmoLotMax");
    private static final List<String> LEGACY_AMMO_LOT_PRICE =
            LegacyServerConfigCapture.path("worldgen", "traderAmmoLotPrice");
    private static final List<String> LEGACY_QUAD_TERRAIN_DAMAGE =
            LegacyServerConfigCapture.path("simulation", "quadMinigunTerrainDamage");
    private static final List<String> LEGACY_QUAD_MAX_HARDNESS =
            LegacyServerConfigCapture.path("simulation", "quadMinigunMaxBreakHardness");
    private static final List<String> LEGACY_QUAD_MAX_RESISTANCE =
            LegacyServerConfigCapture.path("simulation", "quadMinigunMaxBreakResistance");
    private static final List<String> LEGACY_QUAD_BREAK_BUDGET =
            LegacyServerConfigCapture.path("simulation", "quadMinigunBlockBreakBudgetPerTick");
    /**
     * Seven scalar settings that moved to this mod; if any one is present it counts as legacy
     * data, and all seven are removed from the source when the pending migration completes.
     */
    private static final List<List<String>> LEGACY_REMOVED_SCALAR_PATHS = List.of(
            LEGACY_AMMO_LOT_MIN,
            LEGACY_AMMO_LOT_MAX,
            LEGACY_AMMO_LOT_PRICE,
            LEGACY_QUAD_TERRAIN_DAMAGE,
            LEGACY_QUAD_MAX_HARDNESS,
            LEGACY_QUAD_MAX_RESISTANCE,
            LEGACY_QUAD_BREAK_BUDGET);

    /**
     * Signatures of the last warning that was logged; null means the next warning of that kind is
     * always logged.
     */
    private String lastMissingLootWarningSignature;
    private String lastProgressionWarningSignature;

    public DoomedGunsMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Copied because List.of is immutable; the two add(0, …) calls leave the order as schema
        // marker, locked-crate loot, then the seven scalars.
        List<List<String>> legacyCapturePaths = new ArrayList<>(LEGACY_REMOVED_SCALAR_PATHS);
        legacyCapturePaths.add(0, LEGACY_LOCKED_CRATE_LOOT);
        legacyCapturePaths.add(0, CORE_CONTENT_PROVIDER_SPLIT_SCHEMA);
        // Captures these paths under the owner key, versioned by the split-schema path at version
        // 1.
        LegacyServerConfigCapture.registerVersioned(DoomedMod.SERVER_CONFIG_MIGRATION_SOURCE,
                LEGACY_CAPTURE_OWNER, legacyCapturePaths, CORE_CONTENT_PROVIDER_SPLIT_SCHEMA, 1);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, DoomedGunsConfig.SPEC,
                "doomedguns-server.toml");
        ServerRuleSourceRegistry.register(new ResourceLocation(MOD_ID, "server_rules"), "Doomed: Guns",
                DoomedGunsConfig.SPEC);
        FirearmContentRegistry.register(DoomedGunContentProvider.INSTANCE);
        DoomedGunItems.register(modBus);
        // Config events come from the mod bus, while server start and core config changes come
        // from the global Forge bus.
        modBus.addListener(this::onConfigLoaded);
        modBus.addListener(this::onConfigReloaded);
        MinecraftForge.EVENT_BUS.addListener(this::onServerAboutToStart);
        MinecraftForge.EVENT_BUS.addListener(this::onServerConfigChanged);

        LOGGER.info("Doomed Guns initialized with save-compatible {}:* content IDs.", CONTENT_NAMESPACE);
    }

    private void onConfigLoaded(ModConfigEvent.Loading event) {
        // Only a fresh load of this mod's own spec resets both signatures, so warnings for that
        // file are logged again; other specs fall through to a check that ignores them.
        if (event.getConfig().getSpec() == DoomedGunsConfig.SPEC) {
            lastMissingLootWarningSignature = null;
            lastProgressionWarningSignature = null;
        }
        diagnoseMissingLootDefaults(event.getConfig());
    }

    private void onConfigReloaded(ModConfigEvent.Reloading event) {
        // The loot check filters by spec itself, but the progression check runs only when this
        // mod's spec is reloaded.
        diagnoseMissingLootDefaults(event.getConfig());
        if (event.getConfig().getSpec() == DoomedGunsConfig.SPEC) {
            diagnoseProgressionRoutes(event.getConfig().getFileName());
        }
    }

    private void onServerConfigChanged(ServerConfigChangedEvent event) {
        // Progression depends on both files, so a change to the core migration source reruns it
        // under a label naming both.
        if (DoomedMod.SERVER_CONFIG_MIGRATION_SOURCE.equals(event.sourceId())) {
            diagnoseProgressionRoutes(event.fileName() + " + " + MOD_ID + "-server.toml");
        }
    }

    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        // A missing snapshot aborts startup rather than migrating from nothing.
        LegacyServerConfigCapture.Snapshot legacy = LegacyServerConfigCapture
                .latest(DoomedMod.SERVER_CONFIG_MIGRATION_SOURCE, LEGACY_CAPTURE_OWNER)
                .orElseThrow(() -> new IllegalStateException(
                        "Doomed: Guns could not capture doomedmatu-server.toml before Forge correction"));
        if (!DoomedGunsConfig.SPEC.isLoaded()) {
            throw new IllegalStateException("Doomed: Guns server config was not loaded before server startup");
        }
        // The journal must be intact before anything is imported or cleared from the source.
        if (!legacy.recoveryPayloadValid()) {
            throw new IllegalStateException(
                    "Doomed: Guns found an incomplete/corrupt legacy migration journal in doomedmatu-server.toml. " +
                            "Refusing to import defaults or clear the source; restore that world's serverconfig backup " +
                            "before starting it again.");
        }

        boolean lootWasPresent = legacy.wasPresent(LEGACY_LOCKED_CRATE_LOOT);
        // A present loot path that is not an exact string list aborts startup; an absent one
        // yields an empty list.
        List<String> legacyLoot = lootWasPresent
                ? legacy.exactStringList(LEGACY_LOCKED_CRATE_LOOT)
                        .orElseThrow(() -> invalidLegacyType(LEGACY_LOCKED_CRATE_LOOT, "a list of strings"))
                : List.of();
        boolean removedScalarWasPresent = LEGACY_REMOVED_SCALAR_PATHS.stream().anyMatch(legacy::wasPresent);
        // Returns null when the marker is absent, so for example a missing marker or a marker of 0
        // gives postSplitCoreConfig false, and a marker of 1 gives true.
        Integer coreSplitVersion = integer(legacy, CORE_CONTENT_PROVIDER_SPLIT_SCHEMA);
        boolean postSplitCoreConfig = coreSplitVersion != null && coreSplitVersion >= 1;
        LegacyCoreConfigMigration.Plan plan = LegacyCoreConfigMigration.plan(postSplitCoreConfig,
                legacy.pendingMigration(), removedScalarWasPresent, lootWasPresent, legacyLoot);
        // Each absent legacy path becomes null in these values, while the loot flag and gun loot
        // come from the plan.
        DoomedGunsConfig.LegacyValues legacyValues = new DoomedGunsConfig.LegacyValues(
                integer(legacy, LEGACY_AMMO_LOT_MIN),
                integer(legacy, LEGACY_AMMO_LOT_MAX),
                integer(legacy, LEGACY_AMMO_LOT_PRICE),
                bool(legacy, LEGACY_QUAD_TERRAIN_DAMAGE),
                decimal(legacy, LEGACY_QUAD_MAX_HARDNESS),
                decimal(legacy, LEGACY_QUAD_MAX_RESISTANCE),
                integer(legacy, LEGACY_QUAD_BREAK_BUDGET),
                plan.importLockedCrateLoot(),
                plan.gunLoot());

        // A pending journal whose destination was already imported is a recovery:
        // compare against the committed destination instead of checking for fresh import conflicts.
        boolean recoveringCommittedDestination = legacy.pendingMigration()
                && DoomedGunsConfig.legacyCoreImportVersion() >= DoomedGunsConfig.CURRENT_LEGACY_CORE_IMPORT_VERSION;
        // Recovery compares the values with what was already committed; a fresh import looks for
        // deliberate destination values that would be overwritten.
        List<String> destinationConflicts = recoveringCommittedDestination
                ? DoomedGunsConfig.pendingRecoveryConflicts(legacyValues)
                : DoomedGunsConfig.legacyImportConflicts(legacyValues);
        // Both branches throw, so no import or source cleanup ever happens while conflicts remain.
        if (!destinationConflicts.isEmpty()) {
            if (recoveringCommittedDestination) {
                throw new IllegalStateException(
                        "Doomed: Guns found a pending legacy migration whose committed doomedguns-server.toml " +
                                "destination no longer exactly matches the captured source for " + destinationConflicts +
                                ". Refusing to clear the journal or deprecated core ownership: otherwise stale core " +
                                "loot could silently override the companion config. Back up both files and explicitly " +
                                "reconcile those paths before starting this world again.");
            }
            throw new IllegalStateException(
                    "Doomed: Guns found legacy firearm settings in doomedmatu-server.toml and deliberate values " +
                            "already present in doomedguns-server.toml for " + destinationConflicts + ". " +
                            "Refusing to choose which configuration wins or clear either source. Back up both " +
                            "files, then explicitly reconcile those paths before starting this world again.");
        }

        boolean imported = DoomedGunsConfig.importLegacyCore(legacyValues);
        // Read after the import, so only loot entries that now exist in the destination are
        // removed from the source.
        Set<String> safelyCopiedLoot = Set.copyOf(DoomedGunsConfig.configuredLockedCrateLoot());
        // Clears the scalar paths and the matching loot entries, and finishes the journal; returns
        // whether the source state was cleaned.
        boolean sourceStateCleaned = legacy.completePendingMigration(
                LEGACY_REMOVED_SCALAR_PATHS, LEGACY_LOCKED_CRATE_LOOT,
                entry -> LegacyCoreConfigMigration.shouldRemoveCopiedLootEntry(entry, safelyCopiedLoot));
        // The import is logged only when it changed something and the plan found a legacy file.
        if (imported && plan.legacyFile()) {
            LOGGER.info("Imported legacy firearm server settings from doomedmatu-server.toml into " +
                            "doomedguns-server.toml (post-split core marker: {}, " +
                            "pending journal: {}, removed scalar present: {}, locked-crate path present: {}, " +
                            "gun entries: {}).",
                    postSplitCoreConfig, legacy.pendingMigration(), removedScalarWasPresent, lootWasPresent,
                    plan.gunLoot().size());
        }
        if (sourceStateCleaned) {
            LOGGER.info("Committed Doomed: Guns legacy migration, removed exact copied firearm loot, and cleared " +
                    "its core transaction journal in one source save.");
        }

        // Run after the import, because both diagnostics return early until the import version is
        // current.
        diagnoseMissingLootDefaults("doomedguns-server.toml");
        diagnoseProgressionRoutes("doomedguns-server.toml + doomedmatu-server.toml");
    }

    /**
     * Ignores configs of other mods before delegating with the file name.
     */
    private void diagnoseMissingLootDefaults(ModConfig config) {
        if (config.getSpec() != DoomedGunsConfig.SPEC) {
            return;
        }
        diagnoseMissingLootDefaults(config.getFileName());
    }

    private void diagnoseMissingLootDefaults(String fileName) {
        if (DoomedGunsConfig.legacyCoreImportVersion() < DoomedGunsConfig.CURRENT_LEGACY_CORE_IMPORT_VERSION) {
            // Nothing to report until the legacy import has run.
            return;
        }
        // An empty result clears the signature, so if the same defaults go missing again later,
        // the warning is logged again.
        List<String> missing = DoomedGunsConfig.missingLockedCrateDefaults();
        if (missing.isEmpty()) {
            lastMissingLootWarningSignature = null;
            return;
        }
        // The key combines the file name, the current loot defaults schema and the missing list.
        // The same set reported again for the same file is not logged twice.
        String signature = fileName + "\n" + DoomedGunsConfig.CURRENT_LOOT_DEFAULTS_SCHEMA_VERSION +
                "\n" + missing;
        if (signature.equals(lastMissingLootWarningSignature)) {
            return;
        }
        lastMissingLootWarningSignature = signature;
        LOGGER.warn("Doomed: Guns server config '{}' is missing shipped locked-crate defaults for schema {}: {}. " +
                        "Administrator values were left untouched; review the list and acknowledge the schema.",
                fileName, DoomedGunsConfig.CURRENT_LOOT_DEFAULTS_SCHEMA_VERSION, missing);
    }

    private void diagnoseProgressionRoutes(String fileName) {
        // Progression checks read both this mod's config and the core config, so both must be
        // loaded.
        if (!DoomedGunsConfig.SPEC.isLoaded() || !DoomedConfig.SPEC.isLoaded()) {
            return;
        }
        if (DoomedGunsConfig.legacyCoreImportVersion() < DoomedGunsConfig.CURRENT_LEGACY_CORE_IMPORT_VERSION) {
            // Skipped until the legacy import has run.
            return;
        }
        // The report's signature identifies its warnings, so together with the file name it
        // decides whether this output was already logged.
        GunProgressionDiagnostics.Report report = GunProgressionDiagnostics.currentPolicy();
        if (report.warnings().isEmpty()) {
            lastProgressionWarningSignature = null;
            return;
        }
        String signature = fileName + "\n" + report.signature();
        // An identical file and report is skipped; a different file name with the same report is
        // logged again.
        if (signature.equals(lastProgressionWarningSignature)) {
            return;
        }
        lastProgressionWarningSignature = signature;
        // Each warning gets its own log line, and all of them share one signature update.
        for (String warning : report.warnings()) {
            LOGGER.warn("Doomed: Guns progression diagnostic for '{}': {}. Configuration was not changed.",
                    fileName, warning);
        }
    }

    /**
     * Returns null for an absent path; a present value that is not a number, or that exactInteger
     * rejects with IllegalArgumentException, aborts with the path in the message.
     */
    private static Integer integer(LegacyServerConfigCapture.Snapshot snapshot, List<String> path) {
        if (!snapshot.wasPresent(path)) {
            return null;
        }
        Number number = snapshot.number(path).orElseThrow(() -> invalidLegacyType(path,
                "an exact 32-bit integer"));
        try {
            return LegacyNumericValue.exactInteger(number);
        } catch (IllegalArgumentException exception) {
            throw invalidLegacyType(path, "an exact 32-bit integer");
        }
    }

    /**
     * Same contract as integer, except the value must pass finiteDecimal; absent gives null and
     * any rejection aborts startup.
     */
    private static Double decimal(LegacyServerConfigCapture.Snapshot snapshot, List<String> path) {
        if (!snapshot.wasPresent(path)) {
            return null;
        }
        Number number = snapshot.number(path).orElseThrow(() -> invalidLegacyType(path, "a finite number"));
        try {
            return LegacyNumericValue.finiteDecimal(number);
        } catch (IllegalArgumentException exception) {
            throw invalidLegacyType(path, "a finite number");
        }
    }

    /**
     * Absent gives null; a present value that is not a boolean aborts startup instead of
     * defaulting.
     */
    private static Boolean bool(LegacyServerConfigCapture.Snapshot snapshot, List<String> path) {
        if (!snapshot.wasPresent(path)) {
            return null;
        }
        return snapshot.bool(path).orElseThrow(() -> invalidLegacyType(path, "a boolean"));
    }

    /**
     * Returns the exception instead of throwing it, so it can serve as an orElseThrow supplier;
     * the path is joined with dots, so worldgen and traderAmmoLotMin become
     * "worldgen.traderAmmoLotMin".
     */
    private static IllegalStateException invalidLegacyType(List<String> path, String expected) {
        return new IllegalStateException("Doomed: Guns found corrupt legacy config value '" +
                String.join(".", path) + "' in doomedmatu-server.toml; expected " +
                expected + ". Refusing to migrate or clear the source. Restore or repair that " +
                "world's serverconfig backup.");
    }
}
