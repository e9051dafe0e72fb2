/*
 * Plays the current point of interest's audio path and then broadcasts this command's ID as a
 * notification. It observes media player status changes and current point-of-interest changes,
 * calling fireChanged on each so availability is re-evaluated. Availability requires any player
 * status other than PLAYING and a current point of interest with a non-null audio path.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class PoiAudioPlayCommand extends AbstractCommand
    implements Notifiable
{
    public static String COMMAND_ID = "kFenraviaPoiAudioPlayCommand";

    public PoiAudioPlayCommand()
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

        // Expects a current point of interest with an audio path, which is exactly what
        // isAvailableWithArgs requires.
        AppContext.instance().playAudio(AppContext.instance().getCurrentPointOfInterest().getAudioPath());
        NotificationCenter.defaultCenter().postNotification(this, COMMAND_ID, null);
    }

    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {

        boolean available = true;

        boolean isNotPlaying = (AppContext.instance().getAppState().getAppContextMediaPlayerStatus() != AppContext.AppContextMediaPlayerStatus.PLAYING);
        boolean hasPointOfInterest = AppContext.instance().getCurrentPointOfInterest() != null;

        boolean hasAudioPath = false;

        // The audio path is read only when a point of interest exists; without one, hasAudioPath
        // stays false.
        if (hasPointOfInterest) {

            hasAudioPath = AppContext.instance().getCurrentPointOfInterest().getAudioPath() != null;
        }

        // !isNotPlaying means the status is PLAYING, which blocks the command. Any other status,
        // for example a paused player, allows playing.
        if (!isNotPlaying || !hasPointOfInterest || !hasAudioPath) {
            available = false;
        }
        else if (super.isAvailableWithArgs(args) == false) {
            available = false;
        }

        return available;
    }
}
