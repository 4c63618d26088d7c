// Stand-in for YACL's YACLScreen: the generated config screen. It lists categories, groups and
// options with their pending values, takes typed values and button presses by path
// ("Category/Group/Option"), and has the Save Changes, Cancel and Done buttons.
package dev.isxander.yacl3.gui;

import java.util.ArrayList;
import java.util.List;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Draws no widgets, unlike YACL's screen: options are listed as text lines, and values and button
 * presses come in by category, group and option name.
 */
public class YACLScreen extends Screen {
    private final YetAnotherConfigLib config;
    private final Screen parent;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
        resetAll();
    }

    @Override
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (ConfigCategory category : config.categories()) {
            lines.add(category.name().getString());
            for (OptionGroup group : category.groups()) {
                lines.add("  " + group.name().getString());
                for (Object entry : group.options()) {
                    if (entry instanceof Option<?> option) {
                        lines.add("    " + option.name().getString() + ": " + option.formattedValue());
                    } else if (entry instanceof ButtonOption button) {
                        lines.add("    " + button.name().getString() + ": [button]");
                    }
                }
            }
        }
        return lines;
    }

    @Override
    public boolean setValue(String path, String value) {
        return find(path) instanceof Option<?> option && option.setText(value);
    }

    @Override
    public boolean press(String path) {
        switch (path) {
            case "Save Changes" -> save();
            case "Cancel" -> onClose();
            case "Done" -> {
                save();
                Minecraft.getInstance().gui.setScreen(parent);
            }
            default -> {
                if (!(find(path) instanceof ButtonOption button)) {
                    return false;
                }
                button.action().accept(this, button);
            }
        }
        return true;
    }

    @Override
    public void onClose() {
        resetAll();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void save() {
        for (Option<?> option : options()) {
            option.apply();
        }
        config.saveFunction().run();
        resetAll();
    }

    private void resetAll() {
        for (Option<?> option : options()) {
            option.reset();
        }
    }

    private List<Option<?>> options() {
        List<Option<?>> options = new ArrayList<>();
        for (ConfigCategory category : config.categories()) {
            for (OptionGroup group : category.groups()) {
                for (Object entry : group.options()) {
                    if (entry instanceof Option<?> option) {
                        options.add(option);
                    }
                }
            }
        }
        return options;
    }

    private Object find(String path) {
        String[] parts = path.split("/", 3);
        if (parts.length != 3) {
            return null;
        }
        for (ConfigCategory category : config.categories()) {
            if (!category.name().getString().equals(parts[0])) {
                continue;
            }
            for (OptionGroup group : category.groups()) {
                if (!group.name().getString().equals(parts[1])) {
                    continue;
                }
                for (Object entry : group.options()) {
                    String name = entry instanceof Option<?> option ? option.name().getString()
                            : ((ButtonOption) entry).name().getString();
                    if (name.equals(parts[2])) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }
}
