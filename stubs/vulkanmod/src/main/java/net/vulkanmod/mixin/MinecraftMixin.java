// Stand-in for VulkanMod's mixins into the Minecraft client: its own GPU device and renderer, frame recording, swap-chain resizes.
package net.vulkanmod.mixin;

import com.mojang.blaze3d.systems.GpuDevice;

import net.minecraft.client.Minecraft;
import net.vulkanmod.render.engine.VkGpuDevice;
import net.vulkanmod.vulkan.Renderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "createDevice()Lcom/mojang/blaze3d/systems/GpuDevice;", at = @At("HEAD"), cancellable = true)
    private void vulkanmod$createDevice(CallbackInfoReturnable<GpuDevice> cir) {
        cir.setReturnValue(new VkGpuDevice());
    }

    @Inject(method = "<init>(Ljava/nio/file/Path;II)V", at = @At("TAIL"))
    private void vulkanmod$startRenderer(CallbackInfo ci) {
        Renderer.initRenderer(((Minecraft) (Object) this).getWindow());
    }

    @Inject(method = "renderFrame()V", at = @At("HEAD"))
    private void vulkanmod$beginFrame(CallbackInfo ci) {
        Renderer.getInstance().beginFrame();
    }

    @Inject(method = "renderFrame()V", at = @At("TAIL"))
    private void vulkanmod$endFrame(CallbackInfo ci) {
        Renderer.getInstance().endFrame();
    }

    @Inject(method = "resizeDisplay()V", at = @At("HEAD"))
    private void vulkanmod$recreateSwapChain(CallbackInfo ci) {
        Renderer.getInstance().recreateSwapChain();
    }
}
