/*
 * Hooks the client tick and shutdown for two jobs. It watches window focus and starts the bloom
 * post-processor's Vulkan resize cooldown whenever focus changes after the first tick. It also
 * scans assets once on the first tick, after making sure the glint folder exists. After that it
 * runs a change-only scan every 40 ticks, and it closes the bloom post-processor at the start of
 * client shutdown.
 */
package me.elroto.crystalfx.mixin;

import me.elroto.crystalfx.config.CrystalFXAssetScanner;
import me.elroto.crystalfx.render.CrystalFXBloomPostProcessor;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {
	@Unique
	private int crystalfx$assetScanTicks;

	@Unique
	private boolean crystalfx$initialAssetScan;

	@Unique
	private boolean crystalfx$focusStateInitialized;

	@Unique
	private boolean crystalfx$lastFocusState;

	@Inject(
		method = "tick()V",
		at = @At("TAIL")
	)
	private void crystalfx$scanAssets(CallbackInfo ci) {
		Minecraft client = (Minecraft)(Object)this;
		boolean focused = client.isWindowActive();
		// The first tick only records the focus state, so startup itself never triggers a
		// cooldown.
		if(!crystalfx$focusStateInitialized) {
			crystalfx$focusStateInitialized = true;
			crystalfx$lastFocusState = focused;
		} else if(crystalfx$lastFocusState != focused) {
			crystalfx$lastFocusState = focused;
			CrystalFXBloomPostProcessor.beginVulkanResizeCooldown();
		}

		if(!crystalfx$initialAssetScan) {
			crystalfx$initialAssetScan = true;
			CrystalFXAssetScanner.ensureGlintFolder();
			CrystalFXAssetScanner.scanNow();
			// Returning here means the periodic counter starts on the following tick. The first
			// scanIfChanged therefore runs on the 40th tick after the initial scan, about two
			// seconds at the normal 20 ticks per second.
			return;
		}

		crystalfx$assetScanTicks++;
		if(crystalfx$assetScanTicks >= 40) {
			crystalfx$assetScanTicks = 0;
			CrystalFXAssetScanner.scanIfChanged();
		}
	}

	@Inject(
		method = "close()V",
		at = @At("HEAD")
	)
	private void crystalfx$closeBloom(CallbackInfo ci) {
		// Runs at the head of close, before the rest of the client shuts down.
		CrystalFXBloomPostProcessor.close();
	}
}
