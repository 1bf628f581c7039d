/*
 * Bundles three package-name collections, two lists and one set, with an int type. The constructor
 * replaces the empty defaults with the caller's collections, so the getters return those same
 * objects and a null argument gives a null getter result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 配置
 */

public class IgnoreConfig {
    /**
     * Public and not final, so any code can reassign these type values.
     */
    public static int TYPE_SYSTEM = 1;
    public static int TYPE_USER = 2;
    private int type = 0;
    private List<String> ignoreUserPkg=new ArrayList<String>();
    private List<String> ignoreCurrPkg=new ArrayList<String>();
    private Set<String> ignoreSysDefPkg=new HashSet<String>();

    public IgnoreConfig(List<String> ignoreCurrPkg ,Set<String> ignoreSysDefPkg ,List<String> ignoreUserPkg, int type) {
        this.ignoreCurrPkg= ignoreCurrPkg;
        this.ignoreSysDefPkg=ignoreSysDefPkg;
        this.ignoreUserPkg=ignoreUserPkg;
        this.type = type;
    }

    public List<String> getIgnorecurrpkglist() {
        return ignoreCurrPkg;
    }

    public Set<String> getIgnoresysdefpkg() {
        return ignoreSysDefPkg;
    }

    public List<String> getIgnoreuserpkg() {
        return ignoreUserPkg;
    }
}
