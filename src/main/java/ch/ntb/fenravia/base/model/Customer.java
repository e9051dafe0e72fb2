package ch.ntb.fenravia.base.model;

/**
 * The customer whose content the app shows. It holds the Model that AppContext loads for it and
 * that the downloaders refresh.
 */
public class Customer {

    /**
     * Null until AppContext attaches a fresh Model before loading.
     */
    private Model model;

    public Customer() {

    }

    public Model getModel() {
        return model;
    }

    /**
     * Replaces the model outright; nothing of the old one is kept or merged.
     */
    public void setModel(Model model) {
        this.model = model;
    }
}
