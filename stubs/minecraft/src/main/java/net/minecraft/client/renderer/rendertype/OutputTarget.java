// Stand-in for Minecraft's OutputTarget: a named render target a layer draws into, given by a supplier
// that may return null (then the draw is skipped).
package net.minecraft.client.renderer.rendertype;

import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

public class OutputTarget {
    public static final OutputTarget MAIN_TARGET = new OutputTarget("main", () -> Minecraft.getInstance().gameRenderer.mainRenderTarget());

    private final String name;
    private final Supplier<RenderTarget> renderTarget;

    public OutputTarget(String name, Supplier<RenderTarget> renderTarget) {
        this.name = name;
        this.renderTarget = renderTarget;
    }

    public String name() {
        return name;
    }

    public RenderTarget getRenderTarget() {
        return renderTarget.get();
    }

    @Override
    public String toString() {
        return name;
    }
}
