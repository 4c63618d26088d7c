// Stand-in for VulkanMod's Renderer: records frames, owns the swap chain and the main pass, and recreates them on a resize.
package net.vulkanmod.vulkan;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.textures.GpuTexture;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.vulkanmod.vulkan.framebuffer.Framebuffer;
import net.vulkanmod.vulkan.framebuffer.SwapChain;
import net.vulkanmod.vulkan.pass.DefaultMainPass;

public class Renderer {
    private static Renderer instance;
    private static boolean recording;

    private final Window window;
    private final boolean mainDepthAttachment;
    private SwapChain swapChain;
    private DefaultMainPass mainPass;

    private Renderer(Window window) {
        this.window = window;
        this.mainDepthAttachment = !"false".equals(readConfig().getProperty("mainDepthAttachment"));
        this.swapChain = new SwapChain(window.getWidth(), window.getHeight());
        setUpMainPass();
    }

    /** Starts the renderer once the game's GPU device is set. */
    public static void initRenderer(Window window) {
        instance = new Renderer(window);
    }

    public static Renderer getInstance() {
        return instance;
    }

    public static boolean isRecording() {
        return recording;
    }

    public void beginFrame() {
        recording = swapChain.hasImages();
    }

    public void endFrame() {
        recording = false;
    }

    public SwapChain getSwapChain() {
        return swapChain;
    }

    public DefaultMainPass getMainPass() {
        return mainPass;
    }

    public void recreateSwapChain() {
        swapChain = new SwapChain(window.getWidth(), window.getHeight());
        System.out.println("[vulkanmod] swap chain recreated " + swapChain.getWidth() + "x" + swapChain.getHeight());
        setUpMainPass();
    }

    private void setUpMainPass() {
        if (!swapChain.hasImages()) return;
        mainPass = new DefaultMainPass(new Framebuffer(swapChain.getWidth(), swapChain.getHeight(), mainDepthAttachment));
        mainPass.createAttachmentTextures();
        GpuTexture depth = mainPass.depthAttachment();
        System.out.println("[vulkanmod] attachments: color=" + mainPass.colorAttachmentCount() + "x" + mainPass.boundTexture().getLabel()
                + " depth=" + (depth == null ? "none" : depth.getLabel()));
    }

    private static Properties readConfig() {
        Properties properties = new Properties();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("vulkanmod.properties");
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return properties;
    }
}
