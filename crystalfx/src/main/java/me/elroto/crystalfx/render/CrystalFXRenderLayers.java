/*
 * Builds and caches the custom render layers that draw an end crystal's core and glass parts:
 * glint overlays, a tinted natural core glow, end gateway and nether portal effects, and several
 * depth-only passes. Public getters read the current per-part settings from CrystalFXConfigManager
 * and reduce them to a record key. They look that key up in a HashMap, and on a miss a
 * RenderPipeline is registered and wrapped in one or more RenderType objects. Every layer built
 * here except the shader visible depth sync layer is recorded in TARGET_PARTS, so a RenderType can
 * be mapped back to its part. Bloom and deferred variants write into targets from
 * CrystalFXBloomPostProcessor, while plain visible variants leave the output target unset.
 */
package me.elroto.crystalfx.render;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import me.elroto.crystalfx.config.CrystalFXConfig;
import me.elroto.crystalfx.config.CrystalFXConfigManager;
import me.elroto.crystalfx.config.CrystalFXSelections;
import me.elroto.crystalfx.util.CrystalFXPart;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.blockentity.AbstractEndPortalRenderer;
import net.minecraft.client.renderer.rendertype.LayeringTransform;
import net.minecraft.client.renderer.rendertype.OutputTarget;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Static-only holder. The private constructor blocks instances, and all state lives in the static
 * maps and lazy fields below.
 */
public final class CrystalFXRenderLayers {
    /**
     * Overlay texture for the nether portal effect, bound as Sampler1. The end gateway effect
     * overlays the end portal texture instead.
     */
    private static final Identifier NETHER_PORTAL_TEXTURE = Identifier.withDefaultNamespace("textures/block/nether_portal.png");
    /**
     * Bound in every textured layer here: as Sampler2 beside an overlay texture, or as Sampler1 in
     * the natural core and depth mask layers, where it is the only texture.
     */
    private static final Identifier CRYSTAL_TEXTURE = Identifier.withDefaultNamespace("textures/entity/end_crystal/end_crystal.png");
    /**
     * Each pipeline below picks the layout whose sampler names match the textures its RenderSetup
     * binds. For example, the background pipeline declares only Sampler2, and its layers bind only
     * Sampler2.
     */
    private static final BindGroupLayout SAMPLER1 = BindGroupLayout.builder().withSampler("Sampler1").build();
    private static final BindGroupLayout SAMPLER2 = BindGroupLayout.builder().withSampler("Sampler2").build();
    private static final BindGroupLayout SAMPLER1_SAMPLER2 = BindGroupLayout.builder()
        .withSampler("Sampler1")
        .withSampler("Sampler2")
        .build();
    /**
     * Checked once at class initialization. When the vulkanmod mod is present, bloom pipelines
     * switch to a depth test that always passes (see bloomDepthTestFunction).
     */
    private static final boolean VULKAN_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");
    /**
     * Caches keyed by records of every setting that feeds a shader define. A settings change makes
     * a new key, so a new pipeline and layer set is built. Older entries stay, so switching back
     * reuses them, because nothing in this class removes entries.
     */
    private static final Map<GlintKey, PartGlintLayers> GLINT_LAYERS = new HashMap<>();
    private static final Map<EffectKey, PartEffectLayers> END_GATEWAY_LAYERS = new HashMap<>();
    private static final Map<EffectKey, PartEffectLayers> NETHER_PORTAL_LAYERS = new HashMap<>();
    /**
     * Separate maps for the natural core visible and bloom layers. Both use the same RGB key, but
     * each entry owns its own pipeline.
     */
    private static final Map<NaturalCoreBloomKey, RenderType> NATURAL_CORE_VISIBLE_LAYERS = new HashMap<>();
    private static final Map<NaturalCoreBloomKey, RenderType> NATURAL_CORE_BLOOM_LAYERS = new HashMap<>();
    /**
     * Identity maps: a lookup succeeds only with the exact RenderType instance registered here,
     * not an equal one. TARGET_PARTS records which crystal part a layer draws, and
     * SHADER_MATERIALS holds a BlockState set through registerShaderTarget.
     */
    private static final Map<RenderType, CrystalFXPart> TARGET_PARTS = new IdentityHashMap<>();
    private static final Map<RenderType, BlockState> SHADER_MATERIALS = new IdentityHashMap<>();

