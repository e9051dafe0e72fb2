/*
 * Pauses the app's audio and then broadcasts this command's ID as a notification. It observes
 * media player status changes and current point-of-interest changes, calling fireChanged on each
 * so availability is re-evaluated whenever either could change it. Availability requires the
 * player to be PLAYING and a current point of interest with a non-null audio path.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class PoiAudioPauseCommand extends AbstractCommand
    implements Notifiable
{
    public static String COMMAND_ID = "kFenraviaPoiAudioPauseCommand";

    public PoiAudioPauseCommand()
    {
        NotificationCenter.defaultCenter().addObserver("appContextMediaPlayerStatusChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void notify(FenraviaNotification notify) {
        fireChanged();
    }

    @Override
    public void executeWithArgs(CommandArgs args) {

        AppContext.instance().pauseAudio();
        // Posted after pausing, with this command as sender and no payload, so observers of
        // COMMAND_ID run once the pause has been requested.
        NotificationCenter.defaultCenter().postNotification(this, COMMAND_ID, null);
    }

    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {

        boolean available = true;

        boolean isPlaying = AppContext.instance().getAppState().getAppContextMediaPlayerStatus() == AppContext.AppContextMediaPlayerStatus.PLAYING;
        boolean hasPointOfInterest = AppContext.instance().getCurrentPointOfInterest() != null;

        boolean hasAudioPath = false;

        // The audio path is read only when a point of interest exists; without one, hasAudioPath
        // stays false.
        if (hasPointOfInterest) {

            hasAudioPath = AppContext.instance().getCurrentPointOfInterest().getAudioPath() != null;
        }

        // The base availability is consulted only when all three local conditions hold.
        if (!isPlaying || !hasPointOfInterest || !hasAudioPath) {
            available = false;
        }
        else if (super.isAvailableWithArgs(args) == false) {
            available = false;
        }

        return available;
    }
}
