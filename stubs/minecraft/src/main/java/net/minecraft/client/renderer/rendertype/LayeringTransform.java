// Stand-in for Minecraft's LayeringTransform: how a layer is offset to avoid z-fighting (not applied here).
package net.minecraft.client.renderer.rendertype;

public enum LayeringTransform {
    NO_LAYERING,
    VIEW_OFFSET_Z_LAYERING
}
