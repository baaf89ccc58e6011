#version 150

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

// The totem sprite's rectangle in the atlas (u0, v0, u1, v1), how much of it is drained, and the scene's fade.
uniform vec4 TotemUvBounds;
uniform float DrainProgress;
uniform float SceneOpacity;

in float vertexDistance;
in vec4 vertexColor;
in vec4 lightMapColor;
in vec4 overlayColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.1) {
        discard;
    }
    // Height in the sprite, 0 at its top and 1 at its bottom: the drain runs down from the top.
    float height = (texCoord0.y - TotemUvBounds.y) / max(TotemUvBounds.w - TotemUvBounds.y, 0.0001);
    if (height < DrainProgress) {
        float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
        color.rgb = vec3(grey * 0.45);
    }
    color.rgb = mix(overlayColor.rgb, color.rgb, overlayColor.a);
    color *= lightMapColor;
    color.a *= SceneOpacity;

    float fog = vertexDistance <= FogStart ? 0.0 : vertexDistance < FogEnd ? smoothstep(FogStart, FogEnd, vertexDistance) : 1.0;
    fragColor = vec4(mix(color.rgb, FogColor.rgb, fog * FogColor.a), color.a);
}
