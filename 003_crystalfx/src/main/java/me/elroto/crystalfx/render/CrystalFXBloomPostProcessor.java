/*
 * Adds a bloom glow to the scene from six mask channels: core and dropped variants of glint, end
 * gateway and nether portal. Other renderers draw into a channel's offscreen target through the
 * class_12246 suppliers, which create the target lazily and mark the channel dirty. render() then
 * copies each dirty mask into bloomFramebufferA at a quarter of the width and height, blurs it by
 * ping-ponging A and B, and blends it additively onto the main framebuffer. beginFrame resets the
 * per-frame flags and caches, which are keyed by frameIndex, and endFrame clears any target still
 * dirty. With vulkanmod loaded, renderer state is read by reflection, and a window resize starts a
 * cooldown that drops every framebuffer.
 */
package me.elroto.crystalfx.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import me.elroto.crystalfx.config.CrystalFXConfig;
import me.elroto.crystalfx.config.CrystalFXConfigManager;
import me.elroto.crystalfx.util.CrystalFXPart;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_12246;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6367;

public final class CrystalFXBloomPostProcessor {
	/**
	 * Public effect kind; together with a CrystalFXPart it selects one of the six channel targets
	 * in targetFor.
	 */
	public enum Effect {
		GLINT,
		END_GATEWAY,
		NETHER_PORTAL
	}

	/**
	 * Each named target resolves its framebuffer lazily through getTargetFramebuffer, which can
	 * return null, for instance when the runtime is not ready, during a Vulkan resize cooldown, or
	 * without a main framebuffer. Resolving a target also marks its channel dirty for this frame.
	 */
	public static final class_12246 GLINT_TARGET = new class_12246("crystalfx_glint_bloom", () -> getTargetFramebuffer(Channel.GLINT));
	public static final class_12246 END_GATEWAY_TARGET = new class_12246("crystalfx_end_gateway_bloom", () -> getTargetFramebuffer(Channel.END_GATEWAY));
	public static final class_12246 NETHER_PORTAL_TARGET = new class_12246("crystalfx_nether_portal_bloom", () -> getTargetFramebuffer(Channel.NETHER_PORTAL));
	public static final class_12246 DROPPED_GLINT_TARGET = new class_12246("crystalfx_dropped_glint_bloom", () -> getTargetFramebuffer(Channel.DROPPED_GLINT));
	public static final class_12246 DROPPED_END_GATEWAY_TARGET = new class_12246("crystalfx_dropped_end_gateway_bloom", () -> getTargetFramebuffer(Channel.DROPPED_END_GATEWAY));
	public static final class_12246 DROPPED_NETHER_PORTAL_TARGET = new class_12246("crystalfx_dropped_nether_portal_bloom", () -> getTargetFramebuffer(Channel.DROPPED_NETHER_PORTAL));

	/**
	 * Compiled blur pipelines keyed by direction, radius, blur percent and length strength, so
	 * each distinct combination is built once and then reused.
	 */
	private static final Map<BlurKey, RenderPipeline> BLUR_PIPELINES = new HashMap<>();
	/**
	 * Checked once at class load; every Vulkan-specific branch below depends on it.
	 */
	private static final boolean VULKAN_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");
	/**
	 * Pass count used for all processing in place of each channel's configured quality, so
	 * blurAndComposite runs one horizontal and one vertical blur.
	 */
	private static final int OPTIMIZED_BLOOM_QUALITY = 1;
	private static final int CHANNEL_COUNT = Channel.values().length;
	/**
	 * Set when a channel's target is handed out this frame. A dirty channel is either blurred and
	 * composited by render or cleared by clearDirtyTargets, and both of these reset it.
	 */
	private static final boolean[] dirtyChannels = new boolean[CHANNEL_COUNT];
	/**
	 * Records that the channel target was already cleared this frame, so repeated supplier calls
	 * within one frame keep what was drawn earlier instead of wiping it.
	 */
	private static final boolean[] clearedChannels = new boolean[CHANNEL_COUNT];
	/**
	 * Limits the method_29329 call in prepareChannelTarget to once per channel per frame on the
	 * non-Vulkan path.
	 */
	private static final boolean[] depthCopiedChannels = new boolean[CHANNEL_COUNT];
	/**
	 * Built on first use and reused afterwards.
	 */
	private static RenderPipeline vulkanMaskPipeline;
	private static RenderPipeline vulkanAdditiveMaskPipeline;
	private static RenderPipeline bloomAdditiveCopyPipeline;
	private static RenderPipeline vulkanClearPipeline;
	/**
	 * Composite pipelines keyed by intensity after clamping to 0..300, so there are at most 301
	 * distinct keys.
	 */
	private static final Map<Integer, RenderPipeline> COMPOSITE_PIPELINES = new HashMap<>();

	private static class_6367 glintFramebuffer;
	private static class_6367 endGatewayFramebuffer;
	private static class_6367 netherPortalFramebuffer;
	private static class_6367 droppedGlintFramebuffer;
	private static class_6367 droppedEndGatewayFramebuffer;
	private static class_6367 droppedNetherPortalFramebuffer;
	private static class_6367 inputFramebuffer;
	/**
	 * Ping-pong buffers at bloom resolution without depth. A receives the mask, the horizontal
	 * pass writes B, the vertical pass writes back to A, and composite reads A.
	 */
	private static class_6367 bloomFramebufferA;
	private static class_6367 bloomFramebufferB;
	/**
	 * Sizes the current framebuffers were built for. The value -1 makes the first
	 * ensureFramebuffers call record real sizes, and close resets these fields so the next call
	 * starts over.
	 */
	private static int lastWidth = -1;
	private static int lastHeight = -1;
	private static int lastBloomWidth = -1;
	private static int lastBloomHeight = -1;
	/**
	 * Incremented once per beginFrame; the cached*Frame fields compare against it so that each
	 * cache lasts for one frame only.
	 */
	private static int frameIndex;
	/**
	 * Frames left before Vulkan bloom resumes. While this is above zero, the runtime reports not
	 * ready and framebuffer clears are skipped.
	 */
	private static int vulkanResizeCooldownFrames;
	/**
	 * Last observed window framebuffer size and mode; a width of -1 means nothing has been
	 * observed yet.
	 */
	private static int lastWindowFramebufferWidth = -1;
	private static int lastWindowFramebufferHeight = -1;
	private static boolean lastWindowFullscreen;
	private static boolean lastWindowMinimized;
	/**
	 * Integer.MIN_VALUE marks an empty cache, so the first lookup after invalidateFrameCaches
	 * recomputes the value.
	 */
	private static int cachedRuntimeReadyFrame = Integer.MIN_VALUE;
	private static boolean cachedRuntimeReady;
	private static int cachedMainPassBindFrame = Integer.MIN_VALUE;
	private static boolean cachedMainPassBindResult;
	private static int cachedBloomActivityFrame = Integer.MIN_VALUE;
	private static CrystalFXConfig cachedBloomActivityConfig;
	private static BloomActivity cachedBloomActivity;
	/**
	 * Once set, reflective lookups are not retried and every Vulkan query reports false.
	 */
	private static boolean vulkanLookupFailed;
	/**
	 * Reflective handles into the vulkanmod renderer. The class-level handles come from
	 * initVulkanRendererMethods. The others are resolved from the runtime classes of the first
	 * objects returned and then reused.
	 */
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

