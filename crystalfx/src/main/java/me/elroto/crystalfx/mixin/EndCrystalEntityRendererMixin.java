/*
 * Adds extra render passes to end crystals around the vanilla submit call. At the head of submit
 * it hands the crystal's render type, texture and its glass and core parts to CrystalFXRuntime and
 * opens CrystalFXRenderState. Just before the first popPose it queues depth-clear and depth
 * layers, then the core's effect layers, then the glass's, then a depth-restore layer, each with
 * its own rising order index. At return it closes the render state. The effect layers follow the
 * config and switch to shader-pack variants when a shader pack is in use, and the crystal's base
 * slab is hidden for every crystal.
 */
package me.elroto.crystalfx.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import me.elroto.crystalfx.config.CrystalFXConfig;
import me.elroto.crystalfx.config.CrystalFXConfigManager;
import me.elroto.crystalfx.render.CrystalFXBloomPostProcessor;
import me.elroto.crystalfx.render.CrystalFXRenderLayers;
import me.elroto.crystalfx.render.IrisPipelineCompat;
import me.elroto.crystalfx.util.CrystalFXRenderState;
import me.elroto.crystalfx.util.CrystalFXRuntime;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.crystal.EndCrystalModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EndCrystalRenderer.class, priority = 900)
public abstract class EndCrystalEntityRendererMixin {
	/**
	 * The renderer's own crystal model; every extra layer below is submitted with this same model
	 * and the vanilla render state, so it covers the same geometry as the normal crystal.
	 */
	@Shadow @Final private EndCrystalModel model;
	@Shadow @Final private static Identifier END_CRYSTAL_LOCATION;

