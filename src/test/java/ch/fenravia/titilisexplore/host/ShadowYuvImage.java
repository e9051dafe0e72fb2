/*
 * Converts the chosen rectangle of an NV21 preview frame to RGB pixel by pixel on the host, then
 * writes it as a JPEG through ImageIO and returns whether one was written; any other YUV format
 * returns false.
 */
package ch.fenravia.titilisexplore.host;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host part that Robolectric lacks: the JPEG compression of a camera preview frame (NV21), which a device does
 * natively. Tests that feed preview frames register it with @Config(shadows = ...).
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (real.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] data = real.getYuvData();
        int width = real.getWidth();
        int height = real.getHeight();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int px = x + rectangle.left;
                int py = y + rectangle.top;
                // NV21 holds a full-size luma plane followed by one interleaved V,U pair for each
                // 2×2 block; for a 4×4 frame, pixel (3,1) reads luma at index 7 and V,U at 18 and
                // 19.
                int luma = data[py * width + px] & 0xff;
                int uv = width * height + (py / 2) * width + (px & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                // Full-range YUV to RGB conversion; clamp rounds and bounds each channel, so 300.4
                // becomes 255 and -3 becomes 0.
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344 * u - 0.714 * v);
                int b = clamp(luma + 1.772 * u);
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        try {
            // ImageIO returns false when no writer takes the format, and an I/O error also ends in
            // false.
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
