/*
 * Public-field record of one app's label, package, icon, sizes, path, version, selection, score
 * and rank, with empty or zero defaults.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppDetail {
    public String label = "";
    public String pkgName = "";
    public Drawable icon = null;
    public long cacheSize = 0;
    public long dataSize = 0;
	public boolean selected = false;
	  public String path = "";
	  public String versionName = "";
	public int score = 0;
	public int rank = 0;

}
