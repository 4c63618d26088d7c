/*
 * Lets block-entity rendering tell Iris which shader-pack material ID applies. It sets the
 * captured current block entity to the ID mapped for a block state, then restores the old value.
 * The Iris members are looked up once by reflection, and any that are missing stay null so the
 * related calls do nothing. beginBlockEntity returns a Scope that callers close, for example in
 * try-with-resources, to put the previous ID back.
 */
package me.elroto.crystalfx.render;

import java.lang.reflect.Method;

import net.minecraft.world.level.block.state.BlockState;

public final class ShaderPackMaterialCompat {
    private static final Object WORLD_SETTINGS;
    private static final Method GET_BLOCK_STATE_IDS;
    private static final Object CAPTURED_RENDERING_STATE;
    private static final Method GET_CURRENT_BLOCK_ENTITY;
    private static final Method SET_CURRENT_BLOCK_ENTITY;

    static {
        Object worldSettings = null;
        Method getBlockStateIds = null;
        Object capturedRenderingState = null;
        Method getCurrentBlockEntity = null;
        Method setCurrentBlockEntity = null;

        // Separate try blocks let the material map and the captured rendering state be found
        // independently.
        try {
            Class<?> settingsClass = Class.forName("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings");
            worldSettings = settingsClass.getField("INSTANCE").get(null);
            getBlockStateIds = settingsClass.getMethod("getBlockStateIds");
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }

        try {
            Class<?> capturedClass = Class.forName("net.irisshaders.iris.uniforms.CapturedRenderingState");
            capturedRenderingState = capturedClass.getField("INSTANCE").get(null);
            getCurrentBlockEntity = capturedClass.getMethod("getCurrentRenderedBlockEntity");
            setCurrentBlockEntity = capturedClass.getMethod("setCurrentBlockEntity", int.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }

        WORLD_SETTINGS = worldSettings;
        GET_BLOCK_STATE_IDS = getBlockStateIds;
        CAPTURED_RENDERING_STATE = capturedRenderingState;
        GET_CURRENT_BLOCK_ENTITY = getCurrentBlockEntity;
        SET_CURRENT_BLOCK_ENTITY = setCurrentBlockEntity;
    }

    private ShaderPackMaterialCompat() {
    }

    public static Scope beginBlockEntity(BlockState state) {
        // The call needs an active shader pack and all three captured-state members. Otherwise it
        // returns NONE, whose close does nothing.
        if (!IrisPipelineCompat.isShaderPackInUse()
                || CAPTURED_RENDERING_STATE == null
                || GET_CURRENT_BLOCK_ENTITY == null
                || SET_CURRENT_BLOCK_ENTITY == null) {
            return Scope.NONE;
        }

        int id = materialId(state);
        // A negative ID means there is no usable mapping or the lookup failed, so nothing is
        // changed.
        if (id < 0) return Scope.NONE;

        try {
            // The previous ID is read before the write so the Scope can restore it, which lets
            // nested scopes unwind in order.
            int previous = (int) GET_CURRENT_BLOCK_ENTITY.invoke(CAPTURED_RENDERING_STATE);
            SET_CURRENT_BLOCK_ENTITY.invoke(CAPTURED_RENDERING_STATE, id);
            return new Scope(previous);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return Scope.NONE;
        }
    }

    private static int materialId(BlockState state) {
        if (WORLD_SETTINGS == null || GET_BLOCK_STATE_IDS == null) return -1;
        try {
            Object ids = GET_BLOCK_STATE_IDS.invoke(WORLD_SETTINGS);
            if (ids == null) return -1;
            // getInt is resolved on the runtime class of the returned map on every call.
            Method getInt = ids.getClass().getMethod("getInt", Object.class);
            return (int) getInt.invoke(ids, state);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return -1;
        }
    }

    public static final class Scope implements AutoCloseable {
        // Integer.MIN_VALUE marks a scope that has nothing to restore
        private static final Scope NONE = new Scope(Integer.MIN_VALUE);
        private final int previous;

        private Scope(int previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            // Closing NONE, or any scope that holds Integer.MIN_VALUE, writes nothing. Failures
            // while restoring are ignored.
            if (previous == Integer.MIN_VALUE || CAPTURED_RENDERING_STATE == null || SET_CURRENT_BLOCK_ENTITY == null) return;
            try {
                SET_CURRENT_BLOCK_ENTITY.invoke(CAPTURED_RENDERING_STATE, previous);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            }
        }
    }
}
