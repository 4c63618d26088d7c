// Stand-in for YACL's ButtonOption: a named button whose action runs when it is pressed.
package dev.isxander.yacl3.api;

import java.util.function.BiConsumer;

import dev.isxander.yacl3.gui.YACLScreen;
import net.minecraft.network.chat.Component;

/**
 * Builds a button from a name, description and action; an unset name becomes empty text and an
 * unset action a no-op, whereas YACL's builder rejects either being missing.
 */
public final class ButtonOption {
    private final Component name;
    private final OptionDescription description;
    private final BiConsumer<YACLScreen, ButtonOption> action;

    private ButtonOption(Component name, OptionDescription description, BiConsumer<YACLScreen, ButtonOption> action) {
        this.name = name;
        this.description = description;
        this.action = action;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public Component name() {
        return name;
    }

    public BiConsumer<YACLScreen, ButtonOption> action() {
        return action;
    }

    public static final class Builder {
        private Component name = Component.literal("");
        private OptionDescription description;
        private BiConsumer<YACLScreen, ButtonOption> action = (screen, option) -> { };

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = action;
            return this;
        }

        public ButtonOption build() {
            return new ButtonOption(name, description, action);
        }
    }
}
