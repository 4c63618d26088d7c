// Stand-in for Minecraft's RenderPipelines: the shared snippets, the game's pipelines the mod uses, and
// the registry of every pipeline.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();

    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = new RenderPipeline.Snippet("globals");
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET = new RenderPipeline.Snippet("matrices_fog");
    public static final RenderPipeline.Snippet POST_PROCESSING_SNIPPET = new RenderPipeline.Snippet("post_processing");

    private static final BindGroupLayout SAMPLER0 = BindGroupLayout.builder().withSampler("Sampler0").build();

    public static final RenderPipeline ENTITY_CUTOUT = register(entity("entity_cutout")
            .withShaderDefine("ALPHA_CUTOUT", 1)
            .build());
    public static final RenderPipeline ENTITY_TRANSLUCENT = register(entity("entity_translucent")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .build());
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = register(entity("entity_translucent_emissive")
            .withShaderDefine("EMISSIVE")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .build());
    public static final RenderPipeline ENTITY_OUTLINE_BLIT = register(RenderPipeline.builder(POST_PROCESSING_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_outline_blit"))
            .withVertexShader(Identifier.withDefaultNamespace("core/screenquad"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/blit_screen"))
            .withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
            .withCull(false)
            .build());

    private RenderPipelines() {
    }

    /**
     * This layout binds only Sampler0; the game's entity shaders also sample the lightmap texture.
     */
    private static RenderPipeline.Builder entity(String name) {
        return RenderPipeline.builder(MATRICES_FOG_SNIPPET)
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withVertexShader(Identifier.withDefaultNamespace("core/entity"))
                .withFragmentShader(Identifier.withDefaultNamespace("core/entity"))
                .withBindGroupLayout(SAMPLER0)
                .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true))
                .withCull(false)
                .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                .withPrimitiveTopology(PrimitiveTopology.QUADS);
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        PIPELINES.add(pipeline);
        return pipeline;
    }
}
