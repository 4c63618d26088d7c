/*
 * Mixin accessor interface that exposes four class_630 fields of class_9946 as getters; the
 * renderer mixin casts its class_9946 model to this interface to read them.
 */
package me.elroto.crystalfx.mixin;

import net.minecraft.class_630;
import net.minecraft.class_9946;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_9946.class)
public interface EndCrystalEntityModelAccessor {
    @Accessor("field_52899")
    class_630 crystalfx$getBase();

    @Accessor("field_52900")
    class_630 crystalfx$getOuterGlass();

    @Accessor("field_52901")
    class_630 crystalfx$getInnerGlass();

    @Accessor("field_52902")
    class_630 crystalfx$getCube();
}
