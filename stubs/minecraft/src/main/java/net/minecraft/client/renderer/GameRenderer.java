// Stand-in for Minecraft's GameRenderer: owns the main render target (window size, with depth) and draws a
// frame: the level (when one is loaded), then the GUI (which draws nothing here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget;
    private final CameraRenderState cameraState = new CameraRenderState();

    public GameRenderer(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.mainRenderTarget = new TextureTarget("main", width, height, true, GpuFormat.RGBA8_UNORM);
        cameraState.pos.set(0.5, 65.0, -4.5);
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        if (renderLevel && minecraft.level != null) {
            renderLevel(deltaTracker);
        }
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        minecraft.levelRenderer.renderLevel(minecraft.level, deltaTracker.getGameTimeDeltaPartialTick(true), cameraState);
    }

    public void resize(int width, int height) {
        mainRenderTarget.resize(width, height);
    }

    public void close() {
        mainRenderTarget.destroyBuffers();
    }
}
