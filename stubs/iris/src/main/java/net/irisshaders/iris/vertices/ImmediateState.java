// Stand-in for Iris's ImmediateState: while bypass is set, Iris leaves the pipelines that draw as they are.
package net.irisshaders.iris.vertices;

public final class ImmediateState {
    public static boolean bypass;
    public static boolean isRenderingLevel;

    private ImmediateState() {
    }
}