	public static int currentFrameIndex() {
		return frameIndex;
	}

	@SuppressWarnings("null")
	public static boolean isBloomCompatible() {
		return true;
	}

	/**
	 * Only CrystalFXPart.CORE maps to the core targets; every other part maps to the dropped
	 * targets. For example, (CORE, NETHER_PORTAL) gives NETHER_PORTAL_TARGET, and any other part
	 * with NETHER_PORTAL gives DROPPED_NETHER_PORTAL_TARGET.
	 */
	@SuppressWarnings("null")
	public static class_12246 targetFor(CrystalFXPart part, Effect effect) {
		return switch (effect) {
			case GLINT -> part == CrystalFXPart.CORE ? GLINT_TARGET : DROPPED_GLINT_TARGET;
			case END_GATEWAY -> part == CrystalFXPart.CORE ? END_GATEWAY_TARGET : DROPPED_END_GATEWAY_TARGET;
			case NETHER_PORTAL -> part == CrystalFXPart.CORE ? NETHER_PORTAL_TARGET : DROPPED_NETHER_PORTAL_TARGET;
		};
	}

	/**
	 * These getters read a BloomActivity cached per frame and per config instance, so calling
	 * several of them in one frame evaluates the config once. Each returns false when config is
	 * null, the config is disabled or the runtime is not ready.
	 */
	public static boolean coreGlintBloomActive(CrystalFXConfig config) {
		return bloomActivity(config).coreGlint();
	}

	public static boolean coreNaturalBloomActive(CrystalFXConfig config) {
		return bloomActivity(config).coreNatural();
	}

	public static boolean glassGlintBloomActive(CrystalFXConfig config) {
		return bloomActivity(config).glassGlint();
	}

	public static boolean coreEndGatewayBloomActive(CrystalFXConfig config) {
		return bloomActivity(config).coreEndGateway();
	}

	public static boolean glassEndGatewayBloomActive(CrystalFXConfig config) {
		return bloomActivity(config).glassEndGateway();
	}

	public static boolean coreNetherPortalBloomActive(CrystalFXConfig config) {
		return bloomActivity(config).coreNetherPortal();
	}

	public static boolean glassNetherPortalBloomActive(CrystalFXConfig config) {
		return bloomActivity(config).glassNetherPortal();
	}

	/**
	 * Item queries map to the glass settings and armor queries to the core settings. Armor glint
	 * counts as active when either core glint or natural core bloom is active.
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

	/**
	 * Starts a frame: advances frameIndex, drops the per-frame caches and channel flags, then on
	 * Vulkan counts down any resize cooldown. When no bloom source is active, existing
	 * framebuffers are released so nothing stays allocated while bloom is off.
	 */
	public static void beginFrame() {
		frameIndex++;
		invalidateFrameCaches();
		resetFrameState();

		class_310 client = class_310.method_1551();
		updateVulkanResizeState(client);
		// A cooldown that updateVulkanResizeState has just started is also decremented here, so a
		// fresh 40-frame cooldown reads 39 after this call.
		if (VULKAN_LOADED && vulkanResizeCooldownFrames > 0) {
			vulkanResizeCooldownFrames--;
			return;
		}
		if (!isBloomRuntimeReady()) {
			return;
		}

		if (client == null || client.field_1687 == null) {
			return;
		}

		CrystalFXConfig config = CrystalFXConfigManager.get();
		if (!isAnyBloomActive(config)) {
			clearExistingTargets();
			return;
		}

		RenderSystem.assertOnRenderThread();
		class_276 mainFramebuffer = client.method_1522();
		if (mainFramebuffer == null || mainFramebuffer.method_30277() == null) {
			return;
		}

		int width = mainFramebuffer.field_1482;
		int height = mainFramebuffer.field_1481;
		if (width <= 0 || height <= 0) {
			return;
		}
		// If the main framebuffer size differs from the size the targets were built for, a
		// cooldown starts, and that cooldown also deletes all framebuffers.
		if (isVulkanFramebufferResize(width, height)) {
			beginVulkanResizeCooldown();
			return;
		}

	}

	/**
	 * Clears any channel target still marked dirty, such as one drawn after render ran or one that
	 * render skipped, so stale masks do not carry over into the next frame.
	 */
	public static void endFrame() {
		updateVulkanResizeState(class_310.method_1551());
		if (!isBloomRuntimeReady()) {
			return;
		}

		class_310 client = class_310.method_1551();
		if (client == null || client.field_1687 == null) {
			return;
		}
		if (!hasDirtyChannels()) {
			return;
		}

		RenderSystem.assertOnRenderThread();
		CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
		clearDirtyTargets(encoder);
	}

	/**
	 * Composites this frame's bloom in a fixed order: size and create the post buffers, gather
	 * channels that are both dirty and enabled, on Vulkan bind the main pass as a texture, then
	 * process. Composited channels are reset, so clearDirtyTargets skips them. Their targets are
	 * cleared the next time they are handed out.
	 */
	public static void render() {
		updateVulkanResizeState(class_310.method_1551());
		if (!isBloomRuntimeReady()) {
			return;
		}

		class_310 client = class_310.method_1551();
		if (client == null || client.field_1687 == null) {
			return;
		}

		CrystalFXConfig config = CrystalFXConfigManager.get();
		if (!isAnyBloomActive(config)) {
			clearExistingTargets();
			return;
		}

		RenderSystem.assertOnRenderThread();
		class_276 mainFramebuffer = client.method_1522();
		// Unlike beginFrame, this also requires the main framebuffer's texture view, because
		// composite draws into it.
		if (mainFramebuffer == null || mainFramebuffer.method_30277() == null || mainFramebuffer.method_71639() == null) {
			return;
		}

		int width = mainFramebuffer.field_1482;
		int height = mainFramebuffer.field_1481;
		if (width <= 0 || height <= 0) {
			return;
		}

		// With a divisor of 4, a 1920x1080 main framebuffer gives a 480x270 bloom buffer. Math.max
		// keeps tiny sizes at least 1, so a width of 3 gives 1.
		int bloomWidth = Math.max(1, width / bloomResolutionDivisor(config));
		int bloomHeight = Math.max(1, height / bloomResolutionDivisor(config));
		ensureFramebuffers(width, height, bloomWidth, bloomHeight);
		if (!hasPostFramebuffers()) {
			return;
		}
		CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
		List<BloomChannel> channels = collectChannels(config);
		// No channel qualified, so any dirty targets are cleared here instead of being left for
		// the next frame.
		if (channels.isEmpty()) {
			clearDirtyTargets(encoder);
			return;
		}

		// On Vulkan, processing goes ahead only once the main pass has been bound as a texture
		// through reflection; otherwise this frame's masks are discarded.
		if (VULKAN_LOADED && !bindVulkanMainPassAsTexture()) {
			clearDirtyTargets(encoder);
			clearPostFramebuffers(encoder);
			return;
		}

		processChannelsBatched(encoder, mainFramebuffer, channels);
		clearDirtyTargets(encoder);
		clearPostFramebuffers(encoder);
	}

