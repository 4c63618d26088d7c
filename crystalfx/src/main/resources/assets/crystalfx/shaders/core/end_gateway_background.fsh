#version 330

// The dark backdrop behind the End Gateway / Nether Portal layers
// (premultiplied alpha), masked to the glass texels when CRYSTALFX_GLASS_TEXTURE_MASK.
uniform sampler2D Sampler2;

in vec2 texCoord0;
out vec4 fragColor;

void main() {
    float alpha = float(CUSTOMGLINT_BACKGROUND_VISIBILITY_PERCENT) / 100.0;
#if CRYSTALFX_GLASS_TEXTURE_MASK
    alpha *= texture(Sampler2, texCoord0).a;
#endif
    if (alpha <= 0.0) {
        discard;
    }
    vec3 background = vec3(0.035, 0.045, 0.07);
    fragColor = vec4(background * alpha, alpha);
}
