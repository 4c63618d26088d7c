/*
 * Gathers per-effect masks drawn during a frame into offscreen targets, then blurs them and adds
 * them onto the main render target as bloom. Game rendering draws through the public
 * OutputTargets. Their suppliers create a channel target on demand, clear it once per frame and
 * mark it dirty. render() then groups the dirty channels by bloom settings and copies each mask
 * into bloom target A. It ping-pongs horizontal and vertical blur passes between A and B and
 * additively composites A onto the main target. beginFrame resets per-frame flags and clears the
 * shader-visible targets, and endFrame clears channels left dirty. When the vulkanmod mod is
 * loaded, readiness comes from reflection, window changes start a frame cooldown, and clears and
 * mask copies use fullscreen shaders that also sample the scene.
 */
package me.elroto.crystalfx.render;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import me.elroto.crystalfx.config.CrystalFXConfig;
import me.elroto.crystalfx.config.CrystalFXConfigManager;
import me.elroto.crystalfx.util.CrystalFXPart;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.OutputTarget;
import net.minecraft.resources.Identifier;

import org.joml.Vector4f;

public final class CrystalFXBloomPostProcessor {
    /**
     * Each bloom OutputTarget resolves through getTargetRenderTarget when drawn into. The channel
     * texture is therefore only allocated, cleared and flagged dirty when something uses it in a
     * frame. The supplier returns null while the runtime is not ready, during a vulkanmod resize,
     * or when there is no main target.
     */
    public static final OutputTarget GLINT_TARGET = new OutputTarget("crystalfx_glint_bloom", () -> getTargetRenderTarget(Channel.GLINT));
    public static final OutputTarget END_GATEWAY_TARGET = new OutputTarget("crystalfx_end_gateway_bloom", () -> getTargetRenderTarget(Channel.END_GATEWAY));
    public static final OutputTarget NETHER_PORTAL_TARGET = new OutputTarget("crystalfx_nether_portal_bloom", () -> getTargetRenderTarget(Channel.NETHER_PORTAL));
    public static final OutputTarget DROPPED_GLINT_TARGET = new OutputTarget("crystalfx_dropped_glint_bloom", () -> getTargetRenderTarget(Channel.DROPPED_GLINT));
    public static final OutputTarget DROPPED_END_GATEWAY_TARGET = new OutputTarget("crystalfx_dropped_end_gateway_bloom", () -> getTargetRenderTarget(Channel.DROPPED_END_GATEWAY));
    public static final OutputTarget DROPPED_NETHER_PORTAL_TARGET = new OutputTarget("crystalfx_dropped_nether_portal_bloom", () -> getTargetRenderTarget(Channel.DROPPED_NETHER_PORTAL));
    /**
     * Drawing through this target copies the main depth into whichever shader-visible targets are
     * active. It hands back the gateway target first, then the portal target, and falls back to
     * the main target. Unlike the two targets below, it does not mark anything dirty for
     * compositing.
     */
    public static final OutputTarget SHADER_VISIBLE_DEPTH_SYNC_TARGET = new OutputTarget("crystalfx_shader_visible_depth_sync", CrystalFXBloomPostProcessor::syncShaderVisibleDepthTargets);
    /**
     * These two suppliers set the matching shader-visible dirty flag each time they are resolved.
     * render() composites each flagged target over the main target once and then clears the flag.
     */
    public static final OutputTarget SHADER_VISIBLE_END_GATEWAY_TARGET = new OutputTarget("crystalfx_shader_visible_end_gateway", CrystalFXBloomPostProcessor::getShaderVisibleEndGatewayTarget);
    public static final OutputTarget SHADER_VISIBLE_NETHER_PORTAL_TARGET = new OutputTarget("crystalfx_shader_visible_nether_portal", CrystalFXBloomPostProcessor::getShaderVisibleNetherPortalTarget);

    /**
     * Blur pipelines keyed by direction, radius, blur percent and length strength. Every new
     * combination registers another pipeline, and entries stay for the life of the class.
     */
    private static final Map<BlurKey, RenderPipeline> BLUR_PIPELINES = new HashMap<>();
    /**
     * Read once at class load. Every vulkanmod branch in this class depends on this flag.
     */
    private static final boolean VULKAN_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");
    /**
     * Quality used for every channel in batched processing, in place of the configured quality.
     * With 1, blurAndComposite runs exactly one horizontal and one vertical pass, and configured
     * quality never splits channels into separate groups.
     */
    private static final int OPTIMIZED_BLOOM_QUALITY = 1;
    private static final int CHANNEL_COUNT = Channel.values().length;
    /**
     * Per-channel flags indexed by Channel ordinal. Dirty means the channel was drawn into this
     * frame and awaits bloom. The other two flags mean the target was already cleared, or had main
     * depth copied, this frame. resetChannel and resetFrameState set all three back to false.
     */
    private static final boolean[] dirtyChannels = new boolean[CHANNEL_COUNT];
    private static final boolean[] clearedChannels = new boolean[CHANNEL_COUNT];
    private static final boolean[] depthCopiedChannels = new boolean[CHANNEL_COUNT];
    private static RenderPipeline vulkanMaskPipeline;
    private static RenderPipeline vulkanAdditiveMaskPipeline;
    private static RenderPipeline bloomAdditiveCopyPipeline;
    private static RenderPipeline vulkanClearPipeline;
    private static RenderPipeline shaderVisibleCompositePipeline;
    /**
     * Composite pipelines keyed by intensity after clamping to 0..300, so the map holds at most
     * 301 entries.
     */
    private static final Map<Integer, RenderPipeline> COMPOSITE_PIPELINES = new HashMap<>();

    private static TextureTarget glintRenderTarget;
    private static TextureTarget endGatewayRenderTarget;
    private static TextureTarget netherPortalRenderTarget;
    private static TextureTarget droppedGlintRenderTarget;
    private static TextureTarget droppedEndGatewayRenderTarget;
    private static TextureTarget droppedNetherPortalRenderTarget;
    private static TextureTarget shaderVisibleEndGatewayTarget;
    private static TextureTarget shaderVisibleNetherPortalTarget;
    /**
     * Set when a shader-visible supplier hands its target out. render() consumes these flags, and
     * resetFrameState drops them at the start of each frame.
     */
    private static boolean shaderVisibleEndGatewayDirty;
    private static boolean shaderVisibleNetherPortalDirty;
    private static TextureTarget inputRenderTarget;
    /**
     * Ping-pong pair at bloom resolution. A receives the masks and ends each blur cycle holding
     * the blurred result that composite samples. B only holds the intermediate horizontal pass.
     */
    private static TextureTarget bloomRenderTargetA;
    private static TextureTarget bloomRenderTargetB;
    /**
     * Sizes the current targets were built for, shared by ensureRenderTargets and
     * prepareShaderVisibleDimensions. The value -1 never matches a real size, so the first use
     * after startup or close() always rebuilds.
     */
    private static int lastWidth = -1;
    private static int lastHeight = -1;
    private static int lastBloomWidth = -1;
    private static int lastBloomHeight = -1;
    /**
     * Advanced by each beginFrame. The cached* frame fields compare against it, so each expensive
     * check runs at most once per frame.
     */
    private static int frameIndex;
    /**
     * Frames still to skip under vulkanmod after a window or target size change. beginFrame counts
     * it down, and while it is above zero isBloomRuntimeReady reports false and clears are
     * skipped.
     */
    private static int vulkanResizeCooldownFrames;
    /**
     * Last window state sampled by updateVulkanResizeState. A width of -1 means nothing has been
     * sampled yet.
     */
    private static int lastWindowRenderTargetWidth = -1;
    private static int lastWindowRenderTargetHeight = -1;
    private static boolean lastWindowFullscreen;
    private static boolean lastWindowMinimized;
    /**
     * Integer.MIN_VALUE marks a cache as empty. invalidateFrameCaches writes it back so the next
     * query recomputes.
     */
    private static int cachedRuntimeReadyFrame = Integer.MIN_VALUE;
    private static boolean cachedRuntimeReady;
    private static int cachedMainPassBindFrame = Integer.MIN_VALUE;
    private static boolean cachedMainPassBindResult;
    private static int cachedBloomActivityFrame = Integer.MIN_VALUE;
    private static CrystalFXConfig cachedBloomActivityConfig;
    private static BloomActivity cachedBloomActivity;

    /**
     * Reflection handles into the vulkanmod renderer, resolved on first use. Once the class lookup
     * fails, vulkanLookupFailed keeps every later call from trying again.
     */
    private static boolean vulkanLookupFailed;
    private static Class<?> vulkanRendererClass;
    private static Method vulkanIsRecordingMethod;
    private static Method vulkanGetInstanceMethod;
    private static Method vulkanGetSwapChainMethod;
    private static Method vulkanGetMainPassMethod;
    private static Method vulkanSwapChainHasImagesMethod;
    private static Method vulkanSwapChainGetWidthMethod;
    private static Method vulkanSwapChainGetHeightMethod;
    private static Method vulkanMainPassBindAsTextureMethod;

    private CrystalFXBloomPostProcessor() {
    }

    public static void bootstrap() {
    }

    /**
     * Starts at zero and is incremented at the top of every beginFrame call.
     */
    public static int currentFrameIndex() {
        return frameIndex;
    }

    public static boolean isBloomCompatible() {
        return true;
    }

