// Stand-in for YACL's ConfigCategory: a named list of option groups.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Collects groups into an immutable named list; a missing name falls back to empty text here,
 * while YACL's builder rejects it.
 */
public final class ConfigCategory {
    private final Component name;
    private final List<OptionGroup> groups;

    private ConfigCategory(Component name, List<OptionGroup> groups) {
        this.name = name;
        this.groups = groups;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public Component name() {
        return name;
    }

    public List<OptionGroup> groups() {
        return groups;
    }

    public static final class Builder {
        private Component name = Component.literal("");
        private final List<OptionGroup> groups = new ArrayList<>();

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder group(OptionGroup group) {
            groups.add(group);
            return this;
        }

        public ConfigCategory build() {
            return new ConfigCategory(name, List.copyOf(groups));
        }
    }
}
