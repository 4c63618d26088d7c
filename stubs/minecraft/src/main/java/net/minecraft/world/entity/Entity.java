// Stand-in for Minecraft's Entity: a position and an age in ticks.
package net.minecraft.world.entity;

public class Entity {
    public final double x;
    public final double y;
    public final double z;
    public int tickCount;

    public Entity(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        tickCount++;
    }
}
