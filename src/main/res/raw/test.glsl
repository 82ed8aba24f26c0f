#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;
uniform sampler2D grey1Frame;
uniform sampler2D grey2Frame;
uniform sampler2D grey3Frame;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    // 三张遮罩取平均后与相机画面按一半混合
    vec3 mask = (texture2D(grey1Frame, textureCoordinate).rgb
            + texture2D(grey2Frame, textureCoordinate).rgb
            + texture2D(grey3Frame, textureCoordinate).rgb) / 3.0;
    gl_FragColor = vec4(mix(color.rgb, color.rgb * mask, 0.5), color.a);
}
