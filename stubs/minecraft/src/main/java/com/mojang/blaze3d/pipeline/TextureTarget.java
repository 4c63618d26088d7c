// Stand-in for Blaze3D's TextureTarget: a RenderTarget whose textures are made at construction.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth, GpuFormat format) {
        super(label, useDepth, format);
        createBuffers(width, height);
    }
}
