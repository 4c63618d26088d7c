// Stand-in for Minecraft's Gui: holds the screen on display.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        this.screen = screen;
        System.out.println(screen == null ? "[screen] closed" : "[screen] open: " + screen.getTitle().getString());
    }
}
