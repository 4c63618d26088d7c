/*
 * Redirects the buffer lookups in class_11683's method_73249 and method_73250 so each class_4588
 * fetched for a layer passes through crystalfx$wrap. Layers mapped to a CrystalFXPart get a
 * CrystalFXPartVertexConsumer around the normal buffer. While CrystalFXRenderState reports any
 * translucent part, other layers get a CrystalFXOpacityVertexConsumer carrying a translucent layer
 * built from the crystal texture. Any remaining layer gets the plain buffer.
 */
package me.elroto.crystalfx.mixin;

import me.elroto.crystalfx.render.CrystalFXRenderLayers;
import me.elroto.crystalfx.util.CrystalFXOpacityVertexConsumer;
import me.elroto.crystalfx.util.CrystalFXPart;
import me.elroto.crystalfx.util.CrystalFXPartVertexConsumer;
import me.elroto.crystalfx.util.CrystalFXRenderState;
import me.elroto.crystalfx.util.CrystalFXRuntime;

import net.minecraft.class_11683;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_11683.class)
public abstract class ModelCommandRendererMixin {
    @Redirect(
            method = "method_73249(Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_4618;Ljava/util/Map;Lnet/minecraft/class_4597$class_4598;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4597$class_4598;method_73477(Lnet/minecraft/class_1921;)Lnet/minecraft/class_4588;"
            )
    )
    private class_4588 crystalfx$wrapBufferAll(class_4597.class_4598 provider, class_1921 layer) {
        return this.crystalfx$wrap(provider, layer);
    }

    @Redirect(
            method = "method_73250(Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_4618;Ljava/util/List;Lnet/minecraft/class_4597$class_4598;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4597$class_4598;method_73477(Lnet/minecraft/class_1921;)Lnet/minecraft/class_4588;"
            )
    )
    private class_4588 crystalfx$wrapBufferBlended(class_4597.class_4598 provider, class_1921 layer) {
        return this.crystalfx$wrap(provider, layer);
    }

    private class_4588 crystalfx$wrap(class_4597 provider, class_1921 layer) {
        // The part check comes first, so a layer mapped to a CrystalFXPart never gets the opacity
        // wrapper, even while a translucent part is active.
        CrystalFXPart targetPart = CrystalFXRenderLayers.targetPart(layer);
        if (targetPart != null) {
            return new CrystalFXPartVertexConsumer(provider.method_73477(layer), targetPart);
        }
        if (CrystalFXRenderState.anyTranslucent()) {
            class_2960 texture = CrystalFXRuntime.crystalTexture();
            // Falls back to the literal end_crystal texture path when CrystalFXRuntime holds none,
            // so method_76000 always receives an identifier.
            if (texture == null) {
                texture = class_2960.method_60655("minecraft", "textures/entity/end_crystal/end_crystal.png");
            }
            class_1921 translucent = class_12249.method_76000(texture);
            // This wrapper gets the provider and both layers rather than a buffer already fetched
            // for layer.
            return new CrystalFXOpacityVertexConsumer(provider, layer, translucent);
        }
        return provider.method_73477(layer);
    }
}
