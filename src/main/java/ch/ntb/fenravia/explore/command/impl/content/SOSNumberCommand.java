/*
 * Supplies the SOS phone number from the current customer's model as a label. It returns an empty
 * string while the model status is not SUCCEEDED or when the model has no SOS info.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.model.SOSInfo;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Command that provides the phone number for sos calls.
 */
public class SOSNumberCommand extends AbstractModelContentCommand {

    static public String COMMAND_ID = "kModelContentSOSNumberCommand";


    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public String getCommandLabelWithArgs(CommandArgs commandArgs) {

        // Model status notifications handled by the base class re-fire the change event, so the
        // number appears once loading succeeds.
        if(AppContext.instance().getAppState().getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED) {

            SOSInfo info = AppContext.instance().getCurrentCustomer().getModel().getSosInfo();
            if (info != null) {

                return info.getPhone();
            }
        }
        return "";
    }

}
