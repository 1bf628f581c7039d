/*
 * Shows four junk groups (residual, memory, cache and obsolete APK) from an inflated layout. Each
 * group has an icon, a running size total, and a progress view that is swapped for a done mark.
 * Callers feed found items through the add methods, which sum sizes per group and rewrite that
 * group's size text. Callers then call the matching stop method when that group finishes.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import unnamed.FileSizeFormatter;
import unnamed.ThemeUtil;
import unnamed.JunkContent;

public class JunkScanGroupList extends LinearLayout {
    /**
     * Running size totals per group. They start at zero and only grow, as nothing here resets
     * them.
     */
    private long apkSize;
    private long memorySize;
    private long cacheSize;
    private long residualSize;
    private Context context;

    public JunkScanGroupList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.memorySize = 0;
        this.cacheSize = 0;
        this.apkSize = 0;
        this.residualSize = 0;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.junk_scan_group_list, this);
        this.context = context;
        ((ImageView) findViewById(R.id.font_icon_redisual_junk)).setImageDrawable(FontIconDrawable.inflate(this.context, R.xml.font_icon24));
        ImageView ivMemoryLogo = (ImageView) findViewById(R.id.font_icon_memory_boost);
        FontIconDrawable iconDrawable = FontIconDrawable.inflate(this.context, R.xml.font_icon02);
        // Only the memory icon is tinted with the theme color; the other icons are set here
        // without a color change.
        iconDrawable.setTextColor(ThemeUtil.getThemColor());
        ivMemoryLogo.setImageDrawable(iconDrawable);
        // From Android O on, the memory row is hidden. addMemorySize and stopMemoryScan still
        // update its views, which stay gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.memory_layout).setVisibility(GONE);
        }
        ((ImageView) findViewById(R.id.font_icon_obsolete_apk)).setImageDrawable(FontIconDrawable.inflate(this.context, R.xml.font_icon30));
        ((ImageView) findViewById(R.id.font_icon_cache_junk)).setImageDrawable(FontIconDrawable.inflate(this.context, R.xml.font_icon10));
    }

    public void addApkSize(JunkContent sub) {
        // Each call adds to the total and redisplays it: items of 1024 and then 2048 leave 3072,
        // formatted, in the APK row.
        this.apkSize += sub.size;
        ((CustomTextView) this.findViewById(R.id.apk_layout).findViewById(R.id.junk_apk_group_size)).setText(FileSizeFormatter.valueToDiskSize(this.apkSize));
    }

    public void addCacheSize(JunkContent sub) {
        this.cacheSize += sub.size;
        ((CustomTextView) this.findViewById(R.id.cache_layout).findViewById(R.id.junk_cache_group_size)).setText(FileSizeFormatter.valueToDiskSize(this.cacheSize));
    }

    public void addMemorySize(JunkContent sub) {
        this.memorySize += sub.size;
        ((CustomTextView) this.findViewById(R.id.memory_layout).findViewById(R.id.junk_memory_group_size)).setText(FileSizeFormatter.valueToDiskSize(this.memorySize));
    }

    public void addResidualSize(JunkContent sub) {
        this.residualSize += sub.size;
        ((CustomTextView) this.findViewById(R.id.residual_layout).findViewById(R.id.junk_residual_group_size)).setText(FileSizeFormatter.valueToDiskSize(this.residualSize));
    }

    public void stopApkScan() {
        // Hides the group's progress view and shows its done mark; calling it again has no further
        // effect.
        this.findViewById(R.id.apk_progress).setVisibility(GONE);
        this.findViewById(R.id.apk_ok).setVisibility(VISIBLE);
    }

    public void stopCacheScan() {
        this.findViewById(R.id.cache_progress).setVisibility(GONE);
        this.findViewById(R.id.cache_ok).setVisibility(VISIBLE);
    }

    public void stopMemoryScan() {
        this.findViewById(R.id.memory_progress).setVisibility(GONE);
        this.findViewById(R.id.memory_ok).setVisibility(VISIBLE);
    }

    public void stopResidualScan() {
        this.findViewById(R.id.residual_progress).setVisibility(GONE);
        this.findViewById(R.id.residual_ok).setVisibility(VISIBLE);
    }
}
