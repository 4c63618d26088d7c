// Stand-in for Minecraft's RenderType: a named RenderSetup. draw() takes the setup's output target (skipped
// when its supplier gives null), records the draw (vertices per crystal part, alpha range) and runs a render
// pass on that target with the pipeline and the bound textures.
package net.minecraft.client.renderer.rendertype;

import java.util.Optional;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.FrameRecord;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;

public class RenderType {
    private final String name;
    private final RenderSetup setup;

    protected RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    public RenderPipeline pipeline() {
        return setup.pipeline;
    }

    public void draw(MeshData mesh) {
        RenderTarget target = setup.outputTarget.getRenderTarget();
        if (target == null) {
            mesh.close();
            return;
        }
        FrameRecord.add("draw " + name + " -> " + setup.outputTarget.name() + ": " + mesh.describe());
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> name, target.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(setup.pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            for (RenderSetup.TextureBinding binding : setup.textures) {
                AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(binding.location());
                pass.bindTexture(binding.sampler(), texture.getTextureView(),
                        binding.gpuSampler() != null ? binding.gpuSampler().get() : texture.getSampler());
            }
            pass.draw(mesh.vertexCount(), 1, 0, 0);
        }
        mesh.close();
    }

    @Override
    public String toString() {
        return name;
    }
}
