// Stand-in for Forge's FMLJavaModLoadingContext (stubs/: a plain replacement of the host's mod loader).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    /** The bus of the mod being constructed. */
    public IEventBus getModEventBus() {
        return ModLoadingContext.get().getActiveModBus();
    }
}
