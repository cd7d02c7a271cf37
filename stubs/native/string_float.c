/*
 * Stand-in for the controller's float/text conversion library (string_float): not the real one,
 * a plain replacement so the SDK's Java side (StringFloat) can run here.
 * Floats are written as comma-separated decimals ("%.9g", which reads back to the same float),
 * read back with strtof, and turned into 4 little-endian IEEE-754 bytes each. The numbers are
 * written and read in the "C" locale, so the decimal point is always '.'.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <locale.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/** Parses comma-separated decimals in text into a new float[]; empty text gives an empty array. */
static jfloatArray parse_floats(JNIEnv *env, const char *text) {
    jsize count = 0;
    if (text[0] != '\0') {
        count = 1;
        for (const char *p = text; *p != '\0'; p++) {
            if (*p == ',') {
                count++;
            }
        }
    }
    jfloat *values = calloc(count > 0 ? count : 1, sizeof(jfloat));
    if (values == NULL) {
        return NULL;
    }
    locale_t c_locale = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0);
    locale_t old_locale = uselocale(c_locale);
    const char *p = text;
    for (jsize i = 0; i < count; i++) {
        char *end;
        values[i] = strtof(p, &end);
        const char *comma = strchr(end, ',');
        if (comma == NULL) {
            break;
        }
        p = comma + 1;
    }
    uselocale(old_locale);
    freelocale(c_locale);

    jfloatArray result = (*env)->NewFloatArray(env, count);
    if (result != NULL) {
        (*env)->SetFloatArrayRegion(env, result, 0, count, values);
    }
    free(values);
    return result;
}

JNIEXPORT jfloatArray JNICALL
Java_com_welritor_vr_controller_StringFloat_charsToFloats(JNIEnv *env, jclass cls, jcharArray data, jint size) {
    if (data == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, data);
    if (size < n) {
        n = size < 0 ? 0 : size;
    }
    jchar *chars = malloc((n > 0 ? n : 1) * sizeof(jchar));
    char *text = malloc(n + 1);
    if (chars == NULL || text == NULL) {
        free(chars);
        free(text);
        return NULL;
    }
    (*env)->GetCharArrayRegion(env, data, 0, n, chars);
    /* The text is ASCII; anything else cannot be part of a number and reads as a space. */
    for (jsize i = 0; i < n; i++) {
        text[i] = chars[i] < 128 ? (char) chars[i] : ' ';
    }
    text[n] = '\0';
    jfloatArray result = parse_floats(env, text);
    free(chars);
    free(text);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_welritor_vr_controller_StringFloat_floatsToString(JNIEnv *env, jclass cls, jfloatArray datas) {
    if (datas == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, datas);
    jfloat *values = malloc((n > 0 ? n : 1) * sizeof(jfloat));
    /* "%.9g" of a float needs at most 16 characters; one more for the comma. */
    char *text = malloc((size_t) n * 17 + 1);
    if (values == NULL || text == NULL) {
        free(values);
        free(text);
        return NULL;
    }
    (*env)->GetFloatArrayRegion(env, datas, 0, n, values);
    locale_t c_locale = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0);
    locale_t old_locale = uselocale(c_locale);
    size_t len = 0;
    text[0] = '\0';
    for (jsize i = 0; i < n; i++) {
        len += sprintf(text + len, i == 0 ? "%.9g" : ",%.9g", (double) values[i]);
    }
    uselocale(old_locale);
    freelocale(c_locale);

    jstring result = (*env)->NewStringUTF(env, text);
    free(values);
    free(text);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_welritor_vr_controller_StringFloat_floatsToBytes(JNIEnv *env, jclass cls, jfloatArray datas) {
    if (datas == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, datas);
    jfloat *values = malloc((n > 0 ? n : 1) * sizeof(jfloat));
    jbyte *bytes = malloc((n > 0 ? n : 1) * 4);
    if (values == NULL || bytes == NULL) {
        free(values);
        free(bytes);
        return NULL;
    }
    (*env)->GetFloatArrayRegion(env, datas, 0, n, values);
    for (jsize i = 0; i < n; i++) {
        uint32_t bits;
        memcpy(&bits, &values[i], sizeof(bits));
        bytes[i * 4] = (jbyte) (bits & 0xff);
        bytes[i * 4 + 1] = (jbyte) ((bits >> 8) & 0xff);
        bytes[i * 4 + 2] = (jbyte) ((bits >> 16) & 0xff);
        bytes[i * 4 + 3] = (jbyte) ((bits >> 24) & 0xff);
    }
    jbyteArray result = (*env)->NewByteArray(env, n * 4);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, n * 4, bytes);
    }
    free(values);
    free(bytes);
    return result;
}

JNIEXPORT jfloatArray JNICALL
Java_com_welritor_vr_controller_StringFloat_stringToFloats(JNIEnv *env, jclass cls, jstring string) {
    if (string == NULL) {
        return NULL;
    }
    const char *text = (*env)->GetStringUTFChars(env, string, NULL);
    if (text == NULL) {
        return NULL;
    }
    jfloatArray result = parse_floats(env, text);
    (*env)->ReleaseStringUTFChars(env, string, text);
    return result;
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_controller_StringFloat_pause(JNIEnv *env, jclass cls) {
    fprintf(stderr, "string_float: pause\n");
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_controller_StringFloat_resume(JNIEnv *env, jclass cls) {
    fprintf(stderr, "string_float: resume\n");
}
