// Stand-in for Minecraft's ItemLike (stubs/: a plain replacement of the host game).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
