// Stand-in for Minecraft's Item (stubs/: a plain replacement of the host game, with no game behaviour).
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public Item(Properties properties) {}

    @Override
    public Item m_5456_() {
        return this;
    }

    /** Stack sizes and the other properties are host behaviour that the stand-in does not model. */
    public static class Properties {
        public Properties m_41487_(int maxStackSize) {
            return this;
        }
    }
}
