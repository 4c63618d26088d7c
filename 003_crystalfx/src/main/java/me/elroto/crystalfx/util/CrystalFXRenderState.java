package me.elroto.crystalfx.util;

import me.elroto.crystalfx.config.CrystalFXConfig;
import me.elroto.crystalfx.config.CrystalFXConfigManager;

import net.minecraft.class_630;

/**
 * Per-render-pass state recording which crystal part is currently being
 * drawn, used by {@link CrystalFXPartVertexConsumer} to gate vertex emission.
 */
public final class CrystalFXRenderState {

    private static final ThreadLocal<State> TL = ThreadLocal.withInitial(State::new);

    private CrystalFXRenderState() {
    }

    private static final class State {
        class_630 outerGlass;
        class_630 innerGlass;
        class_630 core;
        /** Cached multiplier applied to alpha writes. 1.0f when not in translucent scope. */
        float currentAlpha = 1f;
        CrystalFXPart currentPart;
        /** Crystal Speed marker active when {@link #enter(class_630)} ran. */
        CrystalSpeedMarkerBridge.Kind markerKind = CrystalSpeedMarkerBridge.Kind.NONE;
    }

    /** Begin per-model rendering: capture crystal part refs and clear scope. */
    public static void begin(class_630 outerGlass, class_630 innerGlass, class_630 core) {
        State s = TL.get();
        s.outerGlass = outerGlass;
        s.innerGlass = innerGlass;
        s.core = core;
        s.currentAlpha = 1f;
        s.currentPart = null;
        // markerKind is snapshotted per-part in enter().
        s.markerKind = CrystalSpeedMarkerBridge.Kind.NONE;
    }

    /** Clears scope after the model has finished rendering. */
    public static void end() {
        State s = TL.get();
        s.currentAlpha = 1f;
        s.currentPart = null;
        s.markerKind = CrystalSpeedMarkerBridge.Kind.NONE;
    }

    /**
     * Sets scope for the upcoming part draw. Parts that are not tracked
     * crystal parts reset scope to no part and full alpha.
     */
    public static void enter(class_630 part) {
        State s = TL.get();
        class_630 outer = s.outerGlass != null ? s.outerGlass : CrystalFXRuntime.outerGlassPart();
        class_630 inner = s.innerGlass != null ? s.innerGlass : CrystalFXRuntime.innerGlassPart();
        class_630 core = s.core != null ? s.core : CrystalFXRuntime.corePart();

        s.currentAlpha = 1f;
        s.currentPart = null;
        s.markerKind = CrystalSpeedMarkerBridge.Kind.NONE;

        if (core != null && part == core) {
            s.currentPart = CrystalFXPart.CORE;
            s.markerKind = CrystalSpeedMarkerBridge.Kind.CORE;
            s.currentAlpha = alphaCore();
        } else {
            // Snapshot the Crystal Speed marker for the part currently rendering.
            CrystalSpeedMarkerBridge.Kind mk = CrystalSpeedMarkerBridge.kind();
            s.markerKind = mk;
            if (outer != null && part == outer) {
                s.currentPart = CrystalFXPart.GLASS;
                s.currentAlpha = (mk == CrystalSpeedMarkerBridge.Kind.OUTER_EXTRA) ? alphaExtraGlass() : alphaOuterGlass();
            } else if (inner != null && part == inner) {
                s.currentPart = CrystalFXPart.GLASS;
                s.currentAlpha = (mk == CrystalSpeedMarkerBridge.Kind.INNER_EXTRA) ? alphaExtraGlass() : alphaInnerGlass();
            }
        }
    }

    /** Clears scope after a part draw. */
    public static void exit() {
        State s = TL.get();
        s.currentPart = null;
        s.currentAlpha = 1f;
        s.markerKind = CrystalSpeedMarkerBridge.Kind.NONE;
    }

    /** @return current part scope, or {@code null} if no tracked part is rendering. */
    public static CrystalFXPart currentPart() {
        return TL.get().currentPart;
    }

    /** Is the current scope the given part? */
    public static boolean isPart(CrystalFXPart part) {
        return part != null && part == TL.get().currentPart;
    }

    /** True iff current scope is CORE. */
    public static boolean isCorePart() {
        return TL.get().currentPart == CrystalFXPart.CORE;
    }

    /** Current multiplier for alpha writes (1.0f = opaque). */
    public static float currentAlpha() {
        return TL.get().currentAlpha;
    }

    /**
     * Multiplies an alpha (0..255) by the current part factor.
     * Returns the input unchanged if scope is opaque.
     */
    public static int scaleAlpha(int alpha) {
        float f = TL.get().currentAlpha;
        if (f >= 0.999F) return alpha;
        int v = (int) (alpha * f);
        if (v < 0) v = 0;
        if (v > 255) v = 255;
        return v;
    }

    /** True when the current scope should be written at all. */
    public static boolean shouldWriteOpacity() {
        // Fully invisible (alpha=0) parts are skipped entirely.
        return TL.get().currentAlpha > 0.001F;
    }

    /** True iff any tracked part has alpha strictly less than 1.0. */
    public static boolean anyTranslucent() {
        CrystalFXConfig c = CrystalFXConfigManager.get();
        if (!c.enabled || !c.opacityEnabled) return false;
        return alphaCore() < 0.999F
            || alphaInnerGlass() < 0.999F
            || alphaOuterGlass() < 0.999F
            || alphaExtraGlass() < 0.999F;
    }

    /** Resolved alpha multiplier for the core part. */
    public static float alphaCore() {
        CrystalFXConfig c = CrystalFXConfigManager.get();
        if (!c.enabled || !c.opacityEnabled) return 1f;
        if (!c.usePerPartOpacity) return toAlpha(c.opacity);
        return toAlpha(c.coreOpacity);
    }

    /** Resolved alpha multiplier for the inner glass part. */
    public static float alphaInnerGlass() {
        CrystalFXConfig c = CrystalFXConfigManager.get();
        if (!c.enabled || !c.opacityEnabled) return 1f;
        if (!c.usePerPartOpacity) return toAlpha(c.opacity);
        return toAlpha(c.innerGlassOpacity);
    }

    /** Resolved alpha multiplier for the outer glass part. */
    public static float alphaOuterGlass() {
        CrystalFXConfig c = CrystalFXConfigManager.get();
        if (!c.enabled || !c.opacityEnabled) return 1f;
        if (!c.usePerPartOpacity) return toAlpha(c.opacity);
        return toAlpha(c.outerGlassOpacity);
    }

    /** Resolved alpha multiplier for the extra glass part (Crystal Speed extra markers). */
    public static float alphaExtraGlass() {
        CrystalFXConfig c = CrystalFXConfigManager.get();
        if (!c.enabled || !c.opacityEnabled) return 1f;
        if (!c.usePerPartOpacity) return toAlpha(c.opacity);
        return toAlpha(c.extraGlassOpacity);
    }

    /** Convert "opacity 0..100" to "alpha 1.0..0.0". 0 opacity = opaque, 100 opacity = invisible. */
    private static float toAlpha(int opacityPercent) {
        int o = opacityPercent;
        if (o < 0) o = 0;
        if (o > 100) o = 100;
        float alph = 1f - (o / 100f);
        return alph;
    }
}