    public enum Effect {
        GLINT,
        END_GATEWAY,
        NETHER_PORTAL
    }

    /**
     * The CORE part selects the primary target, and every other part value selects the dropped
     * variant. For example, (any non-CORE part, NETHER_PORTAL) returns
     * DROPPED_NETHER_PORTAL_TARGET.
     */
    public static OutputTarget targetFor(CrystalFXPart part, Effect effect) {
        return switch (effect) {
            case GLINT -> part == CrystalFXPart.CORE ? GLINT_TARGET : DROPPED_GLINT_TARGET;
            case END_GATEWAY -> part == CrystalFXPart.CORE ? END_GATEWAY_TARGET : DROPPED_END_GATEWAY_TARGET;
            case NETHER_PORTAL -> part == CrystalFXPart.CORE ? NETHER_PORTAL_TARGET : DROPPED_NETHER_PORTAL_TARGET;
        };
    }

    /**
     * These getters read the per-frame cached BloomActivity. Each one is false when the config is
     * null or disabled, or the runtime is not ready, whatever the per-effect flags say.
     */
    public static boolean coreGlintBloomActive(CrystalFXConfig config) {
        return bloomActivity(config).coreGlint;
    }

    public static boolean coreNaturalBloomActive(CrystalFXConfig config) {
        return bloomActivity(config).coreNatural;
    }

    public static boolean glassGlintBloomActive(CrystalFXConfig config) {
        return bloomActivity(config).glassGlint;
    }

    public static boolean coreEndGatewayBloomActive(CrystalFXConfig config) {
        return bloomActivity(config).coreEndGateway;
    }

    public static boolean glassEndGatewayBloomActive(CrystalFXConfig config) {
        return bloomActivity(config).glassEndGateway;
    }

    public static boolean coreNetherPortalBloomActive(CrystalFXConfig config) {
        return bloomActivity(config).coreNetherPortal;
    }

    public static boolean glassNetherPortalBloomActive(CrystalFXConfig config) {
        return bloomActivity(config).glassNetherPortal;
    }

    /**
     * Item variants follow the glass settings. Armor glint is active when either core glint or
     * natural core bloom is active, matching the GLINT channel, which merges both settings.
     */
    public static boolean itemGlintBloomActive(CrystalFXConfig config) {
        return glassGlintBloomActive(config);
    }

    public static boolean armorGlintBloomActive(CrystalFXConfig config) {
        return coreGlintBloomActive(config) || coreNaturalBloomActive(config);
    }

    public static boolean itemEndGatewayBloomActive(CrystalFXConfig config) {
        return glassEndGatewayBloomActive(config);
    }

    public static boolean armorEndGatewayBloomActive(CrystalFXConfig config) {
        return coreEndGatewayBloomActive(config);
    }

    public static boolean itemNetherPortalBloomActive(CrystalFXConfig config) {
        return glassNetherPortalBloomActive(config);
    }

    public static boolean armorNetherPortalBloomActive(CrystalFXConfig config) {
        return coreNetherPortalBloomActive(config);
    }

    public static void beginFrame() {
        // Advancing the counter makes every frame-keyed cache stale. The invalidate call also
        // drops the cached config reference, so the next bloomActivity call rebuilds.
        frameIndex++;
        invalidateFrameCaches();
        // Clears last frame's dirty, cleared and depth-copied flags. Each channel target therefore
        // gets one fresh clear on its first use this frame, even if beginFrame returns early
        // below.
        resetFrameState();

        Minecraft client = Minecraft.getInstance();
        // This may start a 40-frame cooldown when the window changed. This call then consumes one
        // frame of it, so a fresh cooldown makes this and the next 39 beginFrame calls return here
        // unless another change raises it again.
        updateVulkanResizeState(client);
        if (VULKAN_LOADED && vulkanResizeCooldownFrames > 0) {
            vulkanResizeCooldownFrames--;
            return;
        }

        if (!isBloomRuntimeReady()) {
            return;
        }

        if (client == null || client.level == null) {
            return;
        }

        CrystalFXConfig config = CrystalFXConfigManager.get();
        // When neither bloom nor a deferred effect is wanted, every allocated target is destroyed
        // so no GPU memory is held while the features are off.
        if (!isAnyBloomActive(config) && !isDeferredGatewayActive(config) && !isDeferredPortalActive(config)) {
            clearExistingTargets();
            return;
        }

        RenderSystem.assertOnRenderThread();
        RenderTarget mainRenderTarget = client.gameRenderer.mainRenderTarget();
        if (mainRenderTarget == null || mainRenderTarget.getColorTexture() == null) {
            return;
        }

        int width = mainRenderTarget.width;
        int height = mainRenderTarget.height;
        if (width <= 0 || height <= 0) {
            return;
        }
        // Under vulkanmod, a main size that differs from the recorded one while any target exists
        // starts a cooldown and destroys the targets instead of resizing them this frame.
        if (isVulkanRenderTargetResize(width, height)) {
            beginVulkanResizeCooldown();
            return;
        }

        boolean deferredGatewayActive = isDeferredGatewayActive(config);
        boolean deferredPortalActive = isDeferredPortalActive(config);
        // Shader-visible targets are full resolution and get one clear here per frame before any
        // supplier hands them out. prepareShaderVisibleDimensions first destroys all targets if
        // the main or bloom size changed.
        if (deferredGatewayActive || deferredPortalActive) {
            prepareShaderVisibleDimensions(width, height);
            if (deferredGatewayActive) {
                ensureShaderVisibleEndGatewayTarget(width, height);
            }
            if (deferredPortalActive) {
                ensureShaderVisibleNetherPortalTarget(width, height);
            }
            CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
            if (deferredGatewayActive) {
                clearRenderTarget(encoder, shaderVisibleEndGatewayTarget);
            }
            if (deferredPortalActive) {
                clearRenderTarget(encoder, shaderVisibleNetherPortalTarget);
            }
            encoder.submit();
        }
    }

    public static void endFrame() {
        // Channels that were drawn into but never consumed stay dirty and are cleared here.
        // Examples are a channel whose bloom is disabled, or one whose copy failed. This keeps
        // their masks from leaking into the next frame.
        updateVulkanResizeState(Minecraft.getInstance());
        if (!isBloomRuntimeReady()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.level == null) {
            return;
        }
        if (!hasDirtyChannels()) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        clearDirtyTargets(RenderSystem.getDevice().createCommandEncoder());
    }

    public static void render() {
        // Runs the deferred composites first and then bloom. Each stage bails out on its own
        // missing prerequisites without throwing.
        updateVulkanResizeState(Minecraft.getInstance());
        if (!isBloomRuntimeReady()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.level == null) {
            return;
        }

        CrystalFXConfig config = CrystalFXConfigManager.get();
        boolean bloomActive = isAnyBloomActive(config);
        boolean deferredGatewayActive = isDeferredGatewayActive(config);
        boolean deferredPortalActive = isDeferredPortalActive(config);
        if (!bloomActive && !deferredGatewayActive && !deferredPortalActive) {
            // Same teardown as in beginFrame, for a config that was turned off between the two
            // calls.
            clearExistingTargets();
            return;
        }

        RenderSystem.assertOnRenderThread();
        RenderTarget mainRenderTarget = client.gameRenderer.mainRenderTarget();
        if (mainRenderTarget == null || mainRenderTarget.getColorTexture() == null || mainRenderTarget.getColorTextureView() == null) {
            return;
        }

        int width = mainRenderTarget.width;
        int height = mainRenderTarget.height;
        if (width <= 0 || height <= 0) {
            return;
        }
        // A shader-visible target is composited only if its supplier was resolved this frame.
        // Resetting the flag means a second render call in the same frame does not blend it twice.
        if ((deferredGatewayActive && shaderVisibleEndGatewayDirty)
                || (deferredPortalActive && shaderVisibleNetherPortalDirty)) {
            CommandEncoder deferredEncoder = RenderSystem.getDevice().createCommandEncoder();
            if (deferredGatewayActive && shaderVisibleEndGatewayDirty) {
                compositeShaderVisibleEffect(deferredEncoder, mainRenderTarget, shaderVisibleEndGatewayTarget);
                shaderVisibleEndGatewayDirty = false;
            }
            if (deferredPortalActive && shaderVisibleNetherPortalDirty) {
                compositeShaderVisibleEffect(deferredEncoder, mainRenderTarget, shaderVisibleNetherPortalTarget);
                shaderVisibleNetherPortalDirty = false;
            }
            deferredEncoder.submit();
        }

        // Deferred composites need no bloom targets, so without active bloom nothing is allocated
        // below.
        if (!bloomActive) {
            return;
        }
        // The divisor is 4. For example, a 1920x1080 main target gives 480x270 bloom targets, and
        // Math.max keeps a 3-pixel-wide window at 1 rather than 0.
        int bloomWidth = Math.max(1, width / bloomResolutionDivisor(config));
        int bloomHeight = Math.max(1, height / bloomResolutionDivisor(config));

        // If the main or bloom size changed since the masks were drawn, this destroys every
        // target, including those masks. Only A and B are recreated here, so the missing channel
        // sources are skipped during grouping.
        ensureRenderTargets(width, height, bloomWidth, bloomHeight);
        if (!hasPostRenderTargets()) {
            return;
        }

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Only channels that are dirty and enabled with positive intensity are collected. An empty
        // list still clears any dirty targets.
        List<BloomChannel> channels = collectChannels(config);
        if (channels.isEmpty()) {
            clearDirtyTargets(encoder);
            return;
        }
        // The bind result is cached per frame. On failure the masks are discarded: dirty channel
        // targets and A/B are cleared without compositing.
        if (VULKAN_LOADED && !bindVulkanMainPassAsTexture()) {
            clearDirtyTargets(encoder);
            clearPostRenderTargets(encoder);
            return;
        }

        processChannelsBatched(encoder, mainRenderTarget, channels);
        // Processed channels already had their flags reset, so this only clears channels still
        // dirty. Processed targets are cleared on their first use next frame by
        // prepareChannelTarget.
        clearDirtyTargets(encoder);
        clearPostRenderTargets(encoder);
    }

