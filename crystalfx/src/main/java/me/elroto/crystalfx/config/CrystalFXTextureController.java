/*
 * Builds a DynamicTexture through whichever of three constructor signatures exists, looked up
 * reflectively.
 */
package me.elroto.crystalfx.config;

import com.mojang.blaze3d.platform.NativeImage;

import java.lang.reflect.Constructor;
import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.DynamicTexture;

public final class CrystalFXTextureController
{
	private CrystalFXTextureController() {}

	/**
	 * Tries (Supplier, NativeImage), then (String, NativeImage), then (NativeImage); only a
	 * missing constructor moves on, so other reflective errors, or the last NoSuchMethodException,
	 * reach the caller.
	 */
	static DynamicTexture createDynamicTexture(String debugName, NativeImage image)
		throws ReflectiveOperationException
	{
		try
		{
			// Supplier<String> + NativeImage constructor
			Constructor<DynamicTexture> ctor =
				DynamicTexture.class.getConstructor(Supplier.class, NativeImage.class);
			return ctor.newInstance((Supplier<String>) () -> debugName, image);
		}
		catch (NoSuchMethodException ignored)
		{
		}

		try
		{
			// String + NativeImage constructor
			Constructor<DynamicTexture> ctor =
				DynamicTexture.class.getConstructor(String.class, NativeImage.class);
			return ctor.newInstance(debugName, image);
		}
		catch (NoSuchMethodException ignored)
		{
		}

		// NativeImage-only constructor
		Constructor<DynamicTexture> ctor =
			DynamicTexture.class.getConstructor(NativeImage.class);
		return ctor.newInstance(image);
	}
}
