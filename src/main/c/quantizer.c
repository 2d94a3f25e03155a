/*
 * quantizer-lib: the native half of com.norsalix.box.camera.Quantizer.
 * Reduces an ARGB pixel array in place to at most colorCount colours by median cut:
 * the colour box with the widest channel range is split at its median until there are
 * colorCount boxes, then every pixel takes the mean colour of its box.
 */
#include <jni.h>
#include <stdlib.h>

typedef struct {
    int start, count; /* slice of the sorted index array */
} Box;

static int channel_of(int argb, int shift) { return (argb >> shift) & 0xFF; }

static int compare_key(const void *a, const void *b) {
    long long ka = *(const long long *) a, kb = *(const long long *) b;
    return ka < kb ? -1 : ka > kb;
}

/* Sorts a box's pixel indexes by one channel (key = channel value above the index). */
static int sort_box(const int *pixels, int *index, Box box, int shift) {
    long long *keys = malloc(sizeof(long long) * box.count);
    if (keys == NULL) return 0;
    for (int i = 0; i < box.count; i++) {
        int p = index[box.start + i];
        keys[i] = ((long long) channel_of(pixels[p], shift) << 32) | (unsigned int) p;
    }
    qsort(keys, box.count, sizeof(long long), compare_key);
    for (int i = 0; i < box.count; i++) index[box.start + i] = (int) (keys[i] & 0xFFFFFFFF);
    free(keys);
    return 1;
}

/* Widest channel of a box; its range goes to *range. */
static int widest_channel(const int *pixels, const int *index, Box box, int *range) {
    static const int shifts[3] = {16, 8, 0};
    int best = 16, best_range = -1;
    for (int s = 0; s < 3; s++) {
        int lo = 255, hi = 0;
        for (int i = box.start; i < box.start + box.count; i++) {
            int c = channel_of(pixels[index[i]], shifts[s]);
            if (c < lo) lo = c;
            if (c > hi) hi = c;
        }
        if (hi - lo > best_range) {
            best_range = hi - lo;
            best = shifts[s];
        }
    }
    *range = best_range;
    return best;
}

static void quantize(int *pixels, int n, int colorCount) {
    if (n <= 0 || colorCount <= 0) return;
    int *index = malloc(sizeof(int) * n);
    Box *boxes = malloc(sizeof(Box) * colorCount);
    if (index == NULL || boxes == NULL) {
        free(index);
        free(boxes);
        return;
    }
    for (int i = 0; i < n; i++) index[i] = i;
    int boxCount = 1;
    boxes[0].start = 0;
    boxes[0].count = n;

    while (boxCount < colorCount) {
        int split = -1, splitRange = 0, splitChannel = 16;
        for (int b = 0; b < boxCount; b++) {
            if (boxes[b].count < 2) continue;
            int range;
            int channel = widest_channel(pixels, index, boxes[b], &range);
            if (range > splitRange) {
                splitRange = range;
                split = b;
                splitChannel = channel;
            }
        }
        if (split < 0) break; /* every box holds one colour */
        Box box = boxes[split];
        if (!sort_box(pixels, index, box, splitChannel)) break;
        int half = box.count / 2;
        boxes[split].count = half;
        boxes[boxCount].start = box.start + half;
        boxes[boxCount].count = box.count - half;
        boxCount++;
    }

    for (int b = 0; b < boxCount; b++) {
        long r = 0, g = 0, bl = 0, a = 0;
        for (int i = boxes[b].start; i < boxes[b].start + boxes[b].count; i++) {
            int p = pixels[index[i]];
            a += (p >> 24) & 0xFF;
            r += (p >> 16) & 0xFF;
            g += (p >> 8) & 0xFF;
            bl += p & 0xFF;
        }
        int c = boxes[b].count;
        int mean = (int) (((a / c) << 24) | ((r / c) << 16) | ((g / c) << 8) | (bl / c));
        for (int i = boxes[b].start; i < boxes[b].start + c; i++) pixels[index[i]] = mean;
    }
    free(index);
    free(boxes);
}

JNIEXPORT void JNICALL
Java_com_norsalix_box_camera_Quantizer_nativeQuantizeImage(JNIEnv *env, jobject thiz, jintArray pixels,
                                                          jint w, jint h, jint colorCount) {
    (void) thiz;
    jint *data = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (data == NULL) return;
    int n = (*env)->GetArrayLength(env, pixels);
    if (w * h < n) n = w * h;
    quantize((int *) data, n, colorCount);
    (*env)->ReleaseIntArrayElements(env, pixels, data, 0);
}
