// Stand-in for the core mod doomedmatu's GunItem (stubs/: written from this add-on's calls). It keeps what
// its constructor takes; the names of the values are the stand-in's own.
package net.dorvavan.doomedmatu.item;

import net.minecraft.world.item.Item;

public class GunItem extends Item {
    public final String weaponId;
    public final boolean loadsLooseRounds;
    public final int capacity;
    public final float damage;
    public final float recoil;
    public final double range;
    public final int projectiles;
    public final int cooldownTicks;

    public GunItem(Properties properties, String weaponId, boolean loadsLooseRounds, int capacity, float damage,
                   float recoil, double range, int projectiles, int cooldownTicks) {
        super(properties);
        this.weaponId = weaponId;
        this.loadsLooseRounds = loadsLooseRounds;
        this.capacity = capacity;
        this.damage = damage;
        this.recoil = recoil;
        this.range = range;
        this.projectiles = projectiles;
        this.cooldownTicks = cooldownTicks;
    }
}
