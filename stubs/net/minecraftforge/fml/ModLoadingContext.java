// Stand-in for Forge's ModLoadingContext (stubs/: a plain replacement of the host's mod loader). The host
// names the mod being constructed by its bus; the configs it registers belong to that mod.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private IEventBus activeModBus;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Gives the config so that its owner may watch its reads. */
    public ModConfig registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(spec, fileName, activeModBus);
        configs.add(config);
        return config;
    }

    /** The registered configs, in registration order. */
    public List<ModConfig> getConfigs() {
        return configs;
    }

    public IEventBus getActiveModBus() {
        return activeModBus;
    }

    public void setActiveModBus(IEventBus modBus) {
        this.activeModBus = modBus;
    }
}
