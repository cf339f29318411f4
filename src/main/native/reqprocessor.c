/*
 * libreqprocessor: the native half of HttpRequestEncrypter (e = encode, d = decode).
 * The request/response encoding agreed with the backend: Base64 of the UTF-8 JSON text.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static jbyteArray utf8_bytes(JNIEnv *env, jstring text) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring utf8_string(JNIEnv *env, const unsigned char *data, jsize length) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) data);
    return (jstring) (*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static int sextet(int c) {
    const char *p = c ? strchr(ALPHABET, c) : NULL;
    return p ? (int) (p - ALPHABET) : -1;
}

JNIEXPORT jstring JNICALL Java_com_talretix_lexue_main_biz_HttpRequestEncrypter_e(JNIEnv *env, jobject self, jstring data) {
    if (data == NULL) return NULL;
    jbyteArray array = utf8_bytes(env, data);
    jsize n = (*env)->GetArrayLength(env, array);
    jbyte *in = (*env)->GetByteArrayElements(env, array, NULL);
    char *out = malloc((size_t) (n + 2) / 3 * 4 + 1);
    jsize o = 0;
    for (jsize i = 0; i < n; i += 3) {
        unsigned int v = (unsigned char) in[i] << 16;
        if (i + 1 < n) v |= (unsigned char) in[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) in[i + 2];
        out[o++] = ALPHABET[(v >> 18) & 63];
        out[o++] = ALPHABET[(v >> 12) & 63];
        out[o++] = i + 1 < n ? ALPHABET[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? ALPHABET[v & 63] : '=';
    }
    out[o] = 0;
    (*env)->ReleaseByteArrayElements(env, array, in, JNI_ABORT);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_talretix_lexue_main_biz_HttpRequestEncrypter_d(JNIEnv *env, jobject self, jstring encrypted) {
    if (encrypted == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, encrypted, NULL);
    size_t n = strlen(in);
    unsigned char *out = malloc(n / 4 * 3 + 3);
    jsize o = 0;
    unsigned int v = 0;
    int bits = 0;
    int valid = 1;
    for (size_t i = 0; i < n && in[i] != '='; i++) {
        int s = sextet(in[i]);
        if (s < 0) {
            if (in[i] == '\n' || in[i] == '\r') continue;
            valid = 0;
            break;
        }
        v = (v << 6) | (unsigned int) s;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (unsigned char) ((v >> bits) & 0xFF);
        }
    }
    (*env)->ReleaseStringUTFChars(env, encrypted, in);
    jstring result = valid ? utf8_string(env, out, o) : NULL;
    free(out);
    return result;
}
