/*
 * Abstract base for commands that open a website. getUrl chooses by parameter: SHOW_POI_URL gives
 * the current point of interest's web site, SHOW_EVENT_URL the current event's post link, and any
 * other value is looked up as a string resource with that name. Availability needs a non-null
 * parameter, a non-empty URL, the local isAvailable flag and the superclass check. Executing
 * stores the URL in AppContext and starts the activity registered under getId(); an empty URL
 * instead logs, marks the command unavailable and notifies observers.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public abstract class AbstractShowWebsiteURLCommand extends AbstractCommand {

    public static String COMMAND_ID = "kFenraviaAbstractShowWebsiteURLCommand";

    //region Commands

    private static String SHOW_POI = "SHOW_POI_URL";
    private static String SHOW_EVENT = "SHOW_EVENT_URL";

    @Override
    public String getId() {
        return COMMAND_ID;
    }


    protected void closeInCaseOfError() {
        String errorMessage = "URL was null or empty, specify string" + COMMAND_ID + " in strings.xml";
        FenraviaLog.e("%s", errorMessage);
        // Once false, isAvailableWithArgs returns false for every argument until
        // setIsAvailable(true) is called.
        setIsAvailable(false);
        fireChanged();
    }

    private boolean isAvailable = true;

    public void setIsAvailable(boolean isAvailiable) {
        this.isAvailable = isAvailiable;
    }

    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {

        if (args == null || args.getParameter() == null) {
            return false;
        }

        String url = getUrl(args);

        return isAvailable && url != null && !url.equals("")
                && super.isAvailableWithArgs(args);
    }

    protected String getUrl(CommandArgs args) {

        AppContext appContext = AppContext.instance();

        String url = null;
        if (args.getParameter().equals(SHOW_POI)) {
            if (appContext.getCurrentPointOfInterest() != null){
                url =  appContext.getCurrentPointOfInterest().getWebSite();
            }
        } else if (args.getParameter().equals(SHOW_EVENT)) {
            if (appContext.getCurrentEventItem() != null) {
                url = appContext.getCurrentEventItem().getPostLink();
            }
        } else {
            url = getResourceProvider().getStringR(args.getParameter(), args.getParameter());
        }

        return url;
    }

    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        String url = getUrl(args);

        if (url != null && !url.equals("")) {
            AppContext.instance().setWebsiteURL(url);
            // getId() is virtual, so a subclass that overrides it starts the activity registered
            // under its own id.
            AppContext.instance().startActivityByID(getId());
        } else {
            closeInCaseOfError();
        }
    }

    //endregion Commands


}
