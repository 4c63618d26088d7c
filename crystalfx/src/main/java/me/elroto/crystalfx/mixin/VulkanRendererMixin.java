/*
 * Optional hook into a Vulkan renderer that starts the bloom post-processor's resize cooldown at
 * the start of every swapchain recreation. With require = 0, it is silently skipped when that
 * method or class is absent.
 */
package me.elroto.crystalfx.mixin;

import me.elroto.crystalfx.render.CrystalFXBloomPostProcessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.vulkanmod.vulkan.Renderer", remap = false)
public abstract class VulkanRendererMixin {
	@Inject(method = "recreateSwapChain", at = @At("HEAD"), require = 0, remap = false)
	private void crystalfx$releaseBloomTargetsBeforeSwapchainRecreate(CallbackInfo ci) {
		CrystalFXBloomPostProcessor.beginVulkanResizeCooldown();
	}
}
