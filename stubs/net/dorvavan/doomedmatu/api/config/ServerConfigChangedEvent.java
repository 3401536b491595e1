// Stand-in for the core mod doomedmatu's ServerConfigChangedEvent (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.api.config;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the game bus when a server rule source's file was reloaded. */
public final class ServerConfigChangedEvent extends Event {
    private final ResourceLocation sourceId;
    private final String fileName;

    public ServerConfigChangedEvent(ResourceLocation sourceId, String fileName) {
        this.sourceId = sourceId;
        this.fileName = fileName;
    }

    public ResourceLocation sourceId() {
        return sourceId;
    }

    public String fileName() {
        return fileName;
    }
}
