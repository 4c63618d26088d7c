// Stand-in for Crystal Speed's extra glass passes: after the End crystal model's normal render, the outer glass and
// then the inner glass are drawn again (their own cubes only, children hidden) into the same vertex consumer,
// marked OUTER_EXTRA and INNER_EXTRA while they draw.
package me.elroto.crystal_speed.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.elroto.crystal_speed.api.CrystalSpeedRenderMarker;
import me.elroto.crystal_speed.api.CrystalSpeedRenderMarker.Kind;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.crystal.EndCrystalModel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Model.class)
public abstract class EndCrystalExtraGlassMixin {
    @Shadow @Final protected ModelPart root;

    @Inject(method = "renderToBuffer", at = @At("RETURN"))
    private void crystal_speed$extraGlass(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color, CallbackInfo ci) {
        if (!((Object) this instanceof EndCrystalModel)) return;
        ModelPart outer = root.getChild("outer_glass");
        ModelPart inner = outer.getChild("inner_glass");
        poseStack.pushPose();
        root.translateAndRotate(poseStack);
        crystal_speed$drawAlone(outer, inner, Kind.OUTER_EXTRA, poseStack, consumer, light, overlay, color);
        outer.translateAndRotate(poseStack);
        crystal_speed$drawAlone(inner, inner.getChild("cube"), Kind.INNER_EXTRA, poseStack, consumer, light, overlay, color);
        poseStack.popPose();
    }

    @Unique
    private static void crystal_speed$drawAlone(ModelPart part, ModelPart child, Kind kind, PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        boolean childVisible = child.visible;
        child.visible = false;
        Kind previous = CrystalSpeedRenderMarker.set(kind);
        try {
            part.render(poseStack, consumer, light, overlay, color);
        } finally {
            CrystalSpeedRenderMarker.set(previous);
            child.visible = childVisible;
        }
    }
}
