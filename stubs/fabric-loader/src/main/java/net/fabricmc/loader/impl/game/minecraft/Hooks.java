// Stand-in for Fabric Loader's Minecraft hooks: the game calls startClient() to run the `client` entry points.
package net.fabricmc.loader.impl.game.minecraft;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class Hooks {
    private Hooks() {
    }

    public static void startClient() {
        for (FabricLoaderImpl.Entrypoint<?> entry : FabricLoaderImpl.INSTANCE.entrypoints("client")) {
            System.out.println("[fabric] client entrypoint " + entry.className());
            ((ClientModInitializer) entry.getEntrypoint()).onInitializeClient();
        }
    }
}
