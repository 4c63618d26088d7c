#version 330

// Puts the deferred (shader-pack) effect target onto the main target;
// the pipeline blends it as premultiplied alpha.
uniform sampler2D InSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = texture(InSampler, texCoord);
}
