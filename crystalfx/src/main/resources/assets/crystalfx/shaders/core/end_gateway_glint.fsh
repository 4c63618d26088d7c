#version 330

layout(std140) uniform Globals {
    vec2 ScreenSize;
    float GlintAlpha;
    float GameTime;
    int MenuBlurRadius;
};

// End Gateway look: PORTAL_LAYERS layers of the end portal texture (Sampler1),
// each scrolled, rotated and tinted; masked to the glass texels of the crystal
// texture (Sampler2) when CRYSTALFX_GLASS_TEXTURE_MASK.
// CUSTOMGLINT_BLOOM_MASK 1: the bloom copy (no background, full strength).
#ifndef PORTAL_LAYERS
#define PORTAL_LAYERS 16
#endif

uniform sampler2D Sampler1;
uniform sampler2D Sampler2;

in vec2 texCoord0;
out vec4 fragColor;

void main() {
    float time = GameTime * 1200.0 * float(CUSTOMGLINT_ITEM_SPEED_PERCENT) / 100.0;
    float zoom = 100.0 / float(CUSTOMGLINT_ITEM_ZOOM_PERCENT);
    vec3 color = vec3(0.0);
    for (int i = 0; i < PORTAL_LAYERS; i++) {
        float layer = float(i + 1);
        float angle = layer * layer * 4321.0 + layer * 9.0;
        mat2 rotation = mat2(cos(angle), -sin(angle), sin(angle), cos(angle));
        float scale = zoom * (4.5 - layer / 4.0);
        vec2 uv = rotation * (texCoord0 * scale) + vec2(17.0 / layer, (2.0 + layer / 1.5) * time * 0.05);
        vec3 tint = vec3(
            fract(sin(layer * 12.9898) * 43758.5453) * 0.5 + 0.1,
            fract(sin(layer * 78.233) * 43758.5453) * 0.5 + 0.4,
            fract(sin(layer * 39.425) * 43758.5453) * 0.5 + 0.5
        );
        color += texture(Sampler1, uv).rgb * tint;
    }
    color /= float(PORTAL_LAYERS) / 4.0;
#if CUSTOMGLINT_BLOOM_MASK
    float strength = 1.0;
#else
    float strength = float(CUSTOMGLINT_STRENGTH_PERCENT) / 100.0;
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
