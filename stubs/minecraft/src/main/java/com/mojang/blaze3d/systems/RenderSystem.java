// Stand-in for Blaze3D's RenderSystem: the GPU device, the sampler cache and the render-thread check.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static GpuDevice device;
    private static Thread renderThread;

    private RenderSystem() {
    }

    /** Called once by the client with the device it created (Minecraft.createDevice). */
    public static void initRenderer(GpuDevice gpuDevice) {
        device = gpuDevice;
        renderThread = Thread.currentThread();
    }

    public static GpuDevice getDevice() {
        if (device == null) throw new IllegalStateException("no GPU device: the renderer is not initialised");
        return device;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    /** Binds the per-frame uniforms (projection, fog, globals); the stand-in has none to record. */
    public static void bindDefaultUniforms(RenderPass pass) {
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("render call from " + Thread.currentThread().getName() + ", not the render thread");
        }
    }
}
