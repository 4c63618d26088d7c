// Stand-in for Minecraft's RenderSetup: what a RenderType draws with (pipeline, textures, output target, flags).
package net.minecraft.client.renderer.rendertype;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;

import net.minecraft.resources.Identifier;

/**
 * Unlike the game's class, a built setup keeps only the pipeline, the texture bindings and the
 * output target, so two setups that differ only in overlay, sorting, outline or transforms draw
 * alike here.
 */
public final class RenderSetup {
    final RenderPipeline pipeline;
    final List<TextureBinding> textures;
    final OutputTarget outputTarget;

    private RenderSetup(Builder builder) {
        this.pipeline = builder.pipeline;
        this.textures = List.copyOf(builder.textures);
        this.outputTarget = builder.outputTarget;
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    /** A texture bound to a sampler; a null sampler supplier means the texture's own sampler. */
    public record TextureBinding(String sampler, Identifier location, Supplier<GpuSampler> gpuSampler) {
    }

    public enum OutlineProperty {
        NONE,
        IS_OUTLINE,
        AFFECTS_OUTLINE
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final List<TextureBinding> textures = new ArrayList<>();
        private OutputTarget outputTarget = OutputTarget.MAIN_TARGET;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier location) {
            return withTexture(sampler, location, null);
        }

        public Builder withTexture(String sampler, Identifier location, Supplier<GpuSampler> gpuSampler) {
            textures.add(new TextureBinding(sampler, location, gpuSampler));
            return this;
        }

        // Overlay, sorting, outline and texture/layering transforms change pixels only; nothing to keep here.
        public Builder useOverlay() {
            return this;
        }

        public Builder sortOnUpload() {
            return this;
        }

        public Builder setOutline(OutlineProperty outline) {
            return this;
        }

        public Builder setTextureTransform(TextureTransform transform) {
            return this;
        }

        public Builder setLayeringTransform(LayeringTransform transform) {
            return this;
        }

        public Builder setOutputTarget(OutputTarget target) {
            this.outputTarget = target;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(this);
        }
    }
}
