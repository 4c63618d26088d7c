// Stand-in for YACL's OptionDescription: the text shown under an option or group.
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

public final class OptionDescription {
    private final Component text;

    private OptionDescription(Component text) {
        this.text = text;
    }

    public static OptionDescription of(Component text) {
        return new OptionDescription(text);
    }
}
