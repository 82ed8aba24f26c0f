#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;
uniform sampler2D grey1Frame;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    // 绿色像素换成背景图
    if (color.g - max(color.r, color.b) > 0.1) {
        gl_FragColor = texture2D(grey1Frame, textureCoordinate);
    } else {
        gl_FragColor = color;
    }
}
