package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.impl.CapturePhotoWallCommand;
import ch.ntb.fenravia.explore.command.service.CommandService;

/**
 * Photo wall activity: a camera screen whose photos get the configured photo wall background
 * (config.getBitmapNamePhotoWallBackground) in place of the wall. The capture button and volume up
 * run the CapturePhotoWallCommand, which the camera manager answers with takePhoto(true).
 *
 */
public class PhotoWallActivity extends BaseActionBarActivity {

    private static final String ACTIVITY_PHOTO_WALL = "activity_photo_wall";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResourceProvider().getLayoutRecourceId(ACTIVITY_PHOTO_WALL));
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed here, so neither changes the volume while this screen has
        // focus; only volume up triggers a capture.
        boolean rv = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
        		keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // enable volume button only for capturing photos
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                executeCaptureCommand();
            }
        } else {
        	rv = super.onKeyDown(keyCode, event);
        }
        return rv;
    }

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
        		keyCode == KeyEvent.KEYCODE_VOLUME_UP) ||
        		super.onKeyUp(keyCode, event);
    }

    private void executeCaptureCommand() {
        CommandArgs args = new CommandArgs(this, null);
        ICommand cmd = CommandService.defaultService().getCommand(CapturePhotoWallCommand.COMMAND_ID);
        // The capture runs only if the command is registered and accepts these arguments; any
        // failure is logged, so a key press cannot crash the activity.
        if (cmd != null && cmd.isEnabledWithArgs(args))
        try {
            cmd.executeWithArgs(args);
        } catch (Throwable tr) {
            FenraviaLog.e(tr, "");
        }
    }
}
