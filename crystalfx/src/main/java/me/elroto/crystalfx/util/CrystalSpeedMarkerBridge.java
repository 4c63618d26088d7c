package me.elroto.crystalfx.util;

import java.lang.reflect.Method;

/**
 * Optional bridge to crystal_speed's per-layer marker.
 *
 * <p>Reads the currently announced layer via
 * {@code me.elroto.crystal_speed.api.CrystalSpeedRenderMarker#current()}
 * through reflection. If the marker class is missing or any reflective call
 * throws, {@link Kind#NONE} is reported.</p>
 */
public final class CrystalSpeedMarkerBridge {
    /** Same enum names as {@code CrystalSpeedRenderMarker}. */
    public enum Kind { NONE, CORE, OUTER_BASE, OUTER_EXTRA, INNER_BASE, INNER_EXTRA }

    /**
     * Resolved once at class load. Null means the marker class or its current() method could not
     * be found, and kind() then always reports NONE.
     */
    private static final Method CURRENT;

    static {
        Method m = null;
        try {
            Class<?> c = Class.forName("me.elroto.crystal_speed.api.CrystalSpeedRenderMarker");
            m = c.getMethod("current");
        } catch (Throwable ignored) {}
        CURRENT = m;
    }

    private CrystalSpeedMarkerBridge() {
    }

    /**
     * @return currently-active crystal_speed marker kind, or {@link Kind#NONE}
     *         if no crystal_speed marker is set or crystal_speed is not installed.
     */
    public static Kind kind() {
        if (CURRENT == null) {
            return Kind.NONE;
        }
        try {
            // current() is static, so no receiver is passed.
            Object o = CURRENT.invoke(null);
            if (o == null) {
                return Kind.NONE;
            }
            // The result is matched by its name, not its type, because the other enum is never
            // referenced directly. Unknown names fall back to NONE.
            return switch (o.toString()) {
                case "CORE" -> Kind.CORE;
                case "OUTER_BASE" -> Kind.OUTER_BASE;
                case "OUTER_EXTRA" -> Kind.OUTER_EXTRA;
                case "INNER_BASE" -> Kind.INNER_BASE;
                case "INNER_EXTRA" -> Kind.INNER_EXTRA;
                default -> Kind.NONE;
            };
        } catch (Throwable ignored) {
            return Kind.NONE;
        }
    }
}
