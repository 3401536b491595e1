// Stand-in for Forge's ServerAboutToStartEvent (stubs/: a plain replacement of the host's server events).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public final class ServerAboutToStartEvent extends Event {}
