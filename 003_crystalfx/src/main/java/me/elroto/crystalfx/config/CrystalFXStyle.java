/*
 * Enumerates the selectable glint styles. Each one pairs a literal class_2561 label for display
 * with a class_2960 texture id in the crystalfx namespace. Both values are fixed when the constant
 * is built and are only read back through the two getters. VANILLA carries no texture, so code
 * that calls getTextureId must handle null.
 */
package me.elroto.crystalfx.config;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public enum CrystalFXStyle {
    /**
     * The only constant with a null texture id.
     */
    VANILLA(class_2561.method_43470("Vanilla"), null),
    /**
     * Every other constant points at a PNG under textures/misc/glints. The label can differ from
     * the constant name, as with "Old Glint" here for FANCY.
     */
    FANCY(class_2561.method_43470("Old Glint"), class_2960.method_60655("crystalfx", "textures/misc/glints/fancy.png")),
    AQUA(class_2561.method_43470("Aqua"), class_2960.method_60655("crystalfx", "textures/misc/glints/aqua.png")),
    BOREALIS_XXVI(class_2561.method_43470("Borealis XXVI"), class_2960.method_60655("crystalfx", "textures/misc/glints/borealis_xxvi.png")),
    COPPER(class_2561.method_43470("Copper"), class_2960.method_60655("crystalfx", "textures/misc/glints/copper.png")),
    FIRE(class_2561.method_43470("Fire"), class_2960.method_60655("crystalfx", "textures/misc/glints/fire.png")),
    GALAXY(class_2561.method_43470("Galaxy"), class_2960.method_60655("crystalfx", "textures/misc/glints/galaxy.png")),
    GAMMA(class_2561.method_43470("Gamma"), class_2960.method_60655("crystalfx", "textures/misc/glints/gamma.png")),
    GOLDEN(class_2561.method_43470("Golden"), class_2960.method_60655("crystalfx", "textures/misc/glints/golden.png")),
    ICE(class_2561.method_43470("Ice"), class_2960.method_60655("crystalfx", "textures/misc/glints/ice.png")),
    JADE(class_2561.method_43470("Jade"), class_2960.method_60655("crystalfx", "textures/misc/glints/jade.png")),
    MIRROR(class_2561.method_43470("Mirror"), class_2960.method_60655("crystalfx", "textures/misc/glints/mirror.png")),
    PINK(class_2561.method_43470("Pink"), class_2960.method_60655("crystalfx", "textures/misc/glints/pink.png")),
    /**
     * The texture file is purple_default.png, not purple.png, so renaming assets must follow this
     * path rather than the constant name.
     */
    PURPLE(class_2561.method_43470("Purple"), class_2960.method_60655("crystalfx", "textures/misc/glints/purple_default.png")),
    RAINBOW(class_2561.method_43470("Rainbow"), class_2960.method_60655("crystalfx", "textures/misc/glints/rainbow.png")),
    SCARLET_CRIMSON(class_2561.method_43470("Scarlet Crimson"), class_2960.method_60655("crystalfx", "textures/misc/glints/scarlet_crimson.png")),
    SHOCKBLUE(class_2561.method_43470("ShockBlue"), class_2960.method_60655("crystalfx", "textures/misc/glints/shockblue.png")),
    SUMMER(class_2561.method_43470("Summer"), class_2960.method_60655("crystalfx", "textures/misc/glints/summer.png")),
    SUNSET(class_2561.method_43470("Sunset"), class_2960.method_60655("crystalfx", "textures/misc/glints/sunset.png"));

    private final class_2561 displayName;
    private final class_2960 textureId;

    CrystalFXStyle(class_2561 displayName, class_2960 textureId) {
        this.displayName = displayName;
        this.textureId = textureId;
    }

    public class_2561 getDisplayName() {
        return displayName;
    }

    /**
     * Returns null for VANILLA and a non-null id for every other constant.
     */
    public class_2960 getTextureId() {
        return textureId;
    }
}
