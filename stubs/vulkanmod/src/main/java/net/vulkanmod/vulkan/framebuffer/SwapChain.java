// Stand-in for VulkanMod's swap chain: the window-sized images frames are presented from (none while minimized).
package net.vulkanmod.vulkan.framebuffer;

public final class SwapChain {
    private final int width;
    private final int height;

    public SwapChain(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean hasImages() {
        return width > 0 && height > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
