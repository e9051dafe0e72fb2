/*
 * Draws tour stops like PoiDrawer and writes each stop's index in bold text next to its marker, in
 * a separate color for the current point of interest. The text paint and its size, offsets and
 * colors are set up in onDrawStarted, so that must run before any tour tip point is visited.
 */
package ch.ntb.fenravia.explore.ui.map.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointTourTipPoiGraphic;

public class TourDetailAndCurrentLocationDrawer extends PoiDrawer {

	private Paint textPaint;
	private int offsetHorizontal;
	private int offsetVertical;
	private int normalTextColor;
	private int selectedTextColor;

	public TourDetailAndCurrentLocationDrawer(Canvas canvas) {
		super(canvas);
	}

	@Override
	public void onDrawStarted() {
		super.onDrawStarted();

		IResourceProvider rsp = getResourceProvider();
		textPaint = new Paint();
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		int px = rsp.getDimenR("tour_poi_number_size", rsp.dpToPx(12));
		offsetHorizontal = rsp.getDimenR("tour_poi_number_horizontal_offset");
		offsetVertical = rsp.getDimenR("tour_poi_number_vertical_offset");
		textPaint.setTextSize(px);
		textPaint.isFakeBoldText();
		normalTextColor = rsp.getColorR("tour_detail_text_color_4");
		selectedTextColor = rsp.getColorR("tour_detail_text_color_5");

		return;
	}

	@Override
	public void VisitPointTourTipPoi(MapPointTourTipPoiGraphic visitEl) throws Exception {
		super.VisitPointPoi(visitEl);
		// Text is added only when the selected-point bitmap exists, which is the same case in
		// which the marker is drawn as a bitmap.
		if(MapPointPoiGraphic.getSelectedPoiBitmap() != null) {
			MapPointPoi poiPoint = (MapPointPoi) visitEl.getGraphicModel();
			if(poiPoint != null) {
				int visualX = (int) visitEl.getVisualX();
				int visualY = (int) visitEl.getVisualY();
				//get index
				String text = "" + visitEl.getTourTipPoi().getIndexInTourTip();
				Rect bounds = new Rect();
				// The measured bounds are used to center the text horizontally on the point.
				textPaint.getTextBounds(text, 0, text.length(), bounds);
				if(poiPoint.getPoi().equals(currentPoint)) {
					textPaint.setColor(selectedTextColor);
				}
				else {
					textPaint.setColor(normalTextColor);
				}
				// x is centered and then shifted, e.g. visualX 100, a text width of 14 and a
				// horizontal offset of 3 give 96; y is the baseline at visualY plus the vertical
				// offset.
				canvas.drawText(text,
						visualX - bounds.width() / 2 + offsetHorizontal,
						offsetVertical + visualY,
						textPaint);
			}
		}

		return;
	}
}
