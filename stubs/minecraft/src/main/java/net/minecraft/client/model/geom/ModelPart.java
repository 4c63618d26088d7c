// Stand-in for Minecraft's ModelPart: a named part (name from the model's layer definition) with cubes and
// children. render() compiles each visible part's cubes into real quads (6 faces, 24 vertices a cube,
// transformed by the PoseStack) and then renders the children. While a part compiles its own cubes, its
// name is the thread's compilingPartName(), which the stand-in BufferBuilder tags vertices with.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ModelPart {
    private static final ThreadLocal<String> COMPILING = new ThreadLocal<>();

    private final String name;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children = new LinkedHashMap<>();
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    public boolean skipDraw;

    public ModelPart(String name, List<Cube> cubes, List<ModelPart> children) {
        this.name = name;
        this.cubes = List.copyOf(cubes);
        for (ModelPart child : children) {
            this.children.put(child.name, child);
        }
    }

    /** The name of the part whose cubes this thread is compiling, or null. */
    public static String compilingPartName() {
        return COMPILING.get();
    }

    public ModelPart getChild(String childName) {
        ModelPart child = children.get(childName);
        if (child == null) throw new NoSuchElementException("no child " + childName + " in " + name);
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        render(poseStack, consumer, light, overlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) compile(poseStack.last(), consumer, light, overlay, color);
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, light, overlay, color);
        }
        poseStack.popPose();
    }

    /**
     * Applies only position and rotation; this stub has no per-part scale, which Minecraft's
     * ModelPart applies after rotating.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    private void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
        String previous = COMPILING.get();
        COMPILING.set(name);
        try {
            for (Cube cube : cubes) {
                cube.compile(pose, consumer, light, overlay, color);
            }
        } finally {
            COMPILING.set(previous);
        }
    }

    /** An axis-aligned box in model units (1/16 block) with box UVs on a 64x32 texture. */
    public static final class Cube {
        // Corner index bits: x = 4, y = 2, z = 1 (set = max side). Faces: down, up, west, north, east, south.
        private static final int[][] FACES = {{5, 1, 0, 4}, {6, 2, 3, 7}, {0, 1, 3, 2}, {4, 0, 2, 6}, {5, 4, 6, 7}, {1, 5, 7, 3}};
        private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {0, 0, -1}, {1, 0, 0}, {0, 0, 1}};
        private final float[][] corners = new float[8][];
        private final float[][] uvs = new float[6][];

        /**
         * The texture size is fixed at 64x32, and there is no mirror or grow, unlike Minecraft's
         * cube, which takes these from the layer definition.
         */
        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth) {
            for (int i = 0; i < 8; i++) {
                corners[i] = new float[] {
                        ((i & 4) != 0 ? x + width : x) / 16.0F,
                        ((i & 2) != 0 ? y + height : y) / 16.0F,
                        ((i & 1) != 0 ? z + depth : z) / 16.0F};
            }
            float u = texU, v = texV, w = width, h = height, d = depth;
            float[][] rects = {
                    {u + d + w, v, u + d + w + w, v + d}, {u + d, v, u + d + w, v + d},
                    {u, v + d, u + d, v + d + h}, {u + d, v + d, u + d + w, v + d + h},
                    {u + d + w, v + d, u + d + w + d, v + d + h}, {u + d + w + d, v + d, u + d + w + d + w, v + d + h}};
            for (int f = 0; f < 6; f++) {
                uvs[f] = new float[] {rects[f][0] / 64.0F, rects[f][1] / 32.0F, rects[f][2] / 64.0F, rects[f][3] / 32.0F};
            }
        }

        void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            Vector3f position = new Vector3f();
            Vector3f normal = new Vector3f();
            // All six faces are always emitted, where Minecraft's cube leaves out faces that are
            // not in its visible set.
            for (int f = 0; f < 6; f++) {
                pose.normal().transform(NORMALS[f][0], NORMALS[f][1], NORMALS[f][2], normal).normalize();
                float[] uv = uvs[f];
                for (int k = 0; k < 4; k++) {
                    float[] corner = corners[FACES[f][k]];
                    pose.pose().transformPosition(corner[0], corner[1], corner[2], position);
                    float u = k == 0 || k == 3 ? uv[2] : uv[0];
                    float v = k < 2 ? uv[3] : uv[1];
                    consumer.addVertex(position.x, position.y, position.z, color, u, v, overlay, light, normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
