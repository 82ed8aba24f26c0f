#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    // 绿色像素换成白色
    if (color.g - max(color.r, color.b) > 0.1) {
        gl_FragColor = vec4(1.0);
    } else {
        gl_FragColor = color;
    }
}
