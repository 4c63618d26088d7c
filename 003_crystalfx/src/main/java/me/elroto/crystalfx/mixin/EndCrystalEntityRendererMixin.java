/*
 * Adds end-crystal effect layers to class_892's method_3908 and brackets that method with
 * render-state setup and teardown. At HEAD it registers three model parts, read through
 * EndCrystalEntityModelAccessor, with CrystalFXRuntime and CrystalFXRenderState, along with the
 * shadowed static layer and texture. Before method_22909 it queues core layers and then glass
 * layers, and at RETURN it ends the render state.
 */
package me.elroto.crystalfx.mixin;

import me.elroto.crystalfx.config.CrystalFXConfig;
import me.elroto.crystalfx.config.CrystalFXConfigManager;
import me.elroto.crystalfx.render.CrystalFXBloomPostProcessor;
import me.elroto.crystalfx.render.CrystalFXRenderLayers;
import me.elroto.crystalfx.util.CrystalFXRenderState;
import me.elroto.crystalfx.util.CrystalFXRuntime;

import net.minecraft.class_10014;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1511;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_892;
import net.minecraft.class_9946;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 900 is below the Mixin default of 1000, so this mixin is applied ahead of
 * default-priority mixins on class_892.
 */
@Mixin(value = class_892.class, priority = 900)
public abstract class EndCrystalEntityRendererMixin {
    @Shadow
    @Final
    private class_9946 field_53187;

    @Shadow
    private static class_1921 field_21736;

    @Shadow
    private static class_2960 field_4663;

    /**
     * Only the outer glass, inner glass and cube are registered, and the base getter is not used;
     * begin here is paired with end() in the RETURN injection.
     */
    @Inject(method = "method_3908(Lnet/minecraft/class_10014;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"))
    private void crystalfx$beginCrystalRender(class_10014 state, class_4587 matrices, class_11659 queue, class_12075 cameraState, CallbackInfo ci) {
        EndCrystalEntityModelAccessor accessor = (EndCrystalEntityModelAccessor) this.field_53187;
        class_630 outerGlass = accessor.crystalfx$getOuterGlass();
        class_630 innerGlass = accessor.crystalfx$getInnerGlass();
        class_630 core = accessor.crystalfx$getCube();
        CrystalFXRuntime.setCrystal(field_21736, field_4663);
        CrystalFXRuntime.setParts(outerGlass, innerGlass, core);
        CrystalFXRenderState.begin(outerGlass, innerGlass, core);
    }

    /**
     * With no ordinal this matches every method_22909 call in method_3908, and the effect layers
     * are queued with the class_4587 transforms still in place just before that call.
     */
    @Inject(method = "method_3908(Lnet/minecraft/class_10014;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4587;method_22909()V",
                    shift = At.Shift.BEFORE
            ))
    private void crystalfx$submitCrystalEffects(class_10014 state, class_4587 matrices, class_11659 queue, class_12075 cameraState, CallbackInfo ci) {
        CrystalFXConfig config = CrystalFXConfigManager.get();
        // When disabled no effect layers are queued, but the HEAD and RETURN injections still
        // begin and end the render state.
        if (!config.enabled) {
            return;
        }

        // Indices run consecutively from 1, and glass continues where core stopped: if core layers
        // take 1, 2 and 3, submitPart returns 4, which becomes the first glass index.
        int index = 1;
        index = this.submitPart(queue, index, state, matrices, config, config.core, true);
        this.submitPart(queue, index, state, matrices, config, config.glass, false);
    }

    @Inject(method = "method_3908(Lnet/minecraft/class_10014;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("RETURN"))
    private void crystalfx$endCrystalRender(class_10014 state, class_4587 matrices, class_11659 queue, class_12075 cameraState, CallbackInfo ci) {
        CrystalFXRenderState.end();
    }

    // Always reports the base as hidden so the crystal renders without it
    @Redirect(method = "method_62417(Lnet/minecraft/class_1511;Lnet/minecraft/class_10014;F)V", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1511;method_6836()Z"
    ), require = 0)
    private boolean crystalfx$hideBase(class_1511 crystal) {
        // With require = 0, a missing method_6836 call in method_62417 leaves this redirect
        // unapplied instead of failing the mixin.
        return false;
    }

    /**
     * Queues one part's layers in a fixed order, and each layer takes index before it increments.
     * The order is natural visible and natural bloom (core only), then glint and glint bloom, then
     * background, main and bloom for end gateway and for nether portal. The core flag picks the
     * core or glass layers and bloom checks, while settings supplies the enable flags and
     * visibilities.
     */
    private int submitPart(class_11659 queue, int index, class_10014 state, class_4587 matrices, CrystalFXConfig config, CrystalFXConfig.PartSettings settings, boolean core) {
        boolean glintBloom = core ? CrystalFXBloomPostProcessor.coreGlintBloomActive(config) : CrystalFXBloomPostProcessor.glassGlintBloomActive(config);
        boolean endGatewayBloom = core ? CrystalFXBloomPostProcessor.coreEndGatewayBloomActive(config) : CrystalFXBloomPostProcessor.glassEndGatewayBloomActive(config);
        boolean netherPortalBloom = core ? CrystalFXBloomPostProcessor.coreNetherPortalBloomActive(config) : CrystalFXBloomPostProcessor.glassNetherPortalBloomActive(config);

        if (core && config.core.naturalCoreBloomEnabled) {
            this.submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.coreNaturalVisible());
        }

        if (core && CrystalFXBloomPostProcessor.coreNaturalBloomActive(config)) {
            this.submitLayer(queue, index++, state, matrices, CrystalFXRenderLayers.coreNaturalBloom());
        }

        if (settings.glintEnabled) {
            this.submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreGlint() : CrystalFXRenderLayers.glassGlint());
        }

        if (glintBloom) {
            this.submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreGlintBloom() : CrystalFXRenderLayers.glassGlintBloom());
        }

        if (settings.endGatewayEffectEnabled) {
            // A visibility of 0 or below skips only the background; the main end-gateway layer is
            // still queued, so the effect takes one index instead of two.
            if (settings.endGatewayBackgroundVisibility > 0) {
                this.submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreEndGatewayBackground() : CrystalFXRenderLayers.glassEndGatewayBackground());
            }
            this.submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreEndGateway() : CrystalFXRenderLayers.glassEndGateway());
        }

        if (endGatewayBloom) {
            this.submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreEndGatewayBloom() : CrystalFXRenderLayers.glassEndGatewayBloom());
        }

        if (settings.netherPortalEffectEnabled) {
            if (settings.netherPortalBackgroundVisibility > 0) {
                this.submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreNetherPortalBackground() : CrystalFXRenderLayers.glassNetherPortalBackground());
            }
            this.submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreNetherPortal() : CrystalFXRenderLayers.glassNetherPortal());
        }

        if (netherPortalBloom) {
            this.submitLayer(queue, index++, state, matrices, core ? CrystalFXRenderLayers.coreNetherPortalBloom() : CrystalFXRenderLayers.glassNetherPortalBloom());
        }

        // This is one past the last index used, and it equals the incoming index when no layer was
        // queued.
        return index;
    }

    /**
     * Every layer goes through the sub-queue that method_73529 returns for index, with the same
     * field_53187 model, state and matrices, so only the layer and index differ between effect
     * submissions.
     */
    private void submitLayer(class_11659 queue, int index, class_10014 state, class_4587 matrices, class_1921 layer) {
        queue.method_73529(index).method_73490(this.field_53187, state, matrices, layer, 15728880, class_4608.field_21444, -1, null, 0, null);
    }
}
