// Stand-in for Minecraft's MultiBufferSource: gives the vertex consumer of a render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** One BufferBuilder per render type; endBatch() draws each type that got vertices, in first-use order. */
    final class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return builders.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public void endBatch() {
            List<Map.Entry<RenderType, BufferBuilder>> batch = new ArrayList<>(builders.entrySet());
            builders.clear();
            for (Map.Entry<RenderType, BufferBuilder> entry : batch) {
                MeshData mesh = entry.getValue().build();
                if (mesh != null) entry.getKey().draw(mesh);
            }
        }
    }
}
