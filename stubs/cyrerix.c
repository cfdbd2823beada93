/*
 * Stand-in for the SDK's native library, which is not part of this project: it fills the
 * watermark texture with a plain placeholder, one solid opaque red rectangle of 256x64 RGBA.
 */
#include <jni.h>

enum { WIDTH = 256, HEIGHT = 64, SIZE = WIDTH * HEIGHT * 4 };

JNIEXPORT void JNICALL Java_eu_cyrerix_cyrerix_ARWatermark_loadWatermarkTextureN(JNIEnv *env, jobject watermark, jobject texture)
{
    static jbyte pixels[SIZE];
    for (int i = 0; i < SIZE; i += 4)
    {
        pixels[i] = (jbyte) 200;
        pixels[i + 1] = 30;
        pixels[i + 2] = 30;
        pixels[i + 3] = (jbyte) 255;
    }
    jbyteArray data = (*env)->NewByteArray(env, SIZE);
    (*env)->SetByteArrayRegion(env, data, 0, SIZE, pixels);
    jclass textureClass = (*env)->GetObjectClass(env, texture);
    (*env)->SetIntField(env, texture, (*env)->GetFieldID(env, textureClass, "mWidth", "I"), WIDTH);
    (*env)->SetIntField(env, texture, (*env)->GetFieldID(env, textureClass, "mHeight", "I"), HEIGHT);
    (*env)->SetObjectField(env, texture, (*env)->GetFieldID(env, textureClass, "mData", "[B"), data);
}
