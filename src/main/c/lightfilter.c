/*
 * The filter engine behind LightFilterHelper's two native methods. Pixels are read and written
 * through the Bitmap's own Java methods (getWidth, getHeight, getPixels, setPixels), so the same
 * code runs on a device and under a JVM host. The bitmap must be mutable. Alpha is kept as it is.
 *
 * renderPlasma2(bmp, x0, y0, scalex, scaley, numRepeat, f, accuracy, accuracy2)
 *   Adds a soft light pattern made of sums of sines, screened over the picture.
 *   x0, y0     origin of the pattern in pixels.
 *   scalex/y   number of wave periods across the width / height.
 *   numRepeat  number of waves summed (1 or more); wave k runs k times as fast.
 *   f          strength: 0 changes nothing, 1 lets the brightest parts of the pattern reach white.
 *   accuracy   how much each wave bends the waves of the other axis (0: straight stripes).
 *   accuracy2  power the pattern is raised to (1 or more): higher gives smaller, softer spots.
 *
 * applyAdjustment(bmp, zlut, ylut, glut, blut, qlutapply, hlapply, eqpapply, gamut, smoothness,
 *                 fpower, elasticity, vibrance, vignetteRadius, vignetteShade, vignetteFade,
 *                 vignetteBrightness, x0, y0, x1, y1, alpha)
 *   Runs these steps on every pixel, in this order:
 *   eqpapply != 0  saturation: each channel moves from the pixel's luminance by the factor gamut
 *                  (0 grey, 1 unchanged, above 1 stronger colours).
 *   qlutapply != 0 curves: zlut (256 entries) on all three channels, then ylut on red, glut on
 *                  green, blut on blue.
 *   hlapply != 0   local contrast: the difference d between a pixel's luminance and the mean of
 *                  its neighbourhood is added again, fpower * d / (1 + elasticity * |d| / 255).
 *                  smoothness is the neighbourhood's radius as a fraction of the shorter side
 *                  (rounded up to whole pixels);
 *                  fpower the strength (0 none); elasticity holds back large differences so
 *                  strong edges get no halo (0 none).
 *   vibrance       lifts the saturation of dull colours more than of vivid ones (0 none, negative
 *                  mutes them).
 *   vignette       centred in the rectangle x0,y0 - x1,y1; distances run from 0 at its centre to
 *                  1 at its corners. vignetteRadius (percent) is where the darkening starts,
 *                  vignetteFade the width of the soft edge in the same units (0 hard),
 *                  vignetteShade how dark it gets outside (0 none, 1 black), vignetteBrightness
 *                  how much the inside is lifted (0 none, 0.2 is a fifth brighter).
 *   alpha          blends the result over the original: 0 keeps the original, 1 the full effect.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define PI 3.14159265358979323846

typedef struct {
	jobject bmp;
	jintArray array;
	jint *px;
	int w;
	int h;
} Pixels;

static void pixels_read(JNIEnv *env, jobject bmp, Pixels *p)
{
	jclass cls = (*env)->GetObjectClass(env, bmp);
	jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
	p->bmp = bmp;
	p->w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	p->h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	p->array = (*env)->NewIntArray(env, p->w * p->h);
	(*env)->CallVoidMethod(env, bmp, getPixels, p->array, 0, p->w, 0, 0, p->w, p->h);
	p->px = (*env)->GetIntArrayElements(env, p->array, NULL);
}

static void pixels_write(JNIEnv *env, Pixels *p)
{
	jclass cls = (*env)->GetObjectClass(env, p->bmp);
	jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	(*env)->ReleaseIntArrayElements(env, p->array, p->px, 0);
	(*env)->CallVoidMethod(env, p->bmp, setPixels, p->array, 0, p->w, 0, 0, p->w, p->h);
}

static int clamp255(float v)
{
	return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

static float luminance(float r, float g, float b)
{
	return 0.299f * r + 0.587f * g + 0.114f * b;
}

JNIEXPORT void JNICALL
Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_renderPlasma2(
		JNIEnv *env, jclass clazz, jobject bmp, jint x0, jint y0, jfloat scalex, jfloat scaley,
		jint numRepeat, jfloat f, jfloat accuracy, jint accuracy2)
{
	Pixels p;
	int x, y, k, c;
	(void) clazz;
	if (f == 0) {
		return;
	}
	pixels_read(env, bmp, &p);
	for (y = 0; y < p.h; y++) {
		for (x = 0; x < p.w; x++) {
			double u = 2 * PI * scalex * (x - x0) / p.w;
			double v = 2 * PI * scaley * (y - y0) / p.h;
			double s = 0, light;
			jint argb = p.px[y * p.w + x];
			jint out = argb & (jint) 0xff000000;
			for (k = 1; k <= numRepeat; k++) {
				s += sin(k * u + accuracy * sin(k * v)) + sin(k * v + accuracy * cos(k * u));
			}
			light = f * pow((s / (2.0 * numRepeat) + 1) / 2, accuracy2);
			for (c = 0; c < 24; c += 8) {
				float ch = (float) ((argb >> c) & 0xff);
				out |= clamp255((float) (ch + light * (255 - ch))) << c;
			}
			p.px[y * p.w + x] = out;
		}
	}
	pixels_write(env, &p);
}

JNIEXPORT void JNICALL
Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_applyAdjustment(
		JNIEnv *env, jclass clazz, jobject bmp, jintArray zlut, jintArray ylut, jintArray glut,
		jintArray blut, jint qlutapply, jint hlapply, jint eqpapply, jfloat gamut,
		jfloat smoothness, jfloat fpower, jfloat elasticity, jfloat vibrance,
		jint vignetteRadius, jfloat vignetteShade, jfloat vignetteFade,
		jfloat vignetteBrightness, jint x0, jint y0, jint x1, jint y1, jfloat alpha)
{
	Pixels p;
	jint z[256], lr[256], lg[256], lb[256];
	jint *work;
	double *sum = NULL;
	int x, y, i, n, radius = 0;
	float cx = (x0 + x1) / 2.0f, cy = (y0 + y1) / 2.0f;
	float half = sqrtf((float) (x1 - x0) * (x1 - x0) + (float) (y1 - y0) * (y1 - y0)) / 2;
	(void) clazz;

	pixels_read(env, bmp, &p);
	n = p.w * p.h;
	work = malloc(sizeof(jint) * n);
	if (qlutapply) {
		(*env)->GetIntArrayRegion(env, zlut, 0, 256, z);
		(*env)->GetIntArrayRegion(env, ylut, 0, 256, lr);
		(*env)->GetIntArrayRegion(env, glut, 0, 256, lg);
		(*env)->GetIntArrayRegion(env, blut, 0, 256, lb);
	}

	/* Saturation and curves. */
	for (i = 0; i < n; i++) {
		float r = (float) ((p.px[i] >> 16) & 0xff);
		float g = (float) ((p.px[i] >> 8) & 0xff);
		float b = (float) (p.px[i] & 0xff);
		int ir, ig, ib;
		if (eqpapply) {
			float l = luminance(r, g, b);
			r = l + gamut * (r - l);
			g = l + gamut * (g - l);
			b = l + gamut * (b - l);
		}
		ir = clamp255(r);
		ig = clamp255(g);
		ib = clamp255(b);
		if (qlutapply) {
			ir = lr[z[ir]];
			ig = lg[z[ig]];
			ib = lb[z[ib]];
		}
		work[i] = (ir << 16) | (ig << 8) | ib;
	}

	/* Summed luminance table for the neighbourhood means of the local contrast. */
	if (hlapply) {
		radius = (int) ceilf(smoothness * (p.w < p.h ? p.w : p.h));
		sum = calloc((size_t) (p.w + 1) * (p.h + 1), sizeof(double));
		for (y = 0; y < p.h; y++) {
			double row = 0;
			for (x = 0; x < p.w; x++) {
				jint c = work[y * p.w + x];
				row += luminance((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff);
				sum[(y + 1) * (p.w + 1) + x + 1] = sum[y * (p.w + 1) + x + 1] + row;
			}
		}
	}

	for (y = 0; y < p.h; y++) {
		for (x = 0; x < p.w; x++) {
			jint orig = p.px[y * p.w + x];
			jint c = work[y * p.w + x];
			float r = (float) ((c >> 16) & 0xff);
			float g = (float) ((c >> 8) & 0xff);
			float b = (float) (c & 0xff);
			float l, m, t, d;

			if (hlapply) {
				int xa = x - radius < 0 ? 0 : x - radius;
				int xb = x + radius >= p.w ? p.w - 1 : x + radius;
				int ya = y - radius < 0 ? 0 : y - radius;
				int yb = y + radius >= p.h ? p.h - 1 : y + radius;
				double s = sum[(yb + 1) * (p.w + 1) + xb + 1] - sum[ya * (p.w + 1) + xb + 1]
						- sum[(yb + 1) * (p.w + 1) + xa] + sum[ya * (p.w + 1) + xa];
				float mean = (float) s / ((xb - xa + 1) * (yb - ya + 1));
				d = luminance(r, g, b) - mean;
				d = fpower * d / (1 + elasticity * fabsf(d) / 255);
				r += d;
				g += d;
				b += d;
			}

			if (vibrance != 0) {
				float mx = fmaxf(r, fmaxf(g, b)), mn = fminf(r, fminf(g, b));
				float sat = (mx - mn) / 255;
				float k = 1 + vibrance * (1 - (sat > 1 ? 1 : sat));
				l = luminance(r, g, b);
				r = l + k * (r - l);
				g = l + k * (g - l);
				b = l + k * (b - l);
			}

			d = sqrtf((x - cx) * (x - cx) + (y - cy) * (y - cy)) / half;
			t = (d - vignetteRadius / 100.0f) / (vignetteFade > 0 ? vignetteFade : 1e-6f);
			t = t < 0 ? 0 : t > 1 ? 1 : t;
			t = t * t * (3 - 2 * t);
			m = (1 + vignetteBrightness * (1 - t)) * (1 - vignetteShade * t);
			r *= m;
			g *= m;
			b *= m;

			r = ((orig >> 16) & 0xff) + alpha * (r - ((orig >> 16) & 0xff));
			g = ((orig >> 8) & 0xff) + alpha * (g - ((orig >> 8) & 0xff));
			b = (orig & 0xff) + alpha * (b - (orig & 0xff));
			p.px[y * p.w + x] = (orig & (jint) 0xff000000) | (clamp255(r) << 16)
					| (clamp255(g) << 8) | clamp255(b);
		}
	}

	free(sum);
	free(work);
	pixels_write(env, &p);
}
