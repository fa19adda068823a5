/*
 * Stand-in for the game's native library (Cocos2d-x engine and game in C++, not served): each
 * native method of the qks classes logs its name and arguments through android.util.Log under
 * the tag "Game", so a run can read what the game was told.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(cls, name) Java_jp_co_obraria_appli_android_qks_##cls##_##name


static void say(JNIEnv *env, const char *text) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, text));
}

static void logf_(JNIEnv *env, const char *fmt, ...) {
	char buf[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	say(env, buf);
}

/* The characters of a Java string; release with DONE(). */
#define STR(s) (s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL)
#define DONE(s, c) if (c) (*env)->ReleaseStringUTFChars(env, s, c)

static void log_strings(JNIEnv *env, const char *head, int n, jstring *args, const char *tail) {
	char buf[4096];
	int len = snprintf(buf, sizeof buf, "%s", head);
	for (int k = 0; k < n && len < (int) sizeof buf; k++) {
		const char *c = STR(args[k]);
		len += snprintf(buf + len, sizeof buf - len, "%s%s", k ? ", " : "", c ? c : "null");
		DONE(args[k], c);
	}
	if (len < (int) sizeof buf)
		snprintf(buf + len, sizeof buf - len, "%s)", tail);
	say(env, buf);
}

JNIEXPORT void JNICALL FN(AppActivity, startGameMain)(JNIEnv *env, jclass cls) {
	say(env, "startGameMain()");
}

JNIEXPORT void JNICALL FN(AppActivity, videoFinished)(JNIEnv *env, jclass cls, jstring status) {
	log_strings(env, "videoFinished(", 1, &status, "");
}

JNIEXPORT void JNICALL FN(AppActivity, hideLoadingLayer)(JNIEnv *env, jclass cls) {
	say(env, "hideLoadingLayer()");
}

JNIEXPORT void JNICALL FN(GooglePlay, onPurchaseFinished)(JNIEnv *env, jclass cls, jstring payload,
		jstring signature, jstring orderId, jstring json, jstring token, jstring sku, jint state) {
	jstring args[] = { payload, signature, orderId, json, token, sku };
	char tail[32];
	snprintf(tail, sizeof tail, ", %d", (int) state);
	log_strings(env, "onPurchaseFinished(", 6, args, tail);
}

JNIEXPORT void JNICALL FN(UtilityAndroid, onDialogButton)(JNIEnv *env, jclass cls, jint index) {
	logf_(env, "onDialogButton(%d)", (int) index);
}

JNIEXPORT jstring JNICALL FN(WebViewController, getWebAmebaUrl)(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "ameba.example");
}

JNIEXPORT void JNICALL FN(WebViewController, shouldStartLoadURL)(JNIEnv *env, jclass cls, jstring url) {
	log_strings(env, "shouldStartLoadURL(", 1, &url, "");
}

JNIEXPORT void JNICALL FN(WebViewController, didFinishLoad)(JNIEnv *env, jclass cls) {
	say(env, "didFinishLoad()");
}

JNIEXPORT void JNICALL FN(WebViewController, didFailLoadWithError)(JNIEnv *env, jclass cls, jint error,
		jstring description, jstring failingUrl) {
	jstring args[] = { description, failingUrl };
	char name[64];
	snprintf(name, sizeof name, "didFailLoadWithError(%d, ", (int) error);
	log_strings(env, name, 2, args, "");
}

JNIEXPORT jstring JNICALL FN(WebViewController, createKey)(JNIEnv *env, jclass cls, jint length) {
	static const char chars[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	char key[257];
	int n = length < 0 ? 0 : length > 256 ? 256 : length;
	for (int k = 0; k < n; k++)
		key[k] = chars[rand() % (sizeof chars - 1)];
	key[n] = 0;
	logf_(env, "createKey(%d)", (int) length);
	return (*env)->NewStringUTF(env, key);
}

/* id's bytes, each XORed with the next byte of iv, as hex. */
JNIEXPORT jstring JNICALL FN(WebViewController, encodeId)(JNIEnv *env, jclass cls, jstring id, jstring iv) {
	const char *i = STR(id), *v = STR(iv);
	size_t n = strlen(i), m = strlen(v);
	char *out = malloc(2 * n + 1);
	for (size_t k = 0; k < n; k++)
		sprintf(out + 2 * k, "%02x", (unsigned char) (i[k] ^ (m ? v[k % m] : 0)));
	out[2 * n] = 0;
	logf_(env, "encodeId(%s, %s)", i, v);
	DONE(id, i);
	DONE(iv, v);
	jstring result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}

JNIEXPORT void JNICALL FN(WebViewController, playBgm)(JNIEnv *env, jclass cls, jint soundId) {
	logf_(env, "playBgm(%d)", (int) soundId);
}

JNIEXPORT void JNICALL FN(WebViewController, playEffect)(JNIEnv *env, jclass cls, jint soundId) {
	logf_(env, "playEffect(%d)", (int) soundId);
}
