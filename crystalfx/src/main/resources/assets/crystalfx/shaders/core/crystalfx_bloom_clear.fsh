#version 330

// Clears the target to transparent black.
in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = vec4(0.0);
}
