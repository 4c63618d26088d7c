// Stand-in for VulkanMod's GPU device: the game's device under VulkanMod, which also wraps Vulkan images as GPU textures.
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;

import net.vulkanmod.vulkan.texture.VulkanImage;

public class VkGpuDevice extends GpuDevice {
    public GpuTexture gpuTextureFromVulkanImage(VulkanImage image) {
        if (image == null) throw new IllegalArgumentException("no Vulkan image to wrap");
        GpuFormat format = image.name().endsWith("depth") ? GpuFormat.DEPTH32_FLOAT : GpuFormat.RGBA8_UNORM;
        return new GpuTexture("vk:" + image.name(), format, image.width(), image.height());
    }
}
