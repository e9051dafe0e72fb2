package ch.ntb.fenravia.explore.ui.view.explore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.lang.reflect.Array;

/**
 * Panorama image drawn as a grid of tiles.
 * 
 * Methods of this class MUST be called only from the UI thread, since this
 * class is based on an ImageView.
 */
public class PanoramaBackground extends ImageView
{
    /**
     * Maximum edge length of a single tile in pixels.
     */
    private final int OpenGlRenderSize = 2048;

    private Paint paint;

    private Bitmap[][] splits;

    private float scaleFactor;

    private int numberOfAdditionalHorizontalDraws;

    public PanoramaBackground(final Context context)
    {
        super(context);

        init();
    }

    public PanoramaBackground(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public PanoramaBackground(final Context context, final AttributeSet attrs,
            final int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    private void init()
    {
        paint = new Paint();
    }

    /**
     * Draws the tile grid column by column. Columns past the real tile count wrap to the first
     * ones via x % splits.length, so the 360 image repeats to the right and a scroll near the end
     * still shows image.
     */
    @Override
    protected void onDraw(final Canvas canvas)
    {
        if (splits != null)
        {
            int startX = 0;
            int endX = 0;
            for (int x = 0; x < splits.length
                    + numberOfAdditionalHorizontalDraws; x++)
            {
                int startY = 0;
                int endY = 0;
                for (int y = 0; y < splits[0].length; y++)
                {
                    // Wraps an extra column index back onto a real tile column, e.g. with 3
                    // columns x = 4 draws column 1.
                    final int xStar = x % splits.length;
                    final Rect scr = new Rect(0, 0, splits[xStar][y].getWidth(),
                            splits[xStar][y].getHeight());
                    // endX is measured from the start of the column, so every tile of a column
                    // shares the same left edge.
                    endX = startX
                            + Math.round(splits[xStar][y].getWidth()
                                    * scaleFactor);
                    // Destination edges come from the scaled tile size, rounded per tile, so the
                    // rounding error adds up across tiles instead of being taken from one scaled
                    // total.
                    endY = endY
                            + Math.round(splits[xStar][y].getHeight()
                                    * scaleFactor);

                    final Rect dst = new Rect(startX, startY, endX, endY);
                    startY = endY;
                    canvas.drawBitmap(splits[xStar][y], scr, dst, paint);
                }
                startX = endX;
            }
        }
    }

    /**
     * Recycles every tile and drops the grid. Calling it twice or before setImage does nothing.
     * Tiles that were never created are skipped.
     */
    public void clear()
    {
        if (splits != null)
        {
            for (int x = 0; x < splits.length; x++)
            {
                for (int y = 0; y < splits[0].length; y++)
                {
                    if (splits[x][y] != null)
                    {
                        splits[x][y].recycle();
                    }
                }
            }
            splits = null;
        }
    }

    /**
     * Cuts image into tiles of at most OpenGlRenderSize pixels per edge and recycles image, so the
     * caller must not use it afterwards. scaleFactor is only used when drawing.
     */
    public void setImage(final Bitmap image, final float scaleFactor)
    {
        this.scaleFactor = scaleFactor;
        // Counts round up, so a size that is an exact multiple, e.g. width 4096, gives 2 columns.
        final int nofHorizontalSplits = (image.getWidth() + OpenGlRenderSize - 1)
                / OpenGlRenderSize;
        final int nofVerticalSplits = (image.getHeight() + OpenGlRenderSize - 1) / OpenGlRenderSize;

        FenraviaLog.i("original Bitmap: getWidth = %d, getHeight = %d",
                image.getWidth(), image.getHeight());
        FenraviaLog.i("nofHorizontalSplits = %d,nofVerticalSplits = %d",
                nofHorizontalSplits, nofVerticalSplits);

        splits = (Bitmap[][]) Array.newInstance(Bitmap.class,
                nofHorizontalSplits, nofVerticalSplits);
        for (int x = 0; x < nofHorizontalSplits; x++)
        {
            for (int y = 0; y < nofVerticalSplits; y++)
            {

                // split into tiles of at most 2048 x 2048 pixels
                final int startX = x * OpenGlRenderSize;
                final int startY = y * OpenGlRenderSize;
                // The end is first set one pixel short of the next tile and only raised to the
                // image edge at the last tile, so inner tiles are 2047 pixels wide and the seam
                // pixel is never copied. For a width of 3000, column 1 runs 2048 to 3000.
                int endX = (x + 1) * OpenGlRenderSize - 1;
                int endY = (y + 1) * OpenGlRenderSize - 1;

                // last image might exceed dimension
                if (endX > image.getWidth())
                {
                    endX = image.getWidth();
                }
                if (endY > image.getHeight())
                {
                    endY = image.getHeight();
                }
                FenraviaLog.i(
                        "split x: %d, y: %d, startX = %d, startY = %d, endX = %d, endY = %d",
                        x, y, startX, startY, endX, endY);
                // If a tile fails to allocate, the whole grid is dropped and nothing is drawn.
                try
                {
                    splits[x][y] = Bitmap.createBitmap(image, startX, startY,
                            endX - startX, endY - startY);
                }
                catch (final OutOfMemoryError e)
                {
                    clear();
                    image.recycle();
                    FenraviaBitmapManager.handleOutOfMemory(e);
                    return;
                }
            }
        }
        image.recycle();

        // add some more drawings on horizontal axis, so nothing empty shows
        // after the last drawing of the actual image
        final Point displaysize = AppContext.instance().getDisplaySize();
        // Extra columns cover one display width, e.g. a 1080 px wide display gives 1 extra column.
        // They are counted in tiles, not in scaled pixels.
        numberOfAdditionalHorizontalDraws = (displaysize.x / OpenGlRenderSize) + 1;
        FenraviaLog.i("numberOfAdditionalHorizontalDraws = %d",
                numberOfAdditionalHorizontalDraws);
    }
}
