// Stand-in for Blaze3D's ColorTargetState: blending, format and write mask of a pipeline's colour output.
package com.mojang.blaze3d.pipeline;

import java.util.Optional;

import com.mojang.blaze3d.GpuFormat;

public record ColorTargetState(Optional<BlendFunction> blendFunction, GpuFormat format, int writeMask) {
    public static final int WRITE_ALL = 0xF;
    public static final ColorTargetState DEFAULT = new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, WRITE_ALL);

    public ColorTargetState(BlendFunction blendFunction) {
        this(Optional.of(blendFunction), GpuFormat.RGBA8_UNORM, WRITE_ALL);
    }
}
