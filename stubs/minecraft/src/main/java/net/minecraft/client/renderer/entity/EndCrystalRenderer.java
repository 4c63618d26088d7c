// Stand-in for Minecraft's EndCrystalRenderer: asks the crystal whether it shows its bottom, and submits
// the crystal model (push, scale, submitModel, popPose).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.object.crystal.EndCrystalModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

public class EndCrystalRenderer extends EntityRenderer<EndCrystal, EndCrystalRenderState> {
    private static final Identifier END_CRYSTAL_LOCATION = Identifier.withDefaultNamespace("textures/entity/end_crystal/end_crystal.png");
    private final EndCrystalModel model;

    public EndCrystalRenderer() {
        this.model = new EndCrystalModel(EndCrystalModel.createBodyLayer());
    }

    @Override
    public EndCrystalRenderState createRenderState() {
        return new EndCrystalRenderState();
    }

    @Override
    public void extractRenderState(EndCrystal crystal, EndCrystalRenderState state, float partialTick) {
        super.extractRenderState(crystal, state, partialTick);
        // Only showsBottom is copied. Minecraft's renderer also extracts the beam target offset,
        // and its submit then draws the beam toward it.
        state.showsBottom = crystal.showsBottom();
    }

    @Override
    public void submit(EndCrystalRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        poseStack.pushPose();
        poseStack.scale(2.0F, 2.0F, 2.0F);
        poseStack.translate(0.0F, -0.5F, 0.0F);
        collector.submitModel(model, state, poseStack, model.renderType(END_CRYSTAL_LOCATION), state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null);
        poseStack.popPose();
        super.submit(state, poseStack, collector, cameraState);
    }
}
