package me.elroto.crystalfx.mixin;

import me.elroto.crystalfx.util.CrystalFXRenderState;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_630.class)
public class ModelPartAlphaMixin {
    @Inject(method = "method_22698(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;II)V", at = @At("HEAD"))
    private void crystalfx$enter(class_4587 matrices, class_4588 vertices, int light, int overlay, CallbackInfo ci) {
        CrystalFXRenderState.enter((class_630) (Object) this);
    }

    @Inject(method = "method_22698(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;II)V", at = @At("RETURN"))
    private void crystalfx$exit(class_4587 matrices, class_4588 vertices, int light, int overlay, CallbackInfo ci) {
        CrystalFXRenderState.exit();
    }

    @Inject(method = "method_22699(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V", at = @At("HEAD"))
    private void crystalfx$enterColored(class_4587 matrices, class_4588 vertices, int light, int overlay, int color, CallbackInfo ci) {
        CrystalFXRenderState.enter((class_630) (Object) this);
    }

    @Inject(method = "method_22699(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V", at = @At("RETURN"))
    private void crystalfx$exitColored(class_4587 matrices, class_4588 vertices, int light, int overlay, int color, CallbackInfo ci) {
        CrystalFXRenderState.exit();
    }
}
