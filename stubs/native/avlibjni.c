/*
 * Stand-in for libavlibjni, the app's native media library (muxers, decoder, scaler, player,
 * chunked upload, media info, audio processing), which is not available. It exports one JNI
 * function for each native method of com.alvotro.{avmuxer, ffmediainfo, chunkedupload, player,
 * audioproc, tester} and answers with handles and success codes so that the Java side runs.
 * It does no media work: nothing is muxed, decoded, scaled or played; buffers stay empty. The chunked
 * upload is not media work: it really sends each live segment as a chunked HTTP POST.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_OBJ 4096

/* One slot per handle: a player's state and position, or a scaler's output size. */
typedef struct {
    int state;
    double position;
    int width;
    int height;
    int fd;             /* chunked upload: the connected socket, 0 when closed */
    char host[256];
} obj_t;

static obj_t objs[MAX_OBJ];
static int next_handle = 0;

/* Returns a new non-zero handle (callers treat 0 as failure). */
static jint new_handle(void) {
    int h = __sync_add_and_fetch(&next_handle, 1) % (MAX_OBJ - 1) + 1;
    memset(&objs[h], 0, sizeof(obj_t));
    return h;
}

static obj_t *obj(jint h) {
    return (h > 0 && h < MAX_OBJ) ? &objs[h] : &objs[0];
}

