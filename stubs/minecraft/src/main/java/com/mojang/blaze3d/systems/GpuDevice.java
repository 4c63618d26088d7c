// Stand-in for Blaze3D's GpuDevice: makes textures, views and command encoders, and loads a pipeline's
// shader sources (assets/<ns>/shaders/<path>.vsh/.fsh, through the context class loader) the first
// time a pass uses it. It draws nothing. Subclass it to stand in for another backend.
package com.mojang.blaze3d.systems;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.resources.Identifier;

public class GpuDevice implements AutoCloseable {
    private final Set<RenderPipeline> compiled = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean closed;

    public CommandEncoder createCommandEncoder() {
        checkOpen();
        return new CommandEncoder(this);
    }

    public GpuTexture createTexture(String label, GpuFormat format, int width, int height) {
        checkOpen();
        return new GpuTexture(label, format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        checkOpen();
        return new GpuTextureView(texture);
    }

    /** Loads the pipeline's shaders on its first use; a missing shader outside the minecraft namespace throws. */
    public void precompilePipeline(RenderPipeline pipeline) {
        if (compiled.contains(pipeline)) return;
        loadShader(pipeline, pipeline.getVertexShader(), ".vsh");
        loadShader(pipeline, pipeline.getFragmentShader(), ".fsh");
        compiled.add(pipeline);
    }

    private static void loadShader(RenderPipeline pipeline, Identifier shader, String extension) {
        if (shader.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)) return;
        String path = "assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + extension;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = GpuDevice.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("missing shader " + path + " for pipeline " + pipeline.getLocation());
            in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read shader " + path, e);
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("GPU device is closed");
    }

    @Override
    public void close() {
        closed = true;
    }
}
