/*
 * Custom RelativeLayout title bar for the home screen. Each of its three constructors, the forms
 * Android uses when a view is created in code or inflated from XML with or without a style, calls
 * init after super. init fills this view with the layout named by layoutID.
 */
package ch.fenravia.titilisexplore.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.explore.util.FenraviaLayoutInflater;

/**
 * Home Activity Title bar, inflated from the bernina_title_bar layout.
 */
public class BerninaTitleBar extends RelativeLayout
{

    private static final String layoutID = "bernina_title_bar";



    public BerninaTitleBar(Context context) {
        super(context);
        init();
    }

    public BerninaTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BerninaTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }



    private void init()
    {
        FenraviaLayoutInflater.InflateLayout(this, layoutID);

    }



}
