#version 330

// Glow of the core in the configured colour (0..255 per channel), where the
// crystal texture (Sampler1) is opaque. CRYSTALFX_CORE_VISIBLE 1 draws it on
// screen (softer), 0 draws it into the bloom target (full strength).
uniform sampler2D Sampler1;

in vec2 texCoord0;
in vec4 vertexColor;
out vec4 fragColor;

void main() {
    float mask = texture(Sampler1, texCoord0).a * vertexColor.a;
    if (mask < 0.1) {
        discard;
    }
    vec3 glow = vec3(CRYSTALFX_CORE_BLOOM_RED, CRYSTALFX_CORE_BLOOM_GREEN, CRYSTALFX_CORE_BLOOM_BLUE) / 255.0;
#if CRYSTALFX_CORE_VISIBLE
    glow *= 0.5;
#endif
    fragColor = vec4(glow * mask, mask);
}
