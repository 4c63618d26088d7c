// Stand-in for Minecraft's ModelFeatureRenderer: draws the submitted models into their render types' buffers.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;

public class ModelFeatureRenderer extends RenderTypeFeatureRenderer {
    public ModelFeatureRenderer(MultiBufferSource.BufferSource bufferSource) {
        super(bufferSource);
    }

    /**
     * Draws submits in list order; the game's renderer also sorts translucent ones and adds
     * outline and crumbling passes.
     */
    public void render(SubmitNodeStorage storage) {
        for (SubmitNodeStorage.ModelSubmit<?> submit : storage.modelSubmits()) {
            prepareModel(submit);
        }
    }

    private <S> void prepareModel(SubmitNodeStorage.ModelSubmit<S> submit) {
        VertexConsumer consumer = this.getVertexBuilder(submit.renderType());
        PoseStack poseStack = new PoseStack();
        poseStack.last().pose().set(submit.pose().pose());
        poseStack.last().normal().set(submit.pose().normal());
        submit.model().setupAnim(submit.state());
        submit.model().renderToBuffer(poseStack, consumer, submit.light(), submit.overlay(), submit.tintColor());
    }
}
