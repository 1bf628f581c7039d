/*
 * Mutable slot for one JunkGroup, null until setClearModel stores it.
 */
package unnamed;

public class ClearModelStore {
    private JunkGroup clearModel;

    public JunkGroup getClearModel() {
        return clearModel;
    }

    public void setClearModel(JunkGroup clearModel) {
        this.clearModel = clearModel;
    }
}
