// Stand-in for Crystal Speed's base-pass marking: while the crystal's outer glass, inner glass or cube renders in
// the model's normal pass, the marker names it (OUTER_BASE, INNER_BASE, CORE); extra passes are left as marked.
package me.elroto.crystal_speed.mixin;

import java.util.ArrayDeque;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.elroto.crystal_speed.api.CrystalSpeedRenderMarker;
import me.elroto.crystal_speed.api.CrystalSpeedRenderMarker.Kind;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Priority below the default so the marker is set before other mods' HEAD hooks read it.
@Mixin(value = ModelPart.class, priority = 500)
public abstract class ModelPartMarkerMixin {
    @Unique private static final ThreadLocal<ArrayDeque<Kind>> crystal_speed$previous = ThreadLocal.withInitial(ArrayDeque::new);

    @Shadow @Final private String name;

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V", at = @At("HEAD"))
    private void crystal_speed$mark(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color, CallbackInfo ci) {
        Kind kind = crystal_speed$baseKind();
        if (kind != null) crystal_speed$previous.get().push(CrystalSpeedRenderMarker.set(kind));
    }

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V", at = @At("RETURN"))
    private void crystal_speed$unmark(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color, CallbackInfo ci) {
        if (crystal_speed$baseKind() != null) CrystalSpeedRenderMarker.set(crystal_speed$previous.get().pop());
    }

    @Unique
    private Kind crystal_speed$baseKind() {
        Kind current = CrystalSpeedRenderMarker.current();
        if (current == Kind.OUTER_EXTRA || current == Kind.INNER_EXTRA) return null;
        return switch (name) {
            case "outer_glass" -> Kind.OUTER_BASE;
            case "inner_glass" -> Kind.INNER_BASE;
            case "cube" -> Kind.CORE;
            default -> null;
        };
    }
}
