// Stand-in for Blaze3D's GpuSampler: how a bound texture is sampled (address mode and filter).
package com.mojang.blaze3d.textures;

public record GpuSampler(boolean repeat, FilterMode filter) {
}
