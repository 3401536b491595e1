// Stand-in for Forge's ForgeRegistries (stubs/: a plain replacement of the host's registries).
package net.minecraftforge.registries;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ForgeRegistries {
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Items.f_41852_);

    private ForgeRegistries() {}
}
