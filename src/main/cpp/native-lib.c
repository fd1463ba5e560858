#include <jni.h>
#include <fcntl.h>
#include <unistd.h>

static int fd = -1;

JNIEXPORT jobject JNICALL
Java_net_f3322_szbaijie_serialport_MainActivity_openPath(JNIEnv *env, jobject thiz, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    fd = open(p, O_RDWR | O_NOCTTY);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd == -1) return NULL;
    jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    jfieldID f = (*env)->GetFieldID(env, c, "descriptor", "I");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        f = (*env)->GetFieldID(env, c, "fd", "I");
    }
    (*env)->SetIntField(env, o, f, fd);
    return o;
}

JNIEXPORT void JNICALL
Java_net_f3322_szbaijie_serialport_MainActivity_close(JNIEnv *env, jobject thiz) {
    close(fd);
    fd = -1;
}
