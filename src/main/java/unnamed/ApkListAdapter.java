/*
 * Feeds a pinned-header list whose sections are TextFilter groups, each holding
 * SelectableItem<AppInfo4> rows and a GroupInfo header. A child row shows an icon, a name and one
 * of two layouts. If its count is 1, it shows auto-start text with an enable or disable toggle.
 * Otherwise it shows version text, the APK size and a checkbox. Clicks on checkboxes and rows are
 * passed on with their section and position, and a header uses position -1. check and uncheck
 * follow that same -1 convention to update item flags and section flags together. Selection
 * queries add up over all sections, and removeItem drops any section left empty.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkListAdapter extends SectionedListAdapter {
    private Context context;
    private List<TextFilter> sections;
    private StorageInfo iconHelper;
    private int mode = 0;
    private OnCheckChangedListener checkListener;
    private OnSettingListener settingListener;

    /**
     * With no mode given, mode defaults to 0.
     */
    public ApkListAdapter(Context context, List<TextFilter> sections) {
        this(context, sections, 0);
    }

    public ApkListAdapter(Context context, List<TextFilter> sections, int mode) {
        super();
        this.sections = sections;
        this.context = context;
        iconHelper = new StorageInfo(context);
        this.mode = mode;
    }

    /**
     * A child of -1 checks the whole section and every item in it. For a single child, the item is
     * checked and the section flag is set only if every item is now checked. For example, if 2 of
     * 3 items were checked, checking the third sets the section flag to true.
     */
    public void check(int group, int child) {
        // Position -1 makes getItem return the section itself, not a row item.
        TextFilter member = (TextFilter) getItem(group, -1);
        if (child != -1) {
            SelectableItem<AppInfo4> wrapper = (SelectableItem<AppInfo4>) getItem(group, child);
            wrapper.setCheckStatus(true);

            boolean all_checked = true;
            Iterator<SelectableItem<AppInfo4>> it = member.items.iterator();
            while (it.hasNext()) {
                if (!it.next().isCheckStatus()) {
                    all_checked = false;
                    break;
                }
            }

            member.setCheckStatus(all_checked);
        } else {
            member.setCheckStatus(true);
            Iterator<SelectableItem<AppInfo4>> it = member.items.iterator();
            while (it.hasNext()) {
                it.next().setCheckStatus(true);
            }
        }
    }

    @Override
    public int getClickSubViewResId() {
        return R.id.all_check;
    }

    public List<TextFilter> getContents() {
        return sections;
    }

    @Override
    public int getCountForSection(int section) {
        return sections.get(section).getItems().size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Position -1 returns the TextFilter section. Any other position returns that section's
        // row item.
        return position == -1 ? sections.get(section) : sections.get(section).getItems().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Row items must be ApkListItem instances, or this cast throws.
        ApkListItem item = (ApkListItem) getItem(section, position);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.apk_manager_item, null);

        }
        AppInfo4 content = item.getContent();
        // The section and position are kept in the view's tag because convertView is recycled. The
        // click listener reads the tag, so it always reports the row's latest binding.
        int[] mPostion = new int[] {
                section, position
        };
        convertView.setTag(mPostion);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] mPostion = (int[]) v.getTag();
                PinnedHeaderListView listView = getListView();
                PinnedHeaderListView.ItemClickListener itemClickListener = (PinnedHeaderListView.ItemClickListener) listView.getOnItemClickListener();
                // The click goes to the list's ItemClickListener, if one is set, with the section
                // and position read from the tag.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(listView, null, mPostion[0], mPostion[1], 0);
            }
        });
        ImageView image = (ImageView) convertView.findViewById(R.id.package_icon);
        // A count of 1 uses the item's icon as it is, even if it is null. Other counts fall back
        // to the default app icon.
        if (content == null) {
            image.setImageResource(android.R.drawable.sym_def_app_icon);
        } else if (content.count == 1) {
            image.setImageDrawable(content.getPro_icon());
        } else {
            Drawable drawable = content.getPro_icon();
            if (drawable != null) {
                image.setImageDrawable(drawable);
            } else {
                image.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        }

        TextView name = (TextView) convertView.findViewById(R.id.apk_name);
        name.setText(content.getName());
        TextView size = (TextView) convertView.findViewById(R.id.apk_desc);
        if (content.count == 1) {

            // Starts empty and stays empty when headers is null. If headers holds a non-empty
            // BOOT_COMPLETED entry, the text becomes the boot_auto string, then ", ", then the
            // after_auto string. Otherwise it is after_auto alone.
            String boot_str = "";
            if (content.headers != null) {
                if (content.headers.containsKey("android.intent.action.BOOT_COMPLETED")
                        && content.headers.get("android.intent.action.BOOT_COMPLETED") != null
                        && content.headers.get("android.intent.action.BOOT_COMPLETED").size() > 0) {
                    boot_str += context.getString(R.string.boot_auto);
                }

                if (!TextUtils.isEmpty(boot_str)) {
                    boot_str += ", ";
                    boot_str += context.getString(R.string.after_auto);
                } else {
                    boot_str += context.getString(R.string.after_auto);
                }

            }
            size.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            size.setText(boot_str);
        } else {
            // A backed-up item gets a bracketed backup_first prefix before the version text,
            // following the "[%s] %s %s" pattern.
            if (content.isBackuped()) {
                size.setText(String.format("[%s] %s %s", context.getString(R.string.backup_first), context.getString(R.string.ver_prefix), content.getCurrentVerName()));
            } else {
                size.setText(String.format("%s %s", context.getString(R.string.ver_prefix), content.getCurrentVerName()));
            }
        }

        // A count of 1 turns the row into a setting row. Size and checkbox are hidden, and the
        // description shows enable or disable from content.ignored. Tapping it hands the row item
        // to settingListener when one is set.
        if (content.count == 1) {
            convertView.findViewById(R.id.apk_size).setVisibility(View.GONE);
            convertView.findViewById(R.id.apk_check).setVisibility(View.GONE);
            if (content.ignored) {
                size.setText(R.string.disable);
            } else {
                size.setText(R.string.enable);
            }
            size.setTag(position);
            size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (settingListener != null)
                        settingListener.onSetting(item);
                }
            });
        } else {
            // The click listener and clickability are cleared because a recycled view may have
            // been a setting row before. After this, size refers to the apk_size view, not the
            // description.
            size.setOnClickListener(null);
            size.setClickable(false);
            size = (TextView) convertView.findViewById(R.id.apk_size);
            size.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.apk_check).setVisibility(View.VISIBLE);
            size.setText(FileSizeFormatter.valueToDiskSize(content.getApkSize()));
        }

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.apk_check);
        // The checkbox tag carries the section and position, so the click handler reports this row
        // even after the view is reused.
        checkBox.setTag(new int[] {
                section, position
        });

        if (item.checked) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int[] mPostion = (int[]) v.getTag();
                // checkListener must be set through setOnCheckChangedListener before any checkbox
                // is clicked, since it is called without a null check. The state passed along is
                // the checkbox's state after the click.
                checkListener.onCheckChanged(v, ApkListAdapter.this, mPostion[0], mPostion[1], cb.isChecked());
            }
        });
        return convertView;
    }

    @Override
    public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
        return subViewClickListener;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TextFilter member = (TextFilter) getItem(section, -1);
        GroupInfo info = member.getContent();
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.apkfiles_section, null);

        }
        // The header view is tagged with its section index, and the click handler passes that
        // index to onSectionClick.
        convertView.setTag(section);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PinnedHeaderListView listView = getListView();
                PinnedHeaderListView.ItemClickListener itemClickListener = (PinnedHeaderListView.ItemClickListener) listView.getOnItemClickListener();
                if (itemClickListener != null)
                    itemClickListener.onSectionClick(listView, null, (Integer) v.getTag(), 0);
            }
        });
        ImageView image = (ImageView) convertView.findViewById(R.id.header_image);
        image.setImageResource(info.iconRes);
        TextView name = (TextView) convertView.findViewById(R.id.header_name);
        name.setText(info.titleRes);
        // A non-zero hideCheck hides the count and size text (INVISIBLE, so it keeps its space)
        // and removes the all-check box (GONE).
        if (info.hideCheck != 0) {
            convertView.findViewById(R.id.header_number_and_size).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.all_check).setVisibility(View.GONE);

        } else {
            TextView size = (TextView) convertView.findViewById(R.id.header_number_and_size);
            size.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.all_check).setVisibility(View.VISIBLE);
            // For example, a count of 3 gives "3 APKs", a tab, and then the formatted total size.
            size.setText(String.valueOf(info.count) + " APKs \t" + FileSizeFormatter.valueToDiskSize(info.size));
        }

        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.all_check);
        // Position -1 marks the header checkbox, so the listener receives the same whole-section
        // code that check and uncheck expect.
        checkbox.setTag(new int[] {
                section, -1
        });
        if (member.checked) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }
        checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int[] mPostion = (int[]) v.getTag();
                checkListener.onCheckChanged(v, ApkListAdapter.this, mPostion[0], mPostion[1], cb.isChecked());
            }
        });
        return convertView;

    }

    /**
     * Returns a new list of the checked items, in section order and then item order.
     */
    public List<SelectableItem<AppInfo4>> getSelectedItems() {
        List<SelectableItem<AppInfo4>> actions = new ArrayList<SelectableItem<AppInfo4>>();
        for (TextFilter mSection : sections) {
            for (SelectableItem<AppInfo4> item : mSection.getItems()) {
                if (item.isCheckStatus()) {
                    actions.add(item);
                }
            }
        }
        return actions;
    }

    /**
     * @return 返回选中的apk数据量的大小
     */
    public long getSelectedSize() {
        // Adds up each section's own selected size.
        long ret = 0;
        for (TextFilter mSection : sections) {
            ret += mSection.getSelectedSize();
        }
        return ret;
    }

    /**
     * Returns true when sections is null or empty, or when every section has no items.
     */
    public boolean isNull() {
        if (sections == null || sections.size() == 0) {
            return true;
        } else {
            boolean isnull = true;
            for (TextFilter section : sections) {
                if (section.items.size() > 0) {
                    isnull = false;
                    break;
                }
            }
            return isnull;
        }
    }

    /**
     * Passes the path to every section, so a match is removed from every section that holds it.
     */
    public void removeByPath(String path) {
        for (TextFilter mSection : sections) {
            mSection.removeByPath(path);
        }

    }

    /**
     * Removes the item from each section that contains it, then drops any section left with no
     * items. Any exception while pruning is swallowed.
     */
    public void removeItem(SelectableItem<AppInfo4> item) {
        for (TextFilter mSection : sections) {
            if (mSection.contain(item)) {
                mSection.remove(item);
            }
        }

        try {
            Iterator<TextFilter> it = sections.iterator();
            while (it.hasNext()) {
                TextFilter section = it.next();
                if (section.getItems().size() == 0)
                    it.remove();
            }
        } catch (Exception localException) {
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * A child of -1 clears the section and every item in it. A single child clears that item and
     * also the section flag, since the section can no longer be fully checked.
     */
    public void uncheck(int group, int child) {
        TextFilter member = (TextFilter) getItem(group, -1);
        if (child == -1) {
            member.setCheckStatus(false);
            Iterator<SelectableItem<AppInfo4>> it = member.items.iterator();
            while (it.hasNext()) {
                it.next().setCheckStatus(false);
            }
        } else {
            SelectableItem<AppInfo4> wrapper = (SelectableItem<AppInfo4>) getItem(group, child);
            wrapper.setCheckStatus(false);

            member.setCheckStatus(false);
        }
    }

    /**
     * Receives each checkbox click with this adapter, the section, the position (-1 for a header),
     * and the new checked state.
     */
    public interface OnCheckChangedListener {
        public void onCheckChanged(View btn, ApkListAdapter adapter, int section, int position, boolean isChecked);
    }

    /**
     * Receives the row item when the text of a setting row (count 1) is tapped.
     */
    public interface OnSettingListener {
        public void onSetting(SelectableItem<AppInfo4> item);
    }
}
