/*
 * Feeds a pinned-section list of junk categories with three row kinds: section headers, item rows
 * and detail sub-rows. Each section is a JunkItemList whose display items become rows, and a
 * display item that is a JunkGroup also supplies sub-rows from its expandable content. Taps on
 * rows and headers go to the list view's SectionItemClickListener, and checkbox taps go to the
 * CheckListener, which has to be set through setOnCheckChangedListener before any checkbox is
 * tapped. check and uncheck change selection flags in the shared section list, and the size
 * methods add up sizes for totals and logging. Each view is tagged with its kind under
 * R.id.item_type and with its holder under its layout id, so recycled views are reused only for
 * rows of the same kind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.model.adapter.SubPinnedHeaderListView;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JunkListAdapter extends PinnedSectionAdapter {
    public boolean checkEnabled = false;
    /**
     * Section models are shared with the caller, since the constructor keeps the reference; check,
     * uncheck and cleanSelectedJunk change them in place.
     */
    private List<JunkItemList> sections;
    private Context context;
    /**
     * Stays null until setOnCheckChangedListener is called, and both click handlers call it
     * without checking for null.
     */
    private CheckListener checkListener;

    /**
     * Asks every section to remove the given item and calls notifyDataSetChanged after each
     * request, so the list is redrawn once per section.
     */
    public void cleanSelectedJunk(SelectableItem<JunkContent> selectedItem) {
        for (int i = 0; i < sections.size(); i++) {
            sections.get(i).remove(selectedItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Views of a section header row, kept on the inflated view under the junk_list_item layout id
     * so a recycled header skips its findViewById lookups.
     */
    public class GroupHolder {
        public View groupBar;
        public CustomTextView groupName;
        public CustomTextView groupSize;
        public ImageView collapseIcon;
        public ImageView checkAllIcon;
    }

    /**
     * Views of a detail sub-row, kept under the junk_detail layout id.
     */
    public class DetailHolder {
        public ImageView icon;
        public TextView description;
        public TextView size;
    }

    /**
     * Views of an item row, kept under the junk_list_item_view layout id.
     */
    public class ItemHolder {
        public View contentItem;
        public CustomTextView packageName;
        public CustomTextView handleAdvice;
        public CustomTextView dataSize;
        public CheckBox selected;
        public View expandableLabel;
    }

    public JunkListAdapter(Context context, List<JunkItemList> sections) {
        this.sections = sections;
        this.context = context;
    }

    @Override
    public int getClickSubViewResId() {
        return R.id.check_layout;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Checks one item, or the whole section when position is -1. After a single item is checked,
     * the section flag is worked out again from all items. For example, if two of three items are
     * checked and the third is checked now, every item is set and the section becomes checked. A
     * position out of range changes no item but still recomputes the flag. Any exception is caught
     * and ignored.
     */
    public void check(int section, int position) {
        try {
            // Position -1 makes getItem return the JunkItemList of the section itself.
            JunkItemList item = (JunkItemList) getItem(section, -1, -1);
            if (null != item) {
                if (position != -1) {
                    List<SelectableItem<JunkContent>> items = item
                            .getItems();
                    if (null != items) {
                        if (items.size() > position) {
                            SelectableItem<JunkContent> pos = items
                                    .get(position);
                            pos.setCheckStatus(true);
                        }
                    }

                    // The section is checked only when all of its items are
                    boolean checkAll = true;
                    for (SelectableItem<JunkContent> itm : item.items) {
                        if (!itm.isCheckStatus()) {
                            checkAll = false;
                            break;
                        }
                    }
                    item.setCheckStatus(checkAll);
                } else {
                    item.setCheckStatus(true);
                    for (SelectableItem<JunkContent> itm : item.items) {
                        itm.setCheckStatus(true);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Clears one item, or the whole section when position is -1. When a single item is unchecked,
     * the section flag is cleared at once without looking at the other items. Exceptions are
     * caught and ignored, as in check.
     */
    public void uncheck(int section, int position) {
        try {
            JunkItemList item = (JunkItemList) getItem(section, -1, -1);
            if (null != item) {
                if (position != -1) {
                    List<SelectableItem<JunkContent>> items = item
                            .getItems();
                    if (null != items) {
                        if (items.size() > position) {
                            SelectableItem<JunkContent> pos = items
                                    .get(position);
                            pos.setCheckStatus(false);
                        }
                    }

                    item.setCheckStatus(false);
                } else {
                    item.setCheckStatus(false);
                    for (SelectableItem<JunkContent> itm : item.items) {
                        itm.setCheckStatus(false);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public int getCountForSection(int sectionIndex) {
        return sections.get(sectionIndex).getDisplayItems().size();
    }

    @Override
    public int getSubItemCountForSectionAndItem(int sectionIndex, int itemIndex) {
        if (sections.get(sectionIndex).getDisplayItems().get(itemIndex) instanceof JunkGroup)
            return ((JunkGroup) sections.get(sectionIndex).getDisplayItems()
                    .get(itemIndex)).getExpandableDiaplayContent().size();
        else {
            return 0;
        }
    }

    /**
     * Builds an item row. It picks an icon, fills in the name, advice text, size and checkbox, and
     * shows the expand label only for collapsed JunkGroup rows. The row and its checkbox both
     * carry an int[]{section, position} tag, so the shared click handlers can tell which item was
     * tapped.
     */
    @Override
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        SelectableItem<JunkContent> item = (SelectableItem<JunkContent>) getItem(
                section, position, -1);
        // A missing item gets an empty placeholder tagged -1, so it never passes the item-row
        // reuse check.
        if (item == null) {
            View blank = new View(context);
            blank.setTag(R.id.item_type, -1);
            return blank;
        }
        ItemHolder holder;

        // Only views tagged 1 are reused here. Headers are tagged 0 and sub-rows 2, so a recycled
        // view of another kind is replaced by a fresh inflation.
        if (convertView == null
                || ((Integer) convertView.getTag(R.id.item_type)) != 1) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.junk_list_item_view, null);
            holder = new ItemHolder();
            holder.contentItem = convertView.findViewById(R.id.content_item);
            holder.packageName = (CustomTextView) convertView
                    .findViewById(R.id.package_name);
            holder.handleAdvice = (CustomTextView) convertView
                    .findViewById(R.id.package_handle_advice);
            holder.dataSize = (CustomTextView) convertView
                    .findViewById(R.id.package_data_size);
            holder.selected = (CheckBox) convertView
                    .findViewById(R.id.package_selected);
            holder.expandableLabel = convertView.findViewById(R.id.expandable_label);
            convertView
                    .setTag(R.layout.junk_list_item_view, holder);
        } else {
            holder = (ItemHolder) convertView
                    .getTag(R.layout.junk_list_item_view);
        }

        JunkContent content = item.getContent();
        // The untagged slot holds the position, apart from the holder, which is stored under the
        // layout id key.
        convertView.setTag(new int[]{section, position});
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] pos = (int[]) v.getTag();
                // A row tap is passed to the list's own item click listener with the section and
                // position, so the list decides what the tap does.
                SubPinnedHeaderListView view = getListView();
                SubPinnedHeaderListView.SectionItemClickListener listener = (SubPinnedHeaderListView.SectionItemClickListener) view
                        .getOnItemClickListener();
                if (null != listener) {
                    listener.onItemClick(view, null, pos[0], pos[1], 0);
                }
            }
        });

        holder.packageName.setText(content.name);

        ImageView icon = ((ImageView) holder.contentItem.findViewById(R.id.package_icon));

        // detailType is tested before type, so an item with a matching detailType never reaches
        // the type-based loaders. Values 1 and 7 also replace the shown name with the system cache
        // string.
        if (content.detailType == 1) {
            icon.setImageResource(R.drawable.system);
            holder.packageName.setText(R.string.system_cache);
        } else if (content.detailType == 41) {
            icon.setImageResource(R.drawable.userjunk);
        }else if (content.detailType == 7) {
            icon.setImageResource(R.drawable.system);
            holder.packageName.setText(R.string.system_cache);
        }else if (content.detailType == 2 || content.detailType == 3
                || content.detailType == 4 || content.detailType == 5 || content.detailType == 6) {
            icon.setImageResource(R.drawable.folder);
        }else if (content.type == 23) {
            // Type 23 loads the image at content.path through AQuery with memory and file caching,
            // a 100 px target width and the default app icon as fallback.
            AQuery viewQuery = new AQuery(convertView);
            viewQuery.id(R.id.package_icon).image(content.path, true, true, 100,
                    android.R.drawable.sym_def_app_icon);
        } else if (content.type == 1) {
            // Type 1 takes its icon from the file at content.path, sized to 40 dp.
            AppIconLoader.getInstance().loadApkIcon(content.path,
                    DisplayUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, icon);
        } else if (content.type == 22) {//video thumbnail
            // run makes a 60x60 micro-kind video thumbnail from the path, and onImageLoader puts
            // the result on the view.
            AppIconLoader
                    .getInstance()
                    .loadImage(
                            content.path,
                            R.drawable.garbage,
                            icon,
                            new AppIconLoader.ImageLoadCallback() {
                                @Override
                                public void onImageLoader(ImageView v,
                                                          String k, Bitmap bitmap) {
                                    v.setImageBitmap(bitmap);
                                }

                                @Override
                                public Bitmap run(String k, Bitmap defaultImage) {
                                    return AppInfoUtil.getVideoThumbnail(k, 60,
                                            60,
                                            MediaStore.Video.Thumbnails.MICRO_KIND);
                                }
                            });
        } else if (content.type == 5) {//residual file
            icon.setImageResource(R.drawable.residual_icon);
        } else if (content.type == 2) {
            if (content.clipboard) {
                icon.setImageResource(R.drawable.clipboard);
            } else {
                // An app icon is loaded only when the content has no icon of its own.
                if (content.icon == null)
                    AppIconLoader.getInstance().loadAppIcon(
                            item.getContent().packageName,
                            DisplayUtils.dpToPx(context, 40),
                            android.R.drawable.sym_def_app_icon, icon);
            }
        } else if (content.type == 4) {
            if (content.clipboard) {
                icon.setImageResource(R.drawable.clipboard);
            } else {
                AppIconLoader.getInstance().loadAppIcon(
                        item.getContent().packageName,
                        DisplayUtils.dpToPx(context, 40),
                        android.R.drawable.sym_def_app_icon, icon);
            }
        } else {
            // Any other type falls back to the app icon of the item's package.
            AppIconLoader.getInstance().loadAppIcon(
                    item.getContent().packageName,
                    DisplayUtils.dpToPx(context, 40),
                    android.R.drawable.sym_def_app_icon, icon);
        }
        holder.handleAdvice.setVisibility(View.VISIBLE);
        holder.handleAdvice.setText(content.getAdvice(context, content.adviceType));
        holder.dataSize.setText(FileSizeFormatter.valueToDiskSize(content.size));
        holder.selected.setVisibility(View.VISIBLE);
        holder.selected.setTag(new int[]{section, position});

        // The checked state is written on every bind because a recycled checkbox still shows the
        // previous item's state.
        if (item.checked) {
            holder.selected.setChecked(true);
        } else {
            holder.selected.setChecked(false);
        }
        // The handler reads the position from the view tag, not from a captured variable, so it
        // stays correct after recycling. It passes the box's new state to the listener, which
        // decides what to change.
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox) v;
                int[] pos = (int[]) v.getTag();
                checkListener.onCheckChanged(v, JunkListAdapter.this, pos[0],
                        pos[1], c.isChecked());
            }
        });

        // Hidden first so a row recycled from a JunkGroup does not keep its label. Only a
        // collapsed JunkGroup shows it again.
        holder.expandableLabel.setVisibility(View.INVISIBLE);
        if (item instanceof JunkGroup) {
            if (((JunkGroup) item).isExpandableStatus()) {
                holder.expandableLabel.setVisibility(View.INVISIBLE);
            } else {
                holder.expandableLabel.setVisibility(View.VISIBLE);
            }
        }
        // Tagged as an item row so the reuse check at the top accepts this view next time.
        convertView.setTag(R.id.item_type, 1);
        return convertView;
    }

    /**
     * Builds a section header with the title and total size, an arrow icon for open or closed, and
     * a check-all icon chosen by checkState. The shadow under the header is shown only when the
     * section is open and has at least one item.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        // If the section cannot be found, an empty placeholder tagged -1 is returned.
        JunkItemList item = (JunkItemList) getItem(section, -1, -1);
        if (item == null) {
            View blank = new View(context);
            blank.setTag(R.id.item_type, -1);
            return blank;
        }
        GroupHolder holder = null;

        if (convertView == null
                || ((Integer) convertView.getTag(R.id.item_type)) != 0) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.junk_list_item, null);
            holder = new GroupHolder();
            holder.groupBar = convertView.findViewById(R.id.group_bar);
            holder.groupName = (CustomTextView) convertView
                    .findViewById(R.id.junk_group_name);
            holder.groupSize = (CustomTextView) convertView
                    .findViewById(R.id.junk_group_size);
            holder.collapseIcon = (ImageView) convertView
                    .findViewById(R.id.junk_group_collaspe);

            holder.checkAllIcon = (ImageView) convertView
                    .findViewById(R.id.junk_group_check_all);

            convertView.setTag(R.layout.junk_list_item, holder);
        } else {
            holder = (GroupHolder) convertView
                    .getTag(R.layout.junk_list_item);
        }

        // The header bar carries the section index, and tapping it calls onSectionClick on the
        // list's listener.
        holder.groupBar.setTag(section);
        holder.groupBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubPinnedHeaderListView view = getListView();
                SubPinnedHeaderListView.SectionItemClickListener listener = (SubPinnedHeaderListView.SectionItemClickListener) view
                        .getOnItemClickListener();
                if (null != listener) {
                    listener.onSectionClick(view, null, (Integer) v.getTag(), 0);
                }
            }
        });
        holder.groupName.setText(item.getContent().title);

        holder.groupName.setVisibility(View.VISIBLE);
        if (section != 0)
            holder.groupSize.setText(FileSizeFormatter.valueToDiskSize(item.getContent().totalSize));
        else
            holder.groupSize.setText(FileSizeFormatter.valueToDiskSize(item.getContent().totalSize));
        if (item.opened) {
            if (item.getItems().size() > 0)
                convertView.findViewById(R.id.item_shadow).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
            holder.collapseIcon.setBackgroundDrawable(FontIconDrawable.inflate(context,
                    R.xml.font_icon56));
        } else {
            convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
            holder.collapseIcon.setBackgroundDrawable(FontIconDrawable.inflate(context,
                    R.xml.font_icon55));
        }
        holder.checkAllIcon.setVisibility(View.VISIBLE);
        // The tag {section, -1} uses -1 for the whole section, the same meaning position -1 has in
        // check and uncheck.
        holder.checkAllIcon.setTag(new int[]{section, -1});
        // checkState 0 draws unchecked, 1 draws other_check, and any other value draws checked.
        if (item.checkState == 0) {
            holder.checkAllIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked));
        } else if (item.checkState == 1) {
            holder.checkAllIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.other_check));
        } else {
            holder.checkAllIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
        }
        holder.checkAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] pos = (int[]) v.getTag();
                checkListener.onCheckTitleChanged(v, JunkListAdapter.this,
                        pos[0], pos[1]);
            }
        });
        // Tagged 0 so only header views are reused for headers.
        convertView.setTag(R.id.item_type, 0);
        return convertView;
    }

    /**
     * Resolves (section, -1, any) to the section's JunkItemList, (section, position, -1) to a
     * display item, and a full triple to an entry of a JunkGroup's expandable content. A
     * sub-position on a row that is not a JunkGroup gives null. Any exception during the lookup is
     * caught, and null is returned.
     */
    @Override
    public Object getItem(int section, int position, int subPosition) {
        Object item = null;
        try {
            if (position == -1) {
                if (sections.size() < section) {
                    item = null;
                } else {
                    item = sections.get(section);
                }
            } else {
                if (subPosition == -1) {
                    if ((sections.size() < section)
                            || (sections.get(section).getDisplayItems().size() < position)) {
                        item = null;
                    } else {
                        item = sections.get(section).getDisplayItems()
                                .get(position);
                    }
                } else {

                    if ((sections.size() < section)
                            || (sections.get(section).getDisplayItems().size() < position)) {
                        item = null;
                    } else if (sections.get(section).getDisplayItems()
                            .get(position) instanceof JunkGroup) {
                        item = ((JunkGroup) sections.get(section)
                                .getDisplayItems().get(position))
                                .getExpandableDiaplayContent().get(subPosition);
                    } else {
                        item = null;
                    }
                }
            }
        } catch (Exception e) {

        }
        return item;
    }

    @Override
    public SubPinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
        return subViewClickListener;
    }

    /**
     * Draws one detail sub-row of a JunkGroup. Unlike the header and item builders, it throws when
     * the item cannot be found instead of returning a placeholder.
     */
    @Override
    public View getSubitemView(int section, int position, int listPosition,
                               View convertView, ViewGroup parent) {
        JunkContent.CacheDetail item = (JunkContent.CacheDetail) getItem(section,
                position, listPosition);
        if (item == null) {
            throw new NullPointerException(
                    "JunkListDetail item is null, position is " + position
                            + "section is " + section + "subPosition is "
                            + listPosition + ", please check it.");
        }
        DetailHolder holder = null;
        // Reused only when the view is tagged 2, the tag a detail sub-row gets at the end of this
        // method.
        if (convertView == null
                || ((Integer) convertView.getTag(R.id.item_type)) != 2) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.junk_detail, null);
            holder = new DetailHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.junk_detail_icon);
            holder.description = (TextView) convertView
                    .findViewById(R.id.junk_detail_desc);
            holder.size = (TextView) convertView
                    .findViewById(R.id.junk_detail_size);
            convertView.setTag(R.layout.junk_detail, holder);

        } else {
            holder = (DetailHolder) convertView
                    .getTag(R.layout.junk_detail);
        }
        // With a package name, the app icon is loaded with the garbage drawable as fallback.
        // Without one, the garbage drawable is shown directly.
        if (item.packageName != null) {
            AppIconLoader.getInstance().loadAppIcon(item.packageName,
                    DisplayUtils.dpToPx(context, 40), R.drawable.garbage,
                    holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.garbage);
        }
        holder.description.setText(item.description);
        holder.size.setText(FileSizeFormatter.valueToDiskSize(item.size));

        convertView.setTag(R.id.item_type, 2);
        return convertView;
    }

    @Override
    public long getItemId(int section, int position, int subPosition) {
        return 0;
    }

    /**
     * Item checkboxes call onCheckChanged with the new checked state. The header's check-all icon
     * calls onCheckTitleChanged with position -1.
     */
    public interface CheckListener {
        public void onCheckChanged(View checkbox, JunkListAdapter adapter,
                                   int section, int position, boolean isChecked);

        public void onCheckTitleChanged(View checkbox, JunkListAdapter adapter,
                                        int section, int position);
    }

    public void setOnCheckChangedListener(CheckListener l) {
        checkListener = l;
    }

    /**
     * Adds up every section's total size, whether or not anything in it is selected.
     */
    public long getTotalJunkSize() {
        long totalSize = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (i == 0) {
                totalSize += sections.get(i).getContent().totalSize;
            } else {
                totalSize += sections.get(i).getContent().totalSize;
            }
        }
        return totalSize;
    }

    @Override
    public boolean isEmpty() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++)
            count += getCountForSection(i);
        if (count == 0)
            return true;
        else
            return false;
    }

    /**
     * Collects selected items from sections 0 to 3, and from section 4 only below Android O. It
     * needs at least four sections, or five below O; otherwise sections.get throws.
     */
    public List<SelectableItem<JunkContent>> getSelectedModel() {
        List<SelectableItem<JunkContent>> items = new ArrayList<>();
        items.addAll(sections.get(0).getSelectedItem());
        items.addAll(sections.get(1).getSelectedItem());
        items.addAll(sections.get(2).getSelectedItem());
        items.addAll(sections.get(3).getSelectedItem());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            items.addAll(sections.get(4).getSelectedItem());
        }
        return items;
    }

    /**
     * Adds up the selected size of every section, including any beyond index 4.
     */
    public long getSelectedJunkSize() {
        long totalJunkSize = 0;
        for (JunkItemList p : sections) {
            totalJunkSize += p.getSelectedJunkSize();
        }
        return totalJunkSize;
    }

    // Logs selected sizes in 100 MB buckets and returns the total minus the last section's size
    public long getClearSizeExcludedMem() {
        HashMap<String, String> map = new HashMap<String, String>();
        long totalSize = 0;
        long memSize = 0;
        try {
            // Sections 0 to 4 get named keys. Any later section still counts toward the total but
            // is not logged on its own.
            for (int i = 0; i < sections.size(); i++) {
                String eventKey = null;
                memSize = sections.get(i).getSelectedJunkSize();
                totalSize += memSize;
                if (i == 0) {
                    eventKey = "Cache Junk";
                } else if (i == 1) {
                    eventKey = "Obsolete APKs";
                } else if (i == 2) {
                    eventKey = "Residual Junk Files";
                } else if (i == 3) {
                    eventKey = "AD Cache";
                } else if (i == 4) {
                    eventKey = "Memory Junk";
                }
                if (eventKey != null) {
                    // A nonzero size is rounded up to the next 100 MB step. For example, 250 MB is
                    // 262,144,000 bytes; divided by 104,857,600 that gives 2, plus 1 gives
                    // "<300MB". Exactly 100 MB gives "<200MB".
                    if (memSize == 0) {
                        map.put(eventKey, "0MB");
                    } else {
                        map.put(eventKey, "<"
                                + ((memSize / (1024 * 1024 * 100)) + 1) * 100
                                + "MB");
                    }
                }
            }

            if (totalSize == 0) {
                map.put("Total", "0MB");
            } else {
                map.put("Total", "<" + ((totalSize / (1024 * 1024 * 100)) + 1)
                        * 100 + "MB");
            }

            // The whole map, with one key per named section and a Total, goes to the event logger
            // once per call.
            FlurryEventLogger.doJunckClean(map);
        } catch (IndexOutOfBoundsException e) {

        }
        // After the loop, memSize still holds the size of the last section read, and that is what
        // is taken away from the sum.
        return totalSize - memSize;
    }

}
