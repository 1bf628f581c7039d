/*
 * Holds a clear mode int, 0 by default, together with one selectable junk item. The two are set
 * independently, and the item stays null until setClearModel.
 */
package unnamed;

/**
 * 清理模式
 */

public class ClearModeHolder {
    private int mode = 0;
    private SelectableItem<JunkContent> clearModel;

    public SelectableItem<JunkContent> getClearModel() {
        return clearModel;
    }

    public int getMode() {
        return mode;
    }

    public void setClearModel(SelectableItem<JunkContent> clearModel) {
        this.clearModel = clearModel;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