    public static void close() {
        // deleteRenderTargets also resets the per-frame flags. The -1 sizes make the next ensure
        // call treat any size as new. The pipeline caches are kept.
        deleteRenderTargets();
        lastWidth = -1;
        lastHeight = -1;
        lastBloomWidth = -1;
        lastBloomHeight = -1;
    }

    public static void beginVulkanResizeCooldown() {
        if (!VULKAN_LOADED) {
            return;
        }
        // Math.max means a cooldown is never shortened: 10 frames remaining becomes 40, while 55
        // remaining stays 55. Caches are invalidated so readiness is re-evaluated, and all targets
        // are dropped.
        vulkanResizeCooldownFrames = Math.max(vulkanResizeCooldownFrames, 40);
        invalidateFrameCaches();
        close();
    }

    private static void clearExistingTargets() {
        // Skips the render-thread assert and close() when nothing is allocated, so the disabled
        // path costs only this null check each frame.
        if (!hasAnyRenderTargets()) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        close();
    }

    private static void clearDirtyTargets(CommandEncoder encoder) {
        // Walks channels in declaration order and resets each cleared channel's flags, so a later
        // prepareChannelTarget clears it again.
        for (Channel channel : Channel.values()) {
            if (dirtyChannels[channel.ordinal()]) {
                clearChannelTarget(encoder, channel);
            }
        }
    }

    private static void clearChannelTarget(CommandEncoder encoder, Channel channel) {
        clearRenderTarget(encoder, targetFor(channel));
        resetChannel(channel);
    }

    private static void clearPostRenderTargets(CommandEncoder encoder) {
        // Under vulkanmod the bloom pair is left as it is after compositing. Each channel starts
        // from the non-additive mask pass that overwrites A.
        if (VULKAN_LOADED) {
            return;
        }
        clearRenderTarget(encoder, bloomRenderTargetA);
        clearRenderTarget(encoder, bloomRenderTargetB);
    }

    private static void clearRenderTarget(CommandEncoder encoder, RenderTarget framebuffer) {
        if (framebuffer == null || framebuffer.getColorTexture() == null) {
            return;
        }
        // During a vulkanmod cooldown no clear is recorded at all, for both the encoder path and
        // the shader path.
        if (VULKAN_LOADED && vulkanResizeCooldownFrames > 0) {
            return;
        }
        // Under VulkanMod targets are cleared by drawing a fullscreen clear shader instead of encoder clears
        if (VULKAN_LOADED) {
            clearRenderTargetWithShader(encoder, framebuffer);
            return;
        }
        // Targets with a depth attachment get color cleared to transparent black and depth to 1.0,
        // the far value. Copied depth then starts from a known state.
        if (framebuffer.getDepthTexture() != null) {
            encoder.clearColorAndDepthTextures(
                    framebuffer.getColorTexture(),
                    new Vector4f(0.0F, 0.0F, 0.0F, 0.0F),
                    framebuffer.getDepthTexture(),
                    1.0
            );
            return;
        }
        encoder.clearColorTexture(framebuffer.getColorTexture(), new Vector4f(0.0F, 0.0F, 0.0F, 0.0F));
    }

    /**
     * Blends one shader-visible target over the main color with premultiplied-alpha translucency.
     * It uses a single three-vertex draw through the screenquad vertex shader.
     */
    private static void compositeShaderVisibleEffect(
            CommandEncoder encoder,
            RenderTarget mainRenderTarget,
            TextureTarget effectTarget
    ) {
        // If either view is missing the composite is skipped silently, and the caller still resets
        // the dirty flag.
        if (effectTarget == null || effectTarget.getColorTextureView() == null || mainRenderTarget.getColorTextureView() == null) {
            return;
        }

        try (RenderPass pass = encoder.createRenderPass(
                () -> "CrystalFX Shader Visible Composite",
                mainRenderTarget.getColorTextureView(),
                Optional.empty()
        )) {
            pass.setPipeline(getShaderVisibleCompositePipeline());
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture(
                    "InSampler",
                    effectTarget.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.draw(3, 1, 0, 0);
        }
    }

    private static RenderPipeline getShaderVisibleCompositePipeline() {
        // Registered on first use and reused afterwards. Registration happens lazily on the render
        // thread, inside the first composite.
        if (shaderVisibleCompositePipeline == null) {
            shaderVisibleCompositePipeline = RenderPipelines.register(
                    RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                            .withLocation(Identifier.fromNamespaceAndPath("crystalfx", "pipeline/shader_visible_effect_composite"))
                            .withVertexShader(Identifier.withDefaultNamespace("core/screenquad"))
                            .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/shader_visible_effect_composite"))
                            .withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
                            .withCull(false)
                            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
                            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                            .build()
            );
        }

        return shaderVisibleCompositePipeline;
    }

    private static void prepareShaderVisibleDimensions(int width, int height) {
        // Shares the last* size fields with ensureRenderTargets, so a change detected here also
        // destroys the bloom pair and all channel targets. The same holds the other way round.
        CrystalFXConfig config = CrystalFXConfigManager.get();
        int bloomWidth = Math.max(1, width / bloomResolutionDivisor(config));
        int bloomHeight = Math.max(1, height / bloomResolutionDivisor(config));
        if (lastWidth != width || lastHeight != height || lastBloomWidth != bloomWidth || lastBloomHeight != bloomHeight) {
            deleteRenderTargets();
            lastWidth = width;
            lastHeight = height;
            lastBloomWidth = bloomWidth;
            lastBloomHeight = bloomHeight;
        }
    }

    private static RenderTarget syncShaderVisibleDepthTargets() {
        // Supplier for SHADER_VISIBLE_DEPTH_SYNC_TARGET. Unlike channel targets, it copies depth
        // on every resolve with no per-frame guard. It returns null only when there is no main
        // target.
        RenderSystem.assertOnRenderThread();

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.gameRenderer.mainRenderTarget() == null) {
            return null;
        }

        RenderTarget main = client.gameRenderer.mainRenderTarget();
        int width = Math.max(1, main.width);
        int height = Math.max(1, main.height);
        prepareShaderVisibleDimensions(width, height);
        CrystalFXConfig config = CrystalFXConfigManager.get();
        boolean gatewayActive = isDeferredGatewayActive(config);
        boolean portalActive = isDeferredPortalActive(config);
        if (gatewayActive) {
            ensureShaderVisibleEndGatewayTarget(width, height);
            // Depth is copied only when both sides have a depth texture. The shader-visible
            // targets are always created with depth, so in practice only the main depth can be
            // missing.
            if (shaderVisibleEndGatewayTarget != null
                    && main.getDepthTexture() != null
                    && shaderVisibleEndGatewayTarget.getDepthTexture() != null) {
                shaderVisibleEndGatewayTarget.copyDepthFrom(main);
            }
        }
        if (portalActive) {
            ensureShaderVisibleNetherPortalTarget(width, height);
            if (shaderVisibleNetherPortalTarget != null
                    && main.getDepthTexture() != null
                    && shaderVisibleNetherPortalTarget.getDepthTexture() != null) {
                shaderVisibleNetherPortalTarget.copyDepthFrom(main);
            }
        }

        if (gatewayActive && shaderVisibleEndGatewayTarget != null) {
            return shaderVisibleEndGatewayTarget;
        }
        if (portalActive && shaderVisibleNetherPortalTarget != null) {
            return shaderVisibleNetherPortalTarget;
        }
        return main;
    }

    private static RenderTarget getShaderVisibleEndGatewayTarget() {
        // Supplier for SHADER_VISIBLE_END_GATEWAY_TARGET. It allocates at main size if needed and
        // marks the target for compositing in render() even if nothing ends up drawn.
        RenderSystem.assertOnRenderThread();

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.gameRenderer.mainRenderTarget() == null) {
            return null;
        }

        RenderTarget main = client.gameRenderer.mainRenderTarget();
        int width = Math.max(1, main.width);
        int height = Math.max(1, main.height);
        prepareShaderVisibleDimensions(width, height);
        ensureShaderVisibleEndGatewayTarget(width, height);
        if (shaderVisibleEndGatewayTarget == null) {
            return null;
        }

