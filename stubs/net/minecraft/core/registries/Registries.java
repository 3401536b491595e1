// Stand-in for Minecraft's registry keys (stubs/: a plain replacement of the host game). Here the key of a
// registry is the registry itself.
package net.minecraft.core.registries;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.ForgeRegistry;

public final class Registries {
    /** The creative-mode-tab registry. */
    public static final ForgeRegistry<CreativeModeTab> f_279569_ = new ForgeRegistry<>(null);

    private Registries() {}
}
