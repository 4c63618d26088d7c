#version 330

// Writes depth where the crystal texture (Sampler1) is opaque.
// CRYSTALFX_DEPTH_CLEAR 1: pushes those pixels to the far plane (reversed Z: 0),
// 0: restores the fragment's own depth.
uniform sampler2D Sampler1;

in vec2 texCoord0;
out vec4 fragColor;

void main() {
    if (texture(Sampler1, texCoord0).a < 0.1) {
        discard;
    }
#if CRYSTALFX_DEPTH_CLEAR
    gl_FragDepth = 0.0;
#else
    gl_FragDepth = gl_FragCoord.z;
#endif
    fragColor = vec4(0.0);
}
