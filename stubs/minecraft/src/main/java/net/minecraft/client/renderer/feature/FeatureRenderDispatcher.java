// Stand-in for Minecraft's FeatureRenderDispatcher: after the level's submits, draws every feature
// (only models here) and ends the buffer source's batch, which issues the draws.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
    private final SubmitNodeStorage storage;
    private final MultiBufferSource.BufferSource bufferSource;
    private final ModelFeatureRenderer modelFeatureRenderer;

    public FeatureRenderDispatcher(SubmitNodeStorage storage, MultiBufferSource.BufferSource bufferSource) {
        this.storage = storage;
        this.bufferSource = bufferSource;
        this.modelFeatureRenderer = new ModelFeatureRenderer(bufferSource);
    }

    public void renderAllFeatures() {
        modelFeatureRenderer.render(storage);
        storage.clear();
        bufferSource.endBatch();
    }
}
