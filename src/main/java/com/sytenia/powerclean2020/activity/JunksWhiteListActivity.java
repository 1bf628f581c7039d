/*
 * Shows the junk-scan whitelist as up to three collapsible sections (APK files, app caches and
 * residual files), each row with a button that takes the entry back off the whitelist. onCreate
 * finds the views and builds the section icons, then initview calls initdata. initdata reads the
 * three lists from WhiteListManager, wraps each entry as a WhiteListItem holding an ItemInfo under
 * a WhiteListSection, and creates the adapter over the same sections list the activity keeps.
 * Tapping a header toggles that section open or closed. Removing a row updates WhiteListManager,
 * both row lists and ApplicationEx, and swaps in the empty view when no rows are left.
 */
package com.sytenia.powerclean2020.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

import unnamed.ExpandableList;
import unnamed.FlurryEventLogger;
import unnamed.JunkWhiteListItem;
import unnamed.SectionedListAdapter;
import unnamed.SelectableItem;
import unnamed.ThemeUtil;
import unnamed.WhiteListManager;

public class JunksWhiteListActivity extends BaseActivity {
    /**
     * AQuery helper used in onCreate to set the back icon and bind its click.
     */
    private AQuery query;

    /**
     * Built by initdata and handed to WhiteListAdapter, so the activity and the adapter hold the
     * same list. Sections with no entries are never added, so a section's index does not fix its
     * type.
     */
    List<WhiteListSection> sections;

    public TextView titleView;
    public TextView emptyText;

    /**
     * Section header icons chosen by SectionInfo.type 0, 1 and 2. They must exist before the
     * adapter draws a header, which onCreate ensures by inflating them before calling initview.
     */
    private FontIconDrawable junkIcon;
    private FontIconDrawable cacheIcon;
    private FontIconDrawable residualIcon;

    /**
     * emptyView and contentList are swapped: the list is hidden and the empty view shown when
     * initdata finds no entries or when the last row is removed.
     */
    private View emptyView;
    private View contentList;


    // Logs the activity label, or the activity class name when the label is missing or the app name
    private void logPageEvent() {
        try {
            PackageManager pm = this.getPackageManager();
            ActivityInfo ai;
            ai = pm.getActivityInfo(this.getComponentName(), 0);

            String title = ai.loadLabel(pm).toString();
            String app_name = this.getResources().getString(R.string.app_name);

            if ("".equals(title)
                    || title == null
                    || app_name.equals(title)) {
                // Falls back to the simple class name, e.g.
                // "com.sytenia.powerclean2020.activity.JunksWhiteListActivity" becomes
                // "JunksWhiteListActivity". A name with no dot gives lastIndexOf -1, so
                // substring(0) keeps it whole.
                title = ai.name;
                title = title.substring(title.lastIndexOf(".") + 1);
            }

            // Any failure, such as PackageManager not finding the activity, is caught and nothing
            // is logged.
            FlurryEventLogger.logEvent(title);
        } catch (Exception e) {

        }
    }


