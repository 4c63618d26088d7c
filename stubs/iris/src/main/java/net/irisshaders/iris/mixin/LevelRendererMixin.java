// Stand-in for Iris's world-rendering phase: the shader pack's programs replace pipelines only while the level draws.
package net.irisshaders.iris.mixin;

import net.irisshaders.iris.vertices.ImmediateState;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void iris$beginWorld(CallbackInfo ci) {
        ImmediateState.isRenderingLevel = true;
    }

    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void iris$endWorld(CallbackInfo ci) {
        ImmediateState.isRenderingLevel = false;
    }
}
