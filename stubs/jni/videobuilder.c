/*
 * Stand-in for libvideobuilder, the app's native renderer, which is not in the tree. It plays a
 * preview as the app's preview thread expects: it reads the photos' durations in ms from line 15
 * of the preview config file, sends one 360x360 RGBA frame every 40 ms in
 * the colour of the photo being shown, with the percent played, and returns 0 when the last photo
 * has been shown, or as soon as stopPreviewNative is called.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define SIZE 360
#define FRAME_MS 40

static volatile int stopRequested = 0;

static const unsigned char COLOURS[][3] = {
	{ 0xe5, 0x39, 0x35 }, { 0x1e, 0x88, 0xe5 }, { 0x43, 0xa0, 0x47 }, { 0xfd, 0xd8, 0x35 },
	{ 0x8e, 0x24, 0xaa }, { 0xfb, 0x8c, 0x00 }, { 0x00, 0xac, 0xc1 }, { 0x6d, 0x4c, 0x41 },
};

/* Reads line number `wanted` (0-based) of the file into buf. */
static int readLine(const char *path, int wanted, char *buf, size_t len) {
	FILE *f = fopen(path, "r");
	int line = 0;
	if (!f)
		return 0;
	while (fgets(buf, len, f)) {
		if (line++ == wanted) {
			fclose(f);
			return 1;
		}
	}
	fclose(f);
	return 0;
}

JNIEXPORT jint JNICALL Java_solrivo_picmotion_PreviewScreen2_stopPreviewNative(JNIEnv *env, jclass cls) {
	stopRequested = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_solrivo_picmotion_PreviewScreen2_startPreviewNative(JNIEnv *env, jclass cls,
		jstring confPath, jobject callback) {
	char line[8192];
	long durations[1024];
	int count = 0;
	long total = 0;
	stopRequested = 0;
	if (confPath == NULL)
		return -1;
	const char *path = (*env)->GetStringUTFChars(env, confPath, NULL);
	if (readLine(path, 14, line, sizeof line)) {
		char *tok = strtok(line, " \r\n");
		while (tok && count < 1024) {
			durations[count] = atol(tok);
			total += durations[count++];
			tok = strtok(NULL, " \r\n");
		}
	}
	(*env)->ReleaseStringUTFChars(env, confPath, path);
	if (count == 0 || total <= 0)
		return -1;

	jclass callbackClass = (*env)->GetObjectClass(env, callback);
	jmethodID onEvent = (*env)->GetMethodID(env, callbackClass, "onNativePreviewEvent", "([BII)V");
	jbyteArray frame = (*env)->NewByteArray(env, SIZE * SIZE * 4);
	jbyte *pixels = malloc(SIZE * SIZE * 4);
	struct timespec pause = { 0, FRAME_MS * 1000000L };
	long played = 0;
	for (int photo = 0; photo < count && !stopRequested; photo++) {
		const unsigned char *c = COLOURS[photo % 8];
		for (int i = 0; i < SIZE * SIZE; i++) {
			pixels[i * 4] = c[0];
			pixels[i * 4 + 1] = c[1];
			pixels[i * 4 + 2] = c[2];
			pixels[i * 4 + 3] = (jbyte) 0xff;
		}
		(*env)->SetByteArrayRegion(env, frame, 0, SIZE * SIZE * 4, pixels);
		for (long t = 0; t < durations[photo] && !stopRequested; t += FRAME_MS) {
			(*env)->CallVoidMethod(env, callback, onEvent, frame, SIZE * SIZE * 4, (jint) ((played + t) * 100 / total));
			if ((*env)->ExceptionCheck(env))
				break;
			nanosleep(&pause, NULL);
		}
		played += durations[photo];
	}
	free(pixels);
	return 0;
}
