// Stand-in for YACL's Option: a value bound to the config (default, getter, setter), a pending
// edit, the controller that shows and parses it, and listeners run when the pending value is set.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import dev.isxander.yacl3.api.controller.ControllerBuilder;
import net.minecraft.network.chat.Component;

public final class Option<T> {
    private final Component name;
    private final OptionDescription description;
    /**
     * Set by the builder but never read; YACL can also set an option back to its default value.
     */
    private final T defaultValue;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final List<BiConsumer<Option<T>, T>> listeners;
    private ControllerBuilder<T> controller;
    private T pending;
    private T start;

    private Option(Builder<T> b) {
        this.name = b.name;
        this.description = b.description;
        this.defaultValue = b.defaultValue;
        this.getter = b.getter;
        this.setter = b.setter;
        this.listeners = List.copyOf(b.listeners);
        reset();
    }

    public static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    public Component name() {
        return name;
    }

    public void requestSet(T value) {
        pending = value;
        for (BiConsumer<Option<T>, T> listener : listeners) {
            listener.accept(this, value);
        }
    }

    public T pendingValue() {
        return pending;
    }

    /** The pending value as the controller shows it. */
    public String formattedValue() {
        return controller.display(pending);
    }

    /** Parses text through the controller and sets it as the pending value; false when refused. */
    public boolean setText(String text) {
        T value = controller.parse(text.trim());
        if (value == null) {
            return false;
        }
        requestSet(value);
        return true;
    }

    /** Drops the pending edit: the pending value is the getter's value again. */
    public void reset() {
        pending = getter.get();
        start = pending;
    }

    /** Writes the pending value through the setter if it was changed since the screen read it. */
    public void apply() {
        if (!Objects.equals(pending, start)) {
            setter.accept(pending);
        }
    }

    public static final class Builder<T> {
        private Component name = Component.literal("");
        private OptionDescription description;
        private T defaultValue;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private final List<BiConsumer<Option<T>, T>> listeners = new ArrayList<>();
        private Function<Option<T>, ControllerBuilder<T>> controller;

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.defaultValue = defaultValue;
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> listener(BiConsumer<Option<T>, T> listener) {
            listeners.add(listener);
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Option<T> build() {
            Objects.requireNonNull(getter, "option has no binding");
            Objects.requireNonNull(controller, "option has no controller");
            Option<T> option = new Option<>(this);
            option.controller = controller.apply(option);
            return option;
        }
    }
}
