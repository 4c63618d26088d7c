package me.elroto.crystalfx.util;

import net.minecraft.class_4588;

/**
 * Lightweight per-part vertex consumer that filters out vertices not
 * belonging to the requested {@link CrystalFXPart} and scales the alpha of
 * those that survive.
 *
 * <p>The filter state is resolved fresh at the start of every vertex by
 * reading {@link CrystalFXRenderState}.</p>
 */
public final class CrystalFXPartVertexConsumer implements class_4588 {
    private final class_4588 delegate;
    private final CrystalFXPart targetPart;
    /** True when the current vertex group (vertex..color..texture) should be emitted. */
    private boolean accepting;

    public CrystalFXPartVertexConsumer(class_4588 delegate, CrystalFXPart targetPart) {
        this.delegate = delegate;
        this.targetPart = targetPart;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        accepting = CrystalFXRenderState.isPart(targetPart) && CrystalFXRenderState.currentAlpha() > 0.001F;
        if (accepting) {
            delegate.method_22912(x, y, z);
        }
        return this;
    }

    @Override
    public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // Compound path: resolve the part from the render state, then forward.
        accepting = CrystalFXRenderState.isPart(targetPart) && CrystalFXRenderState.currentAlpha() > 0.001F;
        if (accepting) {
            int alpha = (color >>> 24);
            int scaled = CrystalFXRenderState.scaleAlpha(alpha);
            delegate.method_23919(x, y, z, (color & 0x00FFFFFF) | (scaled << 24), u, v, overlay, light, nx, ny, nz);
        }
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        if (accepting) {
            delegate.method_1336(r, g, b, CrystalFXRenderState.scaleAlpha(a));
        }
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        if (accepting) {
            int alpha = (argb >>> 24);
            int scaled = CrystalFXRenderState.scaleAlpha(alpha);
            delegate.method_39415((argb & 0x00FFFFFF) | (scaled << 24));
        }
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        if (accepting) {
            delegate.method_22913(u, v);
        }
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        if (accepting) {
            delegate.method_60796(u, v);
        }
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        if (accepting) {
            delegate.method_22921(u, v);
        }
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        if (accepting) {
            delegate.method_22914(x, y, z);
        }
        return this;
    }

    @Override
    public class_4588 method_75298(float width) {
        if (accepting) {
            delegate.method_75298(width);
        }
        return this;
    }
}