	@Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/EndCrystalRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
		at = @At("HEAD")
	)
	private void crystalfx$beginCrystalRender(EndCrystalRenderState state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState cameraState, CallbackInfo ci) {
		// This cast succeeds because EndCrystalEntityModelAccessor is mixed into EndCrystalModel.
		EndCrystalEntityModelAccessor accessor = (EndCrystalEntityModelAccessor)model;
		ModelPart outerGlass = accessor.crystalfx$getOuterGlass();
		ModelPart innerGlass = accessor.crystalfx$getInnerGlass();
		ModelPart core = accessor.crystalfx$getCube();

		// Runs for every crystal before vanilla submits anything. The buffer redirect in
		// ModelCommandRendererMixin reads CrystalFXRuntime.crystalLayer() and crystalTexture()
		// when it picks a vertex consumer.
		CrystalFXRuntime.setCrystal(model.renderType(END_CRYSTAL_LOCATION), END_CRYSTAL_LOCATION);
		CrystalFXRuntime.setParts(outerGlass, innerGlass, core);
		// Paired with CrystalFXRenderState.end() in the RETURN injection below, so each submit
		// opens and closes it exactly once on its normal path.
		CrystalFXRenderState.begin(outerGlass, innerGlass, core);
	}

	/**
	 * Injecting before the first popPose means the extra layers are queued while the pose stack
	 * still holds the crystal's transforms, so they line up with the vanilla model.
	 */
	@Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/EndCrystalRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
		at = @At(
			value = "INVOKE",
			target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V",
			shift = At.Shift.BEFORE,
			ordinal = 0
		)
	)
	private void crystalfx$submitCrystalEffects(EndCrystalRenderState state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState cameraState, CallbackInfo ci) {
		CrystalFXConfig config = CrystalFXConfigManager.get();
		// When the mod is disabled or no effect or bloom is on, nothing extra is queued. The HEAD
		// and RETURN hooks still run either way.
		if(!config.enabled) return;
		if(!hasCustomEffects(config)) return;

		// Order values start at 1 and rise by one per submitted layer. For example, with no shader
		// pack, only core glint on and no bloom active: glassDepthClear 1, coreDepthClear 2,
		// coreDepth 3, core glint 4, and then glassDepthRestore 5.
		int index = 1;
		submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.glassDepthClear());
		submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.coreDepthClear());
		submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.coreDepth());
		// The extra depth-sync layer is added only when a shader pack is active and at least one
		// gateway or portal effect is enabled on either part.
		if(IrisPipelineCompat.isShaderPackInUse() && hasDeferredShaderEffect(config)) {
			submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.shaderVisibleDepthSync());
		}

		// The core is queued before the glass. submitPart returns the next unused index, so the
		// glass layers continue the same numbering with no gaps or repeats.
		index = submitPart(queue, index, state, matrices, config, config.core, true);
		index = submitPart(queue, index, state, matrices, config, config.glass, false);
		// The restore layer takes the last index without incrementing, since nothing follows it in
		// this method.
		submitLayer(queue, index, state, matrices, CrystalFXRenderLayers.glassDepthRestore());
	}

	@Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/EndCrystalRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
		at = @At("RETURN")
	)
	private void crystalfx$endCrystalRender(EndCrystalRenderState state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState cameraState, CallbackInfo ci) {
		CrystalFXRenderState.end();
	}

	/**
	 * Forces showsBottom() to read false while the render state is extracted, so no crystal's base
	 * is drawn whatever the entity says. require = 0 lets the mixin load even if this call is not
	 * found.
	 */
	@Redirect(method = "extractRenderState(Lnet/minecraft/world/entity/boss/enderdragon/EndCrystal;Lnet/minecraft/client/renderer/entity/state/EndCrystalRenderState;F)V",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/entity/boss/enderdragon/EndCrystal;showsBottom()Z"
		),
		require = 0
	)
	private boolean crystalfx$hideBase(EndCrystal crystal) {
		return false;
	}

	/**
	 * Queues one part's effect layers in a fixed order and returns the index after the last one
	 * used. The order is: natural core visible and bloom (core only), glint, glint bloom, gateway
	 * background and effect, gateway bloom, portal background and effect, portal bloom. With
	 * nothing enabled it returns index unchanged.
	 */
	private int submitPart(SubmitNodeCollector queue, int index, EndCrystalRenderState state, PoseStack matrices, CrystalFXConfig config, CrystalFXConfig.PartSettings settings, boolean core) {
		// The bloom flags come from the post-processor's per-part checks rather than from settings
		// alone, so a layer's bloom can be on or off independently of its visible effect.
		boolean glintBloom = core
			? CrystalFXBloomPostProcessor.coreGlintBloomActive(config)
			: CrystalFXBloomPostProcessor.glassGlintBloomActive(config);
		boolean endGatewayBloom = core
			? CrystalFXBloomPostProcessor.coreEndGatewayBloomActive(config)
			: CrystalFXBloomPostProcessor.glassEndGatewayBloomActive(config);
		boolean netherPortalBloom = core
			? CrystalFXBloomPostProcessor.coreNetherPortalBloomActive(config)
			: CrystalFXBloomPostProcessor.glassNetherPortalBloomActive(config);

		// With a shader pack in use, the same sequence is queued, but the gateway and portal
		// layers use their shader-specific variants. The method returns here, so only one of the
		// two paths ever runs.
		if(IrisPipelineCompat.isShaderPackInUse()) {
			// The visible natural layer follows the raw config flag, while the bloom layer below
			// follows coreNaturalBloomActive, so either can be submitted without the other.
			if(core && config.core.naturalCoreBloomEnabled) {
				submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.coreNaturalVisible());
			}
			if(core && CrystalFXBloomPostProcessor.coreNaturalBloomActive(config)) {
				submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.coreNaturalBloom());
			}
			if(settings.glintEnabled) {
				submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreGlint() : CrystalFXRenderLayers.glassGlint());
			}
			if(glintBloom) {
				submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreGlintBloom() : CrystalFXRenderLayers.glassGlintBloom());
			}
			if(settings.endGatewayEffectEnabled) {
				// A background layer is queued only for a visibility above zero, and always
				// directly before its effect layer. At zero, the effect layer alone is submitted
				// and takes the index the background would have used.
				if(settings.endGatewayBackgroundVisibility > 0) {
					submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreShaderEndGatewayBackground() : CrystalFXRenderLayers.glassShaderEndGatewayBackground());
				}
				submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreShaderEndGateway() : CrystalFXRenderLayers.glassShaderEndGateway());
			}
			if(endGatewayBloom) {
				submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreEndGatewayBloom() : CrystalFXRenderLayers.glassEndGatewayBloom());
			}
			if(settings.netherPortalEffectEnabled) {
				if(settings.netherPortalBackgroundVisibility > 0) {
					submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreShaderNetherPortalBackground() : CrystalFXRenderLayers.glassShaderNetherPortalBackground());
				}
				submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreShaderNetherPortal() : CrystalFXRenderLayers.glassShaderNetherPortal());
			}
			if(netherPortalBloom) {
				submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreNetherPortalBloom() : CrystalFXRenderLayers.glassNetherPortalBloom());
			}
			return index;
		}

		// Without a shader pack, the layer order matches the branch above but uses the plain
		// gateway and portal render types.
		if(core && config.core.naturalCoreBloomEnabled) {
			submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.coreNaturalVisible());
		}
		if(core && CrystalFXBloomPostProcessor.coreNaturalBloomActive(config)) {
			submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.coreNaturalBloom());
		}
		if(settings.glintEnabled) {
			submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreGlint() : CrystalFXRenderLayers.glassGlint());
		}
		if(glintBloom) {
			submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreGlintBloom() : CrystalFXRenderLayers.glassGlintBloom());
		}
		if(settings.endGatewayEffectEnabled) {
			if(settings.endGatewayBackgroundVisibility > 0) {
				submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreEndGatewayBackground() : CrystalFXRenderLayers.glassEndGatewayBackground());
			}
			submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreEndGateway() : CrystalFXRenderLayers.glassEndGateway());
		}
		if(endGatewayBloom) {
			submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreEndGatewayBloom() : CrystalFXRenderLayers.glassEndGatewayBloom());
		}
		if(settings.netherPortalEffectEnabled) {
			if(settings.netherPortalBackgroundVisibility > 0) {
				submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreNetherPortalBackground() : CrystalFXRenderLayers.glassNetherPortalBackground());
			}
			submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreNetherPortal() : CrystalFXRenderLayers.glassNetherPortal());
		}
		if(netherPortalBloom) {
			submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreNetherPortalBloom() : CrystalFXRenderLayers.glassNetherPortalBloom());
		}
		return index;
	}

	/**
	 * True if either part has a gateway or portal effect enabled. Glint and bloom settings do not
	 * count here.
	 */
	private boolean hasDeferredShaderEffect(CrystalFXConfig config) {
		return config.core.endGatewayEffectEnabled
			|| config.glass.endGatewayEffectEnabled
			|| config.core.netherPortalEffectEnabled
			|| config.glass.netherPortalEffectEnabled;
	}

	/**
	 * True if any visible effect flag or any per-part bloom check is on. A false result skips all
	 * extra layers, including the depth-clear and restore passes.
	 */
	private boolean hasCustomEffects(CrystalFXConfig config) {
		return config.core.naturalCoreBloomEnabled
			|| config.core.glintEnabled
			|| config.glass.glintEnabled
			|| config.core.endGatewayEffectEnabled
			|| config.glass.endGatewayEffectEnabled
			|| config.core.netherPortalEffectEnabled
			|| config.glass.netherPortalEffectEnabled
			|| CrystalFXBloomPostProcessor.coreGlintBloomActive(config)
			|| CrystalFXBloomPostProcessor.glassGlintBloomActive(config)
			|| CrystalFXBloomPostProcessor.coreEndGatewayBloomActive(config)
			|| CrystalFXBloomPostProcessor.glassEndGatewayBloomActive(config)
			|| CrystalFXBloomPostProcessor.coreNetherPortalBloomActive(config)
			|| CrystalFXBloomPostProcessor.glassNetherPortalBloomActive(config);
	}

	/**
	 * Every layer is queued at its own order slot using the shadowed model with the full-bright
	 * light value and no overlay, so the extra passes are not shaded by world lighting.
	 */
	private void submitLayer(SubmitNodeCollector queue, int index, EndCrystalRenderState state, PoseStack matrices, RenderType layer) {
		// 15728880 is the packed full-bright light value
		queue.order(index)
			.submitModel(model, state, matrices, layer, 15728880, OverlayTexture.NO_OVERLAY, -1, null);
	}
}
