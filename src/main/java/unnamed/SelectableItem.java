package unnamed;

/**
 * A checkable row: holds one content object. checked is the row's own tick; checkState is a
 * group's tri-state (0 none, 1 some, 2 all), which the adapters work out and set.
 */
public class SelectableItem<T> {
    public boolean checked;
    public int checkState;
    private T content;

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public boolean isCheckStatus() {
        return checked;
    }

    public void setCheckStatus(boolean checked) {
        this.checked = checked;
    }
}
