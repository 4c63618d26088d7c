#version 330

// Copies InSampler (added into the bloom target by the pipeline's blend).
uniform sampler2D InSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = texture(InSampler, texCoord);
}
