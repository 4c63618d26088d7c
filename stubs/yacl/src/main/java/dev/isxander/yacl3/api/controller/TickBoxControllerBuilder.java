// Stand-in for YACL's TickBoxControllerBuilder: a boolean shown and typed as true/false.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    private TickBoxControllerBuilder() {
    }

    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        // Ignores the option argument, which YACL binds the builder to.
        return new TickBoxControllerBuilder();
    }

    @Override
    public String display(Boolean value) {
        return String.valueOf(value);
    }

    @Override
    public Boolean parse(String text) {
        if (text.equalsIgnoreCase("true")) {
            return true;
        }
        if (text.equalsIgnoreCase("false")) {
            return false;
        }
        return null;
    }
}
