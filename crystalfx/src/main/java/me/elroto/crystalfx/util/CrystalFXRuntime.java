/*
 * Holds the last non-null crystal render type, texture and model parts in static fields for other
 * code to read, including CrystalFXRenderState's fallback when no parts were passed to begin.
 * Getters return null until the matching setter is first given a non-null value.
 */
package me.elroto.crystalfx.util;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class CrystalFXRuntime {
    /**
     * The fields are volatile, so a value written on one thread is visible to reads on another.
     */
    private static volatile RenderType CRYSTAL_LAYER;
    private static volatile Identifier CRYSTAL_TEXTURE;
    private static volatile ModelPart OUTER_GLASS_PART;
    private static volatile ModelPart INNER_GLASS_PART;
    private static volatile ModelPart CORE_PART;

    private CrystalFXRuntime() {}

    /**
     * A null argument keeps the stored value, so a call can update one field and leave the other
     * as it was.
     */
    public static void setCrystal(RenderType layer, Identifier texture) {
        if (layer != null) CRYSTAL_LAYER = layer;
        if (texture != null) CRYSTAL_TEXTURE = texture;
    }

    /**
     * Each null part is skipped, which keeps any part that was stored earlier.
     */
    public static void setParts(ModelPart outerGlass, ModelPart innerGlass, ModelPart core) {
        if (outerGlass != null) OUTER_GLASS_PART = outerGlass;
        if (innerGlass != null) INNER_GLASS_PART = innerGlass;
        if (core != null) CORE_PART = core;
    }

    public static RenderType crystalLayer() {
        return CRYSTAL_LAYER;
    }

    public static Identifier crystalTexture() {
        return CRYSTAL_TEXTURE;
    }

    public static ModelPart outerGlassPart() {
        return OUTER_GLASS_PART;
    }

    public static ModelPart innerGlassPart() {
        return INNER_GLASS_PART;
    }

    public static ModelPart corePart() {
        return CORE_PART;
    }
}
