// Stand-in for Crystal Speed's render marker API: names the crystal pass being drawn on this thread.
package me.elroto.crystal_speed.api;

public final class CrystalSpeedRenderMarker {
    public enum Kind { NONE, CORE, OUTER_BASE, OUTER_EXTRA, INNER_BASE, INNER_EXTRA }

    private static final ThreadLocal<Kind> CURRENT = ThreadLocal.withInitial(() -> Kind.NONE);

    private CrystalSpeedRenderMarker() {}

    public static Kind current() {
        return CURRENT.get();
    }

    /** Sets the marker and returns the previous one. */
    public static Kind set(Kind kind) {
        Kind previous = CURRENT.get();
        CURRENT.set(kind);
        return previous;
    }
}
