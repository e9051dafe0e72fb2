/*
 * A TextView whose onDraw rescales the text so that its bounding box fills the padded area in at
 * least one dimension, then draws the text centered by hand. Up to ten passes measure the text
 * bounds. A pass stops when one side fits and the other is within one pixel; otherwise it
 * multiplies the size by the smaller of the width and height ratios. The new size stays on the
 * view's paint, so the next draw starts from it.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ItsMagicAutoResizeTextView extends TextView {

    /**
     * Reused bounds buffer. After the loop it holds the last measured bounds, which the vertical
     * centering relies on.
     */
    private Rect rect = new Rect();

    public ItsMagicAutoResizeTextView(Context context) {
        super(context);
    }

    public ItsMagicAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsMagicAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();

        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.drawableState = getDrawableState();
        CharSequence text= getText();
        String textToPaint = text.toString();

        // The target is two pixels smaller than the padded width and height, which leaves a small
        // margin.
        float desiredWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 2;
        float desiredHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - 2;

        float currentTextSize = textPaint.getTextSize();

        for (int i = 0; i < 10; i++){
            textPaint.getTextBounds(textToPaint,0,textToPaint.length(),rect);
            float rectWidth = rect.width();
            float rectHeight = rect.height();

            float diffX = rectWidth - desiredWidth;
            float diffY = rectHeight - desiredHeight;

            boolean rectWidthFits = diffX <= 0;

            boolean rectHeightFits = diffY <= 0;

            if ((rectWidthFits && (Math.abs(diffY) < 1.00d))
                    || (rectHeightFits && (Math.abs(diffX) < 1.00d))){
                //Text fits in the bounding rect
                break;
            }
            // Empty or zero-size bounds would make the ratios below divide by zero, so the loop
            // stops here.
            if (rectWidth <= 0 || rectHeight <= 0) {
                break;
            }
            // Scaling by the smaller ratio fits both sides; e.g. ratios 0.8 and 0.5 give 0.5,
            // halving the size. Empty text gives a zero width and is not rescaled.
            float widthRelative = desiredWidth / rectWidth;
            float heightRelative = desiredHeight / rectHeight;
            if (heightRelative < widthRelative){
                widthRelative = heightRelative;
            }
            currentTextSize *= widthRelative;
            textPaint.setTextSize(currentTextSize);
        }
        float centerX = desiredWidth/2.00f;
        // Text is drawn from its baseline, and rect.top is negative above it. Subtracting top and
        // half the height centers the glyph box. For example, desiredHeight 40, top -20 and height
        // 24 give 20 + 20 - 12 = 28.
        float centerY = desiredHeight/2.00f - rect.top - rect.height()/2.00f;
        canvas.drawText(textToPaint,centerX, centerY, textPaint);
    }
}