    /**
     * Lazily built layers that take no settings, so one instance of each serves for the whole run.
     */
    private static RenderType coreDepthLayer;
    private static RenderType coreDepthClearLayer;
    private static RenderType glassDepthClearLayer;
    private static RenderType glassDepthRestoreLayer;
    private static RenderType shaderVisibleDepthSyncLayer;

    private CrystalFXRenderLayers() {
    }

    /**
     * Has no body. A call still forces the class to be initialized, which runs the static
     * initializers above, including the vulkanmod check.
     */
    public static void bootstrap() {
    }

    /**
     * Returns null for any layer not passed through registerTarget, such as the shader visible
     * depth sync layer.
     */
    public static CrystalFXPart targetPart(RenderType layer) {
        return TARGET_PARTS.get(layer);
    }

    /**
     * True exactly for layers passed through registerTarget or registerShaderTarget. The shader
     * visible depth sync layer is not among them.
     */
    public static boolean isCrystalFXLayer(RenderType layer) {
        return TARGET_PARTS.containsKey(layer);
    }

    /**
     * Built on the first call; later calls return the same instance. That matters because
     * TARGET_PARTS matches layers by identity.
     */
    public static RenderType coreDepth() {
        if (coreDepthLayer == null) {
            coreDepthLayer = createCoreDepthLayer();
        }
        return coreDepthLayer;
    }

    /**
     * Glass depth mask in clear mode: an EQUAL depth test with depth writes on and
     * CRYSTALFX_DEPTH_CLEAR set to 1.
     */
    public static RenderType glassDepthClear() {
        if (glassDepthClearLayer == null) {
            glassDepthClearLayer = createDepthMaskLayer(CrystalFXPart.GLASS, true);
        }
        return glassDepthClearLayer;
    }

    /**
     * Core counterpart of glassDepthClear, built by the same factory with the CORE part.
     */
    public static RenderType coreDepthClear() {
        if (coreDepthClearLayer == null) {
            coreDepthClearLayer = createDepthMaskLayer(CrystalFXPart.CORE, true);
        }
        return coreDepthClearLayer;
    }

    /**
     * Restore mode of the glass mask: a GREATER_THAN_OR_EQUAL test with depth writes on and
     * CRYSTALFX_DEPTH_CLEAR set to 0.
     */
    public static RenderType glassDepthRestore() {
        if (glassDepthRestoreLayer == null) {
            glassDepthRestoreLayer = createDepthMaskLayer(CrystalFXPart.GLASS, false);
        }
        return glassDepthRestoreLayer;
    }

    /**
     * Built once and routed to the shader visible depth sync target. Unlike the other lazy layers,
     * it is not put into TARGET_PARTS.
     */
    public static RenderType shaderVisibleDepthSync() {
        if (shaderVisibleDepthSyncLayer == null) {
            shaderVisibleDepthSyncLayer = createShaderVisibleDepthSyncLayer();
        }
        return shaderVisibleDepthSyncLayer;
    }

