// Stand-in for Blaze3D's BufferBuilder: collects vertices for one render type, tagging each with the
// ModelPart being compiled (ModelPart.compilingPartName()) and keeping its alpha.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class BufferBuilder implements VertexConsumer {
    private final List<String> parts = new ArrayList<>();
    private int[] alphas = new int[64];

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        begin(255);
        return this;
    }

    /**
     * Keeps only the emitting part and the color's top byte as alpha; position, UV, overlay, light
     * and normal are dropped, where Blaze3D stores every element.
     */
    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        begin(color >>> 24);
    }

    private void begin(int alpha) {
        if (parts.size() == alphas.length) alphas = Arrays.copyOf(alphas, alphas.length * 2);
        alphas[parts.size()] = alpha;
        parts.add(ModelPart.compilingPartName());
    }

    private void setAlpha(int alpha) {
        if (parts.isEmpty()) throw new IllegalStateException("setColor before addVertex");
        alphas[parts.size() - 1] = alpha & 0xFF;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        setAlpha(a);
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        setAlpha(argb >>> 24);
        return this;
    }

    /**
     * A no-op here, like the setters below it; Blaze3D writes the value into the current vertex.
     */
    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }

    /** The collected vertices, or null when there are none; the builder is empty afterwards. */
    public MeshData build() {
        if (parts.isEmpty()) return null;
        MeshData mesh = new MeshData(new ArrayList<>(parts), Arrays.copyOf(alphas, parts.size()));
        parts.clear();
        return mesh;
    }
}
