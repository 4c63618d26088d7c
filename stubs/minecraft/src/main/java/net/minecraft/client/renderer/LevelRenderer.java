// Stand-in for Minecraft's LevelRenderer: for each entity, extract its render state and submit it, then
// let the feature dispatcher draw what was submitted.
package net.minecraft.client.renderer;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

public class LevelRenderer {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
    private final FeatureRenderDispatcher featureRenderDispatcher =
            new FeatureRenderDispatcher(submitNodeStorage, new MultiBufferSource.BufferSource());
    private final Map<Class<?>, EntityRenderer<?, ?>> renderers = Map.of(EndCrystal.class, new EndCrystalRenderer());

    public void renderLevel(ClientLevel level, float partialTick, CameraRenderState cameraState) {
        PoseStack poseStack = new PoseStack();
        // Every entity with a renderer is submitted here; Minecraft's LevelRenderer first drops
        // entities its dispatcher's shouldRender rejects, such as those outside the view frustum.
        for (Entity entity : level.entitiesForRendering()) {
            submitEntity(entity, partialTick, poseStack, cameraState);
        }
        featureRenderDispatcher.renderAllFeatures();
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity, S extends EntityRenderState> void submitEntity(T entity, float partialTick, PoseStack poseStack, CameraRenderState cameraState) {
        EntityRenderer<T, S> renderer = (EntityRenderer<T, S>) renderers.get(entity.getClass());
        if (renderer == null) return;
        S state = renderer.createRenderState(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate((float) (state.x - cameraState.pos.x), (float) (state.y - cameraState.pos.y), (float) (state.z - cameraState.pos.z));
        renderer.submit(state, poseStack, submitNodeStorage, cameraState);
        poseStack.popPose();
    }
}
