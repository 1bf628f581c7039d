// Stand-in for the maker's native helper library: directory sizes in Java; its hidden rule file is not decoded.
package com.lionmobi.util;

import java.io.File;

public class DB_PW_Assistant {

    private static final DB_PW_Assistant INSTANCE = new DB_PW_Assistant();

    /** Raised by mkillme(); a walk stops when it sees a value other than the one it started with. */
    private volatile int killCount;

    public static DB_PW_Assistant getInstance() {
        return INSTANCE;
    }

    /** Sums the bytes of every file under path (a file's own length for a file). */
    public long mgetpathsize(String path) {
        return sizeOf(new File(path), killCount);
    }

    private long sizeOf(File file, int started) {
        if (killCount != started) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += sizeOf(child, started);
        }
        return total;
    }

    /** Stops the size walks that are running now. */
    public void mkillme() {
        killCount++;
    }

    /** The rule file is kept hidden by the maker and is not decoded here: it answers no rules. */
    public String getlionrule(String path) {
        return "";
    }
}
