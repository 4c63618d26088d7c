/*
 * Tracks, for each thread, which crystal model part is being drawn and the alpha factor to apply
 * to it. begin records the outer glass, inner glass and core parts for a render pass. enter and
 * exit bracket each part: enter sorts it as CORE or GLASS and picks an alpha from config, and exit
 * resets that to opaque. scaleAlpha, shouldWriteOpacity, currentPart and isPart read this state
 * while the part is drawn. Config opacity is a transparency percent, so 0% gives alpha 1.0 and
 * 100% gives 0.0.
 */
package me.elroto.crystalfx.util;

import me.elroto.crystalfx.config.CrystalFXConfigManager;

import net.minecraft.client.model.geom.ModelPart;

public final class CrystalFXRenderState {
    /**
     * Each thread keeps its own State, so a part entered on one thread is not seen by another.
     */
    private static final ThreadLocal<State> TL = ThreadLocal.withInitial(State::new);

    private CrystalFXRenderState() {}

    public static void begin(ModelPart outerGlass, ModelPart innerGlass, ModelPart core) {
        State s = TL.get();
        s.outerGlass = outerGlass;
        s.innerGlass = innerGlass;
        s.core = core;
        s.currentAlpha = 1.0f;
        s.currentPart = null;
        s.markerKind = CrystalSpeedMarkerBridge.Kind.NONE;
    }

    public static void end() {
        State s = TL.get();
        s.currentAlpha = 1.0f;
        s.currentPart = null;
        s.markerKind = CrystalSpeedMarkerBridge.Kind.NONE;
    }

    public static void enter(ModelPart part) {
        State s = TL.get();
        // If begin was given null parts, the parts stored in CrystalFXRuntime are used instead.
        ModelPart outer = s.outerGlass != null ? s.outerGlass : CrystalFXRuntime.outerGlassPart();
        ModelPart inner = s.innerGlass != null ? s.innerGlass : CrystalFXRuntime.innerGlassPart();
        ModelPart core = s.core != null ? s.core : CrystalFXRuntime.corePart();
        // Reset first, so a part that matches none of the three leaves alpha 1.0 and no current
        // part.
        s.currentAlpha = 1.0f;
        s.currentPart = null;
        s.markerKind = CrystalSpeedMarkerBridge.Kind.NONE;

        // Core is matched before the bridge marker is read, so its marker kind is CORE whatever
        // the bridge reports.
        if (core != null && part == core) {
            s.currentPart = CrystalFXPart.CORE;
            s.markerKind = CrystalSpeedMarkerBridge.Kind.CORE;
            s.currentAlpha = alphaCore();
            return;
        }

        CrystalSpeedMarkerBridge.Kind marker = CrystalSpeedMarkerBridge.kind();
        s.markerKind = marker;
        if (outer != null && part == outer) {
            s.currentPart = CrystalFXPart.GLASS;
            // Outer glass uses the extra-glass alpha only when the marker is OUTER_EXTRA. The
            // inner glass uses it only on INNER_EXTRA.
            s.currentAlpha = marker == CrystalSpeedMarkerBridge.Kind.OUTER_EXTRA ? alphaExtraGlass() : alphaOuterGlass();
            return;
        }
        if (inner != null && part == inner) {
            s.currentPart = CrystalFXPart.GLASS;
            s.currentAlpha = marker == CrystalSpeedMarkerBridge.Kind.INNER_EXTRA ? alphaExtraGlass() : alphaInnerGlass();
        }
    }

    public static void exit() {
        State s = TL.get();
        s.currentAlpha = 1.0f;
        s.currentPart = null;
        s.markerKind = CrystalSpeedMarkerBridge.Kind.NONE;
    }

    public static CrystalFXPart currentPart() {
        return TL.get().currentPart;
    }

    public static boolean isPart(CrystalFXPart part) {
        return part != null && part == TL.get().currentPart;
    }

    public static boolean isCorePart() {
        return TL.get().currentPart == CrystalFXPart.CORE;
    }

    public static float currentAlpha() {
        return TL.get().currentAlpha;
    }

    public static int scaleAlpha(int alpha) {
        float a = TL.get().currentAlpha;
        // A factor that is near 1 returns the input unchanged. Otherwise the result is truncated
        // and clamped to 0..255, e.g. alpha 200 with factor 0.5 gives 100.
        if (a >= 0.999f) return alpha;
        int out = (int) (alpha * a);
        if (out < 0) out = 0;
        if (out > 255) out = 255;
        return out;
    }

    public static boolean shouldWriteOpacity() {
        // A factor at or below 0.001 counts as fully transparent.
        return TL.get().currentAlpha > 0.001f;
    }

    public static boolean anyTranslucent() {
        var cfg = CrystalFXConfigManager.get();
        if (!cfg.enabled || !cfg.opacityEnabled) return false;
        // True when any one of the four alphas is below opaque, including extra glass even if no
        // marker currently uses it.
        return alphaCore() < 0.999f || alphaInnerGlass() < 0.999f || alphaOuterGlass() < 0.999f || alphaExtraGlass() < 0.999f;
    }

    public static float alphaCore() {
        var cfg = CrystalFXConfigManager.get();
        if (!cfg.enabled || !cfg.opacityEnabled) return 1.0f;
        // With per-part opacity off, every part shares cfg.opacity.
        if (!cfg.usePerPartOpacity) return toAlpha(cfg.opacity);
        return toAlpha(cfg.coreOpacity);
    }

    public static float alphaInnerGlass() {
        var cfg = CrystalFXConfigManager.get();
        if (!cfg.enabled || !cfg.opacityEnabled) return 1.0f;
        if (!cfg.usePerPartOpacity) return toAlpha(cfg.opacity);
        return toAlpha(cfg.innerGlassOpacity);
    }

    public static float alphaOuterGlass() {
        var cfg = CrystalFXConfigManager.get();
        if (!cfg.enabled || !cfg.opacityEnabled) return 1.0f;
        if (!cfg.usePerPartOpacity) return toAlpha(cfg.opacity);
        return toAlpha(cfg.outerGlassOpacity);
    }

    public static float alphaExtraGlass() {
        var cfg = CrystalFXConfigManager.get();
        if (!cfg.enabled || !cfg.opacityEnabled) return 1.0f;
        if (!cfg.usePerPartOpacity) return toAlpha(cfg.opacity);
        return toAlpha(cfg.extraGlassOpacity);
    }

    /**
     * The percent is clamped to 0..100 and turned into alpha, e.g. 25 gives 0.75 and 150 gives
     * 0.0.
     */
    private static float toAlpha(int opacityPercent) {
        int p = opacityPercent;
        if (p < 0) p = 0;
        if (p > 100) p = 100;
        return 1.0f - (p / 100.0f);
    }

    /**
     * begin sets the ModelPart references. The other fields are reset to opaque, no part and NONE
     * by begin, end, enter and exit.
     */
    private static final class State {
        ModelPart outerGlass;
        ModelPart innerGlass;
        ModelPart core;
        float currentAlpha = 1.0f;
        CrystalFXPart currentPart;
        CrystalSpeedMarkerBridge.Kind markerKind = CrystalSpeedMarkerBridge.Kind.NONE;
    }
}