	/**
	 * Releases every framebuffer and forgets the recorded sizes, so the next ensureFramebuffers
	 * call rebuilds at the current size. Compiled pipelines are kept.
	 */
	public static void close() {
		deleteFramebuffers();
		lastWidth = -1;
		lastHeight = -1;
		lastBloomWidth = -1;
		lastBloomHeight = -1;
	}

	/**
	 * Acts only when vulkanmod is loaded. Math.max keeps a longer running cooldown from being
	 * shortened: 55 frames left stays 55, while 10 becomes 40.
	 */
	public static void beginVulkanResizeCooldown() {
		if (!VULKAN_LOADED) {
			return;
		}
		vulkanResizeCooldownFrames = Math.max(vulkanResizeCooldownFrames, 40);
		invalidateFrameCaches();
		close();
	}

	/**
	 * Releases framebuffers only when some exist, so the per-frame call made while bloom is off
	 * does nothing once they are gone.
	 */
	private static void clearExistingTargets() {
		if (!hasAnyFramebuffers()) {
			return;
		}
		RenderSystem.assertOnRenderThread();
		close();
	}

	/**
	 * Clears and resets every channel that is still dirty; channels already reset by processing
	 * are skipped.
	 */
	private static void clearDirtyTargets(CommandEncoder encoder) {
		for (Channel channel : Channel.values()) {
			if (dirtyChannels[channel.ordinal()]) {
				clearChannelTarget(encoder, channel);
			}
		}
	}

	@SuppressWarnings("null")
	private static void clearChannelTarget(CommandEncoder encoder, Channel channel) {
		clearFramebuffer(encoder, targetFor(channel));
		resetChannel(channel);
	}

	/**
	 * Skipped on Vulkan; only the OpenGL path clears A and B after compositing.
	 */
	private static void clearPostFramebuffers(CommandEncoder encoder) {
		if (VULKAN_LOADED) {
			return;
		}
		clearFramebuffer(encoder, bloomFramebufferA);
		clearFramebuffer(encoder, bloomFramebufferB);
	}

	/**
	 * Clears color to 0 and, when the framebuffer has a depth texture, clears depth to 1.0. On
	 * Vulkan a shader draw replaces the encoder clear, and during a resize cooldown nothing is
	 * done.
	 */
	private static void clearFramebuffer(CommandEncoder encoder, class_276 framebuffer) {
		if (framebuffer == null || framebuffer.method_30277() == null) {
			return;
		}
		if (VULKAN_LOADED && vulkanResizeCooldownFrames > 0) {
			return;
		}
		if (VULKAN_LOADED) {
			clearFramebufferWithShader(encoder, framebuffer);
		} else {
			if (framebuffer.method_30278() != null) {
				encoder.clearColorAndDepthTextures(framebuffer.method_30277(), 0, framebuffer.method_30278(), 1.0D);
			} else {
				encoder.clearColorTexture(framebuffer.method_30277(), 0);
			}
		}
	}

	/**
	 * Builds the list in the fixed order GLINT, DROPPED_GLINT, END_GATEWAY, DROPPED_END_GATEWAY,
	 * NETHER_PORTAL, DROPPED_NETHER_PORTAL, including only channels that are dirty and enabled
	 * with positive intensity. This order becomes the group order in processChannelsBatched. The
	 * glint channel merges the core glint and natural core settings through the coreGlint*
	 * helpers.
	 */
	private static List<BloomChannel> collectChannels(CrystalFXConfig config) {
		List<BloomChannel> channels = new ArrayList<>(6);
		if (shouldProcessGlint(config)) {
			channels.add(new BloomChannel(Channel.GLINT, glintFramebuffer, coreGlintBloomIntensity(config), coreGlintBloomSpread(config), coreGlintBloomLength(config), coreGlintBloomLengthStrength(config), coreGlintBloomQuality(config)));
		}
		if (shouldProcessDroppedGlint(config)) {
			channels.add(new BloomChannel(Channel.DROPPED_GLINT, droppedGlintFramebuffer, config.glass.glintBloomIntensity, config.glass.glintBloomSpread, config.glass.glintBloomLength, config.glass.glintBloomLengthStrength, config.glass.glintBloomQuality));
		}
		if (shouldProcessEndGateway(config)) {
			channels.add(new BloomChannel(Channel.END_GATEWAY, endGatewayFramebuffer, config.core.endGatewayBloomIntensity, config.core.endGatewayBloomSpread, config.core.endGatewayBloomLength, config.core.endGatewayBloomLengthStrength, config.core.endGatewayBloomQuality));
		}
		if (shouldProcessDroppedEndGateway(config)) {
			channels.add(new BloomChannel(Channel.DROPPED_END_GATEWAY, droppedEndGatewayFramebuffer, config.glass.endGatewayBloomIntensity, config.glass.endGatewayBloomSpread, config.glass.endGatewayBloomLength, config.glass.endGatewayBloomLengthStrength, config.glass.endGatewayBloomQuality));
		}
		if (shouldProcessNetherPortal(config)) {
			channels.add(new BloomChannel(Channel.NETHER_PORTAL, netherPortalFramebuffer, config.core.netherPortalBloomIntensity, config.core.netherPortalBloomSpread, config.core.netherPortalBloomLength, config.core.netherPortalBloomLengthStrength, config.core.netherPortalBloomQuality));
		}
		if (shouldProcessDroppedNetherPortal(config)) {
			channels.add(new BloomChannel(Channel.DROPPED_NETHER_PORTAL, droppedNetherPortalFramebuffer, config.glass.netherPortalBloomIntensity, config.glass.netherPortalBloomSpread, config.glass.netherPortalBloomLength, config.glass.netherPortalBloomLengthStrength, config.glass.netherPortalBloomQuality));
		}
		return channels;
	}

	/**
	 * Groups channels with equal intensity, spread, length and length strength so that they share
	 * one blur and one composite. For example, GLINT and DROPPED_GLINT both at intensity 100,
	 * spread 20, length 0 and strength 0 form one group and are blurred once, while a third
	 * channel at intensity 90 gets its own pass. LinkedHashMap keeps the groups in first-seen
	 * order.
	 */
	private static void processChannelsBatched(CommandEncoder encoder, class_276 mainFramebuffer, List<BloomChannel> channels) {
		Map<BloomSettings, List<BloomChannel>> groups = new LinkedHashMap<>();
		for (BloomChannel channel : channels) {
			// A channel without a texture view joins no group and stays dirty, so
			// clearDirtyTargets handles it afterward.
			if (channel.sourceFramebuffer() == null || channel.sourceFramebuffer().method_71639() == null) {
				continue;
			}
			// Quality is fixed to OPTIMIZED_BLOOM_QUALITY here, so the configured quality never
			// splits groups.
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
			if (group.size() == 1) {
				BloomChannel channel = group.get(0);
				processChannel(
					encoder,
					mainFramebuffer,
					channel.channel(),
					channel.sourceFramebuffer(),
					channel.intensity(),
					channel.spread(),
					channel.length(),
					channel.lengthStrength(),
					OPTIMIZED_BLOOM_QUALITY
				);
				continue;
			}
			processChannelGroup(encoder, mainFramebuffer, entry.getKey(), group);
		}
	}