        shaderVisibleEndGatewayDirty = true;
        return shaderVisibleEndGatewayTarget;
    }

    private static void ensureShaderVisibleEndGatewayTarget(int width, int height) {
        // A size mismatch destroys and recreates the target. It is created with depth so
        // syncShaderVisibleDepthTargets can copy main depth into it.
        if (shaderVisibleEndGatewayTarget == null || shaderVisibleEndGatewayTarget.width != width || shaderVisibleEndGatewayTarget.height != height) {
            if (shaderVisibleEndGatewayTarget != null) {
                shaderVisibleEndGatewayTarget.destroyBuffers();
            }
            shaderVisibleEndGatewayTarget = new TextureTarget("crystalfx_shader_visible_end_gateway", width, height, true, GpuFormat.RGBA8_UNORM);
        }
    }

    private static RenderTarget getShaderVisibleNetherPortalTarget() {
        // Mirrors the gateway supplier, using the nether portal target and its own dirty flag.
        RenderSystem.assertOnRenderThread();

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.gameRenderer.mainRenderTarget() == null) {
            return null;
        }

        RenderTarget main = client.gameRenderer.mainRenderTarget();
        int width = Math.max(1, main.width);
        int height = Math.max(1, main.height);
        prepareShaderVisibleDimensions(width, height);
        ensureShaderVisibleNetherPortalTarget(width, height);
        if (shaderVisibleNetherPortalTarget == null) {
            return null;
        }

        shaderVisibleNetherPortalDirty = true;
        return shaderVisibleNetherPortalTarget;
    }

    private static void ensureShaderVisibleNetherPortalTarget(int width, int height) {
        if (shaderVisibleNetherPortalTarget == null || shaderVisibleNetherPortalTarget.width != width || shaderVisibleNetherPortalTarget.height != height) {
            if (shaderVisibleNetherPortalTarget != null) {
                shaderVisibleNetherPortalTarget.destroyBuffers();
            }
            shaderVisibleNetherPortalTarget = new TextureTarget("crystalfx_shader_visible_nether_portal", width, height, true, GpuFormat.RGBA8_UNORM);
        }
    }

    private static List<BloomChannel> collectChannels(CrystalFXConfig config) {
        // Order is fixed: core glint, dropped glint, core gateway, dropped gateway, core portal,
        // dropped portal. Grouping keeps this insertion order, so it decides the order of the
        // composites. The GLINT channel merges glint and natural core settings through the max
        // helpers below.
        List<BloomChannel> channels = new ArrayList<>(CHANNEL_COUNT);
        if (shouldProcessGlint(config)) {
            channels.add(new BloomChannel(
                    Channel.GLINT,
                    glintRenderTarget,
                    coreGlintBloomIntensity(config),
                    coreGlintBloomSpread(config),
                    coreGlintBloomLength(config),
                    coreGlintBloomLengthStrength(config),
                    coreGlintBloomQuality(config)
            ));
        }
        if (shouldProcessDroppedGlint(config)) {
            channels.add(new BloomChannel(
                    Channel.DROPPED_GLINT,
                    droppedGlintRenderTarget,
                    config.glass.glintBloomIntensity,
                    config.glass.glintBloomSpread,
                    config.glass.glintBloomLength,
                    config.glass.glintBloomLengthStrength,
                    config.glass.glintBloomQuality
            ));
        }
        if (shouldProcessEndGateway(config)) {
            channels.add(new BloomChannel(
                    Channel.END_GATEWAY,
                    endGatewayRenderTarget,
                    config.core.endGatewayBloomIntensity,
                    config.core.endGatewayBloomSpread,
                    config.core.endGatewayBloomLength,
                    config.core.endGatewayBloomLengthStrength,
                    config.core.endGatewayBloomQuality
            ));
        }
        if (shouldProcessDroppedEndGateway(config)) {
            channels.add(new BloomChannel(
                    Channel.DROPPED_END_GATEWAY,
                    droppedEndGatewayRenderTarget,
                    config.glass.endGatewayBloomIntensity,
                    config.glass.endGatewayBloomSpread,
                    config.glass.endGatewayBloomLength,
                    config.glass.endGatewayBloomLengthStrength,
                    config.glass.endGatewayBloomQuality
            ));
        }
        if (shouldProcessNetherPortal(config)) {
            channels.add(new BloomChannel(
                    Channel.NETHER_PORTAL,
                    netherPortalRenderTarget,
                    config.core.netherPortalBloomIntensity,
                    config.core.netherPortalBloomSpread,
                    config.core.netherPortalBloomLength,
                    config.core.netherPortalBloomLengthStrength,
                    config.core.netherPortalBloomQuality
            ));
        }
        if (shouldProcessDroppedNetherPortal(config)) {
            channels.add(new BloomChannel(
                    Channel.DROPPED_NETHER_PORTAL,
                    droppedNetherPortalRenderTarget,
                    config.glass.netherPortalBloomIntensity,
                    config.glass.netherPortalBloomSpread,
                    config.glass.netherPortalBloomLength,
                    config.glass.netherPortalBloomLengthStrength,
                    config.glass.netherPortalBloomQuality
            ));
        }
        return channels;
    }

    private static void processChannelsBatched(
            CommandEncoder encoder,
            RenderTarget mainRenderTarget,
            List<BloomChannel> channels
    ) {
        // Channels with identical bloom settings share one blur/composite pass
        Map<BloomSettings, List<BloomChannel>> groups = new LinkedHashMap<>();
        for (BloomChannel channel : channels) {
            // A channel whose source target was destroyed or has no view is left out. Its dirty
            // flag stays set, so the later clearDirtyTargets handles it.
            if (channel.sourceRenderTarget() == null || channel.sourceRenderTarget().getColorTextureView() == null) {
                continue;
            }
            BloomSettings settings = new BloomSettings(
                    channel.intensity(),
                    channel.spread(),
                    channel.length(),
                    channel.lengthStrength(),
                    OPTIMIZED_BLOOM_QUALITY
            );
            groups.computeIfAbsent(settings, ignored -> new ArrayList<>()).add(channel);
        }

        for (Map.Entry<BloomSettings, List<BloomChannel>> entry : groups.entrySet()) {
            List<BloomChannel> group = entry.getValue();
            // A single channel goes through processChannel, which also checks that A and B exist
            // before copying.
            if (group.size() == 1) {
                BloomChannel channel = group.get(0);
                processChannel(
                        encoder,
                        mainRenderTarget,
                        channel.channel(),
                        channel.sourceRenderTarget(),
                        channel.intensity(),
                        channel.spread(),
                        channel.length(),
                        channel.lengthStrength(),
                        OPTIMIZED_BLOOM_QUALITY
                );
            } else {
                processChannelGroup(encoder, mainRenderTarget, entry.getKey(), group);
            }
        }
    }

    private static void processChannelGroup(
            CommandEncoder encoder,
            RenderTarget mainRenderTarget,
            BloomSettings settings,
            List<BloomChannel> channels
    ) {
        // The first successful copy overwrites A, and later channels are added on top additively.
        // If every copy fails, nothing is composited and all flags stay dirty.
        boolean copied = false;
        for (BloomChannel channel : channels) {
            boolean currentCopied = copied
                    ? (VULKAN_LOADED
                    ? addVulkanMaskedToBloom(encoder, channel.sourceRenderTarget(), mainRenderTarget)
                    : addMaskToBloom(encoder, channel.sourceRenderTarget()))
                    : (VULKAN_LOADED
                    ? copyVulkanMaskedToBloom(encoder, channel.sourceRenderTarget(), mainRenderTarget)
                    : copyMaskToBloom(encoder, channel.sourceRenderTarget()));
            if (currentCopied) {
                copied = true;
            }
        }
        if (!copied) {
            return;
        }

        blurAndComposite(encoder, mainRenderTarget, settings.intensity(), settings.spread(), settings.length(), settings.lengthStrength(), settings.quality());
        // After one blur and composite, the flags for every channel in the group are reset,
        // including any whose additive copy returned false.
        for (BloomChannel channel : channels) {
            resetChannel(channel.channel());
        }
    }

    private static void processChannel(
            CommandEncoder encoder,
            RenderTarget mainRenderTarget,
            Channel channel,
            TextureTarget sourceRenderTarget,
            int intensity,
            int spread,
            int length,
            int lengthStrength,
            int quality
    ) {
        // Any missing target returns early and leaves the channel dirty, so it is cleared rather
        // than composited.
        if (sourceRenderTarget == null || sourceRenderTarget.getColorTextureView() == null
                || bloomRenderTargetA == null || bloomRenderTargetB == null) {
            return;
        }

        boolean copied = VULKAN_LOADED
                ? copyVulkanMaskedToBloom(encoder, sourceRenderTarget, mainRenderTarget)
                : copyMaskToBloom(encoder, sourceRenderTarget);
        if (!copied) {
            return;
        }
        blurAndComposite(encoder, mainRenderTarget, intensity, spread, length, lengthStrength, quality);
        resetChannel(channel);
    }

    private static void blurAndComposite(
            CommandEncoder encoder,
            RenderTarget mainRenderTarget,
            int intensity,
            int spread,
            int length,
            int lengthStrength,
            int quality
    ) {
        // Quality is clamped to 1..4 and each pass is horizontal then vertical, so the result
        // always ends back in A for composite. For example, quality 3 gives six blur passes.
        int passes = clamp(quality, 1, 4);
        for (int i = 0; i < passes; i++) {
            blur(encoder, true, spread, length, lengthStrength);
            blur(encoder, false, spread, length, lengthStrength);
        }

        composite(encoder, mainRenderTarget, intensity);
    }

    private static void clearRenderTargetWithShader(CommandEncoder encoder, RenderTarget framebuffer) {
        // Draws the clear shader over the whole color view. Depth is never touched on this path,
        // which matches vulkanmod channel targets being created without depth.
        if (framebuffer.getColorTextureView() == null) {
            return;
        }
        try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Shader Clear", framebuffer.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(getVulkanClearPipeline());
            RenderSystem.bindDefaultUniforms(pass);
            pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * Non-vulkanmod mask copy. It samples the full-resolution source with linear filtering into
     * the smaller A target and overwrites A. It returns true once the pass is recorded.
     */
    private static boolean copyMaskToBloom(CommandEncoder encoder, RenderTarget sourceRenderTarget) {
        if (bloomRenderTargetA == null
                || bloomRenderTargetA.getColorTextureView() == null
                || sourceRenderTarget == null
                || sourceRenderTarget.getColorTextureView() == null) {
            return false;
        }

        try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Copy", bloomRenderTargetA.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderPipelines.ENTITY_OUTLINE_BLIT);
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture(
                    "InSampler",
                    sourceRenderTarget.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.draw(3, 1, 0, 0);
        }

        return true;
    }

    /**
     * vulkanmod mask pass. It binds the channel mask and the main scene color as two samplers and
     * writes into A with the default color state. These channel targets are bloom-sized and have
     * no depth.
     */
    private static boolean copyVulkanMaskedToBloom(
            CommandEncoder encoder,
            RenderTarget sourceRenderTarget,
            RenderTarget mainRenderTarget
    ) {
        if (bloomRenderTargetA == null
                || bloomRenderTargetA.getColorTextureView() == null
                || sourceRenderTarget == null
                || sourceRenderTarget.getColorTextureView() == null
                || mainRenderTarget == null
                || mainRenderTarget.getColorTextureView() == null) {
            return false;
        }

        try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Vulkan Bloom Mask", bloomRenderTargetA.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(getVulkanMaskPipeline());
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture(
                    "MaskSampler",
                    sourceRenderTarget.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.bindTexture(
                    "SceneSampler",
                    mainRenderTarget.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.draw(3, 1, 0, 0);
        }

        return true;
    }

    /**
     * Same sampling as copyMaskToBloom, but with additive blending. A later channel in a group
     * accumulates onto the masks already in A.
     */
    private static boolean addMaskToBloom(CommandEncoder encoder, RenderTarget sourceRenderTarget) {
        if (bloomRenderTargetA == null
                || bloomRenderTargetA.getColorTextureView() == null
                || sourceRenderTarget == null
                || sourceRenderTarget.getColorTextureView() == null) {
            return false;
        }

        try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Add Mask", bloomRenderTargetA.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(getBloomAdditiveCopyPipeline());
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture(
                    "InSampler",
                    sourceRenderTarget.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.draw(3, 1, 0, 0);
        }

        return true;
    }

    /**
     * Additive counterpart of copyVulkanMaskedToBloom, used for the second and later channels of a
     * group.
     */
    private static boolean addVulkanMaskedToBloom(
            CommandEncoder encoder,
            RenderTarget sourceRenderTarget,
            RenderTarget mainRenderTarget
    ) {
        if (bloomRenderTargetA == null
                || bloomRenderTargetA.getColorTextureView() == null
                || sourceRenderTarget == null
                || sourceRenderTarget.getColorTextureView() == null
                || mainRenderTarget == null
                || mainRenderTarget.getColorTextureView() == null) {
            return false;
        }

        try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Vulkan Bloom Add Mask", bloomRenderTargetA.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(getVulkanAdditiveMaskPipeline());
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture(
                    "MaskSampler",
                    sourceRenderTarget.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.bindTexture(
                    "SceneSampler",
                    mainRenderTarget.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.draw(3, 1, 0, 0);
        }

        return true;
    }

    private static void blur(CommandEncoder encoder, boolean horizontal, int spread, int length, int lengthStrength) {
        // The horizontal pass reads A and writes B, and the vertical pass reads B and writes A. A
        // full pair therefore leaves the blurred image in A.
        TextureTarget input = horizontal ? bloomRenderTargetA : bloomRenderTargetB;
        TextureTarget output = horizontal ? bloomRenderTargetB : bloomRenderTargetA;

        try (RenderPass pass = encoder.createRenderPass(
                () -> horizontal ? "CrystalFX Bloom Horizontal" : "CrystalFX Bloom Vertical",
                output.getColorTextureView(),
                Optional.empty()
        )) {
            pass.setPipeline(getBlurPipeline(horizontal, spread, length, lengthStrength));
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture(
                    "InSampler",
                    input.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.draw(3, 1, 0, 0);
        }
    }

    private static boolean copyMainRenderTarget(CommandEncoder encoder, RenderTarget mainRenderTarget) {
        if (inputRenderTarget == null
                || inputRenderTarget.getColorTextureView() == null
                || mainRenderTarget == null
                || mainRenderTarget.getColorTextureView() == null) {
            return false;
        }

        try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Main Copy", inputRenderTarget.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderPipelines.ENTITY_OUTLINE_BLIT);
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture(
                    "InSampler",
                    mainRenderTarget.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.draw(3, 1, 0, 0);
        }
        return true;
    }

    private static void composite(CommandEncoder encoder, RenderTarget mainRenderTarget, int intensity) {
        // Adds the blurred A target onto the main color. Intensity only selects which cached
        // pipeline is used, because it is compiled in as a shader define.
        try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Composite", mainRenderTarget.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(getCompositePipeline(intensity));
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture(
                    "BloomSampler",
                    bloomRenderTargetA.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );
            pass.draw(3, 1, 0, 0);
        }
    }

    private static RenderTarget getTargetRenderTarget(Channel channel) {
        // Order matters here. The resize check runs before ensureRenderTargets, so under vulkanmod
        // a size change leads to a cooldown and null instead of a quiet rebuild.
        updateVulkanResizeState(Minecraft.getInstance());
        if (!isBloomRuntimeReady()) {
            return null;
        }

        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return null;
        }

        RenderTarget mainRenderTarget = client.gameRenderer.mainRenderTarget();
        if (mainRenderTarget == null) {
            return null;
        }

        int width = Math.max(1, mainRenderTarget.width);
        int height = Math.max(1, mainRenderTarget.height);
        CrystalFXConfig config = CrystalFXConfigManager.get();
        int bloomWidth = Math.max(1, width / bloomResolutionDivisor(config));
        int bloomHeight = Math.max(1, height / bloomResolutionDivisor(config));
        if (isVulkanRenderTargetResize(width, height)) {
            beginVulkanResizeCooldown();
            return null;
        }
        ensureRenderTargets(width, height, bloomWidth, bloomHeight);
        // Under vulkanmod, channel targets are bloom-sized with no depth. Otherwise they match the
        // main size with depth. For example, 1920x1080 gives 480x270 under vulkanmod and 1920x1080
        // otherwise.
        ensureChannelTarget(channel, VULKAN_LOADED ? bloomWidth : width, VULKAN_LOADED ? bloomHeight : height);
        RenderTarget target = targetFor(channel);
        if (target == null) {
            return null;
        }

        prepareChannelTarget(channel, mainRenderTarget, target);
        return target;
    }

    private static void prepareChannelTarget(Channel channel, RenderTarget mainRenderTarget, RenderTarget target) {
        // The dirty flag is set on every resolve. The clear and the depth copy happen at most once
        // per channel per frame, guarded by their flags. vulkanmod targets skip depth because they
        // have none.
        int index = channel.ordinal();
        dirtyChannels[index] = true;
        if (!clearedChannels[index]) {
            clearRenderTarget(RenderSystem.getDevice().createCommandEncoder(), target);
            clearedChannels[index] = true;
        }
        if (VULKAN_LOADED) {
            return;
        }
        if (!depthCopiedChannels[index]
                && mainRenderTarget.getDepthTexture() != null
                && target.getDepthTexture() != null) {
            target.copyDepthFrom(mainRenderTarget);
            depthCopiedChannels[index] = true;
        }
    }

    private static RenderTarget targetFor(Channel channel) {
        // Returns null when the channel target has not been created yet or was destroyed.
        return switch (channel) {
            case GLINT -> glintRenderTarget;
            case END_GATEWAY -> endGatewayRenderTarget;
            case NETHER_PORTAL -> netherPortalRenderTarget;
            case DROPPED_GLINT -> droppedGlintRenderTarget;
            case DROPPED_END_GATEWAY -> droppedEndGatewayRenderTarget;
            case DROPPED_NETHER_PORTAL -> droppedNetherPortalRenderTarget;
        };
    }

    private static void ensureChannelTarget(Channel channel, int width, int height) {
        // Only fills a missing slot. An existing target is assumed to be at the current size,
        // because any size change goes through deleteRenderTargets first.
        if (targetFor(channel) != null) {
            return;
        }
        boolean useDepth = !VULKAN_LOADED;
        switch (channel) {
            case GLINT -> glintRenderTarget = new TextureTarget("crystalfx_glint_bloom", width, height, useDepth, GpuFormat.RGBA8_UNORM);
            case END_GATEWAY -> endGatewayRenderTarget = new TextureTarget("crystalfx_end_gateway_bloom", width, height, useDepth, GpuFormat.RGBA8_UNORM);
            case NETHER_PORTAL -> netherPortalRenderTarget = new TextureTarget("crystalfx_nether_portal_bloom", width, height, useDepth, GpuFormat.RGBA8_UNORM);
            case DROPPED_GLINT -> droppedGlintRenderTarget = new TextureTarget("crystalfx_dropped_glint_bloom", width, height, useDepth, GpuFormat.RGBA8_UNORM);
            case DROPPED_END_GATEWAY -> droppedEndGatewayRenderTarget = new TextureTarget("crystalfx_dropped_end_gateway_bloom", width, height, useDepth, GpuFormat.RGBA8_UNORM);
            case DROPPED_NETHER_PORTAL -> droppedNetherPortalRenderTarget = new TextureTarget("crystalfx_dropped_nether_portal_bloom", width, height, useDepth, GpuFormat.RGBA8_UNORM);
        }
    }

    private static void resetChannelTarget(Channel channel) {
        switch (channel) {
            case GLINT -> {
                if (glintRenderTarget != null) {
                    glintRenderTarget.destroyBuffers();
                    glintRenderTarget = null;
                }
            }
            case END_GATEWAY -> {
                if (endGatewayRenderTarget != null) {
                    endGatewayRenderTarget.destroyBuffers();
                    endGatewayRenderTarget = null;
                }
            }
            case NETHER_PORTAL -> {
                if (netherPortalRenderTarget != null) {
                    netherPortalRenderTarget.destroyBuffers();
                    netherPortalRenderTarget = null;
                }
            }
            case DROPPED_GLINT -> {
                if (droppedGlintRenderTarget != null) {
                    droppedGlintRenderTarget.destroyBuffers();
                    droppedGlintRenderTarget = null;
                }
            }
            case DROPPED_END_GATEWAY -> {
                if (droppedEndGatewayRenderTarget != null) {
                    droppedEndGatewayRenderTarget.destroyBuffers();
                    droppedEndGatewayRenderTarget = null;
                }
            }
            case DROPPED_NETHER_PORTAL -> {
                if (droppedNetherPortalRenderTarget != null) {
                    droppedNetherPortalRenderTarget.destroyBuffers();
                    droppedNetherPortalRenderTarget = null;
                }
            }
        }
    }

    private static void ensureRenderTargets(int width, int height, int bloomWidth, int bloomHeight) {
        // A change in either the main size or the bloom size destroys every target, not just the
        // bloom pair, before the new sizes are recorded.
        if (lastWidth != width || lastHeight != height || lastBloomWidth != bloomWidth || lastBloomHeight != bloomHeight) {
            deleteRenderTargets();
            lastWidth = width;
            lastHeight = height;
            lastBloomWidth = bloomWidth;
            lastBloomHeight = bloomHeight;
        }

        if (bloomRenderTargetA == null) {
            bloomRenderTargetA = new TextureTarget("crystalfx_bloom_a", bloomWidth, bloomHeight, false, GpuFormat.RGBA8_UNORM);
        }
        if (bloomRenderTargetB == null) {
            bloomRenderTargetB = new TextureTarget("crystalfx_bloom_b", bloomWidth, bloomHeight, false, GpuFormat.RGBA8_UNORM);
        }
    }

    private static void deleteRenderTargets() {
        if (glintRenderTarget != null) {
            glintRenderTarget.destroyBuffers();
            glintRenderTarget = null;
        }
        if (endGatewayRenderTarget != null) {
            endGatewayRenderTarget.destroyBuffers();
            endGatewayRenderTarget = null;
        }
        if (netherPortalRenderTarget != null) {
            netherPortalRenderTarget.destroyBuffers();
            netherPortalRenderTarget = null;
        }
        if (droppedGlintRenderTarget != null) {
            droppedGlintRenderTarget.destroyBuffers();
            droppedGlintRenderTarget = null;
        }
        if (droppedEndGatewayRenderTarget != null) {
            droppedEndGatewayRenderTarget.destroyBuffers();
            droppedEndGatewayRenderTarget = null;
        }
        if (droppedNetherPortalRenderTarget != null) {
            droppedNetherPortalRenderTarget.destroyBuffers();
            droppedNetherPortalRenderTarget = null;
        }
        if (shaderVisibleEndGatewayTarget != null) {
            shaderVisibleEndGatewayTarget.destroyBuffers();
            shaderVisibleEndGatewayTarget = null;
        }
        if (shaderVisibleNetherPortalTarget != null) {
            shaderVisibleNetherPortalTarget.destroyBuffers();
            shaderVisibleNetherPortalTarget = null;
        }
        if (inputRenderTarget != null) {
            inputRenderTarget.destroyBuffers();
            inputRenderTarget = null;
        }
        if (bloomRenderTargetA != null) {
            bloomRenderTargetA.destroyBuffers();
            bloomRenderTargetA = null;
        }
        if (bloomRenderTargetB != null) {
            bloomRenderTargetB.destroyBuffers();
            bloomRenderTargetB = null;
        }
        // Flags are reset after destruction so no dirty or cleared flag refers to a target that no
        // longer exists. This also drops pending shader-visible composites.
        resetFrameState();
    }

    private static boolean hasAnyRenderTargets() {
        // Covers every allocated target. clearExistingTargets and the vulkanmod resize check use
        // it to tell whether anything exists.
        return glintRenderTarget != null
                || endGatewayRenderTarget != null
                || netherPortalRenderTarget != null
                || droppedGlintRenderTarget != null
                || droppedEndGatewayRenderTarget != null
                || droppedNetherPortalRenderTarget != null
                || shaderVisibleEndGatewayTarget != null
                || shaderVisibleNetherPortalTarget != null
                || inputRenderTarget != null
                || bloomRenderTargetA != null
                || bloomRenderTargetB != null;
    }

    private static boolean hasPostRenderTargets() {
        // Requires both ping-pong targets with usable views. Without them, blur cannot run at all.
        return bloomRenderTargetA != null
                && bloomRenderTargetB != null
                && bloomRenderTargetA.getColorTextureView() != null
                && bloomRenderTargetB.getColorTextureView() != null;
    }

    private static boolean hasDirtyChannels() {
        for (boolean dirty : dirtyChannels) {
            if (dirty) {
                return true;
            }
        }
        return false;
    }

    private static void resetFrameState() {
        Arrays.fill(dirtyChannels, false);
        Arrays.fill(clearedChannels, false);
        Arrays.fill(depthCopiedChannels, false);
        shaderVisibleEndGatewayDirty = false;
        shaderVisibleNetherPortalDirty = false;
    }

    private static void resetChannel(Channel channel) {
        int index = channel.ordinal();
        dirtyChannels[index] = false;
        clearedChannels[index] = false;
        depthCopiedChannels[index] = false;
    }

    private static boolean shouldProcessGlint(CrystalFXConfig config) {
        // The GLINT channel runs if either core glint or natural core bloom is enabled with
        // positive intensity. Both draw into the same target.
        return dirtyChannels[Channel.GLINT.ordinal()]
                && ((config.core.glintBloomEnabled && config.core.glintBloomIntensity > 0)
                || (config.core.naturalCoreBloomEnabled && config.core.naturalCoreBloomIntensity > 0));
    }

    private static boolean shouldProcessDroppedGlint(CrystalFXConfig config) {
        return dirtyChannels[Channel.DROPPED_GLINT.ordinal()]
                && config.glass.glintBloomEnabled
                && config.glass.glintBloomIntensity > 0;
    }

    private static boolean shouldProcessEndGateway(CrystalFXConfig config) {
        return dirtyChannels[Channel.END_GATEWAY.ordinal()]
                && config.core.endGatewayBloomEnabled
                && config.core.endGatewayBloomIntensity > 0;
    }

    private static boolean shouldProcessDroppedEndGateway(CrystalFXConfig config) {
        return dirtyChannels[Channel.DROPPED_END_GATEWAY.ordinal()]
                && config.glass.endGatewayBloomEnabled
                && config.glass.endGatewayBloomIntensity > 0;
    }

    private static boolean shouldProcessNetherPortal(CrystalFXConfig config) {
        return dirtyChannels[Channel.NETHER_PORTAL.ordinal()]
                && config.core.netherPortalBloomEnabled
                && config.core.netherPortalBloomIntensity > 0;
    }

    private static boolean shouldProcessDroppedNetherPortal(CrystalFXConfig config) {
        return dirtyChannels[Channel.DROPPED_NETHER_PORTAL.ordinal()]
                && config.glass.netherPortalBloomEnabled
                && config.glass.netherPortalBloomIntensity > 0;
    }

    private static int coreGlintBloomIntensity(CrystalFXConfig config) {
        // Each merged setting is the maximum over the enabled sources. Intensity, length and
        // strength default to 0, while spread and quality default to 1. For example, glint
        // intensity 60 and natural intensity 90 give 90.
        int value = 0;
        if (config.core.glintBloomEnabled) {
            value = Math.max(value, config.core.glintBloomIntensity);
        }
        if (config.core.naturalCoreBloomEnabled) {
            value = Math.max(value, config.core.naturalCoreBloomIntensity);
        }
        return value;
    }

    private static int coreGlintBloomSpread(CrystalFXConfig config) {
        int value = 1;
        if (config.core.glintBloomEnabled) {
            value = Math.max(value, config.core.glintBloomSpread);
        }
        if (config.core.naturalCoreBloomEnabled) {
            value = Math.max(value, config.core.naturalCoreBloomSpread);
        }
        return value;
    }

    private static int coreGlintBloomLength(CrystalFXConfig config) {
        int value = 0;
        if (config.core.glintBloomEnabled) {
            value = Math.max(value, config.core.glintBloomLength);
        }
        if (config.core.naturalCoreBloomEnabled) {
            value = Math.max(value, config.core.naturalCoreBloomLength);
        }
        return value;
    }

    private static int coreGlintBloomLengthStrength(CrystalFXConfig config) {
        int value = 0;
        if (config.core.glintBloomEnabled) {
            value = Math.max(value, config.core.glintBloomLengthStrength);
        }
        if (config.core.naturalCoreBloomEnabled) {
            value = Math.max(value, config.core.naturalCoreBloomLengthStrength);
        }
        return value;
    }

    private static int coreGlintBloomQuality(CrystalFXConfig config) {
        int value = 1;
        if (config.core.glintBloomEnabled) {
            value = Math.max(value, config.core.glintBloomQuality);
        }
        if (config.core.naturalCoreBloomEnabled) {
            value = Math.max(value, config.core.naturalCoreBloomQuality);
        }
        return value;
    }

    private static int bloomResolutionDivisor(CrystalFXConfig config) {
        return 4;
    }

    private static RenderPipeline getBlurPipeline(boolean horizontal, int spread, int length, int lengthStrength) {
        // Worked example: spread 50, length 100 and strength 40 give radius 2+31+96 = 129 and blur
        // 80+150+200 = 430. At the maxima, spread 100 and length 300 give radius 352 and blur 980.
        int clampedSpread = clamp(spread, 1, 100);
        int clampedLength = clamp(length, 0, 300);
        int clampedLengthStrength = clamp(lengthStrength, 0, 100);
        int radius = 2 + ((clampedSpread * 62) / 100) + ((clampedLength * 96) / 100);
        int blur = 80 + clampedSpread * 3 + clampedLength * 2;
        BlurKey key = new BlurKey(horizontal ? 1 : 0, radius, blur, clampedLengthStrength);
        return BLUR_PIPELINES.computeIfAbsent(key, CrystalFXBloomPostProcessor::createBlurPipeline);
    }

    private static RenderPipeline getCompositePipeline(int intensity) {
        // Clamping keeps the cache bounded to 0..300. Intensity 0 still gets a pipeline, but
        // collectChannels never passes one.
        int clampedIntensity = clamp(intensity, 0, 300);
        return COMPOSITE_PIPELINES.computeIfAbsent(clampedIntensity, CrystalFXBloomPostProcessor::createCompositePipeline);
    }

    private static RenderPipeline createBlurPipeline(BlurKey key) {
        // The key becomes part of the pipeline location, for example
        // pipeline/bloom_blur_1_129_430_40. Every distinct setting therefore registers and
        // compiles its own pipeline.
        return RenderPipelines.register(
                baseScreenPipeline("bloom_blur_" + key.name(), "crystalfx_bloom_blur")
                        .withBindGroupLayout(BindGroupLayout.builder()
                                .withSampler("InSampler")
                                .build())
                        .withShaderDefine("BLOOM_HORIZONTAL", key.horizontal())
                        .withShaderDefine("BLOOM_RADIUS_PIXELS", key.radius())
                        .withShaderDefine("BLOOM_BLUR_PERCENT", key.blur())
                        .withShaderDefine("BLOOM_LENGTH_STRENGTH_PERCENT", key.lengthStrength())
                        .build()
        );
    }

    private static RenderPipeline createCompositePipeline(int intensity) {
        // Each intensity gets its own location and define, and ADDITIVE blending makes the bloom
        // brighten the main target.
        return RenderPipelines.register(
                RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
                        .withLocation(Identifier.fromNamespaceAndPath("crystalfx", "pipeline/bloom_composite_" + intensity))
                        .withVertexShader(Identifier.withDefaultNamespace("core/screenquad"))
                        .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/crystalfx_bloom_composite"))
                        .withBindGroupLayout(BindGroupLayout.builder()
                                .withSampler("BloomSampler")
                                .build())
                        .withShaderDefine("BLOOM_INTENSITY_PERCENT", intensity)
                        .withCull(false)
                        .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
                        .build()
        );
    }

    private static RenderPipeline getVulkanMaskPipeline() {
        // Both vulkanmod mask pipelines share one fragment shader. This one overwrites with the
        // default color state, and the additive variant below blends.
        if (vulkanMaskPipeline == null) {
            vulkanMaskPipeline = RenderPipelines.register(
                    baseScreenPipeline("bloom_vulkan_mask", "crystalfx_bloom_vulkan_mask")
                            .withBindGroupLayout(BindGroupLayout.builder()
                                    .withSampler("MaskSampler")
                                    .withSampler("SceneSampler")
                                    .build())
                            .build()
            );
        }

        return vulkanMaskPipeline;
    }

    private static RenderPipeline getVulkanAdditiveMaskPipeline() {
        if (vulkanAdditiveMaskPipeline == null) {
            vulkanAdditiveMaskPipeline = RenderPipelines.register(
                    baseScreenPipeline("bloom_vulkan_additive_mask", "crystalfx_bloom_vulkan_mask")
                            .withBindGroupLayout(BindGroupLayout.builder()
                                    .withSampler("MaskSampler")
                                    .withSampler("SceneSampler")
                                    .build())
                            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
                            .build()
            );
        }

        return vulkanAdditiveMaskPipeline;
    }

    private static RenderPipeline getBloomAdditiveCopyPipeline() {
        if (bloomAdditiveCopyPipeline == null) {
            bloomAdditiveCopyPipeline = RenderPipelines.register(
                    baseScreenPipeline("bloom_additive_copy", "crystalfx_bloom_copy")
                            .withBindGroupLayout(BindGroupLayout.builder()
                                    .withSampler("InSampler")
                                    .build())
                            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
                            .build()
            );
        }

        return bloomAdditiveCopyPipeline;
    }

    private static RenderPipeline getVulkanClearPipeline() {
        // Binds no samplers, so the draw in clearRenderTargetWithShader needs only the default
        // uniforms.
        if (vulkanClearPipeline == null) {
            vulkanClearPipeline = RenderPipelines.register(
                    baseScreenPipeline("bloom_vulkan_clear", "crystalfx_bloom_clear")
                            .build()
            );
        }

        return vulkanClearPipeline;
    }

    private static RenderPipeline.Builder baseScreenPipeline(String name, String fragmentShader) {
        // Common base for fullscreen passes: post-processing snippet, screenquad vertex shader, no
        // culling, default color state. Callers add samplers, defines or blending.
        return RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("crystalfx", "pipeline/" + name))
                .withVertexShader(Identifier.withDefaultNamespace("core/screenquad"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("crystalfx", "core/" + fragmentShader))
                .withCull(false)
                .withColorTargetState(ColorTargetState.DEFAULT);
    }

    private static boolean isAnyBloomActive(CrystalFXConfig config) {
        BloomActivity activity = bloomActivity(config);
        return activity.coreGlint
                || activity.coreNatural
                || activity.glassGlint
                || activity.coreEndGateway
                || activity.glassEndGateway
                || activity.coreNetherPortal
                || activity.glassNetherPortal;
    }

    private static BloomActivity bloomActivity(CrystalFXConfig config) {
        // A cache hit needs the same frame and the same config instance by reference. Any other
        // config object recomputes within the same frame.
        if (cachedBloomActivityFrame == frameIndex && cachedBloomActivityConfig == config && cachedBloomActivity != null) {
            return cachedBloomActivity;
        }

        // ready gates all seven flags. A null or disabled config, or a runtime that is not ready,
        // makes every bloom getter false.
        boolean ready = config != null && config.enabled && isBloomRuntimeReady();
        cachedBloomActivityFrame = frameIndex;
        cachedBloomActivityConfig = config;
        cachedBloomActivity = new BloomActivity(
                ready && config.core.glintBloomEnabled && config.core.glintBloomIntensity > 0,
                ready && config.core.naturalCoreBloomEnabled && config.core.naturalCoreBloomIntensity > 0,
                ready && config.glass.glintBloomEnabled && config.glass.glintBloomIntensity > 0,
                ready && config.core.endGatewayBloomEnabled && config.core.endGatewayBloomIntensity > 0,
                ready && config.glass.endGatewayBloomEnabled && config.glass.endGatewayBloomIntensity > 0,
                ready && config.core.netherPortalBloomEnabled && config.core.netherPortalBloomIntensity > 0,
                ready && config.glass.netherPortalBloomEnabled && config.glass.netherPortalBloomIntensity > 0
        );
        return cachedBloomActivity;
    }

    private static boolean isBloomRuntimeReady() {
        // Without vulkanmod the runtime is always ready. With it, a cooldown returns false without
        // touching the cache, and otherwise the reflection result is computed once per frame.
        if (!VULKAN_LOADED) {
            return true;
        }
        if (vulkanResizeCooldownFrames > 0) {
            return false;
        }
        if (cachedRuntimeReadyFrame == frameIndex) {
            return cachedRuntimeReady;
        }

        cachedRuntimeReadyFrame = frameIndex;
        cachedRuntimeReady = isVulkanRecording() && hasVulkanSwapChainImages();
        return cachedRuntimeReady;
    }

    private static boolean isVulkanRenderTargetResize(int width, int height) {
        // Only under vulkanmod and only once a target exists. Bloom-size changes are handled by
        // ensureRenderTargets instead.
        return VULKAN_LOADED && hasAnyRenderTargets() && (lastWidth != width || lastHeight != height);
    }

    private static void updateVulkanResizeState(Minecraft client) {
        if (!VULKAN_LOADED || client == null || client.getWindow() == null) {
            return;
        }

        int framebufferWidth = client.getWindow().getWidth();
        int framebufferHeight = client.getWindow().getHeight();
        boolean fullscreen = client.getWindow().isFullscreen();
        boolean minimized = client.getWindow().isMinimized();

        // The first sample only records the window state. Since only the width is checked for -1,
        // all four fields are written together.
        if (lastWindowRenderTargetWidth == -1) {
            lastWindowRenderTargetWidth = framebufferWidth;
            lastWindowRenderTargetHeight = framebufferHeight;
            lastWindowFullscreen = fullscreen;
            lastWindowMinimized = minimized;
            return;
        }

        // Any change, a minimized window, or a non-positive size starts a cooldown. While the
        // window stays minimized, every call renews it to at least 40 frames.
        if (lastWindowRenderTargetWidth != framebufferWidth
                || lastWindowRenderTargetHeight != framebufferHeight
                || lastWindowFullscreen != fullscreen
                || lastWindowMinimized != minimized
                || minimized
                || framebufferWidth <= 0
                || framebufferHeight <= 0) {
            lastWindowRenderTargetWidth = framebufferWidth;
            lastWindowRenderTargetHeight = framebufferHeight;
            lastWindowFullscreen = fullscreen;
            lastWindowMinimized = minimized;
            beginVulkanResizeCooldown();
        }
    }

    private static boolean isVulkanRecording() {
        try {
            if (!initVulkanRendererMethods()) {
                return false;
            }
            Object value = vulkanIsRecordingMethod.invoke(null);
            // Anything other than Boolean true, including an exception from the reflective call,
            // counts as not recording.
            return value instanceof Boolean ready && ready;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasVulkanSwapChainImages() {
        try {
            if (!initVulkanRendererMethods()) {
                return false;
            }
            Object renderer = vulkanGetInstanceMethod.invoke(null);
            if (renderer == null) {
                return false;
            }
            // The swap chain method handles come from the runtime class of the first objects
            // returned, and are cached for later calls.
            if (vulkanGetSwapChainMethod == null) {
                vulkanGetSwapChainMethod = renderer.getClass().getMethod("getSwapChain");
            }
            Object swapChain = vulkanGetSwapChainMethod.invoke(renderer);
            if (swapChain == null) {
                return false;
            }
            if (vulkanSwapChainHasImagesMethod == null) {
                Class<?> swapChainClass = swapChain.getClass();
                vulkanSwapChainHasImagesMethod = swapChainClass.getMethod("hasImages");
                vulkanSwapChainGetWidthMethod = swapChainClass.getMethod("getWidth");
                vulkanSwapChainGetHeightMethod = swapChainClass.getMethod("getHeight");
            }
            Object hasImages = vulkanSwapChainHasImagesMethod.invoke(swapChain);
            if (!(hasImages instanceof Boolean ready) || !ready) {
                return false;
            }
            Object width = vulkanSwapChainGetWidthMethod.invoke(swapChain);
            Object height = vulkanSwapChainGetHeightMethod.invoke(swapChain);
            // Ready only if the swap chain reports images and positive Integer width and height.
            return width instanceof Integer w && height instanceof Integer h && w > 0 && h > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean bindVulkanMainPassAsTexture() {
        // Success and failure are both cached per frame, so bindAsTexture is invoked at most once
        // per frame however often render runs.
        if (cachedMainPassBindFrame == frameIndex) {
            return cachedMainPassBindResult;
        }

        cachedMainPassBindFrame = frameIndex;
        try {
            if (!initVulkanRendererMethods()) {
                cachedMainPassBindResult = false;
                return false;
            }
            Object renderer = vulkanGetInstanceMethod.invoke(null);
            if (renderer == null) {
                cachedMainPassBindResult = false;
                return false;
            }
            if (vulkanGetMainPassMethod == null) {
                vulkanGetMainPassMethod = renderer.getClass().getMethod("getMainPass");
            }
            Object mainPass = vulkanGetMainPassMethod.invoke(renderer);
            if (mainPass == null) {
                cachedMainPassBindResult = false;
                return false;
            }
            if (vulkanMainPassBindAsTextureMethod == null) {
                vulkanMainPassBindAsTextureMethod = mainPass.getClass().getMethod("bindAsTexture");
            }
            vulkanMainPassBindAsTextureMethod.invoke(mainPass);
            cachedMainPassBindResult = true;
            return true;
        } catch (Throwable ignored) {
            cachedMainPassBindResult = false;
            return false;
        }
    }

    // VulkanMod is an optional dependency, so its renderer is only reached through reflection
    private static boolean initVulkanRendererMethods() {
        // A failure is remembered for the rest of the session. Success caches the class and its
        // two static methods, and the instance-level handles are looked up later by their callers.
        if (vulkanLookupFailed) {
            return false;
        }
        if (vulkanRendererClass != null) {
            return true;
        }
        try {
            vulkanRendererClass = Class.forName("net.vulkanmod.vulkan.Renderer");
            vulkanIsRecordingMethod = vulkanRendererClass.getMethod("isRecording");
            vulkanGetInstanceMethod = vulkanRendererClass.getMethod("getInstance");
            return true;
        } catch (Throwable ignored) {
            vulkanLookupFailed = true;
            return false;
        }
    }

    private static void invalidateFrameCaches() {
        // Resets the frame markers to the empty value and drops the cached activity and config
        // reference, so the next queries recompute.
        cachedRuntimeReadyFrame = Integer.MIN_VALUE;
        cachedMainPassBindFrame = Integer.MIN_VALUE;
        cachedBloomActivityFrame = Integer.MIN_VALUE;
        cachedBloomActivityConfig = null;
        cachedBloomActivity = null;
    }

    private static boolean isGlintBloomActive(CrystalFXConfig config) {
        return (config.core.glintBloomEnabled && config.core.glintBloomIntensity > 0)
                || (config.core.naturalCoreBloomEnabled && config.core.naturalCoreBloomIntensity > 0)
                || (config.glass.glintBloomEnabled && config.glass.glintBloomIntensity > 0);
    }

    private static boolean isEndGatewayBloomActive(CrystalFXConfig config) {
        return (config.core.endGatewayBloomEnabled && config.core.endGatewayBloomIntensity > 0)
                || (config.glass.endGatewayBloomEnabled && config.glass.endGatewayBloomIntensity > 0);
    }

    private static boolean isNetherPortalBloomActive(CrystalFXConfig config) {
        return (config.core.netherPortalBloomEnabled && config.core.netherPortalBloomIntensity > 0)
                || (config.glass.netherPortalBloomEnabled && config.glass.netherPortalBloomIntensity > 0);
    }

    private static boolean isDeferredGatewayActive(CrystalFXConfig config) {
        // The deferred paths depend on IrisPipelineCompat.isShaderPackInUse and the effect flags.
        // They do not check config.enabled or the bloom settings.
        return IrisPipelineCompat.isShaderPackInUse()
                && (config.core.endGatewayEffectEnabled || config.glass.endGatewayEffectEnabled);
    }

    private static boolean isDeferredPortalActive(CrystalFXConfig config) {
        return IrisPipelineCompat.isShaderPackInUse()
                && (config.core.netherPortalEffectEnabled || config.glass.netherPortalEffectEnabled);
    }

    /**
     * Inclusive bounds. For example, clamp(0, 1, 4) returns 1 and clamp(7, 1, 4) returns 4.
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
     * Ordinals index the three flag arrays. Those arrays are sized from values(), so adding a
     * constant also needs a matching target field and switch cases.
     */
    private enum Channel {
        GLINT,
        END_GATEWAY,
        NETHER_PORTAL,
        DROPPED_GLINT,
        DROPPED_END_GATEWAY,
        DROPPED_NETHER_PORTAL
    }

    /**
     * One collected channel with its source mask and the settings taken from config, including the
     * merged core values for GLINT.
     */
    private record BloomChannel(
            Channel channel,
            TextureTarget sourceRenderTarget,
            int intensity,
            int spread,
            int length,
            int lengthStrength,
            int quality
    ) {
    }

    /**
     * Used as a map key, so channels whose five values are equal are batched together.
     */
    private record BloomSettings(int intensity, int spread, int length, int lengthStrength, int quality) {
    }

    /**
     * horizontal is stored as 1 or 0 so it can be passed straight into the BLOOM_HORIZONTAL shader
     * define and the name.
     */
    private record BlurKey(int horizontal, int radius, int blur, int lengthStrength) {
        private String name() {
            return horizontal + "_" + radius + "_" + blur + "_" + lengthStrength;
        }
    }

    /**
     * Snapshot of which bloom sources are active, built once per frame and config by
     * bloomActivity.
     */
    private record BloomActivity(
            boolean coreGlint,
            boolean coreNatural,
            boolean glassGlint,
            boolean coreEndGateway,
            boolean glassEndGateway,
            boolean coreNetherPortal,
            boolean glassNetherPortal
    ) {
    }
}
