// Stand-in for Minecraft's OrderedSubmitNodeCollector: takes the model submits of one order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface OrderedSubmitNodeCollector {
    /** Queues the model to be drawn later with the pose it has now; outlineColor may be null (no outline). */
    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
            int light, int overlay, int tintColor, Integer outlineColor);
}
