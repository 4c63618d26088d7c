#version 330

// VulkanMod: the bloom source is the scene, kept only where the bloom layers
// drew their mask (MaskSampler); the mask's own colour is kept as a floor.
uniform sampler2D MaskSampler;
uniform sampler2D SceneSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 mask = texture(MaskSampler, texCoord);
    vec3 scene = texture(SceneSampler, texCoord).rgb;
    float coverage = clamp(max(mask.a, max(mask.r, max(mask.g, mask.b))), 0.0, 1.0);
    fragColor = vec4(max(mask.rgb, scene * coverage), coverage);
}
