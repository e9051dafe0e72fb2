/*
 * Supplies the name of the first tour tip in the current customer's model as a label. It returns
 * an empty string while the model status is not SUCCEEDED or when the tip list is null or empty.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.List;

/**
 * Command that provides the name of the default tour item.
 */
public class TourTipNameCommand extends AbstractModelContentCommand {

	static public String COMMAND_ID = "kModelContentTourTipNameCommand";


	public TourTipNameCommand() {}

	@Override
	public String getId() {
		return COMMAND_ID;
	}


	@Override
	public String getCommandLabelWithArgs(CommandArgs commandArgs) {

        if(AppContext.instance().getAppState().getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED){

            List<TourTip> tips = AppContext.instance().getCurrentCustomer().getModel().getTourTips();
            // Both checks guard get(0), since an empty list would otherwise throw
            // IndexOutOfBoundsException.
            if(tips != null && tips.size() > 0){
                TourTip tip = tips.get(0);

				return tip.getName();
            }
		}
		return "";
	}
}
