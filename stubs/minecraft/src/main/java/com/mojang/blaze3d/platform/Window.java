// Stand-in for Blaze3D's Window. There is no display: resize() stands in for the OS framebuffer-size
// callback, and updateDisplay() ("swap buffers") prints the frame's record instead of showing pixels.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.FrameRecord;

public final class Window {
    private final WindowEventHandler eventHandler;
    private int width;
    private int height;
    private boolean fullscreen;
    private int frame;

    public Window(WindowEventHandler eventHandler, int width, int height) {
        this.eventHandler = eventHandler;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFullscreen() {
        // Never set in this stub, so always false; Minecraft's window tracks fullscreen toggles.
        return fullscreen;
    }

    public boolean isMinimized() {
        // A zero size counts as minimised here; Minecraft's window follows GLFW's iconify event
        // instead.
        return width == 0 || height == 0;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        eventHandler.resizeDisplay();
    }

    /** Ends the frame: prints `[frame n]` and what was recorded since the last frame. */
    public void updateDisplay() {
        frame++;
        System.out.println("[frame " + frame + "]");
        printRecord();
    }

    /** Prints what was recorded since the last frame (without a frame header). */
    public void printRecord() {
        for (String line : FrameRecord.drain()) {
            System.out.println("  " + line);
        }
    }
}
