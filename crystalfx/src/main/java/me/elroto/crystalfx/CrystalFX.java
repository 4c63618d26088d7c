/*
 * Client entry point: on startup it bootstraps the custom render layers and the bloom
 * post-processor, then loads the saved configuration.
 */
package me.elroto.crystalfx;

import me.elroto.crystalfx.config.CrystalFXConfigManager;
import me.elroto.crystalfx.render.CrystalFXBloomPostProcessor;
import me.elroto.crystalfx.render.CrystalFXRenderLayers;

import net.fabricmc.api.ClientModInitializer;

public final class CrystalFX implements ClientModInitializer
{
	@Override
	public void onInitializeClient()
	{
		CrystalFXRenderLayers.bootstrap();
		CrystalFXBloomPostProcessor.bootstrap();
		CrystalFXConfigManager.load();
	}
}
