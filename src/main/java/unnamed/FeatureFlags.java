/*
 * Public-field state for one titled entry, with a subtitle, optional string items and display
 * flags.
 */
package unnamed;

import java.util.ArrayList;

public class FeatureFlags {
    public String title;
    public boolean checked;
    /**
     * Only visible, clickable and expanded start out true.
     */
    public boolean visible = true;
    public boolean collapsed = false;
    public boolean clickable = true;
    public boolean highlighted = false;
    public boolean expanded = true;
    public boolean locked = false;
    public boolean dismissed = false;

    public String subtitle;
    public ArrayList<String> items;

}