	/**
	 * The first mask that copies successfully replaces buffer A through a non-blending pipeline,
	 * and every later mask is added onto A with additive blending, so A ends up holding the sum of
	 * the group's masks. If a copy fails, the next channel still performs the replacing copy. If
	 * none copies, the group's channels stay dirty and are cleared later.
	 */
	private static void processChannelGroup(CommandEncoder encoder, class_276 mainFramebuffer, BloomSettings settings, List<BloomChannel> channels) {
		boolean copied = false;
		for (BloomChannel channel : channels) {
			boolean currentCopied = copied
				? VULKAN_LOADED
				? addVulkanMaskedToBloom(encoder, channel.sourceFramebuffer(), mainFramebuffer)
				: addMaskToBloom(encoder, channel.sourceFramebuffer())
				: VULKAN_LOADED
				? copyVulkanMaskedToBloom(encoder, channel.sourceFramebuffer(), mainFramebuffer)
				: copyMaskToBloom(encoder, channel.sourceFramebuffer());
			if (currentCopied) {
				copied = true;
			}
		}
		if (!copied) {
			return;
		}
		blurAndComposite(encoder, mainFramebuffer, settings.intensity(), settings.spread(), settings.length(), settings.lengthStrength(), settings.quality());
		// Every channel in the group is reset, including any whose copy returned false.
		for (BloomChannel channel : channels) {
			resetChannel(channel.channel());
		}
	}

	/**
	 * Single-channel counterpart of processChannelGroup: replace A with the mask, blur, composite,
	 * then reset the channel. Missing buffers or a failed copy leave the channel dirty for
	 * clearDirtyTargets.
	 */
	private static void processChannel(CommandEncoder encoder, class_276 mainFramebuffer, Channel channel, class_6367 sourceFramebuffer, int intensity, int spread, int length, int lengthStrength, int quality) {
		if (sourceFramebuffer == null || sourceFramebuffer.method_71639() == null || bloomFramebufferA == null || bloomFramebufferB == null) {
			return;
		}

		boolean copied = VULKAN_LOADED
			? copyVulkanMaskedToBloom(encoder, sourceFramebuffer, mainFramebuffer)
			: copyMaskToBloom(encoder, sourceFramebuffer);
		if (!copied) {
			return;
		}

		blurAndComposite(encoder, mainFramebuffer, intensity, spread, length, lengthStrength, quality);
		resetChannel(channel);
	}

	/**
	 * Quality is clamped to 1..4 passes, and each pass is a horizontal blur followed by a vertical
	 * one, so the result always ends up back in A for composite. Quality 3 gives six blur draws.
	 */
	private static void blurAndComposite(CommandEncoder encoder, class_276 mainFramebuffer, int intensity, int spread, int length, int lengthStrength, int quality) {
		int passes = clamp(quality, 1, 4);
		for (int i = 0; i < passes; i++) {
			blur(encoder, true, spread, length, lengthStrength);
			blur(encoder, false, spread, length, lengthStrength);
		}
		composite(encoder, mainFramebuffer, intensity);
	}

