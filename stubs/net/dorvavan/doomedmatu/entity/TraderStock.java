// Stand-in for the core mod doomedmatu's TraderStock (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.entity;

import net.dorvavan.doomedmatu.api.firearm.FirearmContentRegistry;
import net.dorvavan.doomedmatu.item.ItemInfo;
import net.dorvavan.doomedmatu.item.RoundItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Which items ordinary Doomed traders can offer. */
public final class TraderStock {
    private TraderStock() {}

    /** An item with a value that no registered provider excludes. */
    public static boolean isGeneralTradeable(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && ItemInfo.get(id).filter(def -> def.value() > 0).isPresent()
                && FirearmContentRegistry.providers().stream()
                        .noneMatch(provider -> provider.traderExcludedItems().contains(id));
    }

    /** A loose round that a registered provider's reserved ammunition lot names. */
    public static boolean isReservedLotTradeable(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return item instanceof RoundItem && FirearmContentRegistry.providers().stream()
                .flatMap(provider -> provider.traderAmmoLots().stream())
                .anyMatch(lot -> lot.itemIds().contains(id));
    }
}
