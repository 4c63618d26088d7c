// Stand-in for the game's sampler cache: one GpuSampler per address mode and filter.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class SamplerCache {
    private final GpuSampler[] samplers = new GpuSampler[4];

    public GpuSampler getRepeat(FilterMode filter) {
        return get(true, filter);
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return get(false, filter);
    }

    private GpuSampler get(boolean repeat, FilterMode filter) {
        int index = (repeat ? 2 : 0) + filter.ordinal();
        if (samplers[index] == null) samplers[index] = new GpuSampler(repeat, filter);
        return samplers[index];
    }
}
