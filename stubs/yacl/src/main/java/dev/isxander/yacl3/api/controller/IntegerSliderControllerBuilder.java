// Stand-in for YACL's IntegerSliderControllerBuilder: an int slider with a range, a step and a value formatter.
package dev.isxander.yacl3.api.controller;

import java.util.function.Function;

import dev.isxander.yacl3.api.Option;
import net.minecraft.network.chat.Component;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private int min;
    private int max = Integer.MAX_VALUE;
    private int step = 1;
    private Function<Integer, Component> formatter = value -> Component.literal(String.valueOf(value));

    private IntegerSliderControllerBuilder() {
    }

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        // The option argument is ignored here, while YACL's builder keeps the option it was
        // created for.
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(Integer step) {
        this.step = step;
        return this;
    }

    public IntegerSliderControllerBuilder formatValue(Function<Integer, Component> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public String display(Integer value) {
        return formatter.apply(value).getString();
    }

    @Override
    public Integer parse(String text) {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
        if (value < min || value > max || (value - min) % step != 0) {
            return null;
        }
        return value;
    }
}
