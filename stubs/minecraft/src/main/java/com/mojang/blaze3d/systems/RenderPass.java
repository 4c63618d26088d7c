// Stand-in for Blaze3D's RenderPass: records its label, pipeline (with shader defines), bound textures
// and target into the FrameRecord when it is closed.
package com.mojang.blaze3d.systems;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    private final String label;
    private final GpuTextureView target;
    private final Map<String, String> textures = new LinkedHashMap<>();
    private RenderPipeline pipeline;
    private boolean closed;

    RenderPass(GpuDevice device, String label, GpuTextureView target) {
        this.device = device;
        this.label = label;
        this.target = target;
    }

    public void setPipeline(RenderPipeline pipeline) {
        device.precompilePipeline(pipeline);
        this.pipeline = pipeline;
    }

    /**
     * The GpuSampler argument is ignored; only the texture's label is stored.
     */
    public void bindTexture(String sampler, GpuTextureView texture, GpuSampler gpuSampler) {
        textures.put(sampler, texture == null ? "none" : texture.texture().getLabel());
    }

    /**
     * Issues no draw call and ignores its counts, unlike Blaze3D; it only checks that a pipeline
     * is set and all its samplers were bound.
     */
    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        if (pipeline == null) throw new IllegalStateException("draw in pass \"" + label + "\" without a pipeline");
        for (String sampler : pipeline.getSamplers()) {
            if (!textures.containsKey(sampler)) {
                throw new IllegalStateException("missing sampler " + sampler + " for pipeline " + pipeline.getLocation() + " in pass \"" + label + "\"");
            }
        }
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        String defines = pipeline == null ? "" : pipeline.getShaderDefines().entrySet().stream()
                .map(e -> e.getValue().isEmpty() ? e.getKey() : e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(", "));
        String bound = textures.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(", "));
        FrameRecord.add("pass \"" + label + "\" pipeline=" + (pipeline == null ? "none" : pipeline.getLocation())
                + " defines={" + defines + "} textures={" + bound + "} -> " + target.texture().getLabel());
    }
}
