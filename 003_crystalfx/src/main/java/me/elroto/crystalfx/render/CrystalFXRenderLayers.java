/*
 * Builds and caches the render layers that draw glint, end gateway and nether portal effects on
 * the core and glass parts, plus a colour-tinted pair of core layers. Each public accessor reads
 * the current part settings from CrystalFXConfigManager, folds them into a value key, and returns
 * the cached layers for that key, building pipelines and layers only on the first request. Every
 * layer created here is recorded in TARGET_PARTS with its part, which targetPart and
 * isCrystalFXLayer read, and gets a fixed buffer in the client's providers when a client instance
 * exists. Visible and bloom variants share shaders and defines but differ in blend and depth test,
 * and bloom layers also get an output target from CrystalFXBloomPostProcessor.
 */
package me.elroto.crystalfx.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.SequencedMap;

import me.elroto.crystalfx.config.CrystalFXConfig;
import me.elroto.crystalfx.config.CrystalFXConfigManager;
import me.elroto.crystalfx.config.CrystalFXSelections;
import me.elroto.crystalfx.mixin.VertexConsumerProviderImmediateAccessor;
import me.elroto.crystalfx.util.CrystalFXPart;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_12245;
import net.minecraft.class_12246;
import net.minecraft.class_12247;
import net.minecraft.class_12250;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_840;
import net.minecraft.class_9799;

public final class CrystalFXRenderLayers {
    /**
     * Bound to Sampler1 of the nether portal visible and bloom layers as their overlay texture.
     */
    private static final class_2960 NETHER_PORTAL_TEXTURE =
        class_2960.method_60656("textures/block/nether_portal.png");
    /**
     * Bound to Sampler2 of every layer built here except the two natural core layers, which bind
     * it to Sampler1 instead.
     */
    private static final class_2960 CRYSTAL_TEXTURE =
        class_2960.method_60656("textures/entity/end_crystal/end_crystal.png");
    /**
     * Read once when the class initializes, so loading the mod later in the session has no effect
     * on bloomDepthTestFunction.
     */
    private static final boolean VULKAN_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");
    /**
     * Caches keyed by value records; nothing in this class removes entries, so each distinct
     * settings combination seen keeps its layers for the rest of the session.
     */
    private static final Map<GlintKey, PartGlintLayers> GLINT_LAYERS = new HashMap<>();
    private static final Map<EffectKey, PartEffectLayers> END_GATEWAY_LAYERS = new HashMap<>();
    private static final Map<EffectKey, PartEffectLayers> NETHER_PORTAL_LAYERS = new HashMap<>();
    /**
     * Keyed by the 8-bit red, green and blue channels of the configured core colour, so only the
     * colour, not the other core settings, selects an entry.
     */
    private static final Map<NaturalCoreBloomKey, class_1921> NATURAL_CORE_VISIBLE_LAYERS = new HashMap<>();
    private static final Map<NaturalCoreBloomKey, class_1921> NATURAL_CORE_BLOOM_LAYERS = new HashMap<>();
    /**
     * Identity map: only the exact layer instances built here are recognized, even if another
     * object would compare equal to one of them.
     */
    private static final Map<class_1921, CrystalFXPart> TARGET_PARTS = new IdentityHashMap<>();
    private CrystalFXRenderLayers() {}

    /**
     * Empty on purpose: calling it forces class initialization, which runs the static field
     * initializers above, including the VulkanMod check.
     */
    public static void bootstrap() {
    }

    /**
     * Returns null for any layer that was not created by this class.
     */
    public static CrystalFXPart targetPart(class_1921 layer) {
        return TARGET_PARTS.get(layer);
    }

    public static boolean isCrystalFXLayer(class_1921 layer) {
        return TARGET_PARTS.containsKey(layer);
    }

