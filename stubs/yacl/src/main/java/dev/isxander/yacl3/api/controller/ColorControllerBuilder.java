// Stand-in for YACL's ColorControllerBuilder: a java.awt.Color shown and typed as #RRGGBB.
package dev.isxander.yacl3.api.controller;

import java.awt.Color;

import dev.isxander.yacl3.api.Option;

public final class ColorControllerBuilder implements ControllerBuilder<Color> {
    private boolean allowAlpha;

    private ColorControllerBuilder() {
    }

    /**
     * The option argument is ignored here, whereas YACL's builder keeps it to make the controller
     * for that option.
     */
    public static ColorControllerBuilder create(Option<Color> option) {
        return new ColorControllerBuilder();
    }

    public ColorControllerBuilder allowAlpha(boolean allowAlpha) {
        this.allowAlpha = allowAlpha;
        return this;
    }

    @Override
    public String display(Color value) {
        // The allowAlpha flag is ignored: alpha is masked off, whereas YACL's controller also
        // shows and edits alpha when it is allowed.
        return String.format("#%06X", value.getRGB() & 0xFFFFFF);
    }

    @Override
    public Color parse(String text) {
        if (!text.matches("#[0-9A-Fa-f]{6}")) {
            return null;
        }
        return new Color(Integer.parseInt(text.substring(1), 16));
    }
}