    private PinnedHeaderListView listView;
    private WhiteListAdapter adapter;
    /**
     * Row clicks do nothing; only header clicks act, by toggling their section.
     */
    PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section,
                                int position, long id) {
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section,
                                   long id) {
            // Position -1 makes getItem return the section itself rather than a row.
            WhiteListAdapter adapter = (WhiteListAdapter) adapterView.getAdapter();
            WhiteListSection item = ((WhiteListSection) adapter.getItem(section, -1));
            if (item != null) {
                if (item.isOpenStatus()) {
                    item.close();
                } else {
                    item.open();
                }
            }
            // Redraws the list, so the header shows its open or closed arrow and row counts are
            // read again from getDisplayItems.
            adapter.notifyDataSetChanged();
        }
    };

    public class WhiteListItem extends SelectableItem<ItemInfo> {

    }

    public class WhiteListSection extends ExpandableList<SectionInfo, ItemInfo> {

    }

    /**
     * Row payload: apk rows use only path and itemType, while cache and residual rows also carry
     * packageName and title.
     */
    public class ItemInfo {
        public String title;
        /**
         * Passed to WhiteListManager when the row is removed, and shown as the text of apk rows.
         */
        public String path;
        public String packageName;
        /**
         * 0 means apk, 1 cache and 2 residual. getItemView picks the icon and text by this value,
         * and the remove button picks the WhiteListManager call by it.
         */
        public int itemType;
    }

    public class SectionInfo {
        public String title;
        // 0 apk 1 cache 2 residual
        public int type = -1;
    }

    public class WhiteListAdapter extends SectionedListAdapter {
        Context context;
        /**
         * The constructor replaces this initial list with the one passed in, the activity's own
         * sections list, shared rather than copied.
         */
        private List<WhiteListSection> sections = new ArrayList<WhiteListSection>();

        public WhiteListAdapter(Context context, List<WhiteListSection> sections) {
            this.sections = sections;
            this.context = context;
        }

        @Override
        public int getSectionCount() {
            return sections.size();
        }

        @Override
        public int getCountForSection(int section) {
            return sections.get(section).getDisplayItems().size();
        }

        @Override
        public Object getItem(int section, int position) {
            // Position -1 is the header convention used by onSectionClick and
            // getSectionHeaderView. Any other value indexes the section's display items.
            return position == -1 ? sections.get(section) : sections.get(section).getDisplayItems().get(position);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // A new header view is inflated on every call, and convertView is ignored.
            WhiteListSection item = (WhiteListSection) getItem(section, -1);
            SectionInfo content = item.getContent();

            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.whitelist_section_item, null);
            TextView tv = (TextView) v.findViewById(R.id.device_section_name);

            tv.setText(content.title);


            ImageView iv = (ImageView) v.findViewById(R.id.device_section_icon);

            // A type outside 0 to 2, such as the default -1, leaves the icon empty.
            switch (content.type) {
                case 0:
                    iv.setImageDrawable(junkIcon);
                    break;
                case 1:
                    iv.setImageDrawable(cacheIcon);
                    break;
                case 2:
                    iv.setImageDrawable(residualIcon);
                    break;
            }

            ImageView iv_collaspe = (ImageView) v.findViewById(R.id.device_section_collaspe);
            // font_icon56 marks an open section and font_icon55 a closed one.
            if (item.isOpenStatus()) {
                iv_collaspe.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
            } else {
                iv_collaspe.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
            }

            return v;
        }

        @Override
        public long getItemId(int section, int position) {
            // Every row reports id 0.
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
            final ItemInfo item = ((SelectableItem<ItemInfo>) (getItem(section, position))).getContent();

            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.white_list_item, null);

            final TextView textViewRam = (TextView) v.findViewById(R.id.tv_task_ram);
            textViewRam.setVisibility(View.GONE);

            final TextView textView = (TextView) v.findViewById(R.id.textview_title);
            textView.setSingleLine(false);
            // Captured for the remove button. Apk rows are removed by this path, and cache and
            // residual rows pass it together with packageName or title.
            final String title = item.path;
            ImageView iconView = (ImageView) v.findViewById(R.id.imageview_icon);

            // apk
            if (item.itemType == 0) {
                iconView.setImageResource(R.drawable.folder);
                textView.setText(title);
            }
            // cache
            if (item.itemType == 1) {
                // Cache rows show the owning app's icon, with the folder image when getAppIcon
                // cannot load it.
                iconView.setImageDrawable(getAppIcon(item.packageName));
                textView.setText(item.title);
            }
            // residual
            if (item.itemType == 2) {
                iconView.setImageResource(R.drawable.folder);
                textView.setText(item.title);
            }
            // remove button
            View removeBtn = v.findViewById(R.id.removeBtn);
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The closure keeps the position from when the view was built, and earlier
                    // removals shift later rows down. A position now outside the display list is
                    // therefore ignored.
                    if (position < 0 || position >= sections.get(section).getDisplayItems().size()) {
                        return;
                    }
                    int type = sections.get(section).getDisplayItems().get(position).getContent().itemType;
                    if (type == 0) {
                        WhiteListManager.getInstance(context).JunkApkWhiteListrm(title);
                    }
                    if (type == 1) {
                        WhiteListManager.getInstance(context).JunkCachermWhiteList(title, sections.get(section).getDisplayItems().get(position).getContent().packageName);
                    }
                    if (type == 2) {
                        WhiteListManager.getInstance(context).JunkResidualrmWhiteList(title, sections.get(section).getDisplayItems().get(position).getContent().title);
                    }
                    // Removes the row at the same index from the displayed list and from the
                    // section's full item list held by the activity.
                    sections.get(section).getDisplayItems().remove(position);
                    JunksWhiteListActivity.this.sections.get(section).items.remove(position);
                    // Sets the junk data held by ApplicationEx to null whenever a whitelist entry
                    // is removed.
                    ApplicationEx.getInstance().setJunks(null);
                    adapter.notifyDataSetChanged();
                    // Switches to the empty view once no section has any rows, open or closed.
                    // The section headers themselves are not removed.
                    int num = 0;
                    for (int i = 0; i < sections.size(); i++) {
                        num = num + sections.get(i).items.size();
                    }
                    if (num == 0) {
                        contentList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
            return v;
        }

        @Override
        public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
            return null;
        }

        @Override
        public int getClickSubViewResId() {
            return 0;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public Drawable getAppIcon(String packagename) {
        PackageManager pm = getPackageManager();
        // Default folder image, returned when the package name is null or empty or when the icon
        // lookup throws, e.g. for a package that is not installed.
        Drawable icon = getResources().getDrawable(R.drawable.folder);
        Drawable d = null;
        if (TextUtils.isEmpty(packagename)) {
            return icon;
        } else {
            try {
                d = pm.getApplicationIcon(packagename);
            } catch (Exception e) {

            }
        }
        return d != null ? d : icon;
    }

    public void initdata() {
        sections = new ArrayList<JunksWhiteListActivity.WhiteListSection>();

        JunksWhiteListActivity.WhiteListSection sectionApkJunks = new JunksWhiteListActivity.WhiteListSection();
        JunksWhiteListActivity.SectionInfo juknApkSection = new JunksWhiteListActivity.SectionInfo();

        JunksWhiteListActivity.WhiteListSection sectionCacheJunks = new JunksWhiteListActivity.WhiteListSection();
        JunksWhiteListActivity.SectionInfo xcacheSection = new JunksWhiteListActivity.SectionInfo();

        JunksWhiteListActivity.WhiteListSection sectionResidualJunks = new JunksWhiteListActivity.WhiteListSection();
        JunksWhiteListActivity.SectionInfo xresidualSection = new JunksWhiteListActivity.SectionInfo();

        List<JunksWhiteListActivity.WhiteListItem> items = new ArrayList<JunksWhiteListActivity.WhiteListItem>();
        List<JunksWhiteListActivity.WhiteListItem> cacheitems = new ArrayList<JunksWhiteListActivity.WhiteListItem>();
        List<JunksWhiteListActivity.WhiteListItem> residualitems = new ArrayList<JunksWhiteListActivity.WhiteListItem>();

        // Reads three lists from WhiteListManager: apk paths as strings, and cache and residual
        // entries as JunkWhiteListItem.
        List<String> pathList = WhiteListManager.getInstance(JunksWhiteListActivity.this).getJunkApkWhiteListforview();
        List<JunkWhiteListItem> cpathList = WhiteListManager.getInstance(JunksWhiteListActivity.this).getJunkCacheWhiteList();
        List<JunkWhiteListItem> xpathList = WhiteListManager.getInstance(JunksWhiteListActivity.this).getJunkResidualWhiteList();

        int pathListSize = pathList.size();
        // Each section is set up and added only when its list is non-empty. With no apk entries
        // but some cache entries, the cache section becomes index 0, which is why headers read
        // SectionInfo.type rather than the index.
        if (pathListSize > 0) {
            juknApkSection.title = getString(R.string.junk_apk_igonre_title);
            juknApkSection.type = 0;
            sectionApkJunks.setContent(juknApkSection);
            for (String path : pathList) {
                JunksWhiteListActivity.WhiteListItem tempitem = new JunksWhiteListActivity.WhiteListItem();
                JunksWhiteListActivity.ItemInfo itemInfo = new JunksWhiteListActivity.ItemInfo();
                itemInfo.path = path;
                itemInfo.itemType = 0;
                tempitem.setContent(itemInfo);
                sectionApkJunks.add(tempitem);
            }
            sections.add(sectionApkJunks);
        }

        int cpathListSize = cpathList.size();
        if (cpathListSize > 0) {
            xcacheSection.title = getString(R.string.junk_cache_igonre_title);
            xcacheSection.type = 1;
            sectionCacheJunks.setContent(xcacheSection);
            for (JunkWhiteListItem path : cpathList) {
                JunksWhiteListActivity.WhiteListItem tempitem = new JunksWhiteListActivity.WhiteListItem();
                JunksWhiteListActivity.ItemInfo itemInfo = new JunksWhiteListActivity.ItemInfo();
                itemInfo.path = path.path;
                itemInfo.packageName = path.packageName;
                itemInfo.title = path.title;
                itemInfo.itemType = 1;
                tempitem.setContent(itemInfo);
                sectionCacheJunks.add(tempitem);
            }
            sections.add(sectionCacheJunks);
        }

        int xpathListSize = xpathList.size();
        if (xpathListSize > 0) {
            xresidualSection.title = getString(R.string.junk_residual_igonre_title);
            xresidualSection.type = 2;
            sectionResidualJunks.setContent(xresidualSection);
            for (JunkWhiteListItem path : xpathList) {
                JunksWhiteListActivity.WhiteListItem tempitem = new JunksWhiteListActivity.WhiteListItem();
                JunksWhiteListActivity.ItemInfo itemInfo = new JunksWhiteListActivity.ItemInfo();
                itemInfo.path = path.path;
                itemInfo.packageName = path.packageName;
                itemInfo.title = path.title;

                itemInfo.itemType = 2;
                tempitem.setContent(itemInfo);
                sectionResidualJunks.add(tempitem);
            }
            sections.add(sectionResidualJunks);
        }

        // Relies on onCreate having found emptyView; the empty text is set even when entries
        // exist.
        emptyText = ((TextView) emptyView.findViewById(R.id.empty_text));
        emptyText.setText(R.string.junksignoreempty);

        // Tests the three list sizes rather than sections.size(). The result is the same, since a
        // section is added only when its list is non-empty.
        if (pathListSize == 0 && cpathListSize == 0 && xpathListSize == 0) {
            contentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter = new JunksWhiteListActivity.WhiteListAdapter(JunksWhiteListActivity.this, sections);
    }

    public void initview() {
        // initdata must run first, because it creates the adapter set on the list below.
        initdata();
        listView = (PinnedHeaderListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        adapter.setListView(listView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junkswhitelist);

        titleView = (TextView) findViewById(R.id.tv_title_back);
        emptyView = findViewById(R.id.empty_view);
        // contentList is the same view that initview later binds as the list. It and emptyView
        // must be found before initview, because initdata toggles them.
        contentList = findViewById(R.id.list);
        titleView.setText(R.string.junksapkignore);

        query = new AQuery(this);
        // AQuery's clicked(handler, method) calls onReturn by name through reflection, so onReturn
        // must stay public and take a View.
        query.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40)).clicked(this, "onReturn");

        junkIcon = FontIconDrawable.inflate(this, R.xml.font_icon03);
        // Only the apk section icon is tinted with the theme color; the cache and residual icons
        // keep their own color.
        junkIcon.setTextColor(ThemeUtil.getThemColor());
        cacheIcon = FontIconDrawable.inflate(this, R.xml.font_icon10);
        residualIcon = FontIconDrawable.inflate(this, R.xml.font_icon24);

        initview();
    }

    public void onReturn(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs on every resume, not only on first display.
        logPageEvent();
    }
}
