package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;

/**
 * Photo wall activity: a camera screen whose photos get the configured photo wall background
 * (config.getBitmapNamePhotoWallBackground) in place of the wall. Its capture button runs the
 * CapturePhotoWallCommand, which the camera manager answers with takePhoto(true).
 *
 */
public class PhotoWallActivity extends BaseActionBarActivity {

    /**
     * The layout is found by this name through the resource provider, so renaming the layout file
     * requires changing this constant.
     */
    private static final String ACTIVITY_PHOTO_WALL = "activity_photo_wall";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResourceProvider().getLayoutRecourceId(ACTIVITY_PHOTO_WALL));
	}
}
