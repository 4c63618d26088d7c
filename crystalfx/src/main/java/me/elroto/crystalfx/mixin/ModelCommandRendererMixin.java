/*
 * Redirects the vertex-buffer lookup inside ModelFeatureRenderer.prepareModel so CrystalFX layers
 * can change how vertices are written. For a layer mapped to a shader material, it opens a
 * shader-pack block-entity material scope that the RETURN hook closes when prepareModel ends.
 * Part-targeted layers get a consumer filtered to one crystal part. The vanilla crystal layer gets
 * an opacity consumer while any part is translucent, and every other layer gets the original
 * buffer.
 */
package me.elroto.crystalfx.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import me.elroto.crystalfx.render.CrystalFXRenderLayers;
import me.elroto.crystalfx.render.ShaderPackMaterialCompat;
import me.elroto.crystalfx.util.CrystalFXOpacityVertexConsumer;
import me.elroto.crystalfx.util.CrystalFXPart;
import me.elroto.crystalfx.util.CrystalFXPartVertexConsumer;
import me.elroto.crystalfx.util.CrystalFXRenderState;
import me.elroto.crystalfx.util.CrystalFXRuntime;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelFeatureRenderer.class)
public abstract class ModelCommandRendererMixin {
	/**
	 * At most one scope is open per render thread. It is opened in the redirect and removed at
	 * prepareModel's return.
	 */
	private static final ThreadLocal<ShaderPackMaterialCompat.Scope> CRYSTALFX_SHADER_SCOPE = new ThreadLocal<>();

	@Redirect(method = "prepareModel",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer;getVertexBuilder(Lnet/minecraft/client/renderer/rendertype/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;")
	)
	private VertexConsumer crystalfx$wrapBuffer(ModelFeatureRenderer instance, RenderType layer) {
		// This cast relies on ModelFeatureRenderer being a RenderTypeFeatureRenderer, the class
		// the invoker accessor is mixed into. The invoker calls the real getVertexBuilder, so
		// original is the buffer vanilla would have used.
		RenderTypeFeatureRendererAccessor accessor = (RenderTypeFeatureRendererAccessor)instance;
		VertexConsumer original = accessor.crystalfx$getVertexBuilder(layer);

		// The material scope is opened before any consumer is chosen, so it also applies when the
		// part or opacity wrappers are returned. A scope still open from an earlier call is closed
		// first, so scopes never nest.
		BlockState shaderMaterial = CrystalFXRenderLayers.shaderMaterial(layer);
		if(shaderMaterial != null) {
			ShaderPackMaterialCompat.Scope previous = CRYSTALFX_SHADER_SCOPE.get();
			if(previous != null) previous.close();
			CRYSTALFX_SHADER_SCOPE.set(ShaderPackMaterialCompat.beginBlockEntity(shaderMaterial));
		}

		CrystalFXPart targetPart = CrystalFXRenderLayers.targetPart(layer);
		if(targetPart != null) {
			return new CrystalFXPartVertexConsumer(original, targetPart);
		}

		RenderType crystalLayer = CrystalFXRuntime.crystalLayer();
		// The opacity wrapper applies only to the exact layer object handed to CrystalFXRuntime,
		// and only while a part is translucent. It gets the buffer lookup itself, so it can fetch
		// a translucent buffer as well. With no texture recorded, that translucent layer is null.
		if(crystalLayer != null && layer == crystalLayer && CrystalFXRenderState.anyTranslucent()) {
			Identifier texture = CrystalFXRuntime.crystalTexture();
			RenderType translucent = texture == null
				? null
				: RenderTypes.entityTranslucent(texture);
			return new CrystalFXOpacityVertexConsumer(accessor::crystalfx$getVertexBuilder, layer, translucent);
		}

		return original;
	}

	@Inject(method = "prepareModel",
		at = @At("RETURN")
	)
	private void crystalfx$endShaderMaterial(CallbackInfo ci) {
		// Runs when prepareModel returns. It closes any scope the redirect opened and clears the
		// thread slot so a later call starts empty.
		ShaderPackMaterialCompat.Scope scope = CRYSTALFX_SHADER_SCOPE.get();
		if(scope != null) {
			scope.close();
			CRYSTALFX_SHADER_SCOPE.remove();
		}
	}
}
