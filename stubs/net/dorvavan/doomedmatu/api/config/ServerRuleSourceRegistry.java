// Stand-in for the core mod doomedmatu's ServerRuleSourceRegistry (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.api.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/** The server configs that hold server rules, in registration order. */
public final class ServerRuleSourceRegistry {
    public record Source(ResourceLocation id, String displayName, ForgeConfigSpec spec) {}

    private static final List<Source> SOURCES = new ArrayList<>();

    private ServerRuleSourceRegistry() {}

    public static void register(ResourceLocation id, String displayName, ForgeConfigSpec spec) {
        SOURCES.add(new Source(id, displayName, spec));
    }

    public static List<Source> sources() {
        return List.copyOf(SOURCES);
    }
}
