// Stand-in for YACL's CyclingListControllerBuilder: one of a fixed list of values, shown through a formatter.
package dev.isxander.yacl3.api.controller;

import java.util.List;
import java.util.function.Function;

import dev.isxander.yacl3.api.Option;
import net.minecraft.network.chat.Component;

public final class CyclingListControllerBuilder<T> implements ControllerBuilder<T> {
    private List<T> values = List.of();
    private Function<T, Component> formatter = value -> Component.literal(String.valueOf(value));

    private CyclingListControllerBuilder() {
    }

    /**
     * The option argument is ignored here, whereas YACL's builder keeps it to bind the controller
     * to that option.
     */
    public static <T> CyclingListControllerBuilder<T> create(Option<T> option) {
        return new CyclingListControllerBuilder<>();
    }

    public CyclingListControllerBuilder<T> values(List<? extends T> values) {
        this.values = List.copyOf(values);
        return this;
    }

    public CyclingListControllerBuilder<T> formatValue(Function<T, Component> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public String display(T value) {
        return formatter.apply(value).getString();
    }

    /** Accepts a value's raw form first, then its formatted label. */
    @Override
    public T parse(String text) {
        for (T value : values) {
            if (String.valueOf(value).equals(text)) {
                return value;
            }
        }
        for (T value : values) {
            if (display(value).equals(text)) {
                return value;
            }
        }
        return null;
    }
}
