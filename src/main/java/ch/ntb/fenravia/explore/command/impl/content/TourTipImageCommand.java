/*
 * Supplies the image path of the first tour tip in the current customer's model once the model
 * status is SUCCEEDED. Otherwise it falls back to the base class's image name, with an empty
 * string mapped to null. Model status notifications from the parent class make views ask again
 * after loading.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.List;

/**
 * Command that provides the image file name of the default tour item.
 */
public class TourTipImageCommand extends AbstractModelContentCommand {

    static public String COMMAND_ID = "kModelContentTourTipImageCommand";


    public TourTipImageCommand() {}

    @Override
    public String getId() {
        return COMMAND_ID;
    }


    @Override
    public String getCommandImageNameWithArgs(CommandArgs commandArgs) {

        String image = super.getCommandImageNameWithArgs(commandArgs);
        // Null rather than "" signals that there is no image when the model is not loaded or has
        // no tips.
        String imageName = (image != null && !"".equals(image)) ? image : null;

        if(AppContext.instance().getAppState().getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED){

            List<TourTip> tips = AppContext.instance().getCurrentCustomer().getModel().getTourTips();
            // Both checks guard get(0), and a null or empty list keeps the fallback.
            if(tips != null && tips.size() > 0){
                TourTip tip = tips.get(0);
                imageName = tip.getImagePath();
            }
        }
        return imageName;
    }
}
