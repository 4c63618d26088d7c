// Stand-in for Minecraft's RenderTypes: the game's entity layers, one instance per texture.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<Identifier, RenderType> ENTITY_CUTOUT = new HashMap<>();
    private static final Map<Identifier, RenderType> ENTITY_TRANSLUCENT = new HashMap<>();

    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, id -> RenderType.create("entity_cutout",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", id).useOverlay().createRenderSetup()));
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, id -> RenderType.create("entity_translucent",
                RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).withTexture("Sampler0", id).useOverlay().sortOnUpload().createRenderSetup()));
    }
}
