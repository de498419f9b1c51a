/*
 * Stand-in for libsakasho, the game-platform SDK's native core (C++, linked into the Unity game
 * on a device), on this machine only. It answers SakashoSystem's natives from Java system
 * properties (sakasho.apiBaseUrl, sakasho.sssBaseUrl, sakasho.debug, sakasho.ralnevan,
 * sakasho.onUnity, sakasho.buildId), keeps the common key for a two-way cipher of stored values,
 * passes each result that PlatformDelegate hands over on to the game's scripts through
 * UnityPlayer.UnitySendMessage("SakashoCallback", "OnSuccess"|"OnError", ...), and prints the
 * SDK's log lines. Built by the Maven build with gcc.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static unsigned char *common_key;
static size_t common_key_length;

/* The system property's value, or def; the result is freed by the caller. */
static char *setting(JNIEnv *env, const char *name, const char *def) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : def;
	char *copy = strdup(chars);
	if (value) {
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
	return copy;
}

static jboolean flag(JNIEnv *env, const char *name, const char *def) {
	char *value = setting(env, name, def);
	jboolean on = strcmp(value, "true") == 0;
	free(value);
	return on;
}

static jstring text(JNIEnv *env, const char *name, const char *def) {
	char *value = setting(env, name, def);
	jstring result = (*env)->NewStringUTF(env, value);
	free(value);
	return result;
}

/* Each byte is XORed with a key stream drawn from the common key, so applying it twice restores the text. */
static void transform(unsigned char *data, jsize length) {
	unsigned int state = 2166136261u;
	for (size_t i = 0; i < common_key_length; i++) {
		state = (state ^ common_key[i]) * 16777619u;
	}
	for (jsize i = 0; i < length; i++) {
		state ^= state << 13;
		state ^= state >> 17;
		state ^= state << 5;
		data[i] ^= (unsigned char) (state >> 24);
	}
}

static jbyteArray transformed(JNIEnv *env, jbyteArray input) {
	jsize length = (*env)->GetArrayLength(env, input);
	unsigned char *data = malloc(length + 1);
	(*env)->GetByteArrayRegion(env, input, 0, length, (jbyte *) data);
	transform(data, length);
	jbyteArray output = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, output, 0, length, (jbyte *) data);
	free(data);
	return output;
}

JNIEXPORT jboolean JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_isOnUnity(JNIEnv *env, jclass c) {
	return flag(env, "sakasho.onUnity", "true");
}

JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_setCommonKey(JNIEnv *env, jclass c, jstring key) {
	const char *chars = (*env)->GetStringUTFChars(env, key, NULL);
	free(common_key);
	common_key_length = strlen(chars);
	common_key = (unsigned char *) strdup(chars);
	(*env)->ReleaseStringUTFChars(env, key, chars);
}

JNIEXPORT jstring JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_getBuildId(JNIEnv *env, jclass c) {
	return text(env, "sakasho.buildId", "stand-in");
}

JNIEXPORT jstring JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_getApiBaseURL(JNIEnv *env, jclass c, jint serverType) {
	return text(env, "sakasho.apiBaseUrl", "http://127.0.0.1:8080");
}

JNIEXPORT jstring JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_getSSSBaseURL(JNIEnv *env, jclass c, jint serverType) {
	return text(env, "sakasho.sssBaseUrl", "http://127.0.0.1:8080/sss");
}

JNIEXPORT jbyteArray JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_encipherText(JNIEnv *env, jclass c, jbyteArray plain) {
	return transformed(env, plain);
}

JNIEXPORT jstring JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_decipherText(JNIEnv *env, jclass c, jbyteArray cipher) {
	jsize length = (*env)->GetArrayLength(env, cipher);
	char *data = malloc(length + 1);
	(*env)->GetByteArrayRegion(env, cipher, 0, length, (jbyte *) data);
	transform((unsigned char *) data, length);
	data[length] = 0;
	jstring result = (*env)->NewStringUTF(env, data);
	free(data);
	return result;
}

JNIEXPORT jboolean JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_isDebugBuild(JNIEnv *env, jclass c) {
	return flag(env, "sakasho.debug", "true");
}

JNIEXPORT jboolean JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_dependsOnRalnevan(JNIEnv *env, jclass c) {
	return flag(env, "sakasho.ralnevan", "false");
}

/* The stand-in maps no emoji. */
JNIEXPORT jbyteArray JNICALL Java_jp_obtarel_sakasho_core_SakashoSystem_getEmojiMap(JNIEnv *env, jclass c, jint serverType) {
	return (*env)->NewByteArray(env, 0);
}

static void send_to_unity(JNIEnv *env, const char *method, const char *message) {
	jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
	jmethodID send = (*env)->GetStaticMethodID(env, player, "UnitySendMessage", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, player, send, (*env)->NewStringUTF(env, "SakashoCallback"),
			(*env)->NewStringUTF(env, method), (*env)->NewStringUTF(env, message));
}

/* "callbackId,requestId,status,first[,second]" */
static void deliver(JNIEnv *env, const char *method, jint callbackId, jint requestId, jint status, jstring first, jstring second) {
	const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "";
	const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : NULL;
	size_t size = strlen(a) + (b ? strlen(b) : 0) + 64;
	char *message = malloc(size);
	if (b) {
		snprintf(message, size, "%d,%d,%d,%s,%s", callbackId, requestId, status, a, b);
	} else {
		snprintf(message, size, "%d,%d,%d,%s", callbackId, requestId, status, a);
	}
	send_to_unity(env, method, message);
	free(message);
	if (first) {
		(*env)->ReleaseStringUTFChars(env, first, a);
	}
	if (second) {
		(*env)->ReleaseStringUTFChars(env, second, b);
	}
}

JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_delegate_PlatformDelegate_nativeOnSuccess(JNIEnv *env, jclass c,
		jint callbackId, jint requestId, jint status, jstring body) {
	deliver(env, "OnSuccess", callbackId, requestId, status, body, NULL);
}

JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_delegate_PlatformDelegate_nativeOnError(JNIEnv *env, jclass c,
		jint callbackId, jint requestId, jint status, jstring message, jstring body) {
	deliver(env, "OnError", callbackId, requestId, status, message ? message : (*env)->NewStringUTF(env, "null"), body);
}

/* The native logger prints "sakasho D/tag: message" through System.out. */
JNIEXPORT void JNICALL Java_unnamed_NativeLibraryLoader_log(JNIEnv *env, jclass c, jstring level, jstring tag, jstring msg) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	const char *l = (*env)->GetStringUTFChars(env, level, NULL);
	const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : "";
	const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : "";
	size_t size = strlen(l) + strlen(t) + strlen(m) + 16;
	char *line = malloc(size);
	snprintf(line, size, "sakasho %s/%s: %s", l, t, m);
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
	free(line);
	(*env)->ReleaseStringUTFChars(env, level, l);
	if (tag) {
		(*env)->ReleaseStringUTFChars(env, tag, t);
	}
	if (msg) {
		(*env)->ReleaseStringUTFChars(env, msg, m);
	}
}
