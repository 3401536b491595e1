// Stand-in for Forge's MinecraftForge (stubs/: a plain replacement of the host's mod loader).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game bus, shared by every mod. */
    public static final IEventBus EVENT_BUS = new IEventBus();

    private MinecraftForge() {}
}
