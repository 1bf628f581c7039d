/*
 * Feeds a pinned-header sectioned list in which each section is a group of files and each list row
 * holds up to columnCount thumbnails side by side. getCountForSection turns a group's display
 * items into a row count. getItemView builds or reuses a horizontal row of cells and binds cell i
 * of row r to display item r*columnCount+i. Check boxes on cells and on section headers both edit
 * the checked flags on FileItem2 and the group status (0 none, 1 some, 2 all), then call
 * notifyDataSetChanged and the CheckChangedListener. getSelectedModels later takes the checked
 * files out of their groups, drops groups left empty and returns those files to the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.DetailSimilarImageActivity;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimilarImageGridAdapter extends SectionedListAdapter {

    /**
     * Views of one thumbnail cell. A new holder is built for every cell on every bind and is never
     * stored as a tag, so the findViewById lookups run on each call.
     */
    class ItemViewHolder {

        ImageView image;
        TextView checkText;
        View checkLayout;
        ImageView playIcon;
    }

    /**
     * Called after any check change made from a cell or a header, once the adapter has already
     * updated its own state and requested a redraw.
     */
    public interface CheckChangedListener {
        public void checkChanged();
    }

    /**
     * Thumbnails per row. It drives the row count, the row's weight sum and the mapping from row
     * and column to item index, so it must stay positive because getCountForSection divides by it.
     */
    private int columnCount = 3;
    /**
     * Holds the caller's list by reference, so groups removed in getSelectedModels also disappear
     * from the list the caller passed in.
     */
    private List<FileGroup> mGroups = null;
    private Context mContext = null;
    private CheckChangedListener mListener = null;


    private ListView listView = null;


    public SimilarImageGridAdapter(Context context, ArrayList<FileGroup> groups, ListView listView) {
        super();
        mGroups = groups;
        mContext = context;
        this.listView = listView;
    }

    @Override
    public int getClickSubViewResId() {


        return R.id.check_layout;


    }


    /**
     * Ceiling division of display items by columns. Example with 3 columns: 7 items gives 7 % 3 =
     * 1, so 7 / 3 + 1 = 3 rows; 6 items gives exactly 2 rows; 0 items gives 0 rows.
     */
    @Override
    public int getCountForSection(int section) {
        int rows = 0;
        int count = mGroups.get(section).getDisplayItems().size();

        if (count % columnCount > 0) {
            rows = count / columnCount + 1;
        } else {
            rows = count / columnCount;
        }

        return rows;
    }


    @Override
    public Object getItem(int section, int position) {
        // Position -1 means the group itself. Header code and click handlers use it this way; any
        // other position indexes the display items, not the full items list.
        if (position == -1) {
            return mGroups.get(section);
        } else {
            return mGroups.get(section).getDisplayItems().get(position);
        }
    }


    @Override
    public long getItemId(int section, int position) {
        return 0;
    }


    /**
     * Each list row is one horizontal layout of columnCount cells. The cell count is fixed when
     * the row is first built, and every bind rewrites all of its cells.
     */
    @Override
    public View getItemView(final int section, final int row, View convertView, ViewGroup parent) {

        LinearLayout horizontalListView = null;

        if (convertView == null) {
            horizontalListView = new LinearLayout(mContext);
            horizontalListView.setOrientation(LinearLayout.HORIZONTAL);
            horizontalListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // With a weight sum equal to the column count and weight 1 on each cell, every cell
            // gets an equal share of the width.
            horizontalListView.setWeightSum(columnCount);
            horizontalListView.setPadding(DisplayUtils.dpToPx(mContext, 8), DisplayUtils.dpToPx(mContext, 0), DisplayUtils.dpToPx(mContext, 8), DisplayUtils.dpToPx(mContext, 0));


            for (int i = 0; i < columnCount; i++) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root usually carries no LayoutParams, which
                // the null branch below handles.
                View item = inflater.inflate(R.layout.image_item_layout, null);


                item.setPadding(DisplayUtils.dpToPx(mContext, 4), DisplayUtils.dpToPx(mContext, 4), DisplayUtils.dpToPx(mContext, 4), DisplayUtils.dpToPx(mContext, 4));


                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) item.getLayoutParams();

                if (lParams == null) {

                    lParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

                    item.setLayoutParams(lParams);
                } else {

                    // Forces width 0, height WRAP_CONTENT and weight 1 if the inflated params
                    // differ in any way, so the weight split stays even.
                    boolean isEqual = lParams.weight == 1.0F && lParams.width == 0 && lParams.height == LinearLayout.LayoutParams.WRAP_CONTENT;

                    if (!isEqual) {
                        lParams.width = 0;
                        lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lParams.weight = 1.0F;
                        item.setLayoutParams(lParams);
                    }

                }

                horizontalListView.addView(item);

            }

        } else {
            horizontalListView = (LinearLayout) convertView;
            // A recycled row gets default padding back first. Otherwise the extra top or bottom
            // padding set for the first or last item of an earlier section would stay on this row.
            horizontalListView.setPadding(DisplayUtils.dpToPx(mContext, 8), DisplayUtils.dpToPx(mContext, 0), DisplayUtils.dpToPx(mContext, 8), DisplayUtils.dpToPx(mContext, 0));

        }


        // Binds each cell to item row*columnCount+i. Example with 3 columns: row 1 binds items 3,
        // 4 and 5, and if the section has only 4 items, cells 1 and 2 fall into the blank branch.
        for (int i = 0; i < columnCount; i++) {

            final View childAt = horizontalListView.getChildAt(i);

            final ItemViewHolder holder = new ItemViewHolder();


            holder.image = (ImageView) childAt.findViewById(R.id.image);
            holder.checkText = (TextView) childAt.findViewById(R.id.check);
            holder.checkLayout = childAt.findViewById(R.id.rl_check);
            // Reset to visible because blank cells hide it, and a recycled row may have had that
            // cell blank before.
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.playIcon = (ImageView) childAt.findViewById(R.id.play);
            holder.image.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));


            if (mGroups.get(section).getDisplayItems().size() > row * columnCount + i) {

                // The first item of a section adds 4dp of top padding and the last adds 4dp at the
                // bottom. With a single item both apply, and the later call replaces the whole
                // padding, leaving top 0 and bottom 4.
                if (row * columnCount + i == 0) {
                    horizontalListView.setPadding(DisplayUtils.dpToPx(mContext, 8), DisplayUtils.dpToPx(mContext, 4), DisplayUtils.dpToPx(mContext, 8), DisplayUtils.dpToPx(mContext, 0));

                }

                if (row * columnCount + i == mGroups.get(section).getDisplayItems().size() - 1) {//最后一项，底部留白

                    horizontalListView.setPadding(DisplayUtils.dpToPx(mContext, 8), DisplayUtils.dpToPx(mContext, 0), DisplayUtils.dpToPx(mContext, 8), DisplayUtils.dpToPx(mContext, 4));

                }


                final SelectableItem< FileItem2 > selectable = mGroups.get(section).getDisplayItems().get(row * columnCount + i);

                final FileItem2 appStat = selectable.getContent();


                // Videos show the play overlay, and their thumbnail is a frame taken with
                // MediaMetadataRetriever inside the loader callback.
                if (appStat.type == FileType.VIDEO) {//视频


                    holder.image.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);


                    // If loadImage itself throws, the catch below shows default_img straight away.
                    // The cast there assumes that resource is a BitmapDrawable.
                    try {
                        AppIconLoader.getInstance().loadImage(appStat.path, R.drawable.default_img, holder.image, new AppIconLoader.ImageLoadCallback() {
                            @Override
                            public void onImageLoader(ImageView imageView, String path, Bitmap bmp) {
                                imageView.setImageBitmap(bmp);
                            }

                            @Override
                            public Bitmap run(String path, Bitmap oldbitmap) {

                                Bitmap bmp = null;

                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                try {
                                    mmr.setDataSource(path);
                                    // If reading the file fails, the bitmap handed in by the
                                    // loader is returned instead, so the cell keeps its previous
                                    // or placeholder image.
                                    bmp = mmr.getFrameAtTime();
                                } catch (Exception e) {
                                    bmp = oldbitmap;
                                } finally {
                                    // release runs in finally so the retriever is freed on both
                                    // the success and failure paths; errors from release are
                                    // ignored.
                                    try {
                                        mmr.release();
                                    } catch (Exception e) {

                                    }
                                }


                                return bmp;
                            }
                        });
                    } catch (Throwable e) {
                        BitmapDrawable d = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_img);
                        holder.image.setImageBitmap(d.getBitmap());
                    }


                } else if (appStat.type == FileType.IMAGE) {

                    holder.image.setVisibility(View.VISIBLE);
                    // Images hide the play overlay, since the recycled cell may have shown a video
                    // before.
                    holder.playIcon.setVisibility(View.GONE);

                    try {
                        AppIconLoader.getInstance().loadImage(appStat.path, R.drawable.default_img, holder.image, new AppIconLoader.ImageLoadCallback() {

                            @Override
                            public void onImageLoader(ImageView imageView, String path, Bitmap bmp) {
                                imageView.setImageBitmap(bmp);
                            }

                            @Override
                            public Bitmap run(String imagePath, Bitmap bmp) {

                                // Starts from the bitmap passed in, so a failed decode returns it
                                // unchanged.
                                Bitmap bitmap = bmp;

                                try {
                                    // Two-pass decode: read the bounds only, then decode with a
                                    // sample size that brings the width close to 64dp. Example at
                                    // 3x density: dpSize 192, width 1000 gives round(5.21) = 5, so
                                    // the image is decoded at about a fifth of its size.
                                    int dpSize = DisplayUtils.dpToPx(mContext, 64);
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;


                                    BitmapFactory.decodeFile(imagePath, options);
                                    int height = options.outHeight;
                                    int width = options.outWidth;
                                    int inSampleSize = 1;

                                    // Images no wider than the target keep inSampleSize 1 and
                                    // decode at full size.
                                    if (width > dpSize) {
                                        inSampleSize = Math.round((float) width / (float) dpSize);
                                        width = dpSize;
                                        height /= inSampleSize;
                                    }
                                    options.inSampleSize = inSampleSize;


                                    options.outWidth = width;
                                    options.outHeight = height;
                                    options.inJustDecodeBounds = false;
                                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                                } catch (Exception e) {

                                }


                                return bitmap;
                            }
                        });

                    } catch (Throwable e) {
                        BitmapDrawable d = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_img);
                        holder.image.setImageBitmap(d.getBitmap());
                    }

                }


                // Reapplied on every bind so a recycled cell never keeps the mark of the item it
                // showed before.
                if (appStat.checked) {
                    holder.checkText.setBackgroundResource(R.drawable.checked);
                } else {
                    holder.checkText.setBackgroundResource(R.drawable.selector_picture_checked);
                }


                // The tag carries the item and its section index, and it is replaced on each bind,
                // so the click handler always reads the current binding from the view.
                Object[] data = {appStat, Integer.valueOf(section)};
                holder.checkLayout.setTag(data);
                holder.checkLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        Object[] data = (Object[]) v.getTag();
                        int section = ((Integer) data[1]).intValue();
                        final FileItem2 appStat = (FileItem2) data[0];


                        View checkText = v.findViewById(R.id.check);
                        // Toggles the item and changes only this cell's drawable right away; the
                        // full redraw comes later in notifyDataSetChanged.
                        if (appStat.checked) {//to unchecked status
                            appStat.checked = false;
                            checkText.setBackgroundResource(R.drawable.selector_picture_checked);
                        } else {
                            appStat.checked = true;


                            checkText.setBackgroundResource(R.drawable.checked);
                        }


                        FileGroup removeAppGroup = (FileGroup) getItem(section, -1);


                        // Recomputes the group status from all items, not just the displayed ones.
                        // Example: 3 items with one checked leaves both flags false, so status 1.
                        // A group with no items keeps allSelected true and gets status 2.
                        boolean allSelected = true;
                        boolean isNoSelect = true;

                        for (SelectableItem<FileItem2> child : removeAppGroup.items) {


                            if (!child.getContent().checked) {

                                allSelected = false;

                            } else {
                                isNoSelect = false;
                            }


                        }


                        if (allSelected) {
                            removeAppGroup.getContent().status = 2;
                        } else {
                            if (isNoSelect) {
                                removeAppGroup.getContent().status = 0;
                            } else {
                                removeAppGroup.getContent().status = 1;
                            }
                        }


                        // Redraws the list so the section header picks up the new group status.
                        notifyDataSetChanged();


                        if (mListener != null) {
                            mListener.checkChanged();
                        }


                    }


                });


                // Copied into a final local so the click handler can rebuild the item position as
                // row*columnCount+column.
                final int column = i;
                childAt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        FileItem2 fileItem = selectable.getContent();


                        if (fileItem.type == FileType.VIDEO) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(new File(fileItem.path)), "video/*");

                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                // Shown when no app can handle the intent. The cast requires
                                // mContext to be an Activity.
                                ToastUtils.showToast((Activity) mContext, mContext.getString(R.string.no_app_to_open));
                            }

                        } else if (fileItem.type == FileType.IMAGE) {

                            Intent intent = new Intent(mContext, DetailSimilarImageActivity.class);

                            // Sends every item of the group with its checked flag, while
                            // image_position is an index into the display items. The detail screen
                            // lands on the tapped image only when both lists hold the same items
                            // in the same order.
                            List<CheckedPath> filePaths = new ArrayList<CheckedPath>();


                            for (SelectableItem< FileItem2 > item : mGroups.get(section).getItems()) {
                                FileItem2 file = item.getContent();
                                CheckedPath e = new CheckedPath(file.path, file.checked);
                                filePaths.add(e);
                            }


                            intent.putExtra("action", "com.powerclean.lionmobi.specialclean.picture");
                            intent.putExtra("image_data", (Serializable) filePaths);
                            intent.putExtra("image_position", row * columnCount + column);

                            // Reads a stored language choice, defaulting to "DEFAULT", and passes
                            // it on to the detail screen.
                            SharedPreferences preferences = mContext.getSharedPreferences("com.sytenia.powerclean2020" + "_preferences", Context.MODE_PRIVATE);
                            String language = preferences.getString("lion_language", "DEFAULT");
                            intent.putExtra("image_language", language);


                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast((Activity) mContext, mContext.getResources().getString(R.string.no_app_to_open));
                            }


                        }


                    }
                });

            } else {

                // INVISIBLE keeps the cell's layout space, so the filled cells in a short last row
                // keep their normal width. The click listener is cleared so a recycled row does
                // not open an item it no longer shows.
                holder.image.setVisibility(View.INVISIBLE);
                holder.checkLayout.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                childAt.setOnClickListener(null);

            }


        }


        return horizontalListView;
    }


    @Override
    public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
        return subViewClickListener;
    }


    @Override
    public int getSectionCount() {

        return mGroups.size();

    }


    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {


        // The -1 position returns the group, whose content supplies the label, total size and
        // check status shown in the header.
        FileGroup appGroup = (FileGroup) getItem(section, -1);
        AppStat group = appGroup.getContent();


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.download_section_item, null);
        }


        TextView name = (TextView) convertView.findViewById(R.id.download_group_name);
        name.setText(group.label);
        TextView sizeText = (TextView) convertView.findViewById(R.id.download_group_size);

        sizeText.setText(FileSizeFormatter.valueToDiskSize(group.size));

        ImageView groupCollaspeView = (ImageView) convertView.findViewById(R.id.download_group_collaspe);
        if (group.selected) {
            groupCollaspeView.setBackgroundDrawable(FontIconDrawable.inflate(mContext, R.xml.font_icon56));
        } else {
            groupCollaspeView.setBackgroundDrawable(FontIconDrawable.inflate(mContext, R.xml.font_icon55));
        }


        if (appGroup.opened) {//to expand view

            // The shadow strip appears only when the group is open and has at least one item.
            if (appGroup.getItems().size() > 0) {

                convertView.findViewById(R.id.item_shadow).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
            }


            groupCollaspeView.setBackgroundDrawable(FontIconDrawable.inflate(mContext, R.xml.font_icon56));
        } else {
            convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
            groupCollaspeView.setBackgroundDrawable(FontIconDrawable.inflate(mContext, R.xml.font_icon55));
        }


        TextView checkText = (TextView) convertView.findViewById(R.id.check);


        // Maps status 0, 2 and 1 to unchecked, checked and partial. Any other value leaves
        // whatever background a recycled header already had.
        if (group.status == 0) {
            checkText.setBackgroundResource(R.drawable.unchecked);
        } else if (group.status == 2) {
            checkText.setBackgroundResource(R.drawable.checked);
        } else if (group.status == 1) {
            checkText.setBackgroundResource(R.drawable.other_check);
        }


        View checkLayout = convertView.findViewById(R.id.check_layout);
        checkLayout.setTag(new Object[]{group, Integer.valueOf(section)});

        checkLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                Object[] data = (Object[]) v.getTag();
                int section = ((Integer) data[1]).intValue();
                AppStat appStat = (AppStat) data[0];


                View checkText = v.findViewById(R.id.check);


                // Any status other than all selected, including partial, becomes all selected, and
                // all selected becomes none. Example: status 1 goes to 2, and status 2 goes to 0.
                if (appStat.status != 2) {//未全选

                    appStat.status = 2;
                } else {
                    appStat.status = 0;
                }


                if (appStat.status == 0) {
                    checkText.setBackgroundResource(R.drawable.unchecked);


                } else if (appStat.status == 2) {
                    checkText.setBackgroundResource(R.drawable.checked);


                } else {
                    checkText.setBackgroundResource(R.drawable.other_check);
                }


                FileGroup group = (FileGroup) SimilarImageGridAdapter.this.getItem(section, -1);
                // Copies the new status to the group's checkState and then sets every item in
                // group.items to match, so all files in the group follow the header.
                group.checkState = appStat.status;


                if (appStat.status == 2) {

                    for (SelectableItem<FileItem2> childrenInList : group.items) {
                        FileItem2 child = childrenInList.getContent();
                        child.checked = true;

                    }


                } else if (appStat.status == 0) {//to unselected


                    for (SelectableItem<FileItem2> childrenInList : group.items) {
                        FileItem2 child = childrenInList.getContent();

                        child.checked = false;

                    }


                }


                // Redraws the cells with their new check marks and lets the host refresh anything
                // that depends on the selection.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.checkChanged();
                }
            }
        });

        return convertView;
    }


    /**
     * Takes the checked files out of the groups, so the adapter no longer lists them. The files
     * are returned for the caller to act on.
     */
    public List<FileItem2> getSelectedModels() {


        List<FileItem2> selectedApps = new ArrayList<FileItem2>();
        List<FileGroup> removeList = new ArrayList<FileGroup>();


        for (FileGroup group : mGroups) {

            Iterator<SelectableItem< FileItem2 > > iter = group.getItems().iterator();


            // Uses the iterator's remove so items can be dropped during the loop without a
            // ConcurrentModificationException. The same item is also removed from the display
            // list.
            while (iter.hasNext()) {


                SelectableItem<FileItem2> sectionItem = iter.next();

                FileItem2 item = sectionItem.getContent();


                if (item.checked) {

                    selectedApps.add(item);
                    iter.remove();
                    group.getDisplayItems().remove(sectionItem);
                    // Subtracts the removed file from the group's total size. Status and
                    // checkState go to 0 because every item still left in the group is unchecked.
                    group.getContent().size -= item.size;
                    group.getContent().status = 0;
                    group.checkState = 0;


                }

            }


            // Emptied groups are collected and removed after the loop, because removing them from
            // mGroups while iterating over it would break the iteration.
            if (group.getItems().size() == 0) {

                removeList.add(group);
            }

        }


        for (FileGroup group : removeList) {
            mGroups.remove(group);
        }


        notifyDataSetChanged();

        return selectedApps;

    }


    /**
     * Adds up the sizes of checked files across all items, skipping null groups, entries and
     * contents. It returns 0 when mGroups is null.
     */
    public long getSelectedSize() {

        long size = 0;
        if (mGroups == null) {
            return size;
        } else {

            for (FileGroup fGroup : mGroups) {
                if (fGroup != null) {
                    for (SelectableItem<FileItem2> group : fGroup.getItems()) {
                        if (group != null) {
                            FileItem2 item = group.getContent();
                            if (item != null && item.checked) {
                                size = size + item.size;
                            }
                        }
                    }
                }
            }
        }


        return size;

    }


    /**
     * Counts every file in every group, including ones that are not displayed.
     */
    public int getTotalCount() {

        int totalCount = 0;
        for (FileGroup fGroup : mGroups) {
            totalCount = totalCount + fGroup.items.size();
        }

        return totalCount;
    }


    /**
     * Stops and returns true at the first checked file found; it returns false when nothing is
     * checked or there are no groups.
     */
    public boolean hasSelectedItem() {

        boolean hasSelect = false;


        for (FileGroup fgroup : mGroups) {
            for (SelectableItem<FileItem2> group : fgroup.getItems()) {
                FileItem2 mFileitem = group.getContent();

                if (mFileitem.checked) {
                    hasSelect = true;
                    break;
                }
            }

            if (hasSelect) {//设置了，不用做下次循环

                return hasSelect;
            }
        }

        return hasSelect;
    }


    public boolean isNull() {

        // True both before any groups exist and after getSelectedModels has removed every group.
        return mGroups == null || mGroups.size() == 0;
    }

    /**
     * Holds only one listener; a later call replaces the earlier one, and null turns the callbacks
     * off.
     */
    public void setListener(CheckChangedListener listener) {
        mListener = listener;
    }


}
