// Stand-in for a Forge registry (stubs/: a plain replacement of the host's registries): ids and the values
// registered under them, in registration order.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class ForgeRegistry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final T defaultValue;

    /** The default value is what getValue gives for an id the registry does not hold. */
    public ForgeRegistry(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getValue(ResourceLocation id) {
        return entries.getOrDefault(id, defaultValue);
    }

    public ResourceLocation getKey(T value) {
        return entries.entrySet().stream().filter(entry -> entry.getValue() == value)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public Set<Map.Entry<ResourceLocation, T>> getEntries() {
        return entries.entrySet();
    }

    void register(ResourceLocation id, T value) {
        entries.put(id, value);
    }
}
