package me.elroto.crystalfx.util;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Lightweight per-part vertex consumer that filters out vertices not
 * belonging to the requested {@link CrystalFXPart} and scales the alpha of
 * those that survive.
 *
 * <p>The filter state is resolved fresh at the start of every vertex by
 * reading {@link CrystalFXRenderState}.</p>
 */
public final class CrystalFXPartVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final CrystalFXPart targetPart;
    /** True when the current vertex group (vertex..color..texture) should be emitted. */
    private boolean accepting;

    public CrystalFXPartVertexConsumer(VertexConsumer delegate, CrystalFXPart targetPart) {
        this.delegate = delegate;
        this.targetPart = targetPart;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Decided once per vertex. Every setter until the next addVertex follows this flag, so a
        // rejected vertex loses all of its attributes. Alpha of 0.001 or less is treated as
        // invisible and dropped.
        accepting = CrystalFXRenderState.isPart(targetPart) && CrystalFXRenderState.currentAlpha() > 0.001F;
        if (accepting) {
            delegate.addVertex(x, y, z);
        }
        return this;
    }

    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // Compound path: resolve the part from the render state, then forward.
        accepting = CrystalFXRenderState.isPart(targetPart) && CrystalFXRenderState.currentAlpha() > 0.001F;
        if (accepting) {
            int alpha = (color >>> 24);
            int scaled = CrystalFXRenderState.scaleAlpha(alpha);
            // Keeps the RGB bits and swaps in the scaled alpha byte, e.g. 0xFF336699 keeps
            // 0x336699.
            delegate.addVertex(x, y, z, (color & 0x00FFFFFF) | (scaled << 24), u, v, overlay, light, nx, ny, nz);
        }
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        // Before the first addVertex, accepting is false, so stray setter calls are dropped.
        if (accepting) {
            delegate.setColor(r, g, b, CrystalFXRenderState.scaleAlpha(a));
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        if (accepting) {
            int alpha = (argb >>> 24);
            int scaled = CrystalFXRenderState.scaleAlpha(alpha);
            delegate.setColor((argb & 0x00FFFFFF) | (scaled << 24));
        }
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        if (accepting) {
            delegate.setUv(u, v);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        if (accepting) {
            delegate.setUv1(u, v);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        if (accepting) {
            delegate.setUv2(u, v);
        }
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        if (accepting) {
            delegate.setNormal(x, y, z);
        }
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        if (accepting) {
            delegate.setLineWidth(width);
        }
        return this;
    }
}
