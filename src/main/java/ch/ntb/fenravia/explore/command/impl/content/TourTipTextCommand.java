/*
 * Supplies a short preview of the first tour tip's description. The HTML is rendered to plain text
 * with Html.fromHtml, cut to at most 30 characters, and followed by the string resource
 * "kModelContentTourTipTextCommandSeeMore". An empty string is returned while the model status is
 * not SUCCEEDED or when there are no tips. Unlike the full-text command, line breaks are kept.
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
 * Command that provides the beginning of the description of the default tour item.
 */
public class TourTipTextCommand extends AbstractModelContentCommand {

    static public String COMMAND_ID = "kModelContentTourTipTextCommand";

    public TourTipTextCommand() {}

    @Override
    public String getId() {
        return COMMAND_ID;
    }


    @Override
    public String getCommandLabelWithArgs(CommandArgs commandArgs) {

        if(AppContext.instance().getAppState().getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED){

            List<TourTip> tips = AppContext.instance().getCurrentCustomer().getModel().getTourTips();
            if(tips != null && tips.size() > 0){
                TourTip tip = tips.get(0);

                // get text without html formatting
                String description = String.valueOf(Html.fromHtml(tip.getDescripion()));
                if(description != null){
                    // A 45-character text keeps only its first 30 characters before the suffix. A
                    // 20-character text is kept whole.
                    int maxLength = 30;
                    if (description.length() > maxLength){
                        description = description.substring(0,maxLength);
                    }
                    // The suffix is appended whether or not the text was cut.
                    String seeMore = getResourceProvider().getStringR("kModelContentTourTipTextCommandSeeMore");
                    description = description + seeMore;
                }
                FenraviaLog.d("tourtip description = %s", description);
                return description;
            }
        }
        return "";
    }
}
