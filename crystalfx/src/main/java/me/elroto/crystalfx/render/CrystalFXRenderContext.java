/*
 * Tracks, per thread, which item display contexts are being rendered and how deeply dropped-item
 * rendering is nested, so render code can ask whether bloom applies. Callers pair enterItem with
 * exitItem around an item render, and a GROUND context also raises the dropped-item depth. Both
 * the stack and the counter are thread-local, so each thread sees only its own state.
 */
package me.elroto.crystalfx.render;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemDisplayContext;

public final class CrystalFXRenderContext {
    /**
     * The nesting count of dropped-item renders on this thread; it reads 0 when unset.
     */
    private static final ThreadLocal<Integer> DROPPED_ITEM_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<Deque<ItemDisplayContext>> ITEM_DISPLAY_CONTEXTS =
            ThreadLocal.withInitial(ArrayDeque::new);

    private CrystalFXRenderContext() {
    }

    public static void enterItem(ItemDisplayContext displayContext) {
        ITEM_DISPLAY_CONTEXTS.get().push(displayContext);
        if (displayContext == ItemDisplayContext.GROUND) {
            enterDroppedItem();
        }
    }

    public static void exitItem(ItemDisplayContext displayContext) {
        Deque<ItemDisplayContext> contexts = ITEM_DISPLAY_CONTEXTS.get();
        // Popping only when the stack is non-empty keeps an extra exit from throwing. Removing the
        // empty deque clears the thread-local, and the next get() builds a fresh one.
        if (!contexts.isEmpty()) contexts.pop();
        if (contexts.isEmpty()) ITEM_DISPLAY_CONTEXTS.remove();
        if (displayContext == ItemDisplayContext.GROUND) {
            exitDroppedItem();
        }
    }

    public static boolean allowsItemBloom() {
        Deque<ItemDisplayContext> contexts = ITEM_DISPLAY_CONTEXTS.get();
        // Outside any item render there is no context, so bloom is off. Otherwise peek reads the
        // innermost context.
        if (contexts.isEmpty()) return false;
        ItemDisplayContext displayContext = contexts.peek();
        return displayContext != ItemDisplayContext.GUI;
    }

    public static boolean allowsArmorBloom() {
        Minecraft client = Minecraft.getInstance();
        return client == null || client.gui.screen() == null;
    }

    public static void enterDroppedItem() {
        DROPPED_ITEM_DEPTH.set(DROPPED_ITEM_DEPTH.get() + 1);
    }

    public static void exitDroppedItem() {
        int value = DROPPED_ITEM_DEPTH.get() - 1;
        // An extra exit cannot drive the count below zero: depth 1 minus 1 gives 0, the value is
        // removed, and get() reads 0 again.
        if (value <= 0) {
            DROPPED_ITEM_DEPTH.remove();
        } else {
            DROPPED_ITEM_DEPTH.set(value);
        }
    }

    public static boolean isDroppedItem() {
        return DROPPED_ITEM_DEPTH.get() > 0;
    }
}
