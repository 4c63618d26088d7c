/*
 * Mixin merges this interface into MultiBufferSource.BufferSource, so casting a buffer source to
 * it reaches its private field.
 */
package me.elroto.crystalfx.mixin;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.SequencedMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the per-layer ByteBufferBuilders of the immediate buffer source. */
@Mixin(MultiBufferSource.BufferSource.class)
public interface VertexConsumerProviderImmediateAccessor {
    /**
     * Mixin generates this getter for the field fixedBuffers and returns the map itself, so
     * changes to it affect the buffer source.
     */
    @Accessor("fixedBuffers")
    SequencedMap<RenderType, ByteBufferBuilder> crystalfx$getLayerBuffers();
}
