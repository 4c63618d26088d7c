// Stand-in for VulkanMod's VulkanImage: a named image on the (pixel-less) Vulkan device.
package net.vulkanmod.vulkan.texture;

public record VulkanImage(String name, int width, int height) {
}
