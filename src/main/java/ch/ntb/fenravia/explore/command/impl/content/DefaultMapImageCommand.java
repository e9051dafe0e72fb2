/*
 * Supplies an image name for a map. It starts from the base class's image name, with an empty
 * string turned into null. Once the model status is SUCCEEDED and the current customer's model has
 * at least one map, that is replaced by the first map's image path. Model status notifications
 * inherited from the parent class make views ask again after loading.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.List;

/**
 * Command that provides the image file name of the default map.
 *
 */
public class DefaultMapImageCommand extends AbstractModelContentCommand {

    static public String COMMAND_ID = "kModelContentDefaultMapImageCommand";


    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public String getCommandImageNameWithArgs(CommandArgs commandArgs) {

        String image = super.getCommandImageNameWithArgs(commandArgs);
        String imageName = (image != null && !"".equals(image)) ? image : null;

        if(AppContext.instance().getAppState().getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED){

            // This warning is logged on every image request while the model is loaded.
            FenraviaLog.w("TODO default Map verwenden!");

            List<FenraviaMap> maps = AppContext.instance().getCurrentCustomer().getModel().getMaps();
            // An empty map list keeps the fallback from the base class, which may be null.
            if(maps.size() > 0){
                FenraviaMap map = maps.get(0);
                imageName = map.getImagePath();
            }
        }
        return imageName;
    }

}
