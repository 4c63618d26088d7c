// Stand-in for Iris's CapturedRenderingState: the material id of the block entity being rendered.
package net.irisshaders.iris.uniforms;

public final class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();

    private int currentBlockEntity;

    private CapturedRenderingState() {
    }

    public int getCurrentRenderedBlockEntity() {
        return currentBlockEntity;
    }

    public void setCurrentBlockEntity(int id) {
        currentBlockEntity = id;
    }
}
