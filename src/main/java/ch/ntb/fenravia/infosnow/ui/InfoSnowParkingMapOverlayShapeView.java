/*
 * Draws a parking marker bitmap of the given size: a right-pointing arrow filled with a status
 * color, the parking image inset at its left end and white text centered over it. The activity
 * wraps the returned bitmap as a map marker icon.
 */
package ch.ntb.fenravia.infosnow.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.infosnow.IInfoSnowParkingDefinition;

public class InfoSnowParkingMapOverlayShapeView {

    public static Bitmap drawBitmap(IInfoSnowParkingDefinition parking, int width, int height, Bitmap image) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(bmp);
        Rect rC = canvas.getClipBounds();

        Paint paint = new Paint();
        paint.setTextSize(35);


        if (parking.getParkingStatus() == IInfoSnowParkingDefinition.InfoSnowParkingStatus.INSN_PLS_VACANCY) {
            // VACANCY uses the first color resource and every other status uses the second.
            paint.setColor(AppContext.instance().getResourceProvider().getColorR("info_snow_parking_map_color_1"));
        } else {
            paint.setColor(AppContext.instance().getResourceProvider().getColorR("info_snow_parking_map_color_2"));
        }

        // The arrow head takes the last tenth of the width; at 432 px wide, w is 43 and x is 389,
        // so the rectangular body covers 0 to 389.
        int w = rC.width() / 10;
        int x = rC.right - w;


        Path path = new Path();
        path.moveTo(x, rC.top); // top of the arrow base
        path.lineTo(rC.right, rC.centerY()); // arrow tip
        path.lineTo(x, rC.bottom); // bottom of the arrow base
        path.close();

        canvas.drawPath(path, paint);

        Rect cr = new Rect(rC.left, rC.top, x, rC.bottom);
        canvas.drawRect(cr, paint);


        // The image is inset by 15% of the height on each side; at 108 px high, that is 16.2,
        // giving a square about 75 px wide at the left end.
        float addspace = rC.height() * 0.15f;


        Rect destRect = new Rect( (int)(rC.left + addspace), (int)(rC.top + addspace),  (int) (rC.left + rC.height() - addspace), (int)(rC.bottom - addspace));
        // The whole source image is scaled into that square, whatever its own size.
        Rect sourceRect = new Rect(0, 0, image.getWidth(), image.getHeight());

        canvas.drawBitmap(image, sourceRect, destRect, paint);

        paint.setColor(Color.WHITE);

        Rect bounds = new Rect();
        paint.getTextBounds(parking.getShortName(), 0, parking.getShortName().length(), bounds);
        // The text is centered by moving left by half the measured width and moving the baseline
        // down by half the measured height.
        int tx = rC.centerX() - (bounds.width() / 2);
        int ty = rC.centerY() + (bounds.height() /2);

        canvas.drawText(parking.getParkingName(), tx, ty, paint);

        return bmp;

    }
}
