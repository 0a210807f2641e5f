/*
 * Stand-in for libvsplaysdk, the camera maker's native player behind com.vs98.PlaySDK.AVPlaySDK
 * (a video and audio decoder, recorder and OpenGL renderer that cannot be had). It keeps players
 * by port, takes frames, reports the picture size, plays G.711 A-law audio, captures, records and
 * plays recordings back. It draws nothing: PlayerUpdateImage and PlayerFE* are the renderer.
 *
 * Picture size: an I-frame whose payload starts with the 4 ASCII bytes "VSIZ" and then the width
 * and the height as 16-bit big-endian numbers has that size; any other I-frame is 1280 x 720.
 * bmpCallBack reports it after the first I-frame is played and whenever it changes.
 *
 * Timestamps: the low 32 bits are the frame's milliseconds; replay frames carry the UTC second
 * in the high 32 bits, which PlayerGetCurrentTime then returns. Realtime players (play mode 0)
 * play frames as they come; file stream players (mode 1) and opened files play them at their
 * timestamps, at the speed PlayerSetPlayState sets.
 *
 * Record file (written from the first I-frame on): the 4 bytes "VSRC", then the video codec,
 * audio codec, sample rate, bits per sample and channels as 32-bit numbers, then each frame as
 * its type (1 audio, 2 I-frame, 3 other video) and payload length (32-bit), its timestamp
 * (64-bit) and the payload; numbers are big-endian.
 *
 * Audio: G.711 A-law (and 16-bit PCM as it is) goes to audioPlayCallBack as 16-bit
 * little-endian mono PCM, with (sample rate, 16, 1) as its three format arguments; other codecs
 * are not played. PlayerCaptureIamge writes a 24-bit BMP of the picture's size in plain grey.
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "com_vs98_PlaySDK_AVPlaySDK.h"

#define MAX_PLAYERS 32
#define QUEUE_SIZE 128
#define NEED_IFRAME (-11)
#define FULL (-1)
#define FAIL (-2)
#define FT_AUDIO 1
#define FT_IFRAME 2
#define FT_OTHER 3
#define CODEC_PCM 0xF0000
#define CODEC_G711A 0xF0002
#define PM_REALTIME 0
#define PM_FILE 1

struct frame {
    int type;
    int len;
    int64_t ts;
    long off;               /* where the payload lies in an opened file */
    unsigned char *data;
};

