// Stand-in for VulkanMod's Framebuffer: a colour attachment and, unless built without one, a depth attachment.
package net.vulkanmod.vulkan.framebuffer;

import net.vulkanmod.vulkan.texture.VulkanImage;

public final class Framebuffer {
    private final VulkanImage colorAttachment;
    private final VulkanImage depthAttachment;

    public Framebuffer(int width, int height, boolean depth) {
        this.colorAttachment = new VulkanImage("main_color", width, height);
        this.depthAttachment = depth ? new VulkanImage("main_depth", width, height) : null;
    }

    public VulkanImage getColorAttachment() {
        return colorAttachment;
    }

    public VulkanImage getDepthAttachment() {
        return depthAttachment;
    }
}
