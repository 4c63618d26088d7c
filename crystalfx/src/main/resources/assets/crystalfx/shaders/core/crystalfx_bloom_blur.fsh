#version 330

// One direction of a separable gaussian blur (BLOOM_HORIZONTAL 1: x, 0: y)
// over BLOOM_RADIUS_PIXELS texels on each side. BLOOM_BLUR_PERCENT widens the
// gaussian; BLOOM_LENGTH_STRENGTH_PERCENT adds a linear long tail.
uniform sampler2D InSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 texel = 1.0 / vec2(textureSize(InSampler, 0));
#if BLOOM_HORIZONTAL
    vec2 direction = vec2(texel.x, 0.0);
#else
    vec2 direction = vec2(0.0, texel.y);
#endif
    float radius = float(BLOOM_RADIUS_PIXELS);
    float sigma = max(1.0, radius / 3.0 * float(BLOOM_BLUR_PERCENT) / 100.0);
    float tail = float(BLOOM_LENGTH_STRENGTH_PERCENT) / 100.0;
    vec4 sum = vec4(0.0);
    float weights = 0.0;
    for (int i = -BLOOM_RADIUS_PIXELS; i <= BLOOM_RADIUS_PIXELS; i++) {
        float d = float(i);
        float weight = exp(-(d * d) / (2.0 * sigma * sigma)) + tail * 0.25 * (1.0 - abs(d) / (radius + 1.0));
        sum += texture(InSampler, texCoord + direction * d) * weight;
        weights += weight;
    }
    fragColor = sum / weights;
}
