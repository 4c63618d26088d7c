// Stand-in for Minecraft's SubmitNodeStorage: holds one frame's submits by order until the features draw them.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final TreeMap<Integer, Collection> orders = new TreeMap<>();

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return orders.computeIfAbsent(order, ignored -> new Collection());
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
            int light, int overlay, int tintColor, Integer outlineColor) {
        order(0).submitModel(model, state, poseStack, renderType, light, overlay, tintColor, outlineColor);
    }

    /** The model submits, lowest order first, each order in submit order. */
    public List<ModelSubmit<?>> modelSubmits() {
        List<ModelSubmit<?>> submits = new ArrayList<>();
        orders.values().forEach(collection -> submits.addAll(collection.modelSubmits));
        return submits;
    }

    public void clear() {
        orders.clear();
    }

    public record ModelSubmit<S>(PoseStack.Pose pose, Model<? super S> model, S state, RenderType renderType,
            int light, int overlay, int tintColor, Integer outlineColor) {
    }

    /**
     * Only model submits are stored; Minecraft's collection also keeps shadows, name tags, text,
     * items, blocks and custom geometry.
     */
    public static final class Collection implements OrderedSubmitNodeCollector {
        private final List<ModelSubmit<?>> modelSubmits = new ArrayList<>();

        @Override
        public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                int light, int overlay, int tintColor, Integer outlineColor) {
            modelSubmits.add(new ModelSubmit<>(poseStack.last().copy(), model, state, renderType, light, overlay, tintColor, outlineColor));
        }
    }
}
