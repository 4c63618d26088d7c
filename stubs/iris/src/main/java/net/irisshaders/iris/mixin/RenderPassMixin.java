// Stand-in for Iris's pipeline override: with a shader pack in use, a pass's pipeline is replaced by the pack's
// program while the level draws, unless ImmediateState.bypass is set; the pass's record line notes iris=override or iris=bypass.
package net.irisshaders.iris.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.vertices.ImmediateState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderPass.class)
public abstract class RenderPassMixin {
    @Unique private String iris$note = "";

    @Inject(method = "setPipeline", at = @At("HEAD"))
    private void iris$overridePipeline(RenderPipeline pipeline, CallbackInfo ci) {
        if (!ImmediateState.isRenderingLevel || !IrisApi.getInstance().isShaderPackInUse()) return;
        iris$note = ImmediateState.bypass ? " iris=bypass" : " iris=override";
    }

    @ModifyArg(method = "close", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/FrameRecord;add(Ljava/lang/String;)V"))
    private String iris$notePass(String line) {
        return line + iris$note;
    }
}
