// Stand-in for VulkanMod's DefaultMainPass: the main framebuffer and the GPU textures wrapping its attachments.
package net.vulkanmod.vulkan.pass;

import com.mojang.blaze3d.systems.FrameRecord;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.IntSupplier;

import net.vulkanmod.render.engine.VkGpuDevice;
import net.vulkanmod.vulkan.framebuffer.Framebuffer;

public class DefaultMainPass {
    private final Framebuffer mainFramebuffer;
    private IntSupplier imageIdxSupplier;
    private GpuTexture[] colorAttachmentTextures;
    private GpuTextureView[] colorAttachmentTextureViews;
    private GpuTexture depthAttachmentTexture;

    public DefaultMainPass(Framebuffer mainFramebuffer) {
        this.mainFramebuffer = mainFramebuffer;
    }

    /** Wraps the colour and depth attachments as GPU textures; a missing depth attachment fails here. */
    public void createAttachmentTextures() {
        VkGpuDevice device = (VkGpuDevice) RenderSystem.getDevice();
        GpuTexture color = device.gpuTextureFromVulkanImage(mainFramebuffer.getColorAttachment());
        imageIdxSupplier = () -> 0;
        colorAttachmentTextures = new GpuTexture[] { color };
        colorAttachmentTextureViews = new GpuTextureView[] { device.createTextureView(color) };
        depthAttachmentTexture = device.gpuTextureFromVulkanImage(mainFramebuffer.getDepthAttachment());
    }

    public void bindAsTexture() {
        FrameRecord.add("[vulkanmod] main pass bound as texture " + boundTexture().getLabel());
    }

    public GpuTexture boundTexture() {
        return colorAttachmentTextureViews[imageIdxSupplier.getAsInt()].texture();
    }

    public int colorAttachmentCount() {
        return colorAttachmentTextures.length;
    }

    public GpuTexture depthAttachment() {
        return depthAttachmentTexture;
    }
}
