/*
 * The app's native library "fenravia": AppContext.RemoveColor, the photo wall's background replacement.
 * Pixels are read and written through the Bitmap's own getPixels/setPixels (the host has no native pixel lock).
 */
#include <jni.h>
#include <stdlib.h>

/* hue in degrees [0, 360), saturation and brightness (HSV value) in [0, 1] of an ARGB colour */
static void hsv(int c, float *h, float *s, float *v) {
    int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
    int max = r > g ? (r > b ? r : b) : (g > b ? g : b);
    int min = r < g ? (r < b ? r : b) : (g < b ? g : b);
    float d = max - min;
    *v = max / 255.f;
    *s = max ? d / max : 0;
    *h = d == 0 ? 0 : max == r ? 60 * ((g - b) / d) : max == g ? 60 * ((b - r) / d + 2) : 60 * ((r - g) / d + 4);
    if (*h < 0) *h += 360;
}

/* the median of each colour channel over the given number of outer columns on the left and on the right */
static int wallColor(const jint *p, int w, int h, int columns) {
    int hist[3][256] = {{0}}, color = 0xff000000, n = 0;
    if (columns < 1) columns = 1;
    if (columns > w) columns = w;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            if (x < columns || x >= w - columns) {
                for (int k = 0; k < 3; k++) hist[k][(p[y * w + x] >> (8 * k)) & 255]++;
                n++;
            }
    for (int k = 0; k < 3; k++) {
        int i = 0, sum = hist[k][0];
        while (2 * sum < n) sum += hist[k][++i];
        color |= i << (8 * k);
    }
    return color;
}

/*
 * Writes every pixel of the photo that does not show the wall into the background (same size): a wall pixel has a hue
 * within the tolerance (degrees) of the wall colour's hue and at least the minimum brightness and saturation. The
 * share of photo pixels in a square of edge pixels around each pixel blends the two, which smooths the border.
 * Returns 1, or 0 when a bitmap is not ARGB_8888 or the sizes differ.
 */
JNIEXPORT jint JNICALL Java_ch_ntb_fenravia_explore_context_AppContext_RemoveColor(JNIEnv *env, jobject self,
        jobject photo, jobject background, jint tolerance, jfloat minB, jfloat minS, jint columns, jint edge,
        jintArray unused) {
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass config = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, config,
            (*env)->GetStaticFieldID(env, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jmethodID getConfig = (*env)->GetMethodID(env, bitmap, "getConfig", "()Landroid/graphics/Bitmap$Config;");
    jmethodID getWidth = (*env)->GetMethodID(env, bitmap, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmap, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmap, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmap, "setPixels", "([IIIIIII)V");
    if (!(*env)->IsSameObject(env, (*env)->CallObjectMethod(env, photo, getConfig), argb)
            || !(*env)->IsSameObject(env, (*env)->CallObjectMethod(env, background, getConfig), argb)) return 0;
    int w = (*env)->CallIntMethod(env, photo, getWidth), h = (*env)->CallIntMethod(env, photo, getHeight);
    if (w != (*env)->CallIntMethod(env, background, getWidth) || h != (*env)->CallIntMethod(env, background, getHeight)
            || w < 1 || h < 1) return 0;

    jintArray photoArray = (*env)->NewIntArray(env, w * h), backgroundArray = (*env)->NewIntArray(env, w * h);
    if (photoArray == NULL || backgroundArray == NULL) return 0;
    (*env)->CallVoidMethod(env, photo, getPixels, photoArray, 0, w, 0, 0, w, h);
    (*env)->CallVoidMethod(env, background, getPixels, backgroundArray, 0, w, 0, 0, w, h);
    jint *p = (*env)->GetIntArrayElements(env, photoArray, NULL);
    jint *b = (*env)->GetIntArrayElements(env, backgroundArray, NULL);
    int *sum = calloc((size_t) (w + 1) * (h + 1), sizeof(int)); /* sums of the photo mask above and left of (x, y) */

    float wallH, wallS, wallV, ph, ps, pv;
    hsv(wallColor(p, w, h, columns), &wallH, &wallS, &wallV);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            hsv(p[y * w + x], &ph, &ps, &pv);
            float d = ph > wallH ? ph - wallH : wallH - ph;
            int wall = (d < 180 ? d : 360 - d) <= tolerance && pv >= minB && ps >= minS;
            sum[(y + 1) * (w + 1) + x + 1] = !wall + sum[y * (w + 1) + x + 1] + sum[(y + 1) * (w + 1) + x]
                    - sum[y * (w + 1) + x];
        }
    if (edge < 0) edge = 0;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int x0 = x - edge < 0 ? 0 : x - edge, x1 = x + edge + 1 > w ? w : x + edge + 1;
            int y0 = y - edge < 0 ? 0 : y - edge, y1 = y + edge + 1 > h ? h : y + edge + 1;
            int all = (x1 - x0) * (y1 - y0), share = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1]
                    - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
            unsigned int out = 0, pc = p[y * w + x], bc = b[y * w + x];
            for (int k = 0; k < 32; k += 8)
                out |= ((((pc >> k) & 255) * share + ((bc >> k) & 255) * (all - share)) / all) << k;
            b[y * w + x] = (jint) out;
        }

    free(sum);
    (*env)->ReleaseIntArrayElements(env, photoArray, p, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, backgroundArray, b, 0);
    (*env)->CallVoidMethod(env, background, setPixels, backgroundArray, 0, w, 0, 0, w, h);
    return !(*env)->ExceptionCheck(env);
}
