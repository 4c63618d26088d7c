// Stand-in for YACL's OptionGroup: a named, described list of options and buttons.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Holds options and buttons together in one immutable list typed as Object, whereas in YACL
 * ButtonOption is itself an Option and the list is typed to Option.
 */
public final class OptionGroup {
    private final Component name;
    private final OptionDescription description;
    private final List<Object> options;

    private OptionGroup(Component name, OptionDescription description, List<Object> options) {
        this.name = name;
        this.description = description;
        this.options = options;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public Component name() {
        return name;
    }

    /** Each entry is an {@link Option} or a {@link ButtonOption}. */
    public List<Object> options() {
        return options;
    }

    public static final class Builder {
        private Component name = Component.literal("");
        private OptionDescription description;
        private final List<Object> options = new ArrayList<>();

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        public Builder option(ButtonOption option) {
            options.add(option);
            return this;
        }

        public OptionGroup build() {
            return new OptionGroup(name, description, List.copyOf(options));
        }
    }
}
