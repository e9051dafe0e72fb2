package ch.ntb.fenravia.base.contracts;

import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.validator.ModelValidator;

/**
 * The IModelProvider is reading in data and delivers the model to the app
 */
public interface IModelProvider {
    /**
     * Event names for the model load lifecycle; listeners match these exact strings.
     */
    static final String modelLoadSucceededEvent = "modelLoadSucceededEvent";
    static final String modelLoadFailedEvent = "modelLoadFailedEvent";
    static final String modelLoadStartetEvent = "modelLoadStartetEvent";

    /**
     * Loads data into the given model, checks it with the validator and hands it to the data API
     * provider.
     */
    public void loadModel(Model model, IFenraviaConfiguration configuration, IPathProvider pathProvider, ModelValidator validator, IDataApiProvider dataApiProvider);
}
