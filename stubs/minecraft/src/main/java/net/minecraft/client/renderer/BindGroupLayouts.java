// Stand-in for Minecraft's BindGroupLayouts: shared sampler layouts.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    public static final BindGroupLayout IN_SAMPLER = BindGroupLayout.builder().withSampler("InSampler").build();

    private BindGroupLayouts() {
    }
}