    /**
     * Reads the config on every call, so a changed core glint texture or zoom yields a different
     * cached layer on the next call.
     */
    public static class_1921 coreGlint() {
        return getGlintLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).visible();
    }

    public static class_1921 coreGlintBloom() {
        return getGlintLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).bloom();
    }

    /**
     * Alpha bits are masked off first: a colour of 0x12345678 becomes 0x345678, giving the key
     * (52, 86, 120) and the layer name suffix 52_86_120.
     */
    public static class_1921 coreNaturalVisible() {
        CrystalFXConfig.PartSettings settings = CrystalFXConfigManager.get().core;
        int color = settings.naturalCoreBloomColor & 0xffffff;
        NaturalCoreBloomKey key = new NaturalCoreBloomKey(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff);
        // createCoreNaturalVisibleLayer runs only when no layer exists yet for this exact colour.
        return NATURAL_CORE_VISIBLE_LAYERS.computeIfAbsent(key, CrystalFXRenderLayers::createCoreNaturalVisibleLayer);
    }

    /**
     * Same key derivation as coreNaturalVisible, but looked up in a separate cache, so the visible
     * and bloom layers for one colour are built independently.
     */
    public static class_1921 coreNaturalBloom() {
        CrystalFXConfig.PartSettings settings = CrystalFXConfigManager.get().core;
        int color = settings.naturalCoreBloomColor & 0xffffff;
        NaturalCoreBloomKey key = new NaturalCoreBloomKey(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff);
        return NATURAL_CORE_BLOOM_LAYERS.computeIfAbsent(key, CrystalFXRenderLayers::createCoreNaturalBloomLayer);
    }

    public static class_1921 glassGlint() {
        return getGlintLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).visible();
    }

    public static class_1921 glassGlintBloom() {
        return getGlintLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).bloom();
    }

    /**
     * Background, visible and bloom for one part come from the same cached entry, so all three
     * always reflect the same settings snapshot.
     */
    public static class_1921 coreEndGatewayBackground() {
        return getEndGatewayLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).background();
    }

    public static class_1921 coreEndGateway() {
        return getEndGatewayLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).visible();
    }

    public static class_1921 coreEndGatewayBloom() {
        return getEndGatewayLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).bloom();
    }

    public static class_1921 glassEndGatewayBackground() {
        return getEndGatewayLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).background();
    }

    public static class_1921 glassEndGateway() {
        return getEndGatewayLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).visible();
    }

    public static class_1921 glassEndGatewayBloom() {
        return getEndGatewayLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).bloom();
    }

    /**
     * Same pattern as the end gateway accessors, but backed by NETHER_PORTAL_LAYERS and built
     * without the portal layer define.
     */
    public static class_1921 coreNetherPortalBackground() {
        return getNetherPortalLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).background();
    }

    public static class_1921 coreNetherPortal() {
        return getNetherPortalLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).visible();
    }

    public static class_1921 coreNetherPortalBloom() {
        return getNetherPortalLayers(CrystalFXPart.CORE, CrystalFXConfigManager.get().core).bloom();
    }

    public static class_1921 glassNetherPortalBackground() {
        return getNetherPortalLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).background();
    }

    public static class_1921 glassNetherPortal() {
        return getNetherPortalLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).visible();
    }

    public static class_1921 glassNetherPortalBloom() {
        return getNetherPortalLayers(CrystalFXPart.GLASS, CrystalFXConfigManager.get().glass).bloom();
    }
    /**
     * The normalized texture key, not the raw setting, serves as both the cache key and the
     * texture lookup key, and zoom is clamped before either use.
     */
    private static PartGlintLayers getGlintLayers(CrystalFXPart part, CrystalFXConfig.PartSettings settings) {
        String key = CrystalFXSelections.normalizeKey(settings.glintTextureKey);
        // For example a zoom of 2 becomes 5, 1500 becomes 1000, and 100 is kept.
        int zoom = clamp(settings.glintZoom, 5, 1000);
        GlintKey layerKey = new GlintKey(part, key, zoom);
        // The lambda ignores its argument and uses the captured part, key and zoom, which equal
        // the fields of layerKey.
        return GLINT_LAYERS.computeIfAbsent(layerKey, value -> createGlintLayers(part, key, zoom));
    }

    /**
     * The four end gateway settings are copied without clamping into an EffectSettings record,
     * which feeds both the cache key and the shader defines.
     */
    private static PartEffectLayers getEndGatewayLayers(CrystalFXPart part, CrystalFXConfig.PartSettings settings) {
        EffectSettings effectSettings = new EffectSettings(
            settings.endGatewayVisibility,
            settings.endGatewayBackgroundVisibility,
            settings.endGatewaySpeed,
            settings.endGatewayZoom
        );
        // The effect name is part of the key, but each effect also has its own map, so the two
        // never share entries.
        EffectKey key = new EffectKey(part, "end_gateway", effectSettings);
        // True selects the PORTAL_LAYERS define; the overlay is the class_840 field, and the bloom
        // target is the end gateway target for this part.
        return END_GATEWAY_LAYERS.computeIfAbsent(key, value -> createEffectLayers(
            part,
            "end_gateway",
            true,
            class_840.field_4407,
            CrystalFXBloomPostProcessor.targetFor(part, CrystalFXBloomPostProcessor.Effect.END_GATEWAY),
            effectSettings
        ));
    }

    private static PartEffectLayers getNetherPortalLayers(CrystalFXPart part, CrystalFXConfig.PartSettings settings) {
        EffectSettings effectSettings = new EffectSettings(
            settings.netherPortalVisibility,
            settings.netherPortalBackgroundVisibility,
            settings.netherPortalSpeed,
            settings.netherPortalZoom
        );
        EffectKey key = new EffectKey(part, "nether_portal", effectSettings);
        // False leaves out the PORTAL_LAYERS define, and NETHER_PORTAL_TEXTURE becomes the
        // overlay.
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
     * Builds one visible and one bloom pipeline from the same glint shader and defines, wraps each
     * in a layer bound to the resolved texture and the crystal texture, then registers both.
     */
    private static PartGlintLayers createGlintLayers(CrystalFXPart part, String key, int zoom) {
        class_2960 texture = CrystalFXSelections.resolveTexture(true, key);
        // The pipeline location embeds the part, the hex hash of the texture key and the zoom, so
        // each cached key gets its own location name.
        RenderPipeline visiblePipeline = class_10799.method_67887(
            RenderPipeline.builder(
                    class_10799.field_60125,
                    class_10799.field_56848,
                    class_10799.field_60126
                )
                .withLocation(class_2960.method_60655(
                    "crystalfx",
                    "pipeline/" + partKey(part) + "_glint_" + Integer.toHexString(key.hashCode()) + "_" + zoom
                ))
                .withVertexShader(class_2960.method_60655("crystalfx", "core/glint_armor_bloom"))
                .withFragmentShader(class_2960.method_60655("crystalfx", "core/glint_armor_bloom"))
                .withSampler("Sampler1")
                .withSampler("Sampler2")
                .withShaderDefine("CUSTOMGLINT_GLINT_ZOOM_PERCENT", zoom)
                .withShaderDefine("CRYSTALFX_GLASS_TEXTURE_MASK", part == CrystalFXPart.GLASS ? 1 : 0)
                .withDepthWrite(false)
                .withCull(false)
                .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                .withBlend(BlendFunction.GLINT)
                .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
                .build()
        );
        // Differs from the visible pipeline only in its location, additive blending and the depth
        // test chosen by bloomDepthTestFunction.
        RenderPipeline bloomPipeline = class_10799.method_67887(
            RenderPipeline.builder(
                    class_10799.field_60125,
                    class_10799.field_56848,
                    class_10799.field_60126
                )
                .withLocation(class_2960.method_60655(
                    "crystalfx",
                    "pipeline/" + partKey(part) + "_glint_bloom_" + Integer.toHexString(key.hashCode()) + "_" + zoom
                ))
                .withVertexShader(class_2960.method_60655("crystalfx", "core/glint_armor_bloom"))
                .withFragmentShader(class_2960.method_60655("crystalfx", "core/glint_armor_bloom"))
                .withSampler("Sampler1")
                .withSampler("Sampler2")
                .withShaderDefine("CUSTOMGLINT_GLINT_ZOOM_PERCENT", zoom)
                .withShaderDefine("CRYSTALFX_GLASS_TEXTURE_MASK", part == CrystalFXPart.GLASS ? 1 : 0)
                .withDepthWrite(false)
                .withCull(false)
                .withDepthTestFunction(bloomDepthTestFunction())
                .withBlend(BlendFunction.ADDITIVE)
                .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
                .build()
        );
        // Layer names follow the same pattern as the pipeline locations, with a crystalfx_ prefix
        // instead of pipeline/.
        class_1921 visible = registerTarget(part, class_1921.method_75940(
            "crystalfx_" + partKey(part) + "_glint_" + Integer.toHexString(key.hashCode()) + "_" + zoom,
            class_12247.method_75927(visiblePipeline)
                .method_75934("Sampler1", texture)
                .method_75934("Sampler2", CRYSTAL_TEXTURE)
                .method_75933(class_12250.field_64071)
                .method_75930(class_12245.field_63976)
                .method_75938()
        ));
        // Unlike the visible layer, this one also gets the part's glint target from
        // CrystalFXBloomPostProcessor.
        class_1921 bloom = registerTarget(part, class_1921.method_75940(
            "crystalfx_" + partKey(part) + "_glint_bloom_" + Integer.toHexString(key.hashCode()) + "_" + zoom,
            class_12247.method_75927(bloomPipeline)
                .method_75934("Sampler1", texture)
                .method_75934("Sampler2", CRYSTAL_TEXTURE)
                .method_75933(class_12250.field_64071)
                .method_75931(CrystalFXBloomPostProcessor.targetFor(part, CrystalFXBloomPostProcessor.Effect.GLINT))
                .method_75930(class_12245.field_63976)
                .method_75938()
        ));
        // Runs only after both layers exist, so each gets a fixed buffer.
        registerFixedBuffers(visible, bloom);
        return new PartGlintLayers(visible, bloom);
    }

    /**
     * Bakes the colour channels into shader defines rather than passing them at draw time, which
     * is why every distinct colour needs its own pipeline and layer.
     */
    private static class_1921 createCoreNaturalVisibleLayer(NaturalCoreBloomKey key) {
        RenderPipeline pipeline = class_10799.method_67887(
            RenderPipeline.builder(
                    class_10799.field_60125,
                    class_10799.field_56848,
                    class_10799.field_60126
                )
                .withLocation(class_2960.method_60655(
                    "crystalfx",
                    "pipeline/core_natural_visible_" + key.red() + "_" + key.green() + "_" + key.blue()
                ))
                .withVertexShader(class_2960.method_60655("crystalfx", "core/natural_core_bloom"))
                .withFragmentShader(class_2960.method_60655("crystalfx", "core/natural_core_bloom"))
                .withSampler("Sampler1")
                .withShaderDefine("CRYSTALFX_CORE_BLOOM_RED", key.red())
                .withShaderDefine("CRYSTALFX_CORE_BLOOM_GREEN", key.green())
                .withShaderDefine("CRYSTALFX_CORE_BLOOM_BLUE", key.blue())
                .withShaderDefine("CRYSTALFX_CORE_VISIBLE", 1)
                .withDepthWrite(false)
                .withCull(false)
                .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                .withBlend(BlendFunction.ADDITIVE)
                .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
                .build()
        );
        // Samples only the crystal texture through Sampler1 and has no bloom output target.
        class_1921 layer = registerTarget(CrystalFXPart.CORE, class_1921.method_75940(
            "crystalfx_core_natural_visible_" + key.red() + "_" + key.green() + "_" + key.blue(),
            class_12247.method_75927(pipeline)
                .method_75934("Sampler1", CRYSTAL_TEXTURE)
                .method_75930(class_12245.field_63976)
                .method_75938()
        ));
        registerFixedBuffers(layer);
        return layer;
    }

    /**
     * Mirrors createCoreNaturalVisibleLayer with CRYSTALFX_CORE_VISIBLE set to 0 and the bloom
     * depth test.
     */
    private static class_1921 createCoreNaturalBloomLayer(NaturalCoreBloomKey key) {
        RenderPipeline pipeline = class_10799.method_67887(
            RenderPipeline.builder(
                    class_10799.field_60125,
                    class_10799.field_56848,
                    class_10799.field_60126
                )
                .withLocation(class_2960.method_60655(
                    "crystalfx",
                    "pipeline/core_natural_bloom_" + key.red() + "_" + key.green() + "_" + key.blue()
                ))
                .withVertexShader(class_2960.method_60655("crystalfx", "core/natural_core_bloom"))
                .withFragmentShader(class_2960.method_60655("crystalfx", "core/natural_core_bloom"))
                .withSampler("Sampler1")
                .withShaderDefine("CRYSTALFX_CORE_BLOOM_RED", key.red())
                .withShaderDefine("CRYSTALFX_CORE_BLOOM_GREEN", key.green())
                .withShaderDefine("CRYSTALFX_CORE_BLOOM_BLUE", key.blue())
                .withShaderDefine("CRYSTALFX_CORE_VISIBLE", 0)
                .withDepthWrite(false)
                .withCull(false)
                .withDepthTestFunction(bloomDepthTestFunction())
                .withBlend(BlendFunction.ADDITIVE)
                .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
                .build()
        );
        // Writes to the core glint target, the same target the core glint bloom layer uses.
        class_1921 layer = registerTarget(CrystalFXPart.CORE, class_1921.method_75940(
            "crystalfx_core_natural_bloom_" + key.red() + "_" + key.green() + "_" + key.blue(),
            class_12247.method_75927(pipeline)
                .method_75934("Sampler1", CRYSTAL_TEXTURE)
                .method_75931(CrystalFXBloomPostProcessor.targetFor(CrystalFXPart.CORE, CrystalFXBloomPostProcessor.Effect.GLINT))
                .method_75930(class_12245.field_63976)
                .method_75938()
        ));
        registerFixedBuffers(layer);
        return layer;
    }

    /**
     * Builds the background, visible and bloom layers for one effect and part; every name carries
     * the same suffix, so each settings combination gets distinct pipelines and layers.
     */
    private static PartEffectLayers createEffectLayers(
        CrystalFXPart part,
        String effectKey,
        boolean usePortalLayers,
        class_2960 overlayTexture,
        class_12246 bloomTarget,
        EffectSettings settings
    ) {
        // All three pipelines are built before any layer, because each layer is created from its
        // pipeline.
        RenderPipeline backgroundPipeline = createBackgroundPipeline(part, effectKey, settings);
        RenderPipeline visiblePipeline = createEffectPipeline(part, effectKey, false, usePortalLayers, settings);
        RenderPipeline bloomPipeline = createEffectPipeline(part, effectKey, true, usePortalLayers, settings);
        // The background layer binds only Sampler2, matching the single sampler its pipeline
        // declares.
        class_1921 background = registerTarget(part, class_1921.method_75940(
            "crystalfx_" + partKey(part) + "_" + effectKey + "_background_" + suffix(settings),
            class_12247.method_75927(backgroundPipeline)
                .method_75934("Sampler2", CRYSTAL_TEXTURE)
                .method_75930(class_12245.field_63976)
                .method_75938()
        ));
        class_1921 visible = registerTarget(part, class_1921.method_75940(
            "crystalfx_" + partKey(part) + "_" + effectKey + "_visible_" + suffix(settings),
            class_12247.method_75927(visiblePipeline)
                .method_75934("Sampler1", overlayTexture)
                .method_75934("Sampler2", CRYSTAL_TEXTURE)
                .method_75930(class_12245.field_63976)
                .method_75938()
        ));
        class_1921 bloom = registerTarget(part, class_1921.method_75940(
            "crystalfx_" + partKey(part) + "_" + effectKey + "_bloom_" + suffix(settings),
            class_12247.method_75927(bloomPipeline)
                .method_75934("Sampler1", overlayTexture)
                .method_75934("Sampler2", CRYSTAL_TEXTURE)
                .method_75931(bloomTarget)
                .method_75930(class_12245.field_63976)
                .method_75938()
        ));
        // Registered together once all three exist.
        registerFixedBuffers(background, visible, bloom);
        return new PartEffectLayers(background, visible, bloom);
    }

    /**
     * Both effects use the end_gateway_background shader here; only the location, the background
     * visibility and the glass mask vary.
     */
    private static RenderPipeline createBackgroundPipeline(CrystalFXPart part, String effectKey, EffectSettings settings) {
        return class_10799.method_67887(
            RenderPipeline.builder(
                    class_10799.field_60125,
                    class_10799.field_56848,
                    class_10799.field_60126
                )
                .withLocation(class_2960.method_60655(
                    "crystalfx",
                    "pipeline/" + partKey(part) + "_" + effectKey + "_background_" + suffix(settings)
                ))
                .withVertexShader(class_2960.method_60655("crystalfx", "core/end_gateway_background"))
                .withFragmentShader(class_2960.method_60655("crystalfx", "core/end_gateway_background"))
                .withSampler("Sampler2")
                .withShaderDefine("CUSTOMGLINT_BACKGROUND_VISIBILITY_PERCENT", settings.backgroundVisibility())
                .withShaderDefine("CRYSTALFX_GLASS_TEXTURE_MASK", part == CrystalFXPart.GLASS ? 1 : 0)
                .withDepthWrite(false)
                .withCull(false)
                .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                .withBlend(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA)
                .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
                .build()
        );
    }

    /**
     * The shader name comes from effectKey, so it must match a shader file such as
     * core/end_gateway_glint; bloom picks the name segment, bloom mask, depth test and blend.
     */
    private static RenderPipeline createEffectPipeline(
        CrystalFXPart part,
        String effectKey,
        boolean bloom,
        boolean usePortalLayers,
        EffectSettings settings
    ) {
        RenderPipeline.Builder builder = RenderPipeline.builder(
                class_10799.field_60125,
                class_10799.field_56848,
                class_10799.field_60126
            )
            .withLocation(class_2960.method_60655(
                "crystalfx",
                "pipeline/" + partKey(part) + "_" + effectKey + (bloom ? "_bloom_" : "_visible_") + suffix(settings)
            ))
            .withVertexShader(class_2960.method_60655("crystalfx", "core/" + effectKey + "_glint"))
            .withFragmentShader(class_2960.method_60655("crystalfx", "core/" + effectKey + "_glint"))
            .withSampler("Sampler1")
            .withSampler("Sampler2")
            .withShaderDefine("CUSTOMGLINT_STRENGTH_PERCENT", settings.visibility())
            .withShaderDefine("CUSTOMGLINT_BACKGROUND_VISIBILITY_PERCENT", settings.backgroundVisibility())
            .withShaderDefine("CUSTOMGLINT_ITEM_SPEED_PERCENT", settings.speed())
            .withShaderDefine("CUSTOMGLINT_ITEM_ZOOM_PERCENT", settings.zoom())
            .withShaderDefine("CUSTOMGLINT_BLOOM_MASK", bloom ? 1 : 0)
            .withShaderDefine("CRYSTALFX_GLASS_TEXTURE_MASK", part == CrystalFXPart.GLASS ? 1 : 0)
            .withDepthWrite(false)
            .withCull(false)
            .withDepthTestFunction(bloom ? bloomDepthTestFunction() : DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withBlend(bloom ? BlendFunction.ADDITIVE : BlendFunction.GLINT)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382);
        // Only the end gateway path sets this define, to 16.
        if (usePortalLayers) {
            builder.withShaderDefine("PORTAL_LAYERS", 16);
        }
        // Build happens after the optional define so it is included in the pipeline.
        return class_10799.method_67887(builder.build());
    }

    /**
     * Called for every layer this class creates, which keeps targetPart and isCrystalFXLayer in
     * step with the caches.
     */
    private static class_1921 registerTarget(CrystalFXPart part, class_1921 layer) {
        TARGET_PARTS.put(layer, part);
        return layer;
    }

    // Gives each layer its own buffer in both of the client's immediate vertex consumer providers.
    private static void registerFixedBuffers(class_1921... layers) {
        class_310 client = class_310.method_1551();
        // With no client instance the layers are still cached and registered in TARGET_PARTS, but
        // get no fixed buffers.
        if (client == null) {
            return;
        }
        registerFixedBuffers(client.method_22940().method_23000(), layers);
        registerFixedBuffers(client.method_22940().method_23001(), layers);
    }

    /**
     * Reads the provider's layer buffer map through the mixin accessor and adds a buffer for any
     * layer that lacks one.
     */
    private static void registerFixedBuffers(class_4597.class_4598 immediate, class_1921... layers) {
        SequencedMap<class_1921, class_9799> layerBuffers = ((VertexConsumerProviderImmediateAccessor) immediate)
            .crystalfx$getLayerBuffers();
        for (class_1921 layer : layers) {
            // computeIfAbsent keeps an existing buffer, so registering a layer twice does not
            // replace it; new buffers are sized from a value the layer supplies.
            layerBuffers.computeIfAbsent(layer, key -> new class_9799(key.method_22722()));
        }
    }

    // Bloom passes skip the depth test when VulkanMod is loaded.
    private static DepthTestFunction bloomDepthTestFunction() {
        return VULKAN_LOADED ? DepthTestFunction.NO_DEPTH_TEST : DepthTestFunction.LEQUAL_DEPTH_TEST;
    }

    /**
     * Joins the four settings with underscores: visibility 80, background 50, speed 100 and zoom
     * 100 give 80_50_100_100.
     */
    private static String suffix(EffectSettings settings) {
        return settings.visibility() + "_"
            + settings.backgroundVisibility() + "_"
            + settings.speed() + "_"
            + settings.zoom();
    }

    /**
     * Any part other than CORE maps to glass.
     */
    private static String partKey(CrystalFXPart part) {
        return part == CrystalFXPart.CORE ? "core" : "glass";
    }

    /**
     * Inclusive bounds; the min check comes first, so when min exceeds max the result is min for
     * small values and max for large ones.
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
     * Record equality covers the part, normalized texture key and clamped zoom, which is what lets
     * GLINT_LAYERS reuse layers.
     */
    private record GlintKey(CrystalFXPart part, String textureKey, int zoom) {
    }

    /**
     * Equality nests through EffectSettings, so two keys match only when the part, effect name and
     * all four settings agree.
     */
    private record EffectKey(CrystalFXPart part, String effect, EffectSettings settings) {
    }

    /**
     * Each channel is already masked to 0 to 255 by the callers.
     */
    private record NaturalCoreBloomKey(int red, int green, int blue) {
    }

    /**
     * Values are stored as read from the config and go directly into shader defines and names.
     */
    private record EffectSettings(
        int visibility,
        int backgroundVisibility,
        int speed,
        int zoom
    ) {
    }

    /**
     * Pairs the two glint layers that createGlintLayers builds together, so one cache entry serves
     * both accessors for a part.
     */
    private record PartGlintLayers(class_1921 visible, class_1921 bloom) {
    }

    /**
     * Holds the three layers from one createEffectLayers call, which the background, visible and
     * bloom accessors pick from.
     */
    private record PartEffectLayers(
        class_1921 background,
        class_1921 visible,
        class_1921 bloom
    ) {
    }
}
