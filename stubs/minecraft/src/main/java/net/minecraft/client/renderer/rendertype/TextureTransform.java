// Stand-in for Minecraft's TextureTransform: the texture-matrix animation of a layer (not applied here).
package net.minecraft.client.renderer.rendertype;

public enum TextureTransform {
    DEFAULT_TEXTURING,
    ARMOR_ENTITY_GLINT_TEXTURING
}
