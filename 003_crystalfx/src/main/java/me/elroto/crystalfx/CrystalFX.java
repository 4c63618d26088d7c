package me.elroto.crystalfx;

import me.elroto.crystalfx.config.CrystalFXAssetScanner;
import me.elroto.crystalfx.config.CrystalFXConfigManager;
import me.elroto.crystalfx.render.CrystalFXBloomPostProcessor;
import me.elroto.crystalfx.render.CrystalFXRenderLayers;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class CrystalFX implements ClientModInitializer {

    private int ticks = 0;

    @Override
    public void onInitializeClient() {
        // Bootstrap render layers + post effects, then load config before assets.
        CrystalFXRenderLayers.bootstrap();
        CrystalFXBloomPostProcessor.bootstrap();
        CrystalFXConfigManager.load();

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            CrystalFXAssetScanner.ensureGlintFolder();
            // Scan immediately on launch.
            CrystalFXAssetScanner.scanNow();
        });

        // Release the bloom post processor on client shutdown.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> CrystalFXBloomPostProcessor.close());

        // Poll every ~2 seconds for any new/changed PNG files and auto-reload.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ticks++;
            if (ticks >= 40) {
                ticks = 0;
                CrystalFXAssetScanner.scanIfChanged();
            }
        });
    }
}
