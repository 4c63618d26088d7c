// Stand-in for Blaze3D's RenderPipeline: location, shaders, defines, samplers and fixed-function state of a draw.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final Map<String, String> shaderDefines;
    private final List<String> samplers;
    private final DepthStencilState depthStencilState;
    private final ColorTargetState colorTargetState;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.shaderDefines = Collections.unmodifiableMap(new LinkedHashMap<>(builder.shaderDefines));
        this.samplers = List.copyOf(builder.samplers);
        this.depthStencilState = builder.depthStencilState;
        this.colorTargetState = builder.colorTargetState;
    }

    /** The snippets name the shared uniform blocks; the stand-in binds no uniforms, so they add nothing. */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public Identifier getLocation() {
        return location;
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    /** Define name to value; a flag define has the value "". */
    public Map<String, String> getShaderDefines() {
        return shaderDefines;
    }

    public List<String> getSamplers() {
        return samplers;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    /** Shared state that several pipelines start from. */
    public record Snippet(String name) {
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final Map<String, String> shaderDefines = new LinkedHashMap<>();
        private final List<String> samplers = new ArrayList<>();
        private DepthStencilState depthStencilState;
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withShaderDefine(String name, int value) {
            shaderDefines.put(name, Integer.toString(value));
            return this;
        }

        public Builder withShaderDefine(String flag) {
            shaderDefines.put(flag, "");
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            samplers.addAll(layout.samplers());
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        // Culling, vertex layout and topology only matter to a rasterizer; the stand-in has none.
        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public RenderPipeline build() {
            if (location == null) throw new IllegalStateException("render pipeline without a location");
            if (vertexShader == null || fragmentShader == null) throw new IllegalStateException("render pipeline " + location + " without shaders");
            return new RenderPipeline(this);
        }
    }
}
