/*
 * libNativeInput: keeps the touches that the NativeInput view stocks until the game's scripts take
 * them with NativeInput_takeTouches. lock/unlock hold the mutex around each event's batch, so a
 * take never sees half an event.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define MAX_TOUCHES 256

typedef struct {
    long long id;
    float x;
    float y;
    int state; /* 0 trigger, 1 hold, 2 release */
    double time;
} NativeTouch;

static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static NativeTouch touches[MAX_TOUCHES];
static int touchCount = 0;

/* Called between lock and unlock; a touch beyond the stock's room is dropped. */
JNIEXPORT void JNICALL Java_com_mellelia_penguin_nativeinputplugin_NativeInput_stockNativeTouch(
        JNIEnv *env, jobject self, jlong id, jfloat x, jfloat y, jint state, jdouble time)
{
    if (touchCount < MAX_TOUCHES) {
        NativeTouch *touch = &touches[touchCount++];
        touch->id = id;
        touch->x = x;
        touch->y = y;
        touch->state = state;
        touch->time = time;
    }
}

JNIEXPORT void JNICALL Java_com_mellelia_penguin_nativeinputplugin_NativeInput_lock(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mutex);
}

JNIEXPORT void JNICALL Java_com_mellelia_penguin_nativeinputplugin_NativeInput_unlock(JNIEnv *env, jobject self)
{
    pthread_mutex_unlock(&mutex);
}

JNIEXPORT void JNICALL Java_com_mellelia_penguin_nativeinputplugin_NativeInput_clearTouch(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mutex);
    touchCount = 0;
    pthread_mutex_unlock(&mutex);
}

/* For the game's scripts: copies up to capacity stocked touches into out, oldest first, takes
 * them off the stock (those that did not fit stay for the next call) and returns how many were
 * copied. */
int NativeInput_takeTouches(NativeTouch *out, int capacity)
{
    int count;
    pthread_mutex_lock(&mutex);
    count = touchCount < capacity ? touchCount : capacity;
    memcpy(out, touches, count * sizeof(NativeTouch));
    touchCount -= count;
    memmove(touches, touches + count, touchCount * sizeof(NativeTouch));
    pthread_mutex_unlock(&mutex);
    return count;
}
