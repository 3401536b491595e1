// Stand-in for the core mod doomedmatu's DimensionPolicy (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.config;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Where generated structures may appear: only in the listed dimensions, or everywhere but them. */
public record DimensionPolicy(Mode mode, List<ResourceLocation> dimensionIds) {
    public enum Mode { ALLOW_LIST, DENY_LIST }
}
