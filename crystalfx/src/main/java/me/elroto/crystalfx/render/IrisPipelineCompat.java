/*
 * Looks up optional Iris shader API members by reflection once, at class load, and exposes whether
 * a shader pack is active and the immediate-mode bypass flag. A lookup that fails leaves its field
 * null, and each method then returns false or does nothing. isShaderPackInUse caches its answer in
 * static fields shared by all callers. beginShaderOverrideBypass returns the old flag, and that
 * value must be passed to endShaderOverrideBypass to restore it.
 */
package me.elroto.crystalfx.render;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class IrisPipelineCompat {
    private static final Method GET_INSTANCE;
    private static final Method IS_SHADER_PACK_IN_USE;
    private static final Field IMMEDIATE_BYPASS;
    private static long lastCheckNanos;
    private static boolean cachedShaderPackInUse;

    static {
        Method getInstance = null;
        Method isShaderPackInUse = null;
        Field immediateBypass = null;

        // The lookups sit in separate try blocks, so a missing bypass field does not discard the
        // API methods, and the reverse is also true.
        try {
            Class<?> irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            getInstance = irisApi.getMethod("getInstance");
            isShaderPackInUse = irisApi.getMethod("isShaderPackInUse");
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }

        try {
            Class<?> immediateState = Class.forName("net.irisshaders.iris.vertices.ImmediateState");
            immediateBypass = immediateState.getField("bypass");
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }

        GET_INSTANCE = getInstance;
        IS_SHADER_PACK_IN_USE = isShaderPackInUse;
        IMMEDIATE_BYPASS = immediateBypass;
    }

    private IrisPipelineCompat() {
    }

    public static boolean isShaderPackInUse() {
        if (GET_INSTANCE == null || IS_SHADER_PACK_IN_USE == null) return false;

        // Reuse the last answer for 10 ms to avoid a reflective call on every query
        long now = System.nanoTime();
        // For example, calls at 0 ms and 4 ms share one answer, and a call at 12 ms queries again.
        if (now - lastCheckNanos < 10_000_000L) return cachedShaderPackInUse;
        lastCheckNanos = now;

        try {
            Object api = GET_INSTANCE.invoke(null);
            cachedShaderPackInUse = api != null && Boolean.TRUE.equals(IS_SHADER_PACK_IN_USE.invoke(api));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // A failure counts as no shader pack. The timestamp was already updated, so it is not
            // retried until the window ends.
            cachedShaderPackInUse = false;
        }
        return cachedShaderPackInUse;
    }

    public static boolean canBypassShaderOverrides() {
        return IMMEDIATE_BYPASS != null && isShaderPackInUse();
    }

    public static boolean beginShaderOverrideBypass() {
        if (IMMEDIATE_BYPASS == null) return false;
        try {
            // The old value is read first so nested bypasses unwind correctly: the inner end call
            // restores true and does not clear the outer bypass.
            boolean previous = IMMEDIATE_BYPASS.getBoolean(null);
            IMMEDIATE_BYPASS.setBoolean(null, true);
            return previous;
        } catch (IllegalAccessException | RuntimeException ignored) {
            // On failure this returns false, so the paired end call writes false.
            return false;
        }
    }

    public static void endShaderOverrideBypass(boolean previous) {
        if (IMMEDIATE_BYPASS == null) return;
        try {
            IMMEDIATE_BYPASS.setBoolean(null, previous);
        } catch (IllegalAccessException | RuntimeException ignored) {
        }
    }
}
