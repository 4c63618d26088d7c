package me.elroto.crystalfx.util;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_630;

/**
 * Small runtime store for the currently resolved End Crystal texture and render layer.
 */
public final class CrystalFXRuntime {
    private static volatile class_1921 CRYSTAL_LAYER;
    private static volatile class_2960 CRYSTAL_TEXTURE;
    private static volatile class_630 OUTER_GLASS_PART;
    private static volatile class_630 INNER_GLASS_PART;
    private static volatile class_630 CORE_PART;

    private CrystalFXRuntime() {
    }

    /**
     * Sets the resolved crystal texture and render layer.
     *
     * @param layer resolved render layer
     * @param texture resolved texture id
     */
    public static void setCrystal(class_1921 layer, class_2960 texture) {
        if (layer != null) {
            CRYSTAL_LAYER = layer;
        }
        if (texture != null) {
            CRYSTAL_TEXTURE = texture;
        }
    }

    /**
     * Sets the resolved End Crystal model parts.
     *
     * @param outerGlass outer glass model part
     * @param innerGlass inner glass model part
     * @param core glowing core model part
     */
    public static void setParts(class_630 outerGlass, class_630 innerGlass, class_630 core) {
        if (outerGlass != null) {
            OUTER_GLASS_PART = outerGlass;
        }
        if (innerGlass != null) {
            INNER_GLASS_PART = innerGlass;
        }
        if (core != null) {
            CORE_PART = core;
        }
    }

    /**
     * Returns the resolved crystal render layer.
     *
     * @return render layer, or {@code null} if not yet resolved
     */
    public static class_1921 crystalLayer() {
        return CRYSTAL_LAYER;
    }

    /**
     * Returns the resolved crystal texture id.
     *
     * @return texture id, or {@code null} if not yet resolved
     */
    public static class_2960 crystalTexture() {
        return CRYSTAL_TEXTURE;
    }

    /**
     * Returns the cached outer glass model part.
     *
     * @return outer glass model part, or {@code null} if not yet resolved
     */
    public static class_630 outerGlassPart() {
        return OUTER_GLASS_PART;
    }

    /**
     * Returns the cached inner glass model part.
     *
     * @return inner glass model part, or {@code null} if not yet resolved
     */
    public static class_630 innerGlassPart() {
        return INNER_GLASS_PART;
    }

    /**
     * Returns the cached core model part.
     *
     * @return core model part, or {@code null} if not yet resolved
     */
    public static class_630 corePart() {
        return CORE_PART;
    }
}
