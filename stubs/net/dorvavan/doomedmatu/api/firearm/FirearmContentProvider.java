// Stand-in for the core mod doomedmatu's FirearmContentProvider (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.api.firearm;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** What an add-on's firearms give the core's traders, locked crates and impacts. */
public interface FirearmContentProvider {
    ResourceLocation providerId();

    List<TraderAmmoLot> traderAmmoLots();

    Set<ResourceLocation> traderExcludedItems();

    List<String> lockedCrateLootEntries();

    Optional<StructuralImpactPolicy> structuralImpactPolicy(ResourceLocation weaponId);

    record TraderAmmoLot(List<ResourceLocation> itemIds, int minCount, int maxCount, int price) {}

    record StructuralImpactPolicy(boolean terrainDamage, double maxBreakHardness, double maxBreakResistance,
                                  int blockBreakBudgetPerTick) {}
}
