/*
 * Dials a phone number chosen by the command parameter. CALL_POI uses the current point of
 * interest's number, CALL_EVENT the current event's, and any other parameter is looked up as a
 * string resource. The number has its brackets and underline tags removed and is opened in the
 * dialer through an ACTION_DIAL intent, or shown in a dialog when the device has no telephony
 * service. Availability needs a non-empty number and the superclass check.
 */
package ch.ntb.fenravia.explore.command.impl;

import android.content.Intent;
import android.net.Uri;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class CallPhoneNumberCommand extends AbstractCommand {

    public static String COMMAND_ID = "kFenraviaCallPhoneNumberCommand";
    private static String CALL_POI = "CALL_POI";
    private static String CALL_EVENT = "CALL_EVENT";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        if (args != null && args.getParameter() != null) {

            String number = getPhoneNumber(args);
            if (number != null && !"".equals(number)) {
                number = preparePhoneNumber(number);
                // without telephony, show the number in a dialog instead
                if(AppContext.instance().hasDeviceTelefonService()) {
                    // ACTION_DIAL opens the dialer with the number filled in and waits for the
                    // user to place the call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    AppContext.instance().getCurrentActivity().startActivity(callIntent);
                }else{
                    AppContext.instance().showDialogNoPhoneService(number);
                }
            }
        }else{
            // Null args or a null parameter only log a warning; a null or empty number does
            // nothing and logs nothing.
            FenraviaLog.w("could not execute with args!");
        }
    }


    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {

        boolean isAvailable = false;
        if(args != null && args.getParameter() != null) {
            String number = getPhoneNumber(args);
            // Uses the same lookup as executeWithArgs, so the command is offered only when
            // executing it would actually dial or show a number.
            isAvailable = !(number == null || ("".equals(number))) && super.isAvailableWithArgs(args);
        }
        return isAvailable;
    }

    private String getPhoneNumber(CommandArgs args) {

        AppContext appContext = AppContext.instance();
        // Stays null when the selected point of interest or event is missing, which callers treat
        // as unavailable.
        String number = null;
        if (args.getParameter().equals(CALL_POI)) {
            if (appContext.getCurrentPointOfInterest() != null) {
                number = appContext.getCurrentPointOfInterest().getPhoneNumber();
            }
        } else if (args.getParameter().equals(CALL_EVENT)) {
            if (appContext.getCurrentEventItem() != null) {
                number = appContext.getCurrentEventItem().getPhoneNumber();
            }
        } else {
            number = getResourceProvider().getStringR(args.getParameter(), args.getParameter());
        }
        return number;
    }

    /**
     * The number must be non-null. "(0)" is removed before single brackets so that the bracketed
     * zero disappears as well: "+41 (0)71 123" becomes "+41 71 123", while "(071) 123" only loses
     * its brackets and becomes "071 123". Underline tags are stripped, and spaces are kept.
     */
    public static String preparePhoneNumber(String number){
        if(number.contains("(0)")){
            number = number.replace("(0)","");
        }
        if(number.contains("(")){
            number = number.replace("(","");
        }
        if(number.contains(")")){
            number = number.replace(")","");
        }
        if(number.contains("<u>")) {
            number = number.replace("<u>", "");
        }
        if(number.contains("</u>")){
            number = number.replace("</u>", "");
        }
        return number;
    }

    @Override
    public String getCommandLabelWithArgs(CommandArgs args) {
        // The label is read from the string resource named by the parameter, stripped of underline
        // tags and prefixed with "T ", so "<u>071 123</u>" yields "T 071 123". Null args, a null
        // parameter or a null resource give an empty string.
        if(args != null && args.getParameter() != null){
            String label = getResourceProvider().getStringR(args.getParameter());
            if(label != null) {
                if(label.contains("<u>")) {
                    label = label.replace("<u>", "");
                }
                if(label.contains("</u>")){
                    label = label.replace("</u>", "");
                }
                return "T " + label;}
        }
        return "";
    }
}
