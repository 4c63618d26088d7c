/*
 * Brackets both ModelPart render overloads, with and without a color argument, by calling
 * CrystalFXRenderState.enter with the part at the start and exit on return. For the duration of
 * each render call, that state is bound to the part being drawn. The injected methods only pass
 * the part along and leave the render arguments unchanged.
 */
package me.elroto.crystalfx.mixin;

import me.elroto.crystalfx.util.CrystalFXRenderState;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelPart.class)
public class ModelPartAlphaMixin {
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V", at = @At("HEAD"))
    private void crystalfx$enter(PoseStack matrices, VertexConsumer vertices, int light, int overlay, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not declared as a ModelPart
        // at compile time.
        CrystalFXRenderState.enter((ModelPart) (Object) this);
    }

    /**
     * Injects at the normal return point only, so exit runs just when render finishes without
     * throwing.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V", at = @At("RETURN"))
    private void crystalfx$exit(PoseStack matrices, VertexConsumer vertices, int light, int overlay, CallbackInfo ci) {
        CrystalFXRenderState.exit();
    }

    /**
     * Same enter and exit pairing for the overload that takes an extra color argument.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V", at = @At("HEAD"))
    private void crystalfx$enterColored(PoseStack matrices, VertexConsumer vertices, int light, int overlay, int color, CallbackInfo ci) {
        CrystalFXRenderState.enter((ModelPart) (Object) this);
    }

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V", at = @At("RETURN"))
    private void crystalfx$exitColored(PoseStack matrices, VertexConsumer vertices, int light, int overlay, int color, CallbackInfo ci) {
        CrystalFXRenderState.exit();
    }
}
