// Stand-in for Mod Menu's mod list: opening a mod's config screen through its `modmenu` entry points.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
    private ModMenu() {
    }

    /** The config screen the mod's `modmenu` entry point makes over menuScreen, or null if it has none. */
    public static Screen getConfigScreen(String modid, Screen menuScreen) {
        for (EntrypointContainer<ModMenuApi> container : FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class)) {
            if (!container.getProvider().getMetadata().getId().equals(modid)) {
                continue;
            }
            Screen screen = container.getEntrypoint().getModConfigScreenFactory().create(menuScreen);
            if (screen != null) {
                return screen;
            }
        }
        return null;
    }
}
