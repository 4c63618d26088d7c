// Stand-in for YACL's ControllerBuilder: here the built controller itself, showing a value as text and parsing typed text.
package dev.isxander.yacl3.api.controller;

public interface ControllerBuilder<T> {
    String display(T value);

    /** The value the text names, or null when the controller refuses it. */
    T parse(String text);
}
