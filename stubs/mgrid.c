/* Stand-in for libmgrid, the maker's native download engine, which can't be had here: a plain
 * HTTP/1.0 client on 127.0.0.1 behind Downloader's six natives, one state per Downloader. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>

typedef struct Dl { jobject self; int fd, state, paused; long long got; struct Dl *next; } Dl;
static Dl *list;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Dl *find(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	Dl *d = list;
	while (d && !(*env)->IsSameObject(env, d->self, self)) d = d->next;
	if (!d) {
		d = calloc(1, sizeof *d);
		d->self = (*env)->NewGlobalRef(env, self);
		d->fd = -1;
		d->next = list;
		list = d;
	}
	pthread_mutex_unlock(&lock);
	return d;
}

static void finish(Dl *d, int state) {
	close(d->fd);
	d->fd = -1;
	d->state = state;
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_kr_co_belrator_mgrid_Downloader_##name

NATIVE(jstring, startDownload)(JNIEnv *env, jobject self, jint port, jstring key) {
	Dl *d = find(env, self);
	const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
	const char *code = "0";
	if (d->fd >= 0) code = "-6";
	else if (!k || !*k || port < 1 || port > 65535) code = "-2";
	else {
		struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(port) };
		a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
		char head[4096];
		size_t n = 0;
		d->state = 1;
		d->got = 0;
		d->paused = 0;
		d->fd = socket(AF_INET, SOCK_STREAM, 0);
		if (connect(d->fd, (struct sockaddr *) &a, sizeof a) < 0
				|| dprintf(d->fd, "GET /%s HTTP/1.0\r\n\r\n", k) < 0) finish(d, 6);
		else {
			int ended = 0, status = 0;
			while (!ended && n < sizeof head - 1 && read(d->fd, head + n, 1) == 1)
				ended = ++n >= 4 && !memcmp(head + n - 4, "\r\n\r\n", 4);
			head[n] = 0;
			sscanf(head, "HTTP/%*s %d", &status);
			if (!ended) finish(d, 6);
			else if (status != 200) finish(d, 5);
			else d->state = 2;
		}
	}
	if (k) (*env)->ReleaseStringUTFChars(env, key, k);
	return (*env)->NewStringUTF(env, code);
}

NATIVE(jstring, getDownInfo)(JNIEnv *env, jobject self) {
	Dl *d = find(env, self);
	char info[48];
	snprintf(info, sizeof info, "%d|%lld", d->state, d->got);
	return (*env)->NewStringUTF(env, info);
}

NATIVE(jbyteArray, readBlock)(JNIEnv *env, jobject self, jlong size) {
	Dl *d = find(env, self);
	if (d->fd < 0 || d->paused || size < 1) return (*env)->NewByteArray(env, 0);
	char buf[65536];
	ssize_t n = read(d->fd, buf, size < 65536 ? size : 65536);
	if (n <= 0) {
		finish(d, n == 0 ? 3 : 6);
		n = 0;
	}
	d->got += n;
	jbyteArray block = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, block, 0, n, (jbyte *) buf);
	return block;
}

static jint set(JNIEnv *env, jobject self, int paused, int stop) {
	Dl *d = find(env, self);
	if (d->fd < 0) return -1;
	d->paused = paused;
	if (stop) finish(d, 4);
	return 0;
}

NATIVE(jint, pauseDownload)(JNIEnv *env, jobject self) { return set(env, self, 1, 0); }
NATIVE(jint, resumeDownload)(JNIEnv *env, jobject self) { return set(env, self, 0, 0); }
NATIVE(jint, stopDownload)(JNIEnv *env, jobject self) { return set(env, self, 0, 1); }
