/*
 * At the start of each RenderType.draw, a bypass is begun if the pipeline's location namespace is
 * "crystalfx" and IrisPipelineCompat reports that it can bypass shader overrides. The state
 * returned by beginShaderOverrideBypass is stored and handed back to endShaderOverrideBypass at
 * the end of the same draw. Both fields live on the RenderType instance, so each HEAD must be
 * followed by its own RETURN on that object before another draw begins.
 */
package me.elroto.crystalfx.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.MeshData;

import me.elroto.crystalfx.render.IrisPipelineCompat;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stops Iris from overriding the shaders of CrystalFX pipelines while they draw. */
@Mixin(RenderType.class)
public abstract class IrisPipelineMixin {
    @Shadow
    public abstract RenderPipeline pipeline();

    /**
     * Set anew at every draw HEAD and cleared after the bypass ends, so RETURN acts only when HEAD
     * began a bypass.
     */
    @Unique private boolean crystalfx$irisBypassActive;
    /**
     * Holds the value from beginShaderOverrideBypass, which is passed back unchanged when the
     * bypass ends.
     */
    @Unique private boolean crystalfx$previousIrisBypass;

    @Inject(method = "draw(Lcom/mojang/blaze3d/vertex/MeshData;)V", at = @At("HEAD"))
    private void crystalfx$beforeCustomPipeline(MeshData meshData, CallbackInfo ci) {
        RenderPipeline renderPipeline = pipeline();
        // A null pipeline skips both checks, so no bypass begins for that draw.
        crystalfx$irisBypassActive = renderPipeline != null
                && "crystalfx".equals(renderPipeline.getLocation().getNamespace())
                && IrisPipelineCompat.canBypassShaderOverrides();
        if (crystalfx$irisBypassActive) {
            crystalfx$previousIrisBypass = IrisPipelineCompat.beginShaderOverrideBypass();
        }
    }

    @Inject(method = "draw(Lcom/mojang/blaze3d/vertex/MeshData;)V", at = @At("RETURN"))
    private void crystalfx$afterCustomPipeline(MeshData meshData, CallbackInfo ci) {
        if (crystalfx$irisBypassActive) {
            IrisPipelineCompat.endShaderOverrideBypass(crystalfx$previousIrisBypass);
            crystalfx$irisBypassActive = false;
        }
    }
}
