/*
 * Backs a pinned-header list where each section is a file group and its rows are that group's
 * files, each with a check box. Rows and headers are drawn from the group list passed in, and
 * clicks on either check area change the shared check state. A row click marks its file and
 * recalculates the group's status, which is 0 for none checked, 1 for some and 2 for all. A header
 * click pushes the group's status down to every file. After each change the list is redrawn and
 * the registered listener is notified. getSelectedModels then takes the checked files out of their
 * groups.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadListAdapter2 extends SectionedListAdapter {

    /**
     * Held by reference, so the caller's list changes whenever groups are removed here.
     */
    private List<FileGroup> sections = null;
    private Context context = null;
    /**
     * Optional; it is null-checked before every call, so no listener is needed.
     */
    private CheckChangedListener listener = null;

    public DownloadListAdapter2(Context context, ArrayList<FileGroup> sections) {
        this.sections = sections;
        this.context = context;
    }

    /**
     * Gives the base adapter the view id of the check area inside rows and headers.
     */
    @Override
    public int getClickSubViewResId() {
        return R.id.check_layout;
    }

    @Override
    public int getCountForSection(int index) {
        return sections.get(index).getDisplayItems().size();
    }

    /**
     * A position of -1 returns the group itself; the header and click handlers use this to reach
     * the section's group.
     */
    @Override
    public Object getItem(int section, int position) {
        if (position == -1) {
            return sections.get(section);
        }
        return sections.get(section).getDisplayItems().get(position);
    }

    @Override
    public long getItemId(int sectionIndex, int position) {
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup parent) {

        @SuppressWarnings("unchecked")
        SelectableItem<FileItem2> selectableItem = (SelectableItem<FileItem2>) getItem(section, position);
        FileItem2 item = selectableItem.getContent();
        View convertView = view;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.download_item, null);
            ImageView typeIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            // Stores the layout's own icon drawable on the view, once, when it is inflated. A
            // recycled view may have been given an audio, document or voice background, and the
            // fallback branch below restores this saved drawable.
            typeIcon.setTag(R.id.item_icon, typeIcon.getDrawable());
        }
        ImageView itemTypeIcon = (ImageView) convertView.findViewById(R.id.item_icon);
        ImageView itemIcon = (ImageView) convertView.findViewById(com.facebook.ads.R.id.icon);
        if (item.type == FileType.AUDIO) {
            itemTypeIcon.setImageResource(R.drawable.background_item_icon_audio);
            FontIconDrawable drawable = FontIconDrawable.inflate(context, R.xml.font_icon79);
            drawable.setTextColor(context.getResources().getColor(R.color.background_first_color));
            itemIcon.setImageDrawable(drawable);
        } else if (item.type == FileType.DOCUMENT) {
            itemTypeIcon.setImageResource(R.drawable.background_item_icon_doc);
            FontIconDrawable drawable = FontIconDrawable.inflate(context, R.xml.font_icon24);
            drawable.setTextColor(context.getResources().getColor(R.color.background_first_color));
            itemIcon.setImageDrawable(drawable);
        } else if (item.type == FileType.VOICE) {
            itemTypeIcon.setImageResource(R.drawable.background_item_icon_voice);
            FontIconDrawable drawable = FontIconDrawable.inflate(context, R.xml.font_icon78);
            drawable.setTextColor(context.getResources().getColor(R.color.background_first_color));
            itemIcon.setImageDrawable(drawable);
        } else {
            itemTypeIcon.setImageDrawable((Drawable) itemTypeIcon.getTag(R.id.item_icon));
            itemIcon.setImageResource(R.drawable.file);
        }

        TextView itemName = (TextView) convertView.findViewById(R.id.item_name);
        itemName.setText(item.name);
        TextView itemDesc = (TextView) convertView.findViewById(R.id.item_desc);
        itemDesc.setVisibility(View.GONE);
        TextView downloadSize = (TextView) convertView.findViewById(R.id.download_size);
        downloadSize.setText(FileSizeFormatter.valueToDiskSize(selectableItem.getContent().size));

        TextView checkView = (TextView) convertView.findViewById(R.id.check);
        if (item.checked) {
            checkView.setBackgroundResource(R.drawable.checked);
        } else {
            checkView.setBackgroundResource(R.drawable.unchecked);
        }
        // The tag is reset on every bind because views are recycled. The click handler reads the
        // file and section from the tag, so it acts on whatever the view shows at click time.
        View checkLayout = convertView.findViewById(R.id.check_layout);
        checkLayout.setTag(new Object[]{item, section});
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Object[] o = (Object[]) v.getTag();
                int section = (Integer) o[1];
                FileItem2 mm = (FileItem2) o[0];
                View checkView = v.findViewById(R.id.check);
                mm.checked = !mm.checked;
                if (mm.checked) {
                    checkView.setBackgroundResource(R.drawable.checked);
                } else {
                    checkView.setBackgroundResource(R.drawable.unchecked);
                }

                // Recalculates the group's status from every file. For example, 2 of 3 checked
                // leaves both flags false, giving 1; with an empty list both flags stay true and
                // checkAll wins, giving 2.
                FileGroup section_to_update = (FileGroup) getItem(section, -1);
                boolean checkAll = true;
                boolean uncheckAll = true;
                for (SelectableItem<FileItem2> si : section_to_update.items) {
                    if (!si.getContent().checked) {
                        checkAll = false;
                    } else {
                        uncheckAll = false;
                    }
                }
                if (checkAll) {
                    section_to_update.getContent().status = 2;
                } else if (uncheckAll) {
                    section_to_update.getContent().status = 0;
                } else {
                    section_to_update.getContent().status = 1;
                }

                // Redraws the list so the section header shows the new group status.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.checkChanged();
                }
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

        FileGroup fileGroup = (FileGroup) getItem(section, -1);
        AppStat appStat = fileGroup.getContent();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.download_section_item, null);
        }

        TextView section_name = (TextView) convertView.findViewById(R.id.download_group_name);
        section_name.setText(appStat.label);

        TextView section_size = (TextView) convertView.findViewById(R.id.download_group_size);
        section_size.setText(FileSizeFormatter.valueToDiskSize(appStat.size));

        // The final icon follows fileGroup.opened, because that block runs after this one and sets
        // the background again.
        ImageView open = (ImageView) convertView.findViewById(R.id.download_group_collaspe);
        if (appStat.selected) {
            open.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
        } else {
            open.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
        }

        // The shadow shows only when the group is open and has at least one file.
        if (fileGroup.opened) {
            if (fileGroup.getItems().size() > 0) {
                convertView.findViewById(R.id.item_shadow).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
            }
            open.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
        } else {
            convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
            open.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
        }
        // A status other than 0, 1 or 2 leaves whatever background the recycled view already had.
        TextView checkView = (TextView) convertView.findViewById(R.id.check);
        if (appStat.status == 0) {
            checkView.setBackgroundResource(R.drawable.unchecked);
        } else if (appStat.status == 2) {
            checkView.setBackgroundResource(R.drawable.checked);
        } else if (appStat.status == 1) {
            checkView.setBackgroundResource(R.drawable.other_check);
        }

        View checkLayout = convertView.findViewById(R.id.check_layout);
        checkLayout.setTag(new Object[]{appStat, section});
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object[] o = (Object[]) v.getTag();
                int section = (Integer) o[1];

                AppStat appStat = (AppStat) o[0];

                View checkView = v.findViewById(R.id.check);
                /* toggle between fully checked and unchecked */
                if (appStat.status != 2) {
                    appStat.status = 2;
                } else {
                    appStat.status = 0;
                }
                if (appStat.status == 0) {
                    checkView.setBackgroundResource(R.drawable.unchecked);
                } else if (appStat.status == 2) {
                    checkView.setBackgroundResource(R.drawable.checked);
                } else {
                    checkView.setBackgroundResource(R.drawable.other_check);
                }
                FileGroup fileGroup = (FileGroup) getItem(section, -1);
                // checkState is kept equal to the header status here and reset together with it in
                // getSelectedModels.
                fileGroup.checkState = appStat.status;
                if (appStat.status == 2) {
                    for (SelectableItem<FileItem2> si : fileGroup.items) {
                        si.getContent().checked = true;
                    }
                } else if (appStat.status == 0) {
                    for (SelectableItem<FileItem2> si : fileGroup.items) {
                        si.getContent().checked = false;
                    }
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.checkChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Returns the checked files and also removes them from their groups. It subtracts their sizes
     * from the group total and removes any group left with no files. For example, a group of 500
     * bytes with a checked 200-byte file ends at 300 with status 0.
     */
    public List<FileItem2> getSelectedModels() {
        List<FileItem2> list = new ArrayList<>();
        List<FileGroup> toBeRemoved = new ArrayList<FileGroup>();
        for (FileGroup fileGroup : sections) {
            Iterator<SelectableItem<FileItem2>> it = fileGroup.getItems().iterator();
            // Removal goes through the iterator, because removing from the list during a for-each
            // would throw ConcurrentModificationException.
            while (it.hasNext()) {
                SelectableItem<FileItem2> si = it.next();
                FileItem2 mm = si.getContent();
                if (mm.checked) {
                    list.add(mm);
                    it.remove();
                    fileGroup.getDisplayItems().remove(si);
                    fileGroup.getContent().size -= mm.size;
                    // Every checked file is removed, so the files left are unchecked and status 0
                    // is correct for them.
                    fileGroup.getContent().status = 0;
                    fileGroup.checkState = 0;
                }
            }
            if (fileGroup.getItems().size() == 0) {
                toBeRemoved.add(fileGroup);
            }
        }
        // Empty groups are removed after the loop, for the same reason the iterator is used above.
        for (FileGroup fileGroup : toBeRemoved) {
            sections.remove(fileGroup);
        }
        notifyDataSetChanged();
        return list;
    }

    /**
     * Sums the sizes of checked files without changing anything. Null groups, entries and contents
     * are skipped, and a null section list gives 0.
     */
    public long getSelectedSize() {
        long size = 0;
        if (sections != null) {
            for (FileGroup fileGroup : sections) {
                if (fileGroup != null) {
                    for (SelectableItem<FileItem2> si : fileGroup.getItems()) {
                        if (si != null) {
                            FileItem2 mm = si.getContent();
                            if (mm != null) {
                                if (mm.checked) {
                                    size += mm.size;
                                }
                            }
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Counts all files in each group's items list, not the display list.
     */
    public int getTotalCount() {
        int count = 0;

        for (FileGroup fileGroup : sections) {
            count += fileGroup.items.size();
        }

        return count;
    }

    /**
     * The inner break only leaves the loop over files, so the flag is checked again to stop the
     * loop over groups.
     */
    public boolean hasSelectedItem() {
        boolean result = false;
        for (FileGroup fileGroup : sections) {
            for (SelectableItem<FileItem2> si : fileGroup.getItems()) {
                if (si.getContent().checked) {
                    result = true;
                    break;
                }
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * True for both a null and an empty section list.
     */
    public boolean isNull() {

        if (sections == null || sections.size() == 0) {
            return true;
        }
        return false;
    }

    public void setListener(CheckChangedListener listener) {
        this.listener = listener;
    }

    public static interface CheckChangedListener {
        public void checkChanged();
    }

}
