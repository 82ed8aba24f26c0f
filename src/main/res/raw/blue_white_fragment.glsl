#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    // 蓝色像素换成白色
    if (color.b - max(color.r, color.g) > 0.1) {
        gl_FragColor = vec4(1.0);
    } else {
        gl_FragColor = color;
    }
}
