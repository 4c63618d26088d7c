// Stand-in for Blaze3D's MeshData: the vertices a BufferBuilder collected for one render type. It keeps
// what the stand-in records of a draw: the crystal part that emitted each vertex and its alpha.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeshData implements AutoCloseable {
    private final List<String> parts;
    private final int[] alphas;

    MeshData(List<String> parts, int[] alphas) {
        this.parts = parts;
        this.alphas = alphas;
    }

    public int vertexCount() {
        return alphas.length;
    }

    /** Vertex count per ModelPart name, in the order the parts first emitted; untagged vertices count as "other". */
    public Map<String, Integer> partCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String part : parts) {
            counts.merge(part == null ? "other" : part, 1, Integer::sum);
        }
        return counts;
    }

    public int minAlpha() {
        int min = 255;
        for (int alpha : alphas) min = Math.min(min, alpha);
        return min;
    }

    public int maxAlpha() {
        int max = 0;
        for (int alpha : alphas) max = Math.max(max, alpha);
        return max;
    }

    /** "base=24 outer_glass=24 ... alpha=min..max" */
    public String describe() {
        StringBuilder line = new StringBuilder();
        partCounts().forEach((part, count) -> line.append(part).append('=').append(count).append(' '));
        return line.append("alpha=").append(minAlpha()).append("..").append(maxAlpha()).toString();
    }

    @Override
    public void close() {
    }
}
