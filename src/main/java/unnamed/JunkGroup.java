package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A cache row of one app; its details are shown below it while it is expanded. */
public class JunkGroup extends SelectableItem<JunkContent> {
    private boolean expanded = false;
    private final List<JunkContent.CacheDetail> details = new ArrayList<JunkContent.CacheDetail>();
    private final List<JunkContent.CacheDetail> displayDetails = new ArrayList<JunkContent.CacheDetail>();

    public JunkGroup(JunkContent content) {
        setContent(content);
        checked = content.checked;
    }

    public void add(JunkContent.CacheDetail detail) {
        if (detail.name == null) {
            detail.name = getContent().name;
        }
        if (detail.description == null) {
            detail.description = detail.label != null ? detail.label : detail.title;
        }
        if (detail.packageName == null) {
            detail.packageName = getContent().packageName;
        }
        details.add(detail);
        if (expanded) {
            displayDetails.add(detail);
        }
    }

    public void remove(JunkContent.CacheDetail detail) {
        details.remove(detail);
        displayDetails.remove(detail);
    }

    public List<JunkContent.CacheDetail> getExpandableContent() {
        return details;
    }

    public List<JunkContent.CacheDetail> getExpandableDiaplayContent() {
        return displayDetails;
    }

    public boolean isExpandableStatus() {
        return expanded;
    }

    public void setExpandableStatus(boolean expanded) {
        this.expanded = expanded;
        displayDetails.clear();
        if (expanded) {
            displayDetails.addAll(details);
        }
    }
}
