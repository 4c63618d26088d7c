/*
 * Brackets each rendered frame for the bloom post-processor by injecting into GameRenderer.
 * beginFrame runs at the start of renderLevel. render runs inside render just after its call to
 * renderLevel returns, and endFrame runs at the end of render. The bloom pass therefore works on
 * the finished world image, with begin, render and end in that order.
 */
package me.elroto.crystalfx.mixin;

import me.elroto.crystalfx.render.CrystalFXBloomPostProcessor;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
	@Inject(
		method = "renderLevel(Lnet/minecraft/client/DeltaTracker;)V",
		at = @At("HEAD")
	)
	private void crystalfx$beginBloomFrame(DeltaTracker deltaTracker, CallbackInfo ci) {
		CrystalFXBloomPostProcessor.beginFrame();
	}

	/**
	 * Because this hooks the call site with Shift.AFTER, bloom is drawn only on frames where
	 * render actually calls renderLevel, right after that call returns.
	 */
	@Inject(
		method = "render(Lnet/minecraft/client/DeltaTracker;Z)V",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/client/renderer/GameRenderer;renderLevel(Lnet/minecraft/client/DeltaTracker;)V",
			shift = At.Shift.AFTER
		)
	)
	private void crystalfx$renderBloom(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
		CrystalFXBloomPostProcessor.render();
	}

	@Inject(
		method = "render(Lnet/minecraft/client/DeltaTracker;Z)V",
		at = @At("TAIL")
	)
	private void crystalfx$endBloomFrame(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
		CrystalFXBloomPostProcessor.endFrame();
	}
}
