#version 330

// Depth only: the pipeline writes no colour, this just lets depth through.
out vec4 fragColor;

void main() {
    fragColor = vec4(0.0);
}
