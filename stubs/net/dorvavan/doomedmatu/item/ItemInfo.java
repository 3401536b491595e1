// Stand-in for the core mod doomedmatu's ItemInfo (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Item metadata kept by doomedmatu item path. */
public final class ItemInfo {
    /**
     * The nine values in the order the add-on passes them. The stand-in reads only the value; the add-on
     * passes the same constants for reserved3, reserved4, reserved5 and reserved9 on every item.
     */
    public record Def(float weight, int value, float reserved3, boolean reserved4, boolean reserved5,
                      Set<String> tags, int recInt, Map<String, Float> tqs, float reserved9) {}

    private static final Map<String, Def> DEFS = new HashMap<>();

    private ItemInfo() {}

    public static void register(String path, Def def) {
        DEFS.put(path, def);
    }

    public static Optional<Def> get(ResourceLocation id) {
        return "doomedmatu".equals(id.m_135827_()) ? Optional.ofNullable(DEFS.get(id.m_135815_())) : Optional.empty();
    }
}