	/**
	 * Vulkan replacement for an encoder clear: a three-vertex draw with the clear shader into the
	 * framebuffer's view, without blending.
	 */
	private static void clearFramebufferWithShader(CommandEncoder encoder, class_276 framebuffer) {
		if (framebuffer.method_71639() == null) {
			return;
		}

		try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Shader Clear", framebuffer.method_71639(), OptionalInt.empty())) {
			pass.setPipeline(getVulkanClearPipeline());
			RenderSystem.bindDefaultUniforms(pass);
			pass.draw(0, 3);
		}
	}

	/**
	 * Plain copy into A using the pipeline from class_10799.field_56840. Returns false without
	 * drawing when A or the source lacks a texture view, and callers treat that as nothing to
	 * blur.
	 */
	private static boolean copyMaskToBloom(CommandEncoder encoder, class_276 sourceFramebuffer) {
		if (bloomFramebufferA == null || bloomFramebufferA.method_71639() == null || sourceFramebuffer == null || sourceFramebuffer.method_71639() == null) {
			return false;
		}

		try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Copy", bloomFramebufferA.method_71639(), OptionalInt.empty())) {
			pass.setPipeline(class_10799.field_56840);
			RenderSystem.bindDefaultUniforms(pass);
			pass.bindTexture("InSampler", sourceFramebuffer.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.draw(0, 3);
		}
		return true;
	}

	/**
	 * Vulkan variant that samples both the mask and the main scene into A through the mask shader,
	 * without blending. It also returns false when the main framebuffer has no view.
	 */
	private static boolean copyVulkanMaskedToBloom(CommandEncoder encoder, class_276 sourceFramebuffer, class_276 mainFramebuffer) {
		if (bloomFramebufferA == null || bloomFramebufferA.method_71639() == null || sourceFramebuffer == null || sourceFramebuffer.method_71639() == null || mainFramebuffer == null || mainFramebuffer.method_71639() == null) {
			return false;
		}

		try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Vulkan Bloom Mask", bloomFramebufferA.method_71639(), OptionalInt.empty())) {
			pass.setPipeline(getVulkanMaskPipeline());
			RenderSystem.bindDefaultUniforms(pass);
			pass.bindTexture("MaskSampler", sourceFramebuffer.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.bindTexture("SceneSampler", mainFramebuffer.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.draw(0, 3);
		}
		return true;
	}

	/**
	 * Same inputs as copyMaskToBloom, but with additive blending, so the mask accumulates onto A
	 * instead of replacing it.
	 */
	private static boolean addMaskToBloom(CommandEncoder encoder, class_276 sourceFramebuffer) {
		if (bloomFramebufferA == null || bloomFramebufferA.method_71639() == null || sourceFramebuffer == null || sourceFramebuffer.method_71639() == null) {
			return false;
		}

		try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Add Mask", bloomFramebufferA.method_71639(), OptionalInt.empty())) {
			pass.setPipeline(getBloomAdditiveCopyPipeline());
			RenderSystem.bindDefaultUniforms(pass);
			pass.bindTexture("InSampler", sourceFramebuffer.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.draw(0, 3);
		}
		return true;
	}

	/**
	 * Additive form of copyVulkanMaskedToBloom, used for the second and later masks of a group.
	 */
	private static boolean addVulkanMaskedToBloom(CommandEncoder encoder, class_276 sourceFramebuffer, class_276 mainFramebuffer) {
		if (bloomFramebufferA == null || bloomFramebufferA.method_71639() == null || sourceFramebuffer == null || sourceFramebuffer.method_71639() == null || mainFramebuffer == null || mainFramebuffer.method_71639() == null) {
			return false;
		}

		try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Vulkan Bloom Add Mask", bloomFramebufferA.method_71639(), OptionalInt.empty())) {
			pass.setPipeline(getVulkanAdditiveMaskPipeline());
			RenderSystem.bindDefaultUniforms(pass);
			pass.bindTexture("MaskSampler", sourceFramebuffer.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.bindTexture("SceneSampler", mainFramebuffer.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.draw(0, 3);
		}
		return true;
	}

	/**
	 * The horizontal pass reads A and writes B, and the vertical pass reads B and writes A. A pair
	 * of passes therefore returns the result to A, where composite expects it.
	 */
	private static void blur(CommandEncoder encoder, boolean horizontal, int spread, int length, int lengthStrength) {
		class_6367 input = horizontal ? bloomFramebufferA : bloomFramebufferB;
		class_6367 output = horizontal ? bloomFramebufferB : bloomFramebufferA;

		try (RenderPass pass = encoder.createRenderPass(() -> horizontal ? "CrystalFX Bloom Horizontal" : "CrystalFX Bloom Vertical", output.method_71639(), OptionalInt.empty())) {
			pass.setPipeline(getBlurPipeline(horizontal, spread, length, lengthStrength));
			RenderSystem.bindDefaultUniforms(pass);
			pass.bindTexture("InSampler", input.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.draw(0, 3);
		}
	}

	private static boolean copyMainFramebuffer(CommandEncoder encoder, class_276 mainFramebuffer) {
		if (inputFramebuffer == null || inputFramebuffer.method_71639() == null || mainFramebuffer == null || mainFramebuffer.method_71639() == null) {
			return false;
		}

		try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Main Copy", inputFramebuffer.method_71639(), OptionalInt.empty())) {
			pass.setPipeline(class_10799.field_56840);
			RenderSystem.bindDefaultUniforms(pass);
			pass.bindTexture("InSampler", mainFramebuffer.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.draw(0, 3);
		}
		return true;
	}

	/**
	 * Draws A onto the main framebuffer's view with the additive composite pipeline for this
	 * intensity, so the glow adds to the scene rather than replacing it.
	 */
	private static void composite(CommandEncoder encoder, class_276 mainFramebuffer, int intensity) {
		try (RenderPass pass = encoder.createRenderPass(() -> "CrystalFX Bloom Composite", mainFramebuffer.method_71639(), OptionalInt.empty())) {
			pass.setPipeline(getCompositePipeline(intensity));
			RenderSystem.bindDefaultUniforms(pass);
			pass.bindTexture("BloomSampler", bloomFramebufferA.method_71639(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
			pass.draw(0, 3);
		}
	}

	/**
	 * Supplier behind the public targets. The resize check runs before ensureFramebuffers, so on
	 * Vulkan a size change starts a cooldown and returns null instead of rebuilding at the new
	 * size. Channel targets are full size with depth on OpenGL, and bloom size without depth on
	 * Vulkan; for 1920x1080 that gives 1920x1080 or 480x270.
	 */
	private static class_276 getTargetFramebuffer(Channel channel) {
		updateVulkanResizeState(class_310.method_1551());
		if (!isBloomRuntimeReady()) {
			return null;
		}

		class_310 client = class_310.method_1551();
		if (client == null) {
			return null;
		}

		class_276 mainFramebuffer = client.method_1522();
		if (mainFramebuffer == null) {
			return null;
		}

		// Sizes are floored at 1 here, unlike render, which returns when either size is zero or
		// negative.
		int width = Math.max(1, mainFramebuffer.field_1482);
		int height = Math.max(1, mainFramebuffer.field_1481);
		CrystalFXConfig config = CrystalFXConfigManager.get();
		int bloomWidth = Math.max(1, width / bloomResolutionDivisor(config));
		int bloomHeight = Math.max(1, height / bloomResolutionDivisor(config));
		if (isVulkanFramebufferResize(width, height)) {
			beginVulkanResizeCooldown();
			return null;
		}
		ensureFramebuffers(width, height, bloomWidth, bloomHeight);
		ensureChannelTarget(channel, VULKAN_LOADED ? bloomWidth : width, VULKAN_LOADED ? bloomHeight : height);
		class_276 target = targetFor(channel);
		if (target == null) {
			return null;
		}

		prepareChannelTarget(channel, mainFramebuffer, target);
		return target;
	}

	/**
	 * Marks the channel dirty on every call and clears its target only on the first request of the
	 * frame. On the non-Vulkan path it also calls method_29329 from the main framebuffer, once per
	 * frame, when both framebuffers have a depth texture.
	 */
	@SuppressWarnings("null")
	private static void prepareChannelTarget(Channel channel, class_276 mainFramebuffer, class_276 target) {
		int index = channel.ordinal();
		dirtyChannels[index] = true;
		if (!clearedChannels[index]) {
			clearFramebuffer(RenderSystem.getDevice().createCommandEncoder(), target);
			clearedChannels[index] = true;
		}
		if (VULKAN_LOADED) {
			return;
		}
		if (!depthCopiedChannels[index] && mainFramebuffer.method_30278() != null && target.method_30278() != null) {
			target.method_29329(mainFramebuffer);
			depthCopiedChannels[index] = true;
		}
	}

	private static class_276 targetFor(Channel channel) {
		return switch (channel) {
			case GLINT -> glintFramebuffer;
			case END_GATEWAY -> endGatewayFramebuffer;
			case NETHER_PORTAL -> netherPortalFramebuffer;
			case DROPPED_GLINT -> droppedGlintFramebuffer;
			case DROPPED_END_GATEWAY -> droppedEndGatewayFramebuffer;
			case DROPPED_NETHER_PORTAL -> droppedNetherPortalFramebuffer;
		};
	}

	/**
	 * Creates the channel's framebuffer only when it is absent. Its size stays fixed until
	 * deleteFramebuffers, which ensureFramebuffers calls on any size change.
	 */
	private static void ensureChannelTarget(Channel channel, int width, int height) {
		if (targetFor(channel) != null) {
			return;
		}

		boolean useDepth = !VULKAN_LOADED;
		switch (channel) {
			case GLINT:
				glintFramebuffer = new class_6367("crystalfx_glint_bloom", width, height, useDepth);
				break;
			case END_GATEWAY:
				endGatewayFramebuffer = new class_6367("crystalfx_end_gateway_bloom", width, height, useDepth);
				break;
			case NETHER_PORTAL:
				netherPortalFramebuffer = new class_6367("crystalfx_nether_portal_bloom", width, height, useDepth);
				break;
			case DROPPED_GLINT:
				droppedGlintFramebuffer = new class_6367("crystalfx_dropped_glint_bloom", width, height, useDepth);
				break;
			case DROPPED_END_GATEWAY:
				droppedEndGatewayFramebuffer = new class_6367("crystalfx_dropped_end_gateway_bloom", width, height, useDepth);
				break;
			case DROPPED_NETHER_PORTAL:
				droppedNetherPortalFramebuffer = new class_6367("crystalfx_dropped_nether_portal_bloom", width, height, useDepth);
				break;
		}
	}

	private static void resetChannelTarget(Channel channel) {
		switch (channel) {
			case GLINT:
				if (glintFramebuffer != null) {
					glintFramebuffer.method_1238();
					glintFramebuffer = null;
				}
				break;
			case END_GATEWAY:
				if (endGatewayFramebuffer != null) {
					endGatewayFramebuffer.method_1238();
					endGatewayFramebuffer = null;
				}
				break;
			case NETHER_PORTAL:
				if (netherPortalFramebuffer != null) {
					netherPortalFramebuffer.method_1238();
					netherPortalFramebuffer = null;
				}
				break;
			case DROPPED_GLINT:
				if (droppedGlintFramebuffer != null) {
					droppedGlintFramebuffer.method_1238();
					droppedGlintFramebuffer = null;
				}
				break;
			case DROPPED_END_GATEWAY:
				if (droppedEndGatewayFramebuffer != null) {
					droppedEndGatewayFramebuffer.method_1238();
					droppedEndGatewayFramebuffer = null;
				}
				break;
			case DROPPED_NETHER_PORTAL:
				if (droppedNetherPortalFramebuffer != null) {
					droppedNetherPortalFramebuffer.method_1238();
					droppedNetherPortalFramebuffer = null;
				}
				break;
		}
	}

	/**
	 * Any change in main or bloom size deletes every framebuffer, including channel targets, and
	 * then A and B are recreated at bloom size. Because resetFrameState runs inside the delete,
	 * channels marked dirty earlier in a frame lose that mark if the size changes mid-frame.
	 */
	private static void ensureFramebuffers(int width, int height, int bloomWidth, int bloomHeight) {
		if (lastWidth != width || lastHeight != height || lastBloomWidth != bloomWidth || lastBloomHeight != bloomHeight) {
			deleteFramebuffers();
			lastWidth = width;
			lastHeight = height;
			lastBloomWidth = bloomWidth;
			lastBloomHeight = bloomHeight;
		}

		if (bloomFramebufferA == null) {
			bloomFramebufferA = new class_6367("crystalfx_bloom_a", bloomWidth, bloomHeight, false);
		}
		if (bloomFramebufferB == null) {
			bloomFramebufferB = new class_6367("crystalfx_bloom_b", bloomWidth, bloomHeight, false);
		}
	}

	/**
	 * Releases each framebuffer through method_1238 and nulls its field, so hasAnyFramebuffers and
	 * the lazy creators see it as absent. The per-frame flags are reset because they referred to
	 * the released targets.
	 */
	private static void deleteFramebuffers() {
		if (glintFramebuffer != null) {
			glintFramebuffer.method_1238();
			glintFramebuffer = null;
		}
		if (endGatewayFramebuffer != null) {
			endGatewayFramebuffer.method_1238();
			endGatewayFramebuffer = null;
		}
		if (netherPortalFramebuffer != null) {
			netherPortalFramebuffer.method_1238();
			netherPortalFramebuffer = null;
		}
		if (droppedGlintFramebuffer != null) {
			droppedGlintFramebuffer.method_1238();
			droppedGlintFramebuffer = null;
		}
		if (droppedEndGatewayFramebuffer != null) {
			droppedEndGatewayFramebuffer.method_1238();
			droppedEndGatewayFramebuffer = null;
		}
		if (droppedNetherPortalFramebuffer != null) {
			droppedNetherPortalFramebuffer.method_1238();
			droppedNetherPortalFramebuffer = null;
		}
		if (inputFramebuffer != null) {
			inputFramebuffer.method_1238();
			inputFramebuffer = null;
		}
		if (bloomFramebufferA != null) {
			bloomFramebufferA.method_1238();
			bloomFramebufferA = null;
		}
		if (bloomFramebufferB != null) {
			bloomFramebufferB.method_1238();
			bloomFramebufferB = null;
		}
		resetFrameState();
	}

	/**
	 * Decides whether clearExistingTargets has any work and whether a size change counts as a
	 * Vulkan resize.
	 */
	private static boolean hasAnyFramebuffers() {
		return glintFramebuffer != null
			|| endGatewayFramebuffer != null
			|| netherPortalFramebuffer != null
			|| droppedGlintFramebuffer != null
			|| droppedEndGatewayFramebuffer != null
			|| droppedNetherPortalFramebuffer != null
			|| inputFramebuffer != null
			|| bloomFramebufferA != null
			|| bloomFramebufferB != null;
	}

	/**
	 * Requires both ping-pong buffers and their views, since blur reads and writes both without
	 * checking them itself.
	 */
	private static boolean hasPostFramebuffers() {
		return bloomFramebufferA != null
			&& bloomFramebufferB != null
			&& bloomFramebufferA.method_71639() != null
			&& bloomFramebufferB.method_71639() != null;
	}

	private static boolean hasDirtyChannels() {
		for (boolean dirty : dirtyChannels) {
			if (dirty) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs at every beginFrame and whenever the framebuffers are deleted.
	 */
	private static void resetFrameState() {
		Arrays.fill(dirtyChannels, false);
		Arrays.fill(clearedChannels, false);
		Arrays.fill(depthCopiedChannels, false);
	}

	private static void resetChannel(Channel channel) {
		int index = channel.ordinal();
		dirtyChannels[index] = false;
		clearedChannels[index] = false;
		depthCopiedChannels[index] = false;
	}

	/**
	 * GLINT is processed when it is dirty and either core glint or natural core bloom is enabled
	 * with positive intensity.
	 */
	private static boolean shouldProcessGlint(CrystalFXConfig config) {
		return dirtyChannels[Channel.GLINT.ordinal()]
			&& ((config.core.glintBloomEnabled && config.core.glintBloomIntensity > 0)
			|| (config.core.naturalCoreBloomEnabled && config.core.naturalCoreBloomIntensity > 0));
	}

	/**
	 * Each of the other channels needs its dirty flag, its own enabled switch and a positive
	 * intensity.
	 */
	private static boolean shouldProcessDroppedGlint(CrystalFXConfig config) {
		return dirtyChannels[Channel.DROPPED_GLINT.ordinal()] && config.glass.glintBloomEnabled && config.glass.glintBloomIntensity > 0;
	}

	private static boolean shouldProcessEndGateway(CrystalFXConfig config) {
		return dirtyChannels[Channel.END_GATEWAY.ordinal()] && config.core.endGatewayBloomEnabled && config.core.endGatewayBloomIntensity > 0;
	}

	private static boolean shouldProcessDroppedEndGateway(CrystalFXConfig config) {
		return dirtyChannels[Channel.DROPPED_END_GATEWAY.ordinal()] && config.glass.endGatewayBloomEnabled && config.glass.endGatewayBloomIntensity > 0;
	}

	private static boolean shouldProcessNetherPortal(CrystalFXConfig config) {
		return dirtyChannels[Channel.NETHER_PORTAL.ordinal()] && config.core.netherPortalBloomEnabled && config.core.netherPortalBloomIntensity > 0;
	}

	private static boolean shouldProcessDroppedNetherPortal(CrystalFXConfig config) {
		return dirtyChannels[Channel.DROPPED_NETHER_PORTAL.ordinal()] && config.glass.netherPortalBloomEnabled && config.glass.netherPortalBloomIntensity > 0;
	}

	/**
	 * Takes the largest value among the enabled sources, starting from 0, so with both sources
	 * disabled it stays 0. With glint intensity 60 and natural intensity 80, both enabled, the
	 * result is 80.
	 */
	private static int coreGlintBloomIntensity(CrystalFXConfig config) {
		int value = 0;
		if (config.core.glintBloomEnabled) {
			value = Math.max(value, config.core.glintBloomIntensity);
		}
		if (config.core.naturalCoreBloomEnabled) {
			value = Math.max(value, config.core.naturalCoreBloomIntensity);
		}
		return value;
	}

	/**
	 * Starts from 1, the lower bound that getBlurPipeline clamps spread to, so the merged spread
	 * is at least 1 even when both sources are off.
	 */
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

	/**
	 * Starts from 0, the lower bound that getBlurPipeline clamps length to.
	 */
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

	/**
	 * Starts from 1. The merged quality is stored in BloomChannel, but processing uses
	 * OPTIMIZED_BLOOM_QUALITY instead.
	 */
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

	/**
	 * Each bloom dimension is the main dimension divided by this value, so 2560x1440 becomes
	 * 640x360.
	 */
	private static int bloomResolutionDivisor(CrystalFXConfig config) {
		return 4;
	}

	/**
	 * Clamps the inputs, then derives shader constants with integer arithmetic. For spread 50 and
	 * length 100: radius = 2 + 50*62/100 (31) + 100*96/100 (96) = 129 pixels, and blur = 80 + 150
	 * + 200 = 430 percent. At spread 100 and length 300, radius is 352 and blur is 980. Length
	 * strength is clamped to 0..100 and passed through unchanged.
	 */
	@SuppressWarnings("null")
	private static RenderPipeline getBlurPipeline(boolean horizontal, int spread, int length, int lengthStrength) {
		int clampedSpread = clamp(spread, 1, 100);
		int clampedLength = clamp(length, 0, 300);
		int clampedLengthStrength = clamp(lengthStrength, 0, 100);
		int radius = 2 + (clampedSpread * 62 / 100) + (clampedLength * 96 / 100);
		int blur = 80 + (clampedSpread * 3) + (clampedLength * 2);
		BlurKey key = new BlurKey(horizontal ? 1 : 0, radius, blur, clampedLengthStrength);
		return BLUR_PIPELINES.computeIfAbsent(key, CrystalFXBloomPostProcessor::createBlurPipeline);
	}

	/**
	 * Intensity is clamped to 0..300 before the lookup, so 450 shares the pipeline built for 300
	 * and -5 shares the one built for 0.
	 */
	@SuppressWarnings("null")
	private static RenderPipeline getCompositePipeline(int intensity) {
		int clampedIntensity = clamp(intensity, 0, 300);
		return COMPOSITE_PIPELINES.computeIfAbsent(clampedIntensity, CrystalFXBloomPostProcessor::createCompositePipeline);
	}

	/**
	 * Bakes the key into shader defines, so each combination compiles its own variant. The
	 * location uses BlurKey.name, for example pipeline/bloom_blur_1_129_430_50 for a horizontal
	 * key.
	 */
	@SuppressWarnings("null")
	private static RenderPipeline createBlurPipeline(BlurKey key) {
		return class_10799.method_67887(baseScreenPipeline("bloom_blur_" + key.name(), "crystalfx_bloom_blur")
			.withSampler("InSampler")
			.withShaderDefine("BLOOM_HORIZONTAL", key.horizontal())
			.withShaderDefine("BLOOM_RADIUS_PIXELS", key.radius())
			.withShaderDefine("BLOOM_BLUR_PERCENT", key.blur())
			.withShaderDefine("BLOOM_LENGTH_STRENGTH_PERCENT", key.lengthStrength())
			.build());
	}

	/**
	 * Screen-quad pipeline that samples BloomSampler and blends additively, with no depth test or
	 * depth write. Intensity is compiled in as BLOOM_INTENSITY_PERCENT.
	 */
	@SuppressWarnings("null")
	private static RenderPipeline createCompositePipeline(int intensity) {
		return class_10799.method_67887(RenderPipeline.builder(new RenderPipeline.Snippet[0])
			.withLocation(class_2960.method_60655("crystalfx", "pipeline/bloom_composite_" + intensity))
			.withVertexShader(class_2960.method_60656("core/screenquad"))
			.withFragmentShader(class_2960.method_60655("crystalfx", "core/crystalfx_bloom_composite"))
			.withSampler("BloomSampler")
			.withShaderDefine("BLOOM_INTENSITY_PERCENT", intensity)
			.withDepthWrite(false)
			.withCull(false)
			.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
			.withBlend(BlendFunction.ADDITIVE)
			.withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
			.build());
	}

	/**
	 * Both mask pipelines use the same Vulkan mask fragment shader and differ only in blending.
	 */
	private static RenderPipeline getVulkanMaskPipeline() {
		if (vulkanMaskPipeline == null) {
			vulkanMaskPipeline = class_10799.method_67887(baseScreenPipeline("bloom_vulkan_mask", "crystalfx_bloom_vulkan_mask")
				.withSampler("MaskSampler")
				.withSampler("SceneSampler")
				.build());
		}
		return vulkanMaskPipeline;
	}

	private static RenderPipeline getVulkanAdditiveMaskPipeline() {
		if (vulkanAdditiveMaskPipeline == null) {
			vulkanAdditiveMaskPipeline = class_10799.method_67887(baseScreenPipeline("bloom_vulkan_additive_mask", "crystalfx_bloom_vulkan_mask")
				.withSampler("MaskSampler")
				.withSampler("SceneSampler")
				.withBlend(BlendFunction.ADDITIVE)
				.build());
		}
		return vulkanAdditiveMaskPipeline;
	}

	/**
	 * Copy shader with additive blending, used for the second and later masks of a group on
	 * OpenGL.
	 */
	private static RenderPipeline getBloomAdditiveCopyPipeline() {
		if (bloomAdditiveCopyPipeline == null) {
			bloomAdditiveCopyPipeline = class_10799.method_67887(baseScreenPipeline("bloom_additive_copy", "crystalfx_bloom_copy")
				.withSampler("InSampler")
				.withBlend(BlendFunction.ADDITIVE)
				.build());
		}
		return bloomAdditiveCopyPipeline;
	}

	private static RenderPipeline getVulkanClearPipeline() {
		if (vulkanClearPipeline == null) {
			vulkanClearPipeline = class_10799.method_67887(baseScreenPipeline("bloom_vulkan_clear", "crystalfx_bloom_clear")
				.build());
		}
		return vulkanClearPipeline;
	}

	/**
	 * Shared builder for the full-screen passes: screenquad vertex shader, no depth test or write,
	 * no culling and no blending. Callers add samplers, defines or blending before build.
	 */
	@SuppressWarnings("null")
	private static RenderPipeline.Builder baseScreenPipeline(String name, String fragmentShader) {
		return RenderPipeline.builder(new RenderPipeline.Snippet[0])
			.withLocation(class_2960.method_60655("crystalfx", "pipeline/" + name))
			.withVertexShader(class_2960.method_60656("core/screenquad"))
			.withFragmentShader(class_2960.method_60655("crystalfx", "core/" + fragmentShader))
			.withDepthWrite(false)
			.withCull(false)
			.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
			.withoutBlend()
			.withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379);
	}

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
	 * True when any of the seven activity flags is set; render and beginFrame release the
	 * framebuffers when it is false.
	 */
	private static boolean isAnyBloomActive(CrystalFXConfig config) {
		BloomActivity activity = bloomActivity(config);
		return activity.coreGlint()
			|| activity.coreNatural()
			|| activity.glassGlint()
			|| activity.coreEndGateway()
			|| activity.glassEndGateway()
			|| activity.coreNetherPortal()
			|| activity.glassNetherPortal();
	}

	/**
	 * A cache hit needs the same frameIndex and the same config instance by identity, so a config
	 * object replaced mid-frame is recomputed. The && chains short-circuit on ready, so a null
	 * config is never dereferenced.
	 */
	private static BloomActivity bloomActivity(CrystalFXConfig config) {
		if (cachedBloomActivityFrame == frameIndex
			&& cachedBloomActivityConfig == config
			&& cachedBloomActivity != null) {
			return cachedBloomActivity;
		}

		boolean ready = config != null
			&& config.enabled
			&& isBloomRuntimeReady();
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

	/**
	 * Always true without vulkanmod. With it, false during a cooldown; otherwise the recording
	 * check and the swap chain check run once per frame and their result is cached.
	 */
	private static boolean isBloomRuntimeReady() {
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

	/**
	 * Counts as a resize only when framebuffers already exist, so the first allocation after close
	 * does not start a cooldown.
	 */
	private static boolean isVulkanFramebufferResize(int width, int height) {
		return VULKAN_LOADED && hasAnyFramebuffers() && (lastWidth != width || lastHeight != height);
	}

	/**
	 * The first observation only records the window state. After that, a change in size,
	 * fullscreen or minimized state, a minimized window, or a non-positive size starts a cooldown.
	 * While the window stays minimized this happens on every call, which holds the cooldown at 40
	 * or above.
	 */
	private static void updateVulkanResizeState(class_310 client) {
		if (!VULKAN_LOADED || client == null || client.method_22683() == null) {
			return;
		}

		int framebufferWidth = client.method_22683().method_4489();
		int framebufferHeight = client.method_22683().method_4506();
		boolean fullscreen = client.method_22683().method_4498();
		boolean minimized = client.method_22683().method_61946();

		if (lastWindowFramebufferWidth == -1) {
			lastWindowFramebufferWidth = framebufferWidth;
			lastWindowFramebufferHeight = framebufferHeight;
			lastWindowFullscreen = fullscreen;
			lastWindowMinimized = minimized;
			return;
		}

		if (lastWindowFramebufferWidth != framebufferWidth
			|| lastWindowFramebufferHeight != framebufferHeight
			|| lastWindowFullscreen != fullscreen
			|| lastWindowMinimized != minimized
			|| minimized
			|| framebufferWidth <= 0
			|| framebufferHeight <= 0) {
			lastWindowFramebufferWidth = framebufferWidth;
			lastWindowFramebufferHeight = framebufferHeight;
			lastWindowFullscreen = fullscreen;
			lastWindowMinimized = minimized;
			beginVulkanResizeCooldown();
		}
	}

	/**
	 * Any reflective failure, including a result that is not a Boolean, is reported as not
	 * recording instead of being thrown.
	 */
	private static boolean isVulkanRecording() {
		try {
			if (!initVulkanRendererMethods()) {
				return false;
			}

			Object value = vulkanIsRecordingMethod.invoke(null);
			return value instanceof Boolean ready && ready;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Requires a renderer instance, a swap chain that reports images, and a positive width and
	 * height. The swap chain methods are looked up from the first swap chain's runtime class and
	 * reused.
	 */
	private static boolean hasVulkanSwapChainImages() {
		try {
			if (!initVulkanRendererMethods()) {
				return false;
			}

			Object renderer = vulkanGetInstanceMethod.invoke(null);
			if (renderer == null) {
				return false;
			}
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
			return width instanceof Integer w
				&& height instanceof Integer h
				&& w > 0
				&& h > 0;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Binds at most once per frame: the result, success or failure, is cached under frameIndex
	 * until invalidateFrameCaches clears it at the next beginFrame.
	 */
	private static boolean bindVulkanMainPassAsTexture() {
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

	/**
	 * Resolves the renderer class and its two static methods once. Success is remembered through
	 * vulkanRendererClass being set, and failure sets vulkanLookupFailed so the lookup is never
	 * retried.
	 */
	private static boolean initVulkanRendererMethods() {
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

	/**
	 * Runs at beginFrame and when a Vulkan cooldown starts, so readiness and activity are
	 * recomputed instead of reusing a result from before a resize.
	 */
	private static void invalidateFrameCaches() {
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

	/**
	 * The first three channels back the core targets and the DROPPED_ ones back the
	 * glass-configured targets. Each ordinal indexes the per-frame flag arrays.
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
	 * One collected channel: its source target and the settings used to blur and composite it.
	 */
	private record BloomChannel(
		Channel channel,
		class_6367 sourceFramebuffer,
		int intensity,
		int spread,
		int length,
		int lengthStrength,
		int quality
	) {
	}

	/**
	 * Grouping key for processChannelsBatched; record equality compares all five values.
	 */
	private record BloomSettings(
		int intensity,
		int spread,
		int length,
		int lengthStrength,
		int quality
	) {
	}

	/**
	 * Cache key for blur pipelines, where horizontal is 1 or 0. name joins the values with
	 * underscores, for example 1_129_430_50.
	 */
	private record BlurKey(int horizontal, int radius, int blur, int lengthStrength) {
		private String name() {
			return horizontal + "_" + radius + "_" + blur + "_" + lengthStrength;
		}
	}

	/**
	 * Per-frame snapshot of which core and glass bloom sources are enabled with positive intensity
	 * while the runtime is ready.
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
