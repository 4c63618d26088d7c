// Stand-in for Iris's WorldRenderingSettings: the shader pack's block state -> material id map (empty: no pack ids).
package net.irisshaders.iris.shaderpack.materialmap;

import java.util.HashMap;
import java.util.Map;

public final class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

    private final BlockStateIds blockStateIds = new BlockStateIds();

    private WorldRenderingSettings() {
    }

    public BlockStateIds getBlockStateIds() {
        return blockStateIds;
    }

    public static final class BlockStateIds {
        private final Map<Object, Integer> ids = new HashMap<>();

        public int getInt(Object state) {
            return ids.getOrDefault(state, -1);
        }
    }
}
