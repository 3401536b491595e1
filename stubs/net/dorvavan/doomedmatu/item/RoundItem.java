// Stand-in for the core mod doomedmatu's RoundItem (stubs/: written from this add-on's calls): a loose round.
package net.dorvavan.doomedmatu.item;

import net.minecraft.world.item.Item;

public class RoundItem extends Item {
    public final String weaponId;

    public RoundItem(Properties properties, String weaponId) {
        super(properties);
        this.weaponId = weaponId;
    }
}