    /**
     * Each glint getter reads the live config, so the instance returned changes when the glint
     * texture or zoom setting changes. visible() and bloom() come from the same cached pair.
     */
    public static RenderType coreGlint() {
        return getGlintLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).visible();
    }

    /**
     * Bloom half of the same cached pair, drawn additively into the core GLINT bloom target.
     */
    public static RenderType coreGlintBloom() {
        return getGlintLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).bloom();
    }

    /**
     * Keeps only the low 24 bits, which drops any alpha byte, then splits them into channels. For
     * example, 0xAAFF8040 becomes 0xFF8040, giving red 255, green 128 and blue 64. Shift binds
     * tighter than &, so each channel is (color >> n) & 0xff.
     */
    public static RenderType coreNaturalVisible() {
        CrystalFXConfig.PartSettings settings = CrystalFXConfigManager.get().core;
        int color = settings.naturalCoreBloomColor & 0x00ff_ffff;
        NaturalCoreBloomKey key = new NaturalCoreBloomKey(
            color >> 16 & 0xff,
            color >> 8 & 0xff,
            color & 0xff
        );
        // One visible layer per distinct RGB triple. The channels are baked into the pipeline as
        // shader defines, so each new colour needs a new pipeline.
        return NATURAL_CORE_VISIBLE_LAYERS.computeIfAbsent(key, CrystalFXRenderLayers::createCoreNaturalVisibleLayer);
    }

    /**
     * Same colour key as coreNaturalVisible, but looked up in the bloom map, so the visible and
     * bloom layers for one colour are built independently.
     */
    public static RenderType coreNaturalBloom() {
        CrystalFXConfig.PartSettings settings = CrystalFXConfigManager.get().core;
        int color = settings.naturalCoreBloomColor & 0x00ff_ffff;
        NaturalCoreBloomKey key = new NaturalCoreBloomKey(
            color >> 16 & 0xff,
            color >> 8 & 0xff,
            color & 0xff
        );
        return NATURAL_CORE_BLOOM_LAYERS.computeIfAbsent(key, CrystalFXRenderLayers::createCoreNaturalBloomLayer);
    }

    /**
     * Glass reads its own settings block. GLASS inside the key keeps its layers apart from core
     * layers that have equal settings.
     */
    public static RenderType glassGlint() {
        return getGlintLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).visible();
    }

    public static RenderType glassGlintBloom() {
        return getGlintLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).bloom();
    }

    /**
     * The end gateway getters each return one member of a five-layer set that is built together on
     * a cache miss. Background, visible and bloom draw the normal pass.
     */
    public static RenderType coreEndGatewayBackground() {
        return getEndGatewayLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).background();
    }

    public static RenderType coreEndGateway() {
        return getEndGatewayLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).visible();
    }

    public static RenderType coreEndGatewayBloom() {
        return getEndGatewayLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).bloom();
    }

    /**
     * Shader variants reuse the background and visible pipelines but write into the deferred end
     * gateway target instead of the default one.
     */
    public static RenderType coreShaderEndGatewayBackground() {
        return getEndGatewayLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).deferredBackground();
    }

    public static RenderType coreShaderEndGateway() {
        return getEndGatewayLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).deferredVisible();
    }

    /**
     * Glass counterparts of the core end gateway getters, keyed by the glass settings.
     */
    public static RenderType glassEndGatewayBackground() {
        return getEndGatewayLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).background();
    }

    public static RenderType glassEndGateway() {
        return getEndGatewayLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).visible();
    }

    public static RenderType glassEndGatewayBloom() {
        return getEndGatewayLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).bloom();
    }

    public static RenderType glassShaderEndGatewayBackground() {
        return getEndGatewayLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).deferredBackground();
    }

    public static RenderType glassShaderEndGateway() {
        return getEndGatewayLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).deferredVisible();
    }

    /**
     * The nether portal getters mirror the end gateway ones, but use the nether portal settings
     * fields and their own cache.
     */
    public static RenderType coreNetherPortalBackground() {
        return getNetherPortalLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).background();
    }

    public static RenderType coreNetherPortal() {
        return getNetherPortalLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).visible();
    }

    public static RenderType coreNetherPortalBloom() {
        return getNetherPortalLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).bloom();
    }

    /**
     * Deferred nether portal layers write to the shader visible nether portal target.
     */
    public static RenderType coreShaderNetherPortalBackground() {
        return getNetherPortalLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).deferredBackground();
    }

    public static RenderType coreShaderNetherPortal() {
        return getNetherPortalLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).deferredVisible();
    }

    public static RenderType glassNetherPortalBackground() {
        return getNetherPortalLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).background();
    }

    public static RenderType glassNetherPortal() {
        return getNetherPortalLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).visible();
    }

    public static RenderType glassNetherPortalBloom() {
        return getNetherPortalLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).bloom();
    }

    public static RenderType glassShaderNetherPortalBackground() {
        return getNetherPortalLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).deferredBackground();
    }

    public static RenderType glassShaderNetherPortal() {
        return getNetherPortalLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).deferredVisible();
    }

    /**
     * The texture key is normalized before it enters GlintKey, so keys that normalize alike share
     * one layer pair. Zoom is clamped to 5..1000 first, so a zoom of 2 and a zoom of 5 both become
     * key zoom 5.
     */
    private static PartGlintLayers getGlintLayers(CrystalFXPart part, CrystalFXConfig.PartSettings settings) {
        String key = CrystalFXSelections.normalizeKey(settings.glintTextureKey);
        int zoom = clamp(settings.glintZoom, 5, 1000);
        GlintKey layerKey = new GlintKey(part, key, zoom);
        // The lambda ignores its argument and uses the captured normalized key and clamped zoom,
        // which equal the values already in layerKey.
        return GLINT_LAYERS.computeIfAbsent(layerKey, value -> createGlintLayers(part, key, zoom));
    }

    /**
     * Copies the four end gateway numbers into an EffectSettings record. They are used unclamped,
     * both in the cache key and as shader defines.
     */
    private static PartEffectLayers getEndGatewayLayers(CrystalFXPart part, CrystalFXConfig.PartSettings settings) {
        EffectSettings effectSettings = new EffectSettings(
            settings.endGatewayVisibility,
            settings.endGatewayBackgroundVisibility,
            settings.endGatewaySpeed,
            settings.endGatewayZoom
        );
        // The effect name inside the key keeps end gateway and nether portal entries distinct even
        // when their numbers are identical.
        EffectKey key = new EffectKey(part, "end_gateway", effectSettings);
        // End gateway turns on portal layers and overlays the end portal texture. Its bloom pass
        // goes to the part's END_GATEWAY bloom target.
        return END_GATEWAY_LAYERS.computeIfAbsent(key, value -> createEffectLayers(
            part,
            "end_gateway",
            true,
            AbstractEndPortalRenderer.END_PORTAL_LOCATION,
            CrystalFXBloomPostProcessor.targetFor(part, CrystalFXBloomPostProcessor.Effect.END_GATEWAY),
            effectSettings
        ));
    }

    /**
     * Same shape as getEndGatewayLayers, but reads the nether portal fields.
     */
    private static PartEffectLayers getNetherPortalLayers(CrystalFXPart part, CrystalFXConfig.PartSettings settings) {
        EffectSettings effectSettings = new EffectSettings(
            settings.netherPortalVisibility,
            settings.netherPortalBackgroundVisibility,
            settings.netherPortalSpeed,
            settings.netherPortalZoom
        );
        EffectKey key = new EffectKey(part, "nether_portal", effectSettings);
        // Nether portal passes false for portal layers, so PORTAL_LAYERS stays undefined, and it
        // overlays the nether portal texture.
        return NETHER_PORTAL_LAYERS.computeIfAbsent(key, value -> createEffectLayers(
            part,
            "nether_portal",
            false,
            NETHER_PORTAL_TEXTURE,
            CrystalFXBloomPostProcessor.targetFor(part, CrystalFXBloomPostProcessor.Effect.NETHER_PORTAL),
            effectSettings
        ));
    }

    /**
     * Registers two pipelines over the same glint_armor_bloom shader. The visible one blends with
     * GLINT and always tests GREATER_THAN_OR_EQUAL; the bloom one blends additively and uses
     * bloomDepthTestFunction. Neither writes depth. Locations and layer names carry the part, the
     * hex hashCode of the key and the zoom, so core at zoom 100 gives a name starting
     * crystalfx_core_glint_ and ending _100.
     */
    private static PartGlintLayers createGlintLayers(CrystalFXPart part, String key, int zoom) {
        // The resolved texture is bound as Sampler1 in both layers, with the crystal texture as
        // Sampler2.
        Identifier texture = CrystalFXSelections.resolveTexture(true, key);
        RenderPipeline visiblePipeline = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath(
                "crystalfx",
                "pipeline/" + partKey(part) + "_glint_" + Integer.toHexString(key.hashCode()) + "_" + zoom
            ))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/glint_armor_bloom"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/glint_armor_bloom"))
            .withBindGroupLayout(SAMPLER1_SAMPLER2)
            .withShaderDefine("CUSTOMGLINT_GLINT_ZOOM_PERCENT", zoom)
            .withShaderDefine("CRYSTALFX_GLASS_TEXTURE_MASK", part == CrystalFXPart.GLASS ? 1 : 0)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.GLINT))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
        // Differs from the visible pipeline only in its location, its depth test and its additive
        // blending.
        RenderPipeline bloomPipeline = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath(
                "crystalfx",
                "pipeline/" + partKey(part) + "_glint_bloom_" + Integer.toHexString(key.hashCode()) + "_" + zoom
            ))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/glint_armor_bloom"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/glint_armor_bloom"))
            .withBindGroupLayout(SAMPLER1_SAMPLER2)
            .withShaderDefine("CUSTOMGLINT_GLINT_ZOOM_PERCENT", zoom)
            .withShaderDefine("CRYSTALFX_GLASS_TEXTURE_MASK", part == CrystalFXPart.GLASS ? 1 : 0)
            .withDepthStencilState(new DepthStencilState(bloomDepthTestFunction(), false))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());

        // Both layers use the armor glint texture transform and view offset layering. Only the
        // bloom layer sets an output target: the part's GLINT bloom target.
        RenderType visible = registerTarget(part, RenderType.create(
            "crystalfx_" + partKey(part) + "_glint_" + Integer.toHexString(key.hashCode()) + "_" + zoom,
            RenderSetup.builder(visiblePipeline)
                .withTexture("Sampler1", texture)
                .withTexture("Sampler2", CRYSTAL_TEXTURE)
                .setTextureTransform(TextureTransform.ARMOR_ENTITY_GLINT_TEXTURING)
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .createRenderSetup()
        ));
        RenderType bloom = registerTarget(part, RenderType.create(
            "crystalfx_" + partKey(part) + "_glint_bloom_" + Integer.toHexString(key.hashCode()) + "_" + zoom,
            RenderSetup.builder(bloomPipeline)
                .withTexture("Sampler1", texture)
                .withTexture("Sampler2", CRYSTAL_TEXTURE)
                .setTextureTransform(TextureTransform.ARMOR_ENTITY_GLINT_TEXTURING)
                .setOutputTarget(CrystalFXBloomPostProcessor.targetFor(part, CrystalFXBloomPostProcessor.Effect.GLINT))
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .createRenderSetup()
        ));
        registerFixedBuffers(visible, bloom);
        return new PartGlintLayers(visible, bloom);
    }

    /**
     * Tints through the RGB defines and sets CRYSTALFX_CORE_VISIBLE to 1. It blends additively
     * without depth writes into the default target and samples only the crystal texture.
     */
    private static RenderType createCoreNaturalVisibleLayer(NaturalCoreBloomKey key) {
        RenderPipeline pipeline = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath(
                "crystalfx",
                "pipeline/core_natural_visible_" + key.red() + "_" + key.green() + "_" + key.blue()
            ))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/natural_core_bloom"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/natural_core_bloom"))
            .withBindGroupLayout(SAMPLER1)
            .withShaderDefine("CRYSTALFX_CORE_BLOOM_RED", key.red())
            .withShaderDefine("CRYSTALFX_CORE_BLOOM_GREEN", key.green())
            .withShaderDefine("CRYSTALFX_CORE_BLOOM_BLUE", key.blue())
            .withShaderDefine("CRYSTALFX_CORE_VISIBLE", 1)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
        // Registered under CORE whatever the colour, which matches the core-only getters that
        // build it.
        RenderType layer = registerTarget(
            CrystalFXPart.CORE,
            RenderType.create(
                "crystalfx_core_natural_visible_" + key.red() + "_" + key.green() + "_" + key.blue(),
                RenderSetup.builder(pipeline)
                    .withTexture("Sampler1", CRYSTAL_TEXTURE)
                    .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                    .createRenderSetup()
            )
        );
        registerFixedBuffers(layer);
        return layer;
    }

    /**
     * Depth prepass with no textures or samplers. It uses a GREATER_THAN_OR_EQUAL test with depth
     * writes on and a zero colour mask, so only the depth buffer changes.
     */
    private static RenderType createCoreDepthLayer() {
        RenderPipeline pipeline = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("crystalfx", "pipeline/core_depth_prepass"))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/crystal_depth"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/crystal_depth"))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 0))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
        return registerTarget(
            CrystalFXPart.CORE,
            RenderType.create("crystalfx_core_depth_prepass", RenderSetup.builder(pipeline).createRenderSetup())
        );
    }

    /**
     * One factory serves both mask modes: clear uses an EQUAL test and CRYSTALFX_DEPTH_CLEAR 1,
     * while restore uses GREATER_THAN_OR_EQUAL and 0. Both write depth but no colour and sample
     * the crystal texture. For example, glass with clear=false gives the name
     * crystalfx_glass_depth_restore.
     */
    private static RenderType createDepthMaskLayer(CrystalFXPart part, boolean clear) {
        String name = clear ? "clear" : "restore";
        String partName = partKey(part);
        RenderPipeline pipeline = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("crystalfx", "pipeline/" + partName + "_depth_" + name))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/crystal_depth_mask"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/crystal_depth_mask"))
            .withBindGroupLayout(SAMPLER1)
            .withShaderDefine("CRYSTALFX_DEPTH_CLEAR", clear ? 1 : 0)
            .withDepthStencilState(new DepthStencilState(clear ? CompareOp.EQUAL : CompareOp.GREATER_THAN_OR_EQUAL, true))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 0))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
        return registerTarget(
            part,
            RenderType.create(
                "crystalfx_" + partName + "_depth_" + name,
                RenderSetup.builder(pipeline)
                    .withTexture("Sampler1", CRYSTAL_TEXTURE)
                    .createRenderSetup()
            )
        );
    }

    /**
     * Reuses the prepass's crystal_depth shader, but with ALWAYS_PASS and depth writes off, and
     * sends its output to the shader visible depth sync target.
     */
    private static RenderType createShaderVisibleDepthSyncLayer() {
        RenderPipeline pipeline = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("crystalfx", "pipeline/shader_visible_depth_sync"))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/crystal_depth"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/crystal_depth"))
            .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 0))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
        // Returned without registerTarget, so targetPart gives null and isCrystalFXLayer gives
        // false for this layer.
        return RenderType.create(
            "crystalfx_shader_visible_depth_sync",
            RenderSetup.builder(pipeline)
                .setOutputTarget(CrystalFXBloomPostProcessor.SHADER_VISIBLE_DEPTH_SYNC_TARGET)
                .createRenderSetup()
        );
    }

    /**
     * Bloom counterpart of the natural visible layer. CRYSTALFX_CORE_VISIBLE is 0, the depth test
     * follows bloomDepthTestFunction, and output goes to the core GLINT bloom target, which the
     * core glint bloom layer also writes to.
     */
    private static RenderType createCoreNaturalBloomLayer(NaturalCoreBloomKey key) {
        RenderPipeline pipeline = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath(
                "crystalfx",
                "pipeline/core_natural_bloom_" + key.red() + "_" + key.green() + "_" + key.blue()
            ))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/natural_core_bloom"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/natural_core_bloom"))
            .withBindGroupLayout(SAMPLER1)
            .withShaderDefine("CRYSTALFX_CORE_BLOOM_RED", key.red())
            .withShaderDefine("CRYSTALFX_CORE_BLOOM_GREEN", key.green())
            .withShaderDefine("CRYSTALFX_CORE_BLOOM_BLUE", key.blue())
            .withShaderDefine("CRYSTALFX_CORE_VISIBLE", 0)
            .withDepthStencilState(new DepthStencilState(bloomDepthTestFunction(), false))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
        RenderType layer = registerTarget(
            CrystalFXPart.CORE,
            RenderType.create(
                "crystalfx_core_natural_bloom_" + key.red() + "_" + key.green() + "_" + key.blue(),
                RenderSetup.builder(pipeline)
                    .withTexture("Sampler1", CRYSTAL_TEXTURE)
                    .setOutputTarget(CrystalFXBloomPostProcessor.targetFor(
                        CrystalFXPart.CORE,
                        CrystalFXBloomPostProcessor.Effect.GLINT
                    ))
                    .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                    .createRenderSetup()
            )
        );
        registerFixedBuffers(layer);
        return layer;
    }

    /**
     * Builds five layers from three pipelines: background and deferred background share one,
     * visible and deferred visible share another, and bloom has its own. Each deferred layer
     * differs from its twin only in its output target, so one effect can be drawn either normally
     * or into a separate target.
     */
    private static PartEffectLayers createEffectLayers(
        CrystalFXPart part,
        String effectKey,
        boolean usePortalLayers,
        Identifier overlayTexture,
        OutputTarget bloomTarget,
        EffectSettings settings
    ) {
        // All three pipeline locations and all five layer names include suffix(settings), so each
        // settings combination gets its own names.
        RenderPipeline backgroundPipeline = createBackgroundPipeline(part, effectKey, settings);
        RenderPipeline visiblePipeline = createEffectPipeline(part, effectKey, false, usePortalLayers, settings);
        RenderPipeline bloomPipeline = createEffectPipeline(part, effectKey, true, usePortalLayers, settings);

        // The background layer binds only Sampler2, which matches the SAMPLER2 layout of its
        // pipeline.
        RenderType background = registerTarget(part, RenderType.create(
            "crystalfx_" + partKey(part) + "_" + effectKey + "_background_" + suffix(settings),
            RenderSetup.builder(backgroundPipeline)
                .withTexture("Sampler2", CRYSTAL_TEXTURE)
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .createRenderSetup()
        ));
        RenderType visible = registerTarget(part, RenderType.create(
            "crystalfx_" + partKey(part) + "_" + effectKey + "_visible_" + suffix(settings),
            RenderSetup.builder(visiblePipeline)
                .withTexture("Sampler1", overlayTexture)
                .withTexture("Sampler2", CRYSTAL_TEXTURE)
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .createRenderSetup()
        ));
        // Bloom writes additively into the target the caller chose for this part and effect.
        RenderType bloom = registerTarget(part, RenderType.create(
            "crystalfx_" + partKey(part) + "_" + effectKey + "_bloom_" + suffix(settings),
            RenderSetup.builder(bloomPipeline)
                .withTexture("Sampler1", overlayTexture)
                .withTexture("Sampler2", CRYSTAL_TEXTURE)
                .setOutputTarget(bloomTarget)
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .createRenderSetup()
        ));
        // Any effect key other than end_gateway selects the nether portal target. Only these two
        // keys are passed in here.
        OutputTarget deferredTarget = "end_gateway".equals(effectKey)
            ? CrystalFXBloomPostProcessor.SHADER_VISIBLE_END_GATEWAY_TARGET
            : CrystalFXBloomPostProcessor.SHADER_VISIBLE_NETHER_PORTAL_TARGET;
        RenderType deferredBackground = registerTarget(part, RenderType.create(
            "crystalfx_" + partKey(part) + "_" + effectKey + "_shader_background_" + suffix(settings),
            RenderSetup.builder(backgroundPipeline)
                .withTexture("Sampler2", CRYSTAL_TEXTURE)
                .setOutputTarget(deferredTarget)
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .createRenderSetup()
        ));
        RenderType deferredVisible = registerTarget(part, RenderType.create(
            "crystalfx_" + partKey(part) + "_" + effectKey + "_shader_visible_" + suffix(settings),
            RenderSetup.builder(visiblePipeline)
                .withTexture("Sampler1", overlayTexture)
                .withTexture("Sampler2", CRYSTAL_TEXTURE)
                .setOutputTarget(deferredTarget)
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .createRenderSetup()
        ));
        registerFixedBuffers(background, visible, bloom, deferredBackground, deferredVisible);
        return new PartEffectLayers(background, visible, bloom, deferredBackground, deferredVisible);
    }

    /**
     * Both effects use the end_gateway_background shader; effectKey only changes the pipeline
     * location. It blends with premultiplied alpha, tests depth GREATER_THAN_OR_EQUAL without
     * writing, and passes background visibility and the glass mask flag as defines.
     */
    private static RenderPipeline createBackgroundPipeline(CrystalFXPart part, String effectKey, EffectSettings settings) {
        return RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath(
                "crystalfx",
                "pipeline/" + partKey(part) + "_" + effectKey + "_background_" + suffix(settings)
            ))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/end_gateway_background"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/end_gateway_background"))
            .withBindGroupLayout(SAMPLER2)
            .withShaderDefine("CUSTOMGLINT_BACKGROUND_VISIBILITY_PERCENT", settings.backgroundVisibility())
            .withShaderDefine("CRYSTALFX_GLASS_TEXTURE_MASK", part == CrystalFXPart.GLASS ? 1 : 0)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build());
    }

    /**
     * Picks the shader by effect key, so nether_portal gives core/nether_portal_glint. All four
     * settings plus the bloom and glass flags are baked into defines. The bloom flag also switches
     * the depth test to bloomDepthTestFunction and the blending from GLINT to ADDITIVE.
     */
    private static RenderPipeline createEffectPipeline(
        CrystalFXPart part,
        String effectKey,
        boolean bloom,
        boolean usePortalLayers,
        EffectSettings settings
    ) {
        RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath(
                "crystalfx",
                "pipeline/" + partKey(part) + "_" + effectKey + (bloom ? "_bloom_" : "_visible_") + suffix(settings)
            ))
            .withVertexShader(Identifier.fromNamespaceAndPath("crystalfx", "core/" + effectKey + "_glint"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/" + effectKey + "_glint"))
            .withBindGroupLayout(SAMPLER1_SAMPLER2)
            .withShaderDefine("CUSTOMGLINT_STRENGTH_PERCENT", settings.visibility())
            .withShaderDefine("CUSTOMGLINT_BACKGROUND_VISIBILITY_PERCENT", settings.backgroundVisibility())
            .withShaderDefine("CUSTOMGLINT_ITEM_SPEED_PERCENT", settings.speed())
            .withShaderDefine("CUSTOMGLINT_ITEM_ZOOM_PERCENT", settings.zoom())
            .withShaderDefine("CUSTOMGLINT_BLOOM_MASK", bloom ? 1 : 0)
            .withShaderDefine("CRYSTALFX_GLASS_TEXTURE_MASK", part == CrystalFXPart.GLASS ? 1 : 0)
            .withDepthStencilState(new DepthStencilState(
                bloom ? bloomDepthTestFunction() : CompareOp.GREATER_THAN_OR_EQUAL,
                false
            ))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(bloom ? BlendFunction.ADDITIVE : BlendFunction.GLINT))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS);
        // PORTAL_LAYERS is defined, as 16, only when requested, and only the end gateway path
        // requests it.
        if (usePortalLayers) {
            builder.withShaderDefine("PORTAL_LAYERS", 16);
        }
        return RenderPipelines.register(builder.build());
    }

    /**
     * Package-visible, so other classes in this package can tag their own layers. A second put for
     * the same instance overwrites its part.
     */
    static RenderType registerTarget(CrystalFXPart part, RenderType layer) {
        TARGET_PARTS.put(layer, part);
        return layer;
    }

    /**
     * Tags the layer with its part and also stores a BlockState for shaderMaterial to return.
     */
    static RenderType registerShaderTarget(CrystalFXPart part, RenderType layer, BlockState material) {
        registerTarget(part, layer);
        SHADER_MATERIALS.put(layer, material);
        return layer;
    }

    /**
     * Null unless this exact layer instance went through registerShaderTarget.
     */
    public static BlockState shaderMaterial(RenderType layer) {
        return SHADER_MATERIALS.get(layer);
    }

    private static void registerFixedBuffers(RenderType... layers) {
    }

    /**
     * With vulkanmod present, bloom passes ignore depth entirely. Otherwise they use the same
     * GREATER_THAN_OR_EQUAL test as the visible passes.
     */
    private static CompareOp bloomDepthTestFunction() {
        return VULKAN_LOADED ? CompareOp.ALWAYS_PASS : CompareOp.GREATER_THAN_OR_EQUAL;
    }

    /**
     * Joins the four numbers with underscores in record order. For example, visibility 80,
     * background 50, speed 100 and zoom 150 give 80_50_100_150.
     */
    private static String suffix(EffectSettings settings) {
        return settings.visibility()
            + "_" + settings.backgroundVisibility()
            + "_" + settings.speed()
            + "_" + settings.zoom();
    }

    /**
     * Any part other than CORE maps to glass.
     */
    private static String partKey(CrystalFXPart part) {
        return part == CrystalFXPart.CORE ? "core" : "glass";
    }

    /**
     * Bounds are inclusive: with 5 and 1000, 3 gives 5, 1200 gives 1000, and 250 stays 250.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Record keys compare by component values, so equal settings hit the same cache entry.
     */
    private record GlintKey(CrystalFXPart part, String textureKey, int zoom) {
    }

    /**
     * EffectSettings is itself a record, so all four of its numbers take part in this key's
     * equality and hashing.
     */
    private record EffectKey(CrystalFXPart part, String effect, EffectSettings settings) {
    }

    /**
     * Each channel lies in 0..255 because the getters mask it with 0xff.
     */
    private record NaturalCoreBloomKey(int red, int green, int blue) {
    }

    /**
     * Values are passed unchanged into the define names ending in PERCENT; no range is enforced on
     * them here.
     */
    private record EffectSettings(int visibility, int backgroundVisibility, int speed, int zoom) {
    }

    /**
     * Pair built together by createGlintLayers and cached as one unit.
     */
    private record PartGlintLayers(RenderType visible, RenderType bloom) {
    }

    /**
     * Five layers built together; the deferred pair shares pipelines with background and visible.
     */
    private record PartEffectLayers(
        RenderType background,
        RenderType visible,
        RenderType bloom,
        RenderType deferredBackground,
        RenderType deferredVisible
    ) {
    }
}
