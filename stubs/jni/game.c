/* Stand-in for the game's native (C++) code: implements GPGBridge's two callbacks by logging what
 * the game was told through android.util.Log, under the tag "Game". */
#include <jni.h>
#include <stdio.h>

static void logResult(JNIEnv *env, const char *callback, jboolean success)
{
	char message[64];
	snprintf(message, sizeof message, "%s(%s)", callback, success ? "true" : "false");
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_org_briritra_GPGBridge_gpgDidDownloadFromCloud(JNIEnv *env, jobject bridge, jboolean success)
{
	logResult(env, "gpgDidDownloadFromCloud", success);
}

JNIEXPORT void JNICALL Java_org_briritra_GPGBridge_gpgDidSaveToCloud(JNIEnv *env, jobject bridge, jboolean success)
{
	logResult(env, "gpgDidSaveToCloud", success);
}
