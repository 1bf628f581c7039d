package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A residual row: every leftover path of one uninstalled app. */
public class JunkPathItem extends SelectableItem<JunkContent> {
    private final List<String> pathList = new ArrayList<String>();

    public JunkPathItem(JunkContent content) {
        setContent(content);
        checked = content.checked;
        if (content.path != null) {
            pathList.add(content.path);
        }
    }

    public List<String> getPathList() {
        return pathList;
    }
}
