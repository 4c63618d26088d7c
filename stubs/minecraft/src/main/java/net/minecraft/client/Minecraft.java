// Stand-in for Minecraft's client: window, GPU device, textures, renderers and the loaded level; tick(),
// renderFrame() and close() run what the real client runs at those points, in the same order.
package net.minecraft.client;

import java.nio.file.Path;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.platform.WindowEventHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

import org.joml.Vector4f;

public class Minecraft implements WindowEventHandler {
    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final Path gameDirectory;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public ClientLevel level;
    private final Window window;
    private final TextureManager textureManager;
    private final DeltaTracker deltaTracker = runsNormally -> 1.0F;
    private boolean windowActive = true;

    public Minecraft(Path gameDir, int width, int height) {
        instance = this;
        this.gameDirectory = gameDir;
        this.window = new Window(this, width, height);
        RenderSystem.initRenderer(createDevice());
        this.textureManager = new TextureManager();
        this.gameRenderer = new GameRenderer(this, width, height);
        this.levelRenderer = new LevelRenderer();
        System.out.println("[client] start " + gameDir);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Makes the GPU device; the one place another renderer's stand-in replaces it. */
    protected GpuDevice createDevice() {
        return new GpuDevice();
    }

    /** Loads a world holding one End crystal. */
    public void loadLevel() {
        ClientLevel newLevel = new ClientLevel();
        newLevel.addEntity(new EndCrystal(0.5, 64.0, 0.5));
        this.level = newLevel;
    }

    /** One client tick. */
    public void tick() {
        if (level != null) {
            level.tickEntities();
        }
    }

    /** One frame: clear the main target, draw it, and show it (which prints the frame's record). */
    public void renderFrame() {
        RenderTarget main = gameRenderer.mainRenderTarget();
        RenderSystem.getDevice().createCommandEncoder()
                .clearColorAndDepthTextures(main.getColorTexture(), new Vector4f(0.0F, 0.0F, 0.0F, 1.0F), main.getDepthTexture(), 1.0);
        gameRenderer.render(deltaTracker, true);
        window.updateDisplay();
    }

    /** Called by the window when its framebuffer size changed. */
    @Override
    public void resizeDisplay() {
        if (!window.isMinimized()) {
            gameRenderer.resize(window.getWidth(), window.getHeight());
        }
    }

    public void close() {
        System.out.println("[client] close");
        gameRenderer.close();
        textureManager.close();
        window.printRecord();
        RenderSystem.getDevice().close();
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public void setWindowActive(boolean active) {
        this.windowActive = active;
    }
}
