/*
 * Hooks class_310's method_15993 and method_15995 at HEAD so each call first starts
 * CrystalFXBloomPostProcessor's Vulkan resize cooldown. The focused flag is ignored, so both focus
 * gain and focus loss trigger it.
 */
package me.elroto.crystalfx.mixin;

import me.elroto.crystalfx.render.CrystalFXBloomPostProcessor;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
    @Inject(method = "method_15993()V", at = @At("HEAD"))
    private void crystalfx$pauseBloomForResolutionChange(CallbackInfo ci) {
        CrystalFXBloomPostProcessor.beginVulkanResizeCooldown();
    }

    @Inject(method = "method_15995(Z)V", at = @At("HEAD"))
    private void crystalfx$pauseBloomForFocusChange(boolean focused, CallbackInfo ci) {
        CrystalFXBloomPostProcessor.beginVulkanResizeCooldown();
    }
}
