// Stand-in for the core mod doomedmatu's mod class (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.core;

import net.dorvavan.doomedmatu.api.config.ServerConfigChangedEvent;
import net.dorvavan.doomedmatu.config.DoomedConfig;
import net.dorvavan.doomedmatu.config.LegacyServerConfigCapture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(DoomedMod.MOD_ID)
public final class DoomedMod {
    public static final String MOD_ID = "doomedmatu";
    /** The core's server config as a source that add-ons migrate settings out of. */
    public static final ResourceLocation SERVER_CONFIG_MIGRATION_SOURCE = new ResourceLocation(MOD_ID, "server");

    public DoomedMod() {
        // Forge's registerConfig returns nothing; here it gives back the ModConfig, so the read
        // hook on the next line can be set on it.
        ModConfig config = ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, DoomedConfig.SPEC,
                "doomedmatu-server.toml");
        config.onRead(data -> LegacyServerConfigCapture.capture(SERVER_CONFIG_MIGRATION_SOURCE, config, data));
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onConfigReloaded);
    }

    private void onConfigReloaded(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == DoomedConfig.SPEC) {
            MinecraftForge.EVENT_BUS.post(new ServerConfigChangedEvent(SERVER_CONFIG_MIGRATION_SOURCE,
                    event.getConfig().getFileName()));
        }
    }
}
