/*
 * Supplies Mod Menu with a factory that opens the CrystalFX settings screen.
 */
package me.elroto.crystalfx;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.elroto.crystalfx.config.CrystalFXScreen;

public final class CrystalFXModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The factory only forwards Mod Menu's parent screen to CrystalFXScreen.create.
        return (parent) -> CrystalFXScreen.create(parent);
    }
}
