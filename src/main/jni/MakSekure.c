/* libMakSekure: the ads service base URL and the key of the encrypted stand images. */
#include <jni.h>

#ifndef ADS_SERVICE_URL
#define ADS_SERVICE_URL "http://127.0.0.1:8089/"
#endif

JNIEXPORT jstring JNICALL
Java_zennonex_photo_frame_fluffyheart_MitUtils_LoadMakSekure_ZennonexAdsService(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, ADS_SERVICE_URL);
}

JNIEXPORT jstring JNICALL
Java_zennonex_photo_frame_fluffyheart_MitUtils_LoadMakSekure_xsdjzfrop(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "Fh7kQ2zLm9XpR4sT");
}
