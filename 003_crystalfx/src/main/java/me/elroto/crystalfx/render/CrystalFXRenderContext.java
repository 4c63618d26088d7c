/*
 * Tracks, per thread, which item display contexts are being rendered so callers can decide whether
 * bloom applies. enterItem and exitItem must be called in matched pairs: they push and pop a stack
 * of contexts and keep a nesting counter for field_4318 contexts.
 */
package me.elroto.crystalfx.render;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_310;
import net.minecraft.class_811;

public final class CrystalFXRenderContext {
    /**
     * Counts nested field_4318 entries, so the flag stays set until the outermost one exits.
     */
    private static final ThreadLocal<Integer> DROPPED_ITEM_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<Deque<class_811>> ITEM_DISPLAY_CONTEXTS = ThreadLocal.withInitial(ArrayDeque::new);

    private CrystalFXRenderContext() {
    }

    public static void enterItem(class_811 displayContext) {
        ITEM_DISPLAY_CONTEXTS.get().push(displayContext);
        if (displayContext == class_811.field_4318) {
            enterDroppedItem();
        }
    }

    public static void exitItem(class_811 displayContext) {
        Deque<class_811> contexts = ITEM_DISPLAY_CONTEXTS.get();
        if (!contexts.isEmpty()) {
            contexts.pop();
        }
        // Removing the emptied deque frees the thread's storage; the next get creates a fresh
        // empty one.
        if (contexts.isEmpty()) {
            ITEM_DISPLAY_CONTEXTS.remove();
        }
        if (displayContext == class_811.field_4318) {
            exitDroppedItem();
        }
    }

    public static boolean allowsItemBloom() {
        Deque<class_811> contexts = ITEM_DISPLAY_CONTEXTS.get();
        if (contexts.isEmpty()) {
            return false;
        }
        class_811 displayContext = contexts.peek();
        // The innermost context decides, so bloom holds for every context except field_4317, and
        // never with an empty stack.
        return displayContext != class_811.field_4317;
    }

    public static boolean allowsArmorBloom() {
        class_310 client = class_310.method_1551();
        // Also true when there is no client instance at all.
        return client == null || client.field_1755 == null;
    }

    public static void enterDroppedItem() {
        DROPPED_ITEM_DEPTH.set(DROPPED_ITEM_DEPTH.get() + 1);
    }

    public static void exitDroppedItem() {
        int value = DROPPED_ITEM_DEPTH.get() - 1;
        // Using <= 0 means an unmatched exit resets the counter instead of driving it negative.
        if (value <= 0) {
            DROPPED_ITEM_DEPTH.remove();
            return;
        }
        DROPPED_ITEM_DEPTH.set(value);
    }

    public static boolean isDroppedItem() {
        return DROPPED_ITEM_DEPTH.get() > 0;
    }
}
