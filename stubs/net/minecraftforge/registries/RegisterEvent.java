// Stand-in for Forge's RegisterEvent (stubs/: a plain replacement of the host's registries): the host fires
// it once on each mod bus.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public final class RegisterEvent extends Event {}
