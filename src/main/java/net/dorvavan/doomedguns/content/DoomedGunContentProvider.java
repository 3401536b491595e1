/*
 * Answers DoomedMatu's content-provider queries by reading DoomedGunsConfig on each call, and
 * holds no state of its own beyond constants. Trader ammo ids and excluded ids both pass through
 * parseIds. parseIds trims each entry, drops null and unparseable entries, and removes repeats in
 * first-seen order. A structural impact policy is returned only for the quad minigun id, built
 * from its four config values.
 */
package net.dorvavan.doomedguns.content;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.dorvavan.doomedguns.config.DoomedGunsConfig;
import net.dorvavan.doomedmatu.api.firearm.FirearmContentProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Supplies DoomedGuns' configured trader lots, trader exclusions, locked-crate loot and
 * the quad minigun's structural impact policy to DoomedMatu.
 */
public final class DoomedGunContentProvider implements FirearmContentProvider {
    public static final DoomedGunContentProvider INSTANCE = new DoomedGunContentProvider();

    private static final ResourceLocation PROVIDER_ID = new ResourceLocation("doomedguns", "default");
    private static final ResourceLocation QUAD_MINIGUN =
            new ResourceLocation("doomedmatu", "quad_minigun");

    private DoomedGunContentProvider() {}

    @Override
    public ResourceLocation providerId() {
        return PROVIDER_ID;
    }

    @Override
    public List<TraderAmmoLot> traderAmmoLots() {
        List<ResourceLocation> ids = parseIds(DoomedGunsConfig.traderAmmoIds());
        // An empty parsed list produces no lot at all rather than a lot with no ids. Otherwise a
        // single lot carries every id with the shared min, max and price.
        return ids.isEmpty() ? List.of() : List.of(new TraderAmmoLot(ids,
                DoomedGunsConfig.ammoLotMin(),
                DoomedGunsConfig.ammoLotMax(),
                DoomedGunsConfig.ammoLotPrice()));
    }

    @Override
    public Set<ResourceLocation> traderExcludedItems() {
        // Set.copyOf returns an unmodifiable set, and parseIds has already removed duplicates,
        // which Set.copyOf would reject.
        return Set.copyOf(parseIds(DoomedGunsConfig.traderExcludedIds()));
    }

    @Override
    public List<String> lockedCrateLootEntries() {
        return DoomedGunsConfig.lockedCrateLoot();
    }

    @Override
    public Optional<StructuralImpactPolicy> structuralImpactPolicy(ResourceLocation weaponId) {
        // A null weaponId also returns empty here, because the equals call is made on the non-null
        // constant.
        if (!QUAD_MINIGUN.equals(weaponId)) {
            return Optional.empty();
        }
        return Optional.of(new StructuralImpactPolicy(
                DoomedGunsConfig.quadMinigunTerrainDamage(),
                DoomedGunsConfig.quadMinigunMaxBreakHardness(),
                DoomedGunsConfig.quadMinigunMaxBreakResistance(),
                DoomedGunsConfig.quadMinigunBlockBreakBudgetPerTick()));
    }

    private static List<ResourceLocation> parseIds(List<String> rawIds) {
        // The LinkedHashSet keeps first-occurrence order while dropping repeats. For example, ["
        // a:b", "a:b", null] yields [a:b], since the trimmed forms are equal.
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (String raw : rawIds) {
            // Null or malformed ids are treated as absent, never as an error.
            ResourceLocation id = raw == null ? null : ResourceLocation.m_135820_(raw.trim());
            if (id != null) ids.add(id);
        }
        return List.copyOf(ids);
    }
}
