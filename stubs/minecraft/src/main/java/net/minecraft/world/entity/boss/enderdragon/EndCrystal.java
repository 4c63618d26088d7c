// Stand-in for Minecraft's EndCrystal entity.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;

public class EndCrystal extends Entity {
    public EndCrystal(double x, double y, double z) {
        super(x, y, z);
    }

    /** A crystal placed by a player shows its bottom (the base). */
    public boolean showsBottom() {
        return true;
    }
}
