#version 330

layout(std140) uniform Globals {
    vec2 ScreenSize;
    float GlintAlpha;
    float GameTime;
    int MenuBlurRadius;
};

// Nether Portal look: the nether portal texture (Sampler1) scrolled by time,
// zoomed, plus a faint backdrop; masked to the glass texels of the crystal
// texture (Sampler2) when CRYSTALFX_GLASS_TEXTURE_MASK.
// CUSTOMGLINT_BLOOM_MASK 1: the bloom copy (no backdrop, full strength).
uniform sampler2D Sampler1;
uniform sampler2D Sampler2;

in vec2 texCoord0;
out vec4 fragColor;

void main() {
    float time = GameTime * 1200.0 * float(CUSTOMGLINT_ITEM_SPEED_PERCENT) / 100.0;
    float zoom = 100.0 / float(CUSTOMGLINT_ITEM_ZOOM_PERCENT);
    vec2 uv = texCoord0 * zoom + vec2(time * 0.01, time * 0.02);
    vec4 portal = texture(Sampler1, uv);
    vec3 color = portal.rgb * portal.a;
#if CUSTOMGLINT_BLOOM_MASK
    float strength = 1.0;
#else
    float strength = float(CUSTOMGLINT_STRENGTH_PERCENT) / 100.0;
    color += vec3(0.12, 0.0, 0.2) * float(CUSTOMGLINT_BACKGROUND_VISIBILITY_PERCENT) / 100.0;
#endif
    float mask = 1.0;
#if CRYSTALFX_GLASS_TEXTURE_MASK
    mask = texture(Sampler2, texCoord0).a;
#endif
    color *= strength * mask;
    if (dot(color, vec3(1.0)) <= 0.0) {
        discard;
    }
    fragColor = vec4(color, mask);
}
