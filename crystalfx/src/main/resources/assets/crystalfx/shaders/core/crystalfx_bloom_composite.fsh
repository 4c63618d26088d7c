#version 330

// Adds the blurred bloom (BloomSampler) onto the main target, scaled by
// BLOOM_INTENSITY_PERCENT / 100 (the pipeline blends additively; alpha 0 keeps
// the main target's alpha).
uniform sampler2D BloomSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 bloom = texture(BloomSampler, texCoord).rgb * (float(BLOOM_INTENSITY_PERCENT) / 100.0);
    fragColor = vec4(bloom, 0.0);
}
