// Not a Minecraft class: the stand-in's record of what the GPU was asked to do since the last frame
// was shown (draws, target textures made and freed, render passes). Window.updateDisplay prints it.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;

public final class FrameRecord {
    private static final List<String> LINES = new ArrayList<>();

    private FrameRecord() {
    }

    public static synchronized void add(String line) {
        LINES.add(line);
    }

    /** The lines recorded so far; the record is empty afterwards. */
    public static synchronized List<String> drain() {
        List<String> lines = List.copyOf(LINES);
        LINES.clear();
        return lines;
    }
}
