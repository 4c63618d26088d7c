/*
 * Loads seven custom core shader programs through Fabric's core-shader registration event and
 * keeps each one in a static field for render code to fetch. bootstrap must run before shaders
 * load so that the listener exists, and until the event fires every getter returns null. The
 * uniform setters accept those nulls and unknown uniform names by skipping the write, so callers
 * need no checks of their own.
 */
package me.elroto.crystalfx.render;

import java.io.IOException;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_284;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class CrystalFXShaders {
	private static class_5944 glintMaskShader;
	private static class_5944 endGatewayMaskShader;
	private static class_5944 netherPortalMaskShader;
	private static class_5944 backgroundMaskShader;
	private static class_5944 naturalCoreShader;
	private static class_5944 bloomBlurShader;
	private static class_5944 bloomCompositeShader;

	private CrystalFXShaders() {
	}

	/**
	 * Each time the event fires, every callback overwrites its field with the newly built program,
	 * so a reference kept from an earlier load can go stale. The two bloom shaders go through
	 * registerBlit, which gives them a different vertex format from the five mask shaders.
	 */
	public static void bootstrap() {
		CoreShaderRegistrationCallback.EVENT.register(context -> {
			register(context, "crystalfx_glint_mask", shader -> glintMaskShader = shader);
			register(context, "crystalfx_end_gateway_mask", shader -> endGatewayMaskShader = shader);
			register(context, "crystalfx_nether_portal_mask", shader -> netherPortalMaskShader = shader);
			register(context, "crystalfx_background_mask", shader -> backgroundMaskShader = shader);
			register(context, "crystalfx_natural_core", shader -> naturalCoreShader = shader);
			registerBlit(context, "crystalfx_bloom_blur_old", shader -> bloomBlurShader = shader);
			registerBlit(context, "crystalfx_bloom_composite_old", shader -> bloomCompositeShader = shader);
		});
	}

	public static class_5944 glintMaskShader() {
		return glintMaskShader;
	}

	public static class_5944 endGatewayMaskShader() {
		return endGatewayMaskShader;
	}

	public static class_5944 netherPortalMaskShader() {
		return netherPortalMaskShader;
	}

	public static class_5944 backgroundMaskShader() {
		return backgroundMaskShader;
	}

	public static class_5944 naturalCoreShader() {
		return naturalCoreShader;
	}

	public static class_5944 bloomBlurShader() {
		return bloomBlurShader;
	}

	public static class_5944 bloomCompositeShader() {
		return bloomCompositeShader;
	}

	/**
	 * Looks up the uniform by name on every call, and a null shader or a name the program lacks
	 * makes the call a silent no-op. The other three setters follow the same pattern.
	 */
	public static void setFloat(class_5944 shader, String name, float value) {
		if (shader == null) {
			return;
		}
		class_284 uniform = shader.method_34582(name);
		if (uniform != null) {
			uniform.method_1251(value);
		}
	}

	public static void setInt(class_5944 shader, String name, int value) {
		if (shader == null) {
			return;
		}
		class_284 uniform = shader.method_34582(name);
		if (uniform != null) {
			uniform.method_35649(value);
		}
	}

	public static void setVec2(class_5944 shader, String name, float x, float y) {
		if (shader == null) {
			return;
		}
		class_284 uniform = shader.method_34582(name);
		if (uniform != null) {
			uniform.method_1255(x, y);
		}
	}

	public static void setVec3(class_5944 shader, String name, float x, float y, float z) {
		if (shader == null) {
			return;
		}
		class_284 uniform = shader.method_34582(name);
		if (uniform != null) {
			uniform.method_1249(x, y, z);
		}
	}

	/**
	 * Every id sits in the "crystalfx" namespace, so the path "crystalfx_glint_mask" becomes
	 * crystalfx:crystalfx_glint_mask. An IOException from the context propagates out of the
	 * listener.
	 */
	private static void register(CoreShaderRegistrationCallback.RegistrationContext context, String path, Consumer<class_5944> callback) throws IOException {
		context.register(class_2960.method_60655("crystalfx", path), class_290.field_1580, callback);
	}

	/**
	 * Builds the id the same way as register but pairs the program with a different vertex format
	 * constant, which only the two bloom shaders use.
	 */
	private static void registerBlit(CoreShaderRegistrationCallback.RegistrationContext context, String path, Consumer<class_5944> callback) throws IOException {
		context.register(class_2960.method_60655("crystalfx", path), class_290.field_29336, callback);
	}
}
