// Stand-in for Blaze3D's GpuFormat: texture formats (only the ones the mod and the stand-in use).
package com.mojang.blaze3d;

public enum GpuFormat {
    RGBA8_UNORM,
    DEPTH32_FLOAT
}
