/*
 * Builds and caches eight translucent render types: end gateway and nether portal, each for core
 * and glass parts, in plain and emissive forms. Each is created on first request, passed through
 * CrystalFXRenderLayers.registerTarget, and that method's return value is stored in its own static
 * field. netherPortal also calls ShaderCompatibleEffectTexture.update on every call, so the
 * animated texture is current whenever the layer is fetched. Gateway layers sample the end portal
 * texture, and portal layers sample the generated one.
 */
package me.elroto.crystalfx.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import me.elroto.crystalfx.util.CrystalFXPart;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.blockentity.AbstractEndPortalRenderer;
import net.minecraft.client.renderer.rendertype.LayeringTransform;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class ShaderCompatibleRenderLayers {
    /**
     * There is one field per part, effect and emissive combination, and each stays null until
     * first requested.
     */
    private static RenderType coreGateway;
    private static RenderType glassGateway;
    private static RenderType coreGatewayEmissive;
    private static RenderType glassGatewayEmissive;
    private static RenderType corePortal;
    private static RenderType glassPortal;
    private static RenderType corePortalEmissive;
    private static RenderType glassPortalEmissive;

    private ShaderCompatibleRenderLayers() {
    }

    public static RenderType endGateway(CrystalFXPart part, boolean emissive) {
        // Any part other than CORE takes the glass branch and shares the glass layers.
        if (part == CrystalFXPart.CORE) {
            if (emissive) {
                if (coreGatewayEmissive == null) coreGatewayEmissive = createGateway(part, true);
                return coreGatewayEmissive;
            }
            if (coreGateway == null) coreGateway = createGateway(part, false);
            return coreGateway;
        }

        if (emissive) {
            if (glassGatewayEmissive == null) glassGatewayEmissive = createGateway(part, true);
            return glassGatewayEmissive;
        }
        if (glassGateway == null) glassGateway = createGateway(part, false);
        return glassGateway;
    }

    public static RenderType netherPortal(CrystalFXPart part, boolean emissive) {
        // This runs before the cache checks, so the texture keeps advancing after the layer is
        // built. It is also what first registers the texture these layers sample.
        ShaderCompatibleEffectTexture.update();

        if (part == CrystalFXPart.CORE) {
            if (emissive) {
                if (corePortalEmissive == null) corePortalEmissive = createPortal(part, true);
                return corePortalEmissive;
            }
            if (corePortal == null) corePortal = createPortal(part, false);
            return corePortal;
        }

        if (emissive) {
            if (glassPortalEmissive == null) glassPortalEmissive = createPortal(part, true);
            return glassPortalEmissive;
        }
        if (glassPortal == null) glassPortal = createPortal(part, false);
        return glassPortal;
    }

    private static RenderType createGateway(CrystalFXPart part, boolean emissive) {
        // The emissive flag chooses only the pipeline. The texture, overlay, sorting, layering and
        // outline settings are the same for both forms.
        RenderSetup setup = RenderSetup.builder(emissive
                        ? RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE
                        : RenderPipelines.ENTITY_TRANSLUCENT)
                .withTexture("Sampler0", AbstractEndPortalRenderer.END_PORTAL_LOCATION,
                        ShaderCompatibleRenderLayers::repeatLinearSampler)
                .useOverlay()
                .sortOnUpload()
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .setOutline(RenderSetup.OutlineProperty.NONE)
                .createRenderSetup();

        // Part and flag make each name distinct, for example
        // crystalfx_shader_glass_end_gateway_emissive.
        RenderType layer = RenderType.create("crystalfx_shader_" + partName(part) + "_end_gateway_"
                + (emissive ? "emissive" : "base"), setup);
        // The value returned by registerTarget is what gets cached and handed out.
        return CrystalFXRenderLayers.registerTarget(part, layer);
    }

    private static RenderType createPortal(CrystalFXPart part, boolean emissive) {
        RenderSetup setup = RenderSetup.builder(emissive
                        ? RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE
                        : RenderPipelines.ENTITY_TRANSLUCENT)
                .withTexture("Sampler0", ShaderCompatibleEffectTexture.NETHER_PORTAL,
                        ShaderCompatibleRenderLayers::repeatLinearSampler)
                .useOverlay()
                .sortOnUpload()
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .setOutline(RenderSetup.OutlineProperty.NONE)
                .createRenderSetup();

        RenderType layer = RenderType.create("crystalfx_shader_" + partName(part) + "_nether_portal_"
                + (emissive ? "emissive" : "base"), setup);
        return CrystalFXRenderLayers.registerTarget(part, layer);
    }

    private static String partName(CrystalFXPart part) {
        // Any part other than CORE is named glass, matching the cache branches.
        return part == CrystalFXPart.CORE ? "core" : "glass";
    }

    private static GpuSampler repeatLinearSampler() {
        // Repeat addressing with linear filtering tiles UVs outside 0..1 smoothly.
        return RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR);
    }
}
