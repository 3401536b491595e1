// Stand-in for the core mod doomedmatu's MagazineItem (stubs/: written from this add-on's calls). It keeps
// what its constructors take.
package net.dorvavan.doomedmatu.item;

import net.minecraft.world.item.Item;

public class MagazineItem extends Item {
    public final String weaponId;
    public final int capacity;
    public final int loadedRounds;

    public MagazineItem(Properties properties, String weaponId, int capacity) {
        this(properties, weaponId, capacity, 0);
    }

    public MagazineItem(Properties properties, String weaponId, int capacity, int loadedRounds) {
        super(properties);
        this.weaponId = weaponId;
        this.capacity = capacity;
        this.loadedRounds = loadedRounds;
    }
}
