#version 330

layout(std140) uniform Globals {
    vec2 ScreenSize;
    float GlintAlpha;
    float GameTime;
    int MenuBlurRadius;
};

// Sampler1: glint texture, Sampler2: the End crystal texture (mask for glass).
uniform sampler2D Sampler1;
uniform sampler2D Sampler2;

in vec2 texCoord0;
in vec2 glintCoord;
out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler1, glintCoord) * GlintAlpha;
#if CRYSTALFX_GLASS_TEXTURE_MASK
    color *= texture(Sampler2, texCoord0).a;
#endif
    if (color.a <= 0.0 && dot(color.rgb, vec3(1.0)) <= 0.0) {
        discard;
    }
    fragColor = color;
}
