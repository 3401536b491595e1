// Stand-in for Minecraft's Items (stubs/: a plain replacement of the host game).
package net.minecraft.world.item;

public final class Items {
    /** Air: what an item registry gives for an id it does not hold. */
    public static final Item f_41852_ = new Item(new Item.Properties());

    private Items() {}
}
