package me.elroto.crystalfx.util;

import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * Vertex consumer that picks a translucent render layer and scales per-vertex
 * alpha based on the current part alpha from {@link CrystalFXRenderState}.
 *
 * <p>Vertices of parts whose alpha is effectively zero are dropped; all other
 * vertices are written through to the provider's buffer for the chosen layer
 * with reduced alpha.</p>
 */
public final class CrystalFXOpacityVertexConsumer implements class_4588 {
    private static final class_4588 NOOP = new class_4588() {
        @Override public class_4588 method_22912(float x, float y, float z) { return this; }
        @Override public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {}
        @Override public class_4588 method_1336(int r, int g, int b, int a) { return this; }
        @Override public class_4588 method_39415(int argb) { return this; }
        @Override public class_4588 method_22913(float u, float v) { return this; }
        @Override public class_4588 method_60796(int u, int v) { return this; }
        @Override public class_4588 method_22921(int u, int v) { return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { return this; }
        @Override public class_4588 method_75298(float width) { return this; }
    };

    private final class_4597 provider;
    private final class_1921 baseLayer;
    private final class_1921 translucentLayer;
    private class_1921 currentLayer;
    private class_4588 active = NOOP;

    public CrystalFXOpacityVertexConsumer(class_4597 provider, class_1921 baseLayer, class_1921 translucentLayer) {
        this.provider = provider;
        this.baseLayer = baseLayer;
        this.translucentLayer = translucentLayer;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        if (!CrystalFXRenderState.shouldWriteOpacity()) {
            active = NOOP;
            currentLayer = null;
            return this;
        }
        float alpha = CrystalFXRenderState.currentAlpha();
        class_1921 target = (alpha >= 0.999F || translucentLayer == null) ? baseLayer : translucentLayer;
        if (target != currentLayer) {
            currentLayer = target;
            active = provider.method_73477(target);
        }
        active.method_22912(x, y, z);
        return this;
    }

    @Override
    public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        if (!CrystalFXRenderState.shouldWriteOpacity()) {
            active = NOOP;
            currentLayer = null;
            return;
        }
        float alpha = CrystalFXRenderState.currentAlpha();
        class_1921 target = (alpha >= 0.999F || translucentLayer == null) ? baseLayer : translucentLayer;
        if (target != currentLayer) {
            currentLayer = target;
            active = provider.method_73477(target);
        }
        // Apply alpha scaling directly on the inline color arg.
        int colorAlpha = (color >>> 24);
        int scaled = CrystalFXRenderState.scaleAlpha(colorAlpha);
        active.method_23919(x, y, z, (color & 0x00FFFFFF) | (scaled << 24), u, v, overlay, light, nx, ny, nz);
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        active.method_1336(r, g, b, CrystalFXRenderState.scaleAlpha(a));
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        int alpha = (argb >>> 24);
        int scaled = CrystalFXRenderState.scaleAlpha(alpha);
        active.method_39415((argb & 0x00FFFFFF) | (scaled << 24));
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) { active.method_22913(u, v); return this; }
    @Override
    public class_4588 method_60796(int u, int v) { active.method_60796(u, v); return this; }
    @Override
    public class_4588 method_22921(int u, int v) { active.method_22921(u, v); return this; }
    @Override
    public class_4588 method_22914(float x, float y, float z) { active.method_22914(x, y, z); return this; }
    @Override
    public class_4588 method_75298(float width) { active.method_75298(width); return this; }
}
