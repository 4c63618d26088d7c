// Stand-in for Minecraft's Screen. The machine has no display or mouse: a screen "draws" by
// returning the lines it would show, and a player's click or typed value comes in as a path
// ("Category/Group/Option") naming the widget it is aimed at.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** The lines this screen would draw. */
    public List<String> describe() {
        return List.of(title.getString());
    }

    /** Presses the widget at the path; false when there is none. */
    public boolean press(String path) {
        return false;
    }

    /** Enters a value into the widget at the path; false when there is none or the value is refused. */
    public boolean setValue(String path, String value) {
        return false;
    }

    /**
     * Empty in this stub; Minecraft's Screen closes itself here with setScreen(null).
     */
    public void onClose() {
    }

    /** Called when another screen takes this one's place. */
    public void removed() {
    }
}
