package unnamed;

import java.io.Serializable;

/**
 * One self-promotion ad entry as the ad pages show it.
 */
public class AdData implements Serializable {
    public String id;
    public String packageName;
    public String name;
    public String title;
    public String headerTitle;
    public String desc;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public String clickUrl;
    public String actionText;
    public String buttonText;
    public int commentCount;
}
