/*
 * Supplies the whole description of the first tour tip in the current customer's model as a label
 * once the model status is SUCCEEDED. The HTML is rendered to plain text with Html.fromHtml, then
 * every line break is removed. For example, "<p>A</p><p>B</p>" ends up as "AB", with no space.
 * With no tips, a null list or a model that has not loaded, the label is empty.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import android.text.Html;

import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.List;

/**
 * Command that provides the full text of the default tour item.
 */
public class TourTipFullTextCommand extends AbstractModelContentCommand {

    static public String COMMAND_ID = "kModelContentTourTipFullTextCommand";

    public TourTipFullTextCommand() {}

    @Override
    public String getId() {
        return COMMAND_ID;
    }


    @Override
    public String getCommandLabelWithArgs(CommandArgs commandArgs) {

        if(AppContext.instance().getAppState().getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED){

            List<TourTip> tips = AppContext.instance().getCurrentCustomer().getModel().getTourTips();
            if(tips != null && tips.size() > 0){
                // Only the first tip is used, and later tips are never shown by this command.
                TourTip tip = tips.get(0);

                // get text without html formatting & without line breaks
                String description = String.valueOf(Html.fromHtml(tip.getDescripion())).replace("\n", "").replace("\r", "");
                // The full flattened text is logged at debug level on every label read.
                FenraviaLog.d("tourtip description = %s", description);
                return description;
            }
        }
        return "";
    }
}
