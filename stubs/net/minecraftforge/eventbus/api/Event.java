// Stand-in for Forge's Event (stubs/: a plain replacement of the host's event system).
package net.minecraftforge.eventbus.api;

public class Event {}