struct player {
    jlong port;             /* 0: free slot */
    int mode, vcodec, acodec, rate, bits, channels;
    int got_iframe, played;
    int width, height, shown_w, shown_h;
    int64_t cur_ts;
    struct frame queue[QUEUE_SIZE];
    int qhead, qlen;
    pthread_t thread;
    pthread_cond_t cond;
    int running, stopped, paused, step, speed, rebase;
    int64_t clock_base, ts_base, ts_last;
    FILE *file;
    struct frame *index;
    int count, pos;
    FILE *rec;
    char *rec_path;
    int rec_frames;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct player players[MAX_PLAYERS];
static jlong last_port;
static JavaVM *vm;
static jclass sdk_class;
static jmethodID bmp_callback, audio_callback;
static jobject weak_this;

static int64_t now_ms(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void put_be(unsigned char *b, uint64_t v, int n)
{
    while (n--) {
        b[n] = (unsigned char) v;
        v >>= 8;
    }
}

static uint64_t get_be(const unsigned char *b, int n)
{
    uint64_t v = 0;
    while (n--)
        v = v << 8 | *b++;
    return v;
}

static void put_le(unsigned char *b, uint32_t v, int n)
{
    int i;
    for (i = 0; i < n; i++, v >>= 8)
        b[i] = (unsigned char) v;
}

static int64_t ms(int64_t ts)
{
    return ts & 0xffffffffLL;
}

static struct player *find(jlong port)
{
    int i;
    for (i = 0; port > 0 && i < MAX_PLAYERS; i++)
        if (players[i].port == port)
            return &players[i];
    return NULL;
}

static char *utf(JNIEnv *env, jstring s)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    char *r = c ? strdup(c) : NULL;
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void picture_size(const unsigned char *d, int len, int *w, int *h)
{
    if (len >= 8 && memcmp(d, "VSIZ", 4) == 0 && get_be(d + 4, 2) && get_be(d + 6, 2)) {
        *w = (int) get_be(d + 4, 2);
        *h = (int) get_be(d + 6, 2);
    } else {
        *w = 1280;
        *h = 720;
    }
}

/* G.711 A-law to 16-bit linear */
static int alaw(unsigned char a)
{
    int t, seg;
    a ^= 0x55;
    t = (a & 0x0f) << 4;
    seg = (a & 0x70) >> 4;
    t += seg ? 0x108 : 8;
    if (seg > 1)
        t <<= seg - 1;
    return (a & 0x80) ? t : -t;
}

static int write_bmp(const char *path, int w, int h)
{
    unsigned char head[54] = { 'B', 'M' }, *row;
    int stride = (w * 3 + 3) & ~3, y, ok;
    FILE *f = fopen(path, "wb");
    if (!f)
        return FAIL;
    put_le(head + 2, 54 + stride * h, 4);
    put_le(head + 10, 54, 4);
    put_le(head + 14, 40, 4);
    put_le(head + 18, w, 4);
    put_le(head + 22, h, 4);
    put_le(head + 26, 1, 2);
    put_le(head + 28, 24, 2);
    row = malloc(stride);
    memset(row, 0x80, stride);
    ok = fwrite(head, 1, 54, f) == 54;
    for (y = 0; ok && y < h; y++)
        ok = fwrite(row, 1, stride, f) == (size_t) stride;
    free(row);
    ok = fclose(f) == 0 && ok;
    return ok ? 0 : FAIL;
}

/* The lock is held. */
static void record(struct player *p, int type, const unsigned char *data, int len, int64_t ts)
{
    unsigned char h[24];
    if (p->rec_frames == 0) {
        if (type != FT_IFRAME)
            return;
        memcpy(h, "VSRC", 4);
        put_be(h + 4, p->vcodec, 4);
        put_be(h + 8, p->acodec, 4);
        put_be(h + 12, p->rate, 4);
        put_be(h + 16, p->bits, 4);
        put_be(h + 20, p->channels, 4);
        fwrite(h, 1, 24, p->rec);
    }
    put_be(h, type, 4);
    put_be(h + 4, len, 4);
    put_be(h + 8, (uint64_t) ts, 8);
    fwrite(h, 1, 16, p->rec);
    fwrite(data, 1, len, p->rec);
    p->rec_frames++;
}

static int finish_record(struct player *p)
{
    int ok = !ferror(p->rec);
    ok = fclose(p->rec) == 0 && ok && p->rec_frames > 0;
    if (p->rec_frames == 0)
        remove(p->rec_path);
    free(p->rec_path);
    p->rec = NULL;
    p->rec_path = NULL;
    return ok ? 0 : FAIL;
}

static void free_queue(struct player *p)
{
    while (p->qlen) {
        free(p->queue[p->qhead].data);
        p->qhead = (p->qhead + 1) % QUEUE_SIZE;
        p->qlen--;
    }
}

/* Reads the frame index of a record file; NULL if it is none or holds no frame. */
static struct frame *scan(FILE *f, int *params, int *count)
{
    unsigned char h[24];
    struct frame *index = NULL;
    long size, off;
    int i, n = 0;
    if (fseek(f, 0, SEEK_END) || (size = ftell(f)) < 0 || fseek(f, 0, SEEK_SET)
            || fread(h, 1, 24, f) != 24 || memcmp(h, "VSRC", 4) != 0)
        return NULL;
    for (i = 0; i < 5; i++)
        params[i] = (int) get_be(h + 4 + 4 * i, 4);
    while (fread(h, 1, 16, f) == 16) {
        off = ftell(f);
        if (get_be(h + 4, 4) > (uint64_t) (size - off) || fseek(f, (long) get_be(h + 4, 4), SEEK_CUR))
            break;
        if (n % 256 == 0)
            index = realloc(index, (n + 256) * sizeof *index);
        index[n].type = (int) get_be(h, 4);
        index[n].len = (int) get_be(h + 4, 4);
        index[n].ts = (int64_t) get_be(h + 8, 8);
        index[n].off = off;
        index[n].data = NULL;
        n++;
    }
    *count = n;
    if (n == 0)
        free(index);
    return n ? index : NULL;
}

/* The lock is held. */
static int next_frame(struct player *p, struct frame *f)
{
    if (p->file ? p->pos >= p->count : p->qlen == 0)
        return 0;
    *f = p->file ? p->index[p->pos] : p->queue[p->qhead];
    return 1;
}

/* The lock is held. */
static void take_frame(struct player *p, struct frame *f)
{
    if (p->file) {
        p->pos++;
        f->data = malloc(f->len ? f->len : 1);
        if (fseek(p->file, f->off, SEEK_SET) || fread(f->data, 1, f->len, p->file) != (size_t) f->len)
            f->type = FT_OTHER;
    } else {
        p->qhead = (p->qhead + 1) % QUEUE_SIZE;
        p->qlen--;
    }
    if (f->type != FT_AUDIO)
        p->step = 0;
}

static void play_frame(JNIEnv *env, struct player *p, struct frame *f)
{
    int w = 0, h = 0, acodec, rate, n, i, v;
    unsigned char *pcm;
    jbyteArray array;
    jlong port;
    pthread_mutex_lock(&lock);
    port = p->port;
    acodec = p->acodec;
    rate = p->rate;
    p->cur_ts = f->ts;
    p->played = 1;
    if (f->type == FT_IFRAME)
        picture_size(f->data, f->len, &p->width, &p->height);
    if (f->type != FT_AUDIO && p->width && (p->width != p->shown_w || p->height != p->shown_h)) {
        w = p->shown_w = p->width;
        h = p->shown_h = p->height;
    }
    pthread_mutex_unlock(&lock);
    if (w) {
        (*env)->CallStaticVoidMethod(env, sdk_class, bmp_callback, weak_this, w, h, port);
    } else if (f->type == FT_AUDIO && (acodec == CODEC_G711A || acodec == CODEC_PCM)) {
        n = acodec == CODEC_G711A ? f->len * 2 : f->len & ~1;
        pcm = f->data;
        if (acodec == CODEC_G711A) {
            pcm = malloc(n ? n : 1);
            for (i = 0; i < f->len; i++) {
                v = alaw(f->data[i]);
                pcm[2 * i] = (unsigned char) v;
                pcm[2 * i + 1] = (unsigned char) (v >> 8);
            }
        }
        array = (*env)->NewByteArray(env, n);
        (*env)->SetByteArrayRegion(env, array, 0, n, (jbyte *) pcm);
        (*env)->CallStaticVoidMethod(env, sdk_class, audio_callback, weak_this, array, n, rate, 16, 1, port);
        (*env)->DeleteLocalRef(env, array);
        if (pcm != f->data)
            free(pcm);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionDescribe(env);
}

static void *play_thread(void *arg)
{
    struct player *p = arg;
    struct frame f;
    struct timespec until;
    JNIEnv *env;
    int64_t now, t, due;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    pthread_mutex_lock(&lock);
    while (p->running) {
        if ((p->paused && !p->step) || !next_frame(p, &f)) {
            pthread_cond_wait(&p->cond, &lock);
            continue;
        }
        if (p->mode != PM_REALTIME && !p->step) {
            now = now_ms();
            t = ms(f.ts);
            /* a new start, or a jump in the timestamps: play from here */
            if (p->rebase || t < p->ts_last - 1000 || t > p->ts_last + 3000) {
                p->rebase = 0;
                p->clock_base = now;
                p->ts_base = t;
            }
            p->ts_last = t;
            due = p->clock_base + (t - p->ts_base) * 1000 / p->speed;
            if (due > now) {
                until.tv_sec = due / 1000;
                until.tv_nsec = due % 1000 * 1000000;
                pthread_cond_timedwait(&p->cond, &lock, &until);
                continue;
            }
        }
        take_frame(p, &f);
        pthread_mutex_unlock(&lock);
        play_frame(env, p, &f);
        free(f.data);
        pthread_mutex_lock(&lock);
    }
    pthread_mutex_unlock(&lock);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* The lock is held; it is let go while the thread ends. */
static void stop_thread(struct player *p)
{
    pthread_t thread = p->thread;
    p->stopped = 1;
    if (!p->running)
        return;
    p->running = 0;
    pthread_cond_broadcast(&p->cond);
    pthread_mutex_unlock(&lock);
    pthread_join(thread, NULL);
    pthread_mutex_lock(&lock);
}

static jint destroy(jlong port)
{
    struct player *p;
    pthread_mutex_lock(&lock);
    p = find(port);
    if (p)
        stop_thread(p);
    if (p && p->port == port) {
        if (p->rec)
            finish_record(p);
        free_queue(p);
        free(p->index);
        if (p->file)
            fclose(p->file);
        pthread_cond_destroy(&p->cond);
        p->port = 0;
    }
    pthread_mutex_unlock(&lock);
    return p ? 0 : FAIL;
}

static void destroy_all(void)
{
    int i;
    for (i = 0; i < MAX_PLAYERS; i++)
        if (players[i].port)
            destroy(players[i].port);
}

JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_native_1init(JNIEnv *env, jclass cls)
{
    (*env)->GetJavaVM(env, &vm);
    sdk_class = (*env)->NewGlobalRef(env, cls);
    bmp_callback = (*env)->GetStaticMethodID(env, cls, "bmpCallBack", "(Ljava/lang/Object;IIJ)V");
    audio_callback = (*env)->GetStaticMethodID(env, cls, "audioPlayCallBack", "(Ljava/lang/Object;[BIIIIJ)V");
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_native_1setup(JNIEnv *env, jobject thiz, jobject weak)
{
    if (weak_this)
        (*env)->DeleteGlobalRef(env, weak_this);
    weak_this = (*env)->NewGlobalRef(env, weak);
    return 0;
}

JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_native_1release(JNIEnv *env, jobject thiz)
{
    destroy_all();
}

JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_native_1finalize(JNIEnv *env, jobject thiz)
{
    destroy_all();
}

JNIEXPORT jlong JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerCreate(JNIEnv *env, jobject thiz)
{
    pthread_condattr_t attr;
    jlong port = 0;
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_PLAYERS && !port; i++) {
        if (players[i].port)
            continue;
        memset(&players[i], 0, sizeof players[i]);
        port = players[i].port = ++last_port;
        players[i].speed = 1000;
        pthread_condattr_init(&attr);
        pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
        pthread_cond_init(&players[i].cond, &attr);
        pthread_condattr_destroy(&attr);
    }
    pthread_mutex_unlock(&lock);
    return port;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerDestroy(JNIEnv *env, jobject thiz, jlong port)
{
    return destroy(port);
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerPlay(JNIEnv *env, jobject thiz, jlong port, jlong window)
{
    struct player *p;
    jint ret = FAIL;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL) {
        ret = 0;
        p->stopped = 0;
        p->paused = 0;
        p->rebase = 1;
        if (!p->running) {
            p->running = 1;
            if (pthread_create(&p->thread, NULL, play_thread, p)) {
                p->running = 0;
                ret = FAIL;
            }
        }
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerStop(JNIEnv *env, jobject thiz, jlong port)
{
    struct player *p;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL)
        stop_thread(p);
    pthread_mutex_unlock(&lock);
    return p ? 0 : FAIL;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerVideoInit(JNIEnv *env, jobject thiz, jlong port, jint codec, jint unused)
{
    struct player *p;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL)
        p->vcodec = codec;
    pthread_mutex_unlock(&lock);
    return p ? 0 : FAIL;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerAudioInit(JNIEnv *env, jobject thiz, jlong port,
        jint codec, jint rate, jint bits, jint channels)
{
    struct player *p;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL) {
        p->acodec = codec;
        p->rate = rate;
        p->bits = bits;
        p->channels = channels;
    }
    pthread_mutex_unlock(&lock);
    return p ? 0 : FAIL;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerInputData(JNIEnv *env, jobject thiz, jlong port,
        jbyteArray buf, jint len, jlong ts, jint type)
{
    struct player *p;
    struct frame *f;
    unsigned char *data;
    jint ret = 0;
    if (!buf || len < 0)
        return FAIL;
    if (len > (*env)->GetArrayLength(env, buf))
        len = (*env)->GetArrayLength(env, buf);
    data = malloc(len ? len : 1);
    (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) data);
    pthread_mutex_lock(&lock);
    p = find(port);
    if (!p || p->stopped || p->file) {
        ret = FAIL;
    } else if (p->qlen == QUEUE_SIZE) {
        ret = FULL;
    } else if (type != FT_AUDIO && type != FT_IFRAME && !p->got_iframe) {
        ret = NEED_IFRAME;
    } else {
        if (type == FT_IFRAME)
            p->got_iframe = 1;
        if (p->rec)
            record(p, type, data, len, ts);
        f = &p->queue[(p->qhead + p->qlen++) % QUEUE_SIZE];
        f->type = type;
        f->len = len;
        f->ts = ts;
        f->data = data;
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&lock);
    if (ret)
        free(data);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerSetPlayMode(JNIEnv *env, jobject thiz, jlong port, jint mode)
{
    struct player *p;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL && !p->file)
        p->mode = mode;
    pthread_mutex_unlock(&lock);
    return p ? 0 : FAIL;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerUpdateImage(JNIEnv *env, jobject thiz, jlong port, jint type, jint texture)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerOpenFile(JNIEnv *env, jobject thiz, jlong port, jstring name)
{
    struct player *p;
    struct frame *index = NULL;
    int params[5], count = 0;
    char *path = utf(env, name);
    FILE *f = path ? fopen(path, "rb") : NULL;
    free(path);
    if (f)
        index = scan(f, params, &count);
    pthread_mutex_lock(&lock);
    p = find(port);
    if (p && index && !p->running && !p->file) {
        p->file = f;
        p->index = index;
        p->count = count;
        p->pos = 0;
        p->cur_ts = index[0].ts;
        p->mode = PM_FILE;
        p->vcodec = params[0];
        p->acodec = params[1];
        p->rate = params[2];
        p->bits = params[3];
        p->channels = params[4];
    } else {
        p = NULL;
    }
    pthread_mutex_unlock(&lock);
    if (!p) {
        free(index);
        if (f)
            fclose(f);
    }
    return p ? 0 : FAIL;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerSetPlayState(JNIEnv *env, jobject thiz, jlong port, jint state)
{
    static const int fast[] = { 2000, 4000, 8000, 16000, 32000 }, slow[] = { 500, 250, 125 };
    struct player *p;
    jint ret = 0;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) == NULL) {
        ret = FAIL;
    } else if (state == 1 || state == 0x09) {
        p->paused = 0;
        p->speed = 1000;
    } else if (state == 2) {
        p->paused = 1;
    } else if (state == 3) {
        p->paused = 1;
        p->step = 1;
    } else if (state >= 0x0a && state <= 0x0e) {
        p->paused = 0;
        p->speed = fast[state - 0x0a];
    } else if (state >= 0x14 && state <= 0x16) {
        p->paused = 0;
        p->speed = slow[state - 0x14];
    } else {
        ret = FAIL;
    }
    if (ret == 0) {
        p->rebase = 1;
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerGetTotalTime(JNIEnv *env, jobject thiz, jlong port)
{
    struct player *p;
    jint ret = FAIL;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL && p->file)
        ret = (jint) ((ms(p->index[p->count - 1].ts) - ms(p->index[0].ts)) / 1000);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerGetCurrentTime(JNIEnv *env, jobject thiz, jlong port)
{
    struct player *p;
    jint ret = FAIL;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) == NULL)
        ret = FAIL;
    else if (p->file)
        ret = (jint) ((ms(p->cur_ts) - ms(p->index[0].ts)) / 1000);
    else if (p->cur_ts >> 32)
        ret = (jint) (p->cur_ts >> 32);
    else
        ret = (jint) (p->cur_ts / 1000);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerSeekTime(JNIEnv *env, jobject thiz, jlong port, jint sec)
{
    struct player *p;
    int64_t target;
    int i, pos = 0;
    jint ret = FAIL;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL && p->file) {
        ret = 0;
        target = ms(p->index[0].ts) + sec * 1000LL;
        /* from the last I-frame at or before the time */
        for (i = 0; i < p->count && ms(p->index[i].ts) <= target; i++)
            if (p->index[i].type == FT_IFRAME)
                pos = i;
        p->pos = pos;
        p->cur_ts = p->index[pos].ts;
        p->rebase = 1;
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerIsOver(JNIEnv *env, jobject thiz, jlong port)
{
    struct player *p;
    jint ret = FAIL;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL)
        ret = p->file ? p->pos >= p->count : p->played && p->qlen == 0;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerCaptureIamge(JNIEnv *env, jobject thiz, jlong port, jstring name)
{
    struct player *p;
    int w = 0, h = 0;
    char *path;
    jint ret = FAIL;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL) {
        w = p->width;
        h = p->height;
    }
    pthread_mutex_unlock(&lock);
    if (w && (path = utf(env, name)) != NULL) {
        ret = write_bmp(path, w, h);
        free(path);
    }
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerClearBuffer(JNIEnv *env, jobject thiz, jlong port)
{
    struct player *p;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL) {
        free_queue(p);
        p->rebase = 1;
    }
    pthread_mutex_unlock(&lock);
    return p ? 0 : FAIL;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerClipVideo(JNIEnv *env, jobject thiz, jlong port,
        jint mode, jint unused1, jint unused2)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerStartRecord(JNIEnv *env, jobject thiz, jlong port, jstring name)
{
    struct player *p;
    char *path = utf(env, name);
    jint ret = FAIL;
    pthread_mutex_lock(&lock);
    if (path && (p = find(port)) != NULL && !p->rec && (p->rec = fopen(path, "wb")) != NULL) {
        p->rec_path = path;
        p->rec_frames = 0;
        path = NULL;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    free(path);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerStopRecord(JNIEnv *env, jobject thiz, jlong port)
{
    struct player *p;
    jint ret = FAIL;
    pthread_mutex_lock(&lock);
    if ((p = find(port)) != NULL && p->rec)
        ret = finish_record(p);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerFEInit(JNIEnv *env, jclass cls, jbyteArray bytes, jint length)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerFEResize(JNIEnv *env, jclass cls, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_vs98_PlaySDK_AVPlaySDK_PlayerFEUninit(JNIEnv *env, jclass cls)
{
}
