// Stand-in for Blaze3D's RenderTarget: a colour texture and optional depth texture of a size; records
// `target + name WxH[ depth]` when its textures are made and `target - name` when they are freed.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.FrameRecord;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class RenderTarget {
    public int width;
    public int height;
    protected final String label;
    protected final boolean useDepth;
    protected final GpuFormat format;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTexture depthTexture;
    protected GpuTextureView depthTextureView;

    protected RenderTarget(String label, boolean useDepth, GpuFormat format) {
        this.label = label;
        this.useDepth = useDepth;
        this.format = format;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void createBuffers(int width, int height) {
        GpuDevice device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        colorTexture = device.createTexture(label, format, width, height);
        colorTextureView = device.createTextureView(colorTexture);
        if (useDepth) {
            depthTexture = device.createTexture(label + " depth", GpuFormat.DEPTH32_FLOAT, width, height);
            depthTextureView = device.createTextureView(depthTexture);
        }
        FrameRecord.add("target + " + label + " " + width + "x" + height + (useDepth ? " depth" : ""));
    }

    public void destroyBuffers() {
        if (colorTexture == null) return;
        colorTextureView.close();
        colorTexture.close();
        colorTexture = null;
        colorTextureView = null;
        if (depthTexture != null) {
            depthTextureView.close();
            depthTexture.close();
            depthTexture = null;
            depthTextureView = null;
        }
        FrameRecord.add("target - " + label);
    }

    /** Copies the other target's depth into this one (nothing to copy in the stand-in; both need depth). */
    public void copyDepthFrom(RenderTarget other) {
        if (depthTexture == null || other.depthTexture == null) {
            throw new IllegalStateException("copyDepthFrom needs depth on " + label + " and " + other.label);
        }
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }
}
