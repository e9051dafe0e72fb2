/*
 * A plain View subclass with only the context constructor.
 */
package ch.ntb.fenravia.infosnow.ui;

import android.content.Context;
import android.view.View;

public class ParkingItemView extends View {
    public ParkingItemView(Context context) {
        super(context);
    }
}