/* ---- com.alvotro.avmuxer.HLSMuxer ---- */
JNIEXPORT jint JNICALL Java_com_alvotro_avmuxer_HLSMuxer_Create(JNIEnv *e, jclass c) { return new_handle(); }
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_HLSMuxer_FreeObj(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_HLSMuxer_SetMuxerParameter(JNIEnv *e, jclass c, jint p, jint d, jint n) {}
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_HLSMuxer_SetCallback(JNIEnv *e, jclass c, jint p, jobject cb) {}
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_HLSMuxer_SetAudioInfo(JNIEnv *e, jclass c, jint p, jint sr, jint ch, jbyteArray b) {}
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_HLSMuxer_SetVideoInfo(JNIEnv *e, jclass c, jint p, jint w, jint h, jint fps, jint br, jbyteArray b) {}
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_HLSMuxer_Initialize(JNIEnv *e, jclass c, jint p, jstring f, jboolean l) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_HLSMuxer_UnInitialize(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_HLSMuxer_Open(JNIEnv *e, jclass c, jint p) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_HLSMuxer_Close(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_HLSMuxer_WriteMediaFrame(JNIEnv *e, jclass c, jint p, jint t, jobject ts,
        jint size, jboolean key, jbyteArray b, jint off, jint flag) { return JNI_TRUE; }

/* ---- com.alvotro.avmuxer.MP4Muxer ---- */
JNIEXPORT jint JNICALL Java_com_alvotro_avmuxer_MP4Muxer_Create(JNIEnv *e, jclass c) { return new_handle(); }
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_MP4Muxer_FreeObj(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_MP4Muxer_SetAudioInfo(JNIEnv *e, jclass c, jint p, jint sr, jint ch, jbyteArray b) {}
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_MP4Muxer_SetVideoInfo(JNIEnv *e, jclass c, jint p, jint w, jint h, jint fps, jint br,
        jint gop, jbyteArray b) {}
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_MP4Muxer_Initialize(JNIEnv *e, jclass c, jint p, jstring f) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_MP4Muxer_UnInitialize(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_MP4Muxer_Open(JNIEnv *e, jclass c, jint p) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_MP4Muxer_Close(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_MP4Muxer_WriteMediaFrame(JNIEnv *e, jclass c, jint p, jint t, jobject ts,
        jint size, jboolean key, jbyteArray b, jint off, jint flag) { return JNI_TRUE; }

/* ---- com.alvotro.avmuxer.FFMpegVideoDecoder: opens, but never has a decoded frame ---- */
JNIEXPORT jint JNICALL Java_com_alvotro_avmuxer_FFMpegVideoDecoder_Create(JNIEnv *e, jclass c) { return new_handle(); }
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_FFMpegVideoDecoder_Open(JNIEnv *e, jclass c, jint p, jint fmt, jint w,
        jobject info, jint size) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_FFMpegVideoDecoder_Close(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_FFMpegVideoDecoder_FreeObj(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_FFMpegVideoDecoder_Decode(JNIEnv *e, jclass c, jint p, jobject buf, jint size,
        jlong ts) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_alvotro_avmuxer_FFMpegVideoDecoder_GetData(JNIEnv *e, jclass c, jint p, jobject out, jobject info,
        jobject wait) {}

/* ---- com.alvotro.avmuxer.FFSwsScale / FFMpegHelper ---- */
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_FFSwsScale_FfmpegSwsScale(JNIEnv *e, jclass c, jint fmt, jint sw, jint sh,
        jobject src, jint dstride, jint dw, jint dh, jobject dst, jint dfmt, jint dow, jobject out) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_alvotro_avmuxer_FFSwsScale_FfmpegSwsScaleHQ(JNIEnv *e, jclass c, jint sw, jint sh, jobject src,
        jint sstride, jint sfmt, jint dw, jint dh, jobject dst, jint dstride, jint dfmt) { return JNI_TRUE; }
/* One reference frame, as in the baseline streams that phone encoders write. */
JNIEXPORT jint JNICALL Java_com_alvotro_avmuxer_FFMpegHelper_GetRefMaxFrame(JNIEnv *e, jclass c, jobject buf, jint size) { return 1; }

/* ---- com.alvotro.ffmediainfo.FFMediaInfo: an AAC-LC stereo track at 44.1 kHz ---- */
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_FFMediaInfo_Create(JNIEnv *e, jclass c) { return new_handle(); }
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_FFMediaInfo_SetFile(JNIEnv *e, jclass c, jint p, jstring f) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_FFMediaInfo_GetInfo(JNIEnv *e, jclass c, jint p, jint type) {
    switch (type) {
        case 1: return 2;      /* FMI_AUDIO_CHANNELS */
        case 2: return 44100;  /* FMI_AUDIO_SAMPLINGRATE */
        case 3: return 2;      /* FMI_AUDIO_AACPROFILE: LC */
        default: return 0;
    }
}
JNIEXPORT void JNICALL Java_com_alvotro_ffmediainfo_FFMediaInfo_Release(JNIEnv *e, jclass c, jint p) {}

/* ---- com.alvotro.ffmediainfo.PlayerBufferX: sizes are kept, buffers are always empty (null) ---- */
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_Create(JNIEnv *e, jclass c, jint t, jint a) { return new_handle(); }
JNIEXPORT void JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_Release(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_GetVideoFormat(JNIEnv *e, jclass c, jint p) { return 17; /* NV21 */ }
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_GetOutputVideoWidth(JNIEnv *e, jclass c, jint p) { return obj(p)->width; }
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_GetOutputVideoHeight(JNIEnv *e, jclass c, jint p) { return obj(p)->height; }
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_GetAudioSampleRate(JNIEnv *e, jclass c, jint p) { return 44100; }
JNIEXPORT jbyteArray JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_GetVideoBuffer(JNIEnv *e, jclass c, jint p) { return NULL; }
JNIEXPORT jbyteArray JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_GetAudioBuffer(JNIEnv *e, jclass c, jint p, jint n) { return NULL; }
JNIEXPORT void JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_ResetAudioBuffer(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT void JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_ResetVideoBuffer(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT jint JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_CreateSwsNv21(JNIEnv *e, jclass c, jint ow, jint oh, jint w, jint h) {
    jint p = new_handle();
    obj(p)->width = w;
    obj(p)->height = h;
    return p;
}
JNIEXPORT void JNICALL Java_com_alvotro_ffmediainfo_PlayerBufferX_SetOutputVideoSize(JNIEnv *e, jclass c, jint p, jint w, jint h) {
    obj(p)->width = w;
    obj(p)->height = h;
}

/* ---- com.alvotro.chunkedupload.ChunkedUploader: one chunked HTTP POST per segment over a kept-alive
 * socket; Begin sends the request head, Send a chunk, End the last chunk with the key as a trailer and
 * reads the answer. 0 is success; Send answers the bytes sent. ---- */
static int send_all(int fd, const char *buf, int len) {
    while (len > 0) {
        int n = (int) send(fd, buf, len, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        buf += n;
        len -= n;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alvotro_chunkedupload_ChunkedUploader_Create(JNIEnv *e, jclass c) { return new_handle(); }
/* Resolves the host name the way the JVM does (its hosts file setting included): InetAddress.getByName(). */
static jstring resolve(JNIEnv *e, jstring host) {
    jclass ia = (*e)->FindClass(e, "java/net/InetAddress");
    jobject addr = (*e)->CallStaticObjectMethod(e, ia, (*e)->GetStaticMethodID(e, ia, "getByName", "(Ljava/lang/String;)Ljava/net/InetAddress;"), host);
    if ((*e)->ExceptionCheck(e)) {
        (*e)->ExceptionClear(e);
        return host;
    }
    return (jstring) (*e)->CallObjectMethod(e, addr, (*e)->GetMethodID(e, ia, "getHostAddress", "()Ljava/lang/String;"));
}

JNIEXPORT jint JNICALL Java_com_alvotro_chunkedupload_ChunkedUploader_Open(JNIEnv *e, jclass c, jint p, jstring host, jint port) {
    jstring address = resolve(e, host);
    const char *h = (*e)->GetStringUTFChars(e, host, NULL), *a = (*e)->GetStringUTFChars(e, address, NULL);
    char service[16];
    struct addrinfo hints = {0}, *res = NULL;
    int fd = -1;
    snprintf(service, sizeof service, "%d", port > 0 ? port : 80);
    snprintf(obj(p)->host, sizeof obj(p)->host, "%s:%s", h, service);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(a, service, &hints, &res) == 0) {
        fd = socket(res->ai_family, SOCK_STREAM, 0);
        if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
        freeaddrinfo(res);
    }
    (*e)->ReleaseStringUTFChars(e, host, h);
    (*e)->ReleaseStringUTFChars(e, address, a);
    obj(p)->fd = fd;
    return fd >= 0 ? 0 : -1;
}
JNIEXPORT jint JNICALL Java_com_alvotro_chunkedupload_ChunkedUploader_Begin(JNIEnv *e, jclass c, jint p, jstring target, jstring file) {
    const char *t = (*e)->GetStringUTFChars(e, target, NULL), *f = (*e)->GetStringUTFChars(e, file, NULL);
    char head[2048];
    int n = snprintf(head, sizeof head, "POST %s HTTP/1.1\r\nHost: %s\r\nX-File-Name: %s\r\n"
                     "Transfer-Encoding: chunked\r\nTrailer: duration\r\n\r\n", t, obj(p)->host, f);
    (*e)->ReleaseStringUTFChars(e, target, t);
    (*e)->ReleaseStringUTFChars(e, file, f);
    return send_all(obj(p)->fd, head, n);
}
JNIEXPORT jint JNICALL Java_com_alvotro_chunkedupload_ChunkedUploader_Send(JNIEnv *e, jclass c, jint p, jbyteArray buf, jint size,
        jstring key, jstring value) {
    char len[32];
    jbyte *data = (*e)->GetByteArrayElements(e, buf, NULL);
    int n = snprintf(len, sizeof len, "%x\r\n", size);
    int ret = send_all(obj(p)->fd, len, n) || send_all(obj(p)->fd, (char *) data, size) || send_all(obj(p)->fd, "\r\n", 2) ? -1 : size;
    (*e)->ReleaseByteArrayElements(e, buf, data, JNI_ABORT);
    return ret;
}
JNIEXPORT jint JNICALL Java_com_alvotro_chunkedupload_ChunkedUploader_End(JNIEnv *e, jclass c, jint p, jstring key, jstring value) {
    const char *k = (*e)->GetStringUTFChars(e, key, NULL), *v = (*e)->GetStringUTFChars(e, value, NULL);
    char tail[512], answer[1024];
    int n = snprintf(tail, sizeof tail, "0\r\n%s: %s\r\n\r\n", k, v), got = 0, r;
    (*e)->ReleaseStringUTFChars(e, key, k);
    (*e)->ReleaseStringUTFChars(e, value, v);
    if (send_all(obj(p)->fd, tail, n)) return -1;
    /* the answer's head and its short JSON body, read until the body is complete */
    while (got < (int) sizeof answer - 1 && (r = (int) recv(obj(p)->fd, answer + got, sizeof answer - 1 - got, 0)) > 0) {
        char *body;
        const char *cl;
        answer[got += r] = 0;
        body = strstr(answer, "\r\n\r\n");
        cl = strstr(answer, "Content-Length:");
        if (body && cl && (int) (got - (body + 4 - answer)) >= atoi(cl + 15)) break;
    }
    return strncmp(answer, "HTTP/1.1 200", 12) == 0 ? 0 : -1;
}
JNIEXPORT void JNICALL Java_com_alvotro_chunkedupload_ChunkedUploader_Close(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT void JNICALL Java_com_alvotro_chunkedupload_ChunkedUploader_Release(JNIEnv *e, jclass c, jint p) {
    if (obj(p)->fd > 0) close(obj(p)->fd);
    obj(p)->fd = 0;
}

JNIEXPORT jint JNICALL Java_com_alvotro_audioproc_AudioProcMgr_Create(JNIEnv *e, jclass c) { return new_handle(); }
JNIEXPORT jint JNICALL Java_com_alvotro_audioproc_AudioProcMgr_Initialize(JNIEnv *e, jclass c, jint a, jint b, jint d, jint f) { return 0; }
JNIEXPORT void JNICALL Java_com_alvotro_audioproc_AudioProcMgr_SetAECMode(JNIEnv *e, jclass c, jint p, jint m) {}
JNIEXPORT void JNICALL Java_com_alvotro_audioproc_AudioProcMgr_SetAGCMode(JNIEnv *e, jclass c, jint p, jint m) {}
JNIEXPORT void JNICALL Java_com_alvotro_audioproc_AudioProcMgr_SetNSMode(JNIEnv *e, jclass c, jint p, jint m) {}
JNIEXPORT void JNICALL Java_com_alvotro_audioproc_AudioProcMgr_SetLatency(JNIEnv *e, jclass c, jint p, jint l) {}
JNIEXPORT jbyteArray JNICALL Java_com_alvotro_audioproc_AudioProcMgr_ProcessSamples(JNIEnv *e, jclass c, jint p, jbyteArray data, jint n) {
    if (data == NULL) return NULL;
    jsize len = (*e)->GetArrayLength(e, data);
    jbyteArray out = (*e)->NewByteArray(e, len);
    jbyte *src = (*e)->GetByteArrayElements(e, data, NULL);
    (*e)->SetByteArrayRegion(e, out, 0, len, src);
    (*e)->ReleaseByteArrayElements(e, data, src, JNI_ABORT);
    return out;
}
JNIEXPORT void JNICALL Java_com_alvotro_audioproc_AudioProcMgr_AddFarendSamples(JNIEnv *e, jclass c, jint p, jbyteArray d, jint n) {}
JNIEXPORT jint JNICALL Java_com_alvotro_audioproc_AudioProcMgr_ProcessSamplesInplace(JNIEnv *e, jclass c, jint p, jobject b, jint n) { return 0; }
JNIEXPORT void JNICALL Java_com_alvotro_audioproc_AudioProcMgr_Release(JNIEnv *e, jclass c, jint p) {}

/* ---- com.alvotro.player.VPlayer: keeps state and position; plays nothing and sends no Notify ---- */
enum { VP_STATE_IDLE, VP_STATE_READY, VP_STATE_PLAYING, VP_STATE_PAUSED, VP_STATE_STOPPED };
JNIEXPORT jint JNICALL Java_com_alvotro_player_VPlayer_Create(JNIEnv *e, jobject o) { return new_handle(); }
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_Free(JNIEnv *e, jobject o, jint p) {}
JNIEXPORT jint JNICALL Java_com_alvotro_player_VPlayer_SetVideoSurface(JNIEnv *e, jobject o, jint p, jobject s) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvotro_player_VPlayer_Prepare(JNIEnv *e, jobject o, jint p, jstring url, jdouble resume,
        jboolean video, jint orientation) {
    obj(p)->state = VP_STATE_READY;
    obj(p)->position = resume;
    return 0;
}
JNIEXPORT jint JNICALL Java_com_alvotro_player_VPlayer_Play(JNIEnv *e, jobject o, jint p) { obj(p)->state = VP_STATE_PLAYING; return 0; }
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_Stop(JNIEnv *e, jobject o, jint p) { obj(p)->state = VP_STATE_STOPPED; }
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SetTimeOut(JNIEnv *e, jobject o, jint p, jint ms) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SetListener(JNIEnv *e, jobject o, jint p, jobject l) {}
/* Pause toggles between paused and playing. */
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_Pause(JNIEnv *e, jobject o, jint p) {
    obj(p)->state = obj(p)->state == VP_STATE_PAUSED ? VP_STATE_PLAYING : VP_STATE_PAUSED;
}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SeekTo(JNIEnv *e, jobject o, jint p, jint pos) { obj(p)->position = pos; }
JNIEXPORT jdouble JNICALL Java_com_alvotro_player_VPlayer_GetCurrentPosition(JNIEnv *e, jobject o, jint p) { return obj(p)->position; }
JNIEXPORT jint JNICALL Java_com_alvotro_player_VPlayer_GetDuration(JNIEnv *e, jobject o, jint p) { return 0; }
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_GetMediaInfo(JNIEnv *e, jobject o, jint p, jobject info) {}
JNIEXPORT jint JNICALL Java_com_alvotro_player_VPlayer_GetState(JNIEnv *e, jobject o, jint p) { return obj(p)->state; }
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_UpdateVideoSurface(JNIEnv *e, jobject o, jint p) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_PauseVideoService(JNIEnv *e, jobject o, jint p) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SetPlayerBuffer(JNIEnv *e, jobject o, jint p, jint b) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SetCacheDir(JNIEnv *e, jobject o, jstring d) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SetLogPath(JNIEnv *e, jobject o, jstring d) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SetShadersDir(JNIEnv *e, jobject o, jstring d) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SetFrameAvailableListener(JNIEnv *e, jobject o, jint p, jobject l) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_VPlayer_SetLogMode(JNIEnv *e, jobject o, jint m) {}
JNIEXPORT void JNICALL Java_com_alvotro_player_XBMCOnFrameAvailableListener__1onFrameAvailable(JNIEnv *e, jobject o, jobject st) {}

/* ---- com.alvotro.tester.VPlayerTester ---- */
JNIEXPORT jint JNICALL Java_com_alvotro_tester_VPlayerTester_Create(JNIEnv *e, jclass c) { return new_handle(); }
JNIEXPORT void JNICALL Java_com_alvotro_tester_VPlayerTester_Free(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT jint JNICALL Java_com_alvotro_tester_VPlayerTester_Prepare(JNIEnv *e, jclass c, jint p, jstring path) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvotro_tester_VPlayerTester_Play(JNIEnv *e, jclass c, jint p) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvotro_tester_VPlayerTester_Stop(JNIEnv *e, jclass c, jint p) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvotro_tester_VPlayerTester_SetVideoSurface(JNIEnv *e, jclass c, jint p, jobject s) { return 0; }
