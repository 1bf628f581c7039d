/*
 * Feeds a sectioned list in which each DateGroup is a section with a header, and its files are
 * laid out three to a row as a grid. getCountForSection turns a file count into a row count.
 * getItemView maps each cell back to file index row * 3 + column and fills it with a thumbnail or
 * type icon, a check toggle and a tap action that opens the file. The header shows a day number
 * computed from the group's date and a check-all toggle. Check flags live in the shared DateGroup
 * and FileItem objects, so header and cell toggles both change them and every redraw reads them
 * back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Html;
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
import java.util.Calendar;
import java.util.List;

public class FileGroupAdapter extends SectionedListAdapter {
    /**
     * Number of cells built per row and the row's weight sum. The row math in getCountForSection
     * and getItemView uses a literal 3, so both must change together with this value.
     */
    private int columnCount = 3;
    private List<DateGroup> dateGroups = null;
    private Context context = null;
    private ListView listView = null;
    /**
     * Stored and handed back to PinnedHeaderListView on request; nothing in this class calls it.
     */
    protected PinnedHeaderListView.OnSubViewClickListener subViewClickListener = null;
    /**
     * Notified after a single file's check toggle in a grid cell. The header's check-all path does
     * not call it.
     */
    private CheckChangedListener checkListener = null;

    public FileGroupAdapter(List<DateGroup> objects, Context context, ListView list) {
        dateGroups = objects;
        this.context = context;
        listView = list;
    }

    /**
     * Passes a null photo straight through, so a failed decode stays null instead of reaching
     * ImageUtils.
     */
    private Bitmap rotateBitmap(Bitmap photo, int rotate) {
        if (photo != null) {
            return ImageUtils.rotateImage(photo, rotate);
        } else {
            return null;
        }
    }

    /**
     * Hands the path to AppIconLoader with default_img as the placeholder. Its callback's run
     * produces the bitmap and onImageLoader puts it into the view. run returns a video frame for
     * type 1, a scaled and possibly rotated image for type 0, and the incoming bitmap unchanged
     * for any other type.
     */
    private void loadThumbnail(final ImageView image, final FileItem fileItem) {
        try {
            AppIconLoader.getInstance().loadImage(fileItem.getFilePath(), R.drawable.default_img,
                    image,
                    new AppIconLoader.ImageLoadCallback() {
                        @Override
                        public Bitmap run(String path, Bitmap b) {
                            // type 1: video, type 0: image
                            if (fileItem.getType() == 1) {
                                try {
                                    // getFrameAtTime with no argument picks a representative
                                    // frame. release runs in finally, so the retriever is freed
                                    // even when setDataSource throws, and any failure leaves b as
                                    // it was passed in.
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(path);
                                        b = retriever.getFrameAtTime();
                                    } finally {
                                        retriever.release();
                                    }
                                } catch (Exception e) {
                                }
                            } else if (fileItem.getType() == 0) {
                                // Asks ImageUtils for the image at width 140 for the small grid
                                // cell.
                                b = ImageUtils.getBitmapByWidth(fileItem.getFilePath(),
                                        140,0);

                                // Only a non-zero stored rotation is applied. rotateBitmap returns
                                // null unchanged if the decode gave null.
                                if (fileItem.getRotate() != 0) {
                                    b = rotateBitmap(b, fileItem.getRotate());
                                }
                            }

                            return b;
                        }

                        @Override
                        public void onImageLoader(ImageView imageView,
                                                  String url, Bitmap bitmap) {

                            imageView.setImageBitmap(bitmap);
                        }
                    });

        } catch (Throwable e) {
            // If starting the load throws, including an Error rather than an Exception, the cell
            // shows the default_img bitmap. This cast requires default_img to be a bitmap
            // drawable.
            image.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_img))
                    .getBitmap());
        }
    }

    @Override
    public int getClickSubViewResId() {
        return R.id.check_layout;
    }

    @Override
    public int getCountForSection(int section) {
        // Ceiling division into rows of three. 7 files give 7 / 3 = 2 with remainder 1, so 3 rows;
        // 6 files give exactly 2 rows; an empty section gives 0 rows.
        int cnt = dateGroups.get(section).getFileContent().size();
        if (cnt % 3 > 0) {
            return cnt / 3 + 1;
        } else {
            return cnt / 3;
        }
    }

    @Override
    public Object getItem(int section, int position) {
        // Position -1 stands for the section header and returns the DateGroup itself. Any other
        // position indexes the file list directly, not the grid rows.
        if (position == -1)
            return dateGroups.get(section);
        return dateGroups.get(section).getFileContent().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getItemView(int section, final int row, View convertView, ViewGroup parent) {
        LinearLayout rowLayout = null;
        // A new row is built with columnCount cells of equal weight. A recycled row already has
        // them, so only their contents are rebound below.
        if (convertView == null) {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            rowLayout.setLayoutParams(params);
            rowLayout.setWeightSum(columnCount);
            rowLayout.setPadding(DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 0),
                    DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 0));
            for (int i = 0; i < columnCount; i++) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View item = li.inflate(R.layout.recycle_item, null);

                item.setPadding(DisplayUtils.dpToPx(context, 4), DisplayUtils.dpToPx(context, 4),
                        DisplayUtils.dpToPx(context, 4), DisplayUtils.dpToPx(context, 4));

                // Each inflated cell gets width 0, wrap-content height and weight 1, so the weight
                // sum splits the row into equal columns. Params already in that shape are left
                // untouched.
                LinearLayout.LayoutParams itemLp = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (itemLp == null) {
                    item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                } else {
                    boolean changed = !(itemLp.weight == 1f && itemLp.width == 0
                            && itemLp.height == LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (changed) {
                        itemLp.width = 0;
                        itemLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        itemLp.weight = 1f;
                        item.setLayoutParams(itemLp);
                    }
                }
                rowLayout.addView(item);
            }
        } else {
            rowLayout = (LinearLayout) convertView;
        }

        // Padding is reset to 8dp sides and no top or bottom on every bind. A recycled row may
        // still carry the extra 4dp it got as a section's first or last row.
        rowLayout.setPadding(DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 0),
                DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 0));
        for (int j = 0; j < columnCount; j++) {
            View item = rowLayout.getChildAt(j);
            // The holder is rebuilt on each bind rather than kept in the row's tag, so every
            // cell's views are looked up again.
            final FileViewHolder holder = new FileViewHolder();
            holder.thumbView = (ImageView) item.findViewById(R.id.recycle_image);
            holder.checkView = (TextView) item.findViewById(R.id.check);
            holder.clickLayout = item.findViewById(R.id.click_layout);
            holder.iconView = (ImageView) item.findViewById(R.id.icon);

            holder.thumbView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
            // Cell j of row r shows file r * 3 + j if that file exists. In a 7-file section, row 2
            // shows file 6 in column 0, while columns 1 and 2 (indexes 7 and 8) go to the blank
            // branch.
            if (dateGroups.get(section).getFileContent().size() > row * 3 + j) {
                // The first file of a section gives its row 4dp top padding, and the last file
                // gives 4dp bottom padding. In a one-file section both run, and the second call
                // keeps the top padding of the first row.
                if (row * 3 + j == 0) {
                    rowLayout.setPadding(DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 4),
                            DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 0));
                }
                if (row * 3 + j == dateGroups.get(section).getFileContent().size() - 1) {
                    rowLayout.setPadding(DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, row == 0 ? 4 : 0),
                            DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 4));
                }

                // Captured as final, so the tap listener set below opens the file this cell shows
                // at this bind.
                final FileItem fileItem = dateGroups.get(section).getFileContent().get(row * 3 + j);

                // Fallback bitmap, used if starting a thumbnail load throws.
                final BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_img);
                holder.thumbView.setTag(fileItem.getFilePath());
                // types: 0 image, 1 video, 2 voice, 3 audio, 4 document
                if (fileItem.getType() == 1) {
                    // Videos keep their thumbnail and overlay the play icon on it.
                    holder.iconView.setVisibility(View.VISIBLE);

                    try {
                        loadThumbnail(holder.thumbView, fileItem);
                        holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.play));

                    } catch (Throwable e) {
                        holder.thumbView.setImageBitmap(bd.getBitmap());
                    }

                } else if (fileItem.getType() == 0) {
                    try {
                        loadThumbnail(holder.thumbView, fileItem);

                        // Images show only the thumbnail. Hiding the icon matters because a
                        // recycled cell may still show a video or file-type icon.
                        holder.iconView.setVisibility(View.GONE);

                    } catch (Throwable e) {
                        holder.thumbView.setImageBitmap(bd.getBitmap());
                    }

                } else if (fileItem.getType() == 2) {
                    // Voice, audio and document files get no thumbnail load. A colored background
                    // with a white font icon marks the type instead.
                    holder.thumbView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.background_item_icon_voice_rectangle));
                    FontIconDrawable drawableFont = FontIconDrawable.inflate(context, R.xml.font_icon78);
                    drawableFont.setTextColor(context.getResources().getColor(R.color.white));
                    holder.iconView.setImageDrawable(drawableFont);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else if (fileItem.getType() == 3) {
                    holder.thumbView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.background_item_icon_audio_rectangle));
                    FontIconDrawable drawableFont = FontIconDrawable.inflate(context, R.xml.font_icon79);
                    drawableFont.setTextColor(context.getResources().getColor(R.color.white));
                    holder.iconView.setImageDrawable(drawableFont);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else if (fileItem.getType() == 4) {
                    holder.thumbView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.background_item_icon_doc_rectangle));
                    FontIconDrawable drawableFont = FontIconDrawable.inflate(context, R.xml.font_icon24);
                    drawableFont.setTextColor(context.getResources().getColor(R.color.white));
                    holder.iconView.setImageDrawable(drawableFont);
                    holder.iconView.setVisibility(View.VISIBLE);
                }

                // The background follows the file's own flag, so a recycled cell never keeps the
                // check state of a file it showed before.
                if (fileItem.isChecked()) {
                    holder.checkView.setBackgroundResource(R.drawable.checked);
                } else {
                    holder.checkView.setBackgroundResource(R.drawable.selector_picture_checked);
                }

                // The file and section go in the tag, so the click handler reads the pair set by
                // the latest bind, not one captured when the listener was made.
                Object[] object = new Object[]{fileItem, section};
                holder.checkView.setTag(object);
                holder.checkView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object[] object2 = (Object[]) v.getTag();
                        int section = (Integer) object2[1];
                        FileItem fileItem = (FileItem) object2[0];
                        // v is the check view itself, and findViewById returns the view when its
                        // own id matches, so item is v.
                        View item = v.findViewById(R.id.check);
                        // Flips only this file's flag and restyles this one view, with no
                        // notifyDataSetChanged; checkListener is then told that a selection
                        // changed.
                        fileItem.setChecked(!fileItem.isChecked());

                        if (fileItem.isChecked()) {
                            item.setBackgroundResource(R.drawable.checked);
                        } else {
                            item.setBackgroundResource(R.drawable.selector_picture_checked);
                        }
                        if (checkListener != null) {
                            checkListener.checkChanged();
                        }
                    }
                });

                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps open the file according to its type. When a launch fails, for
                        // example with no app for the type, a no_app_to_open toast is shown. That
                        // toast path casts context to Activity, so the adapter must be created
                        // with an Activity.
                        if (fileItem.getType() == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(new File(fileItem.getFilePath())), "video/*");
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast((Activity) context, context.getString(R.string.no_app_to_open));
                            }

                        } else if (fileItem.getType() == 0) {

                            // Images open inside the app. DetailSimilarImageActivity gets a
                            // one-entry list holding this path, unchecked, under image_data, with
                            // isShowTitle false. The list is an ArrayList, which is Serializable,
                            // so the cast holds.
                            Intent intent2 = new Intent(context, DetailSimilarImageActivity.class);
                            List<CheckedPath> pathList = new ArrayList<>();
                            CheckedPath checkedPath = new CheckedPath(fileItem.getFilePath(), false);
                            pathList.add(checkedPath);
                            intent2.putExtra("image_data", (Serializable) pathList);
                            intent2.putExtra("isShowTitle", false);
                            try {
                                context.startActivity(intent2);
                            } catch (Exception ex) {

                                ToastUtils.showToast((Activity) context, context.getResources().getString(R.string.no_app_to_open));

                            }
                        } else if (fileItem.getType() == 2 || fileItem.getType() == 3) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(new File(fileItem.getFilePath())), "audio/*");
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast((Activity) context, context.getResources().getString(R.string.no_app_to_open));
                            }
                        } else if (fileItem.getType() == 4) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Uri uri = Uri.fromFile(new File(fileItem.getFilePath()));
                            // The path is lowercased, so a name ending ".PDF" still matches
                            // ".pdf". A path ending ".docx" does not end with ".doc", so the order
                            // of these tests does not misroute it.
                            if (fileItem.getFilePath().toLowerCase().endsWith(".doc")) {
                                intent.setDataAndType(uri, "application/msword");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".docx")) {
                                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".xls")) {
                                intent.setDataAndType(uri, "application/vnd.ms-excel");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".xlsx")) {
                                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".ppt")) {
                                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".chm")) {

                                intent.setDataAndType(uri, "application/x-chm");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".pdf")) {
                                intent.setDataAndType(uri, "application/pdf");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".rtf")) {
                                intent.setDataAndType(uri, "application/rtf");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".pptx")) {
                                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".epub")) {
                                intent.setDataAndType(uri, "application/epub+zip");
                            } else if (fileItem.getFilePath().toLowerCase().endsWith(".csv")) {
                                intent.setDataAndType(uri, "text/csv");

                            } else {
                                // Any other extension, or none, is sent as text/plain.
                                intent.setDataAndType(uri, "text/plain");
                            }
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showToast((Activity) context, context.getResources().getString(R.string.no_app_to_open));
                            }
                        }
                    }
                });

            } else {
                // A blank cell is made INVISIBLE so it keeps its space and the row's columns stay
                // aligned. Its check and icon are hidden and its tap listener is dropped, so a
                // recycled cell cannot open a file it showed before.
                holder.thumbView.setVisibility(View.INVISIBLE);
                holder.checkView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
                item.setOnClickListener(null);
            }
        }

        return rowLayout;
    }

    @Override
    public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
        return subViewClickListener;
    }

    @Override
    public int getSectionCount() {
        return dateGroups.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        DateGroup group = dateGroups.get(section);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.recycle_item_title, null);
        }

        TextView day = convertView.findViewById(R.id.day_text);

        // The day number is the whole days from today's midnight to the group's stored date, plus
        // 7. Times are compared in seconds, and the int division truncates toward zero. A date 4
        // days before midnight gives -4 + 7 = 3, a date 30 hours before gives -1 + 7 = 6, and a
        // time later today gives 0 + 7 = 7.
        Calendar search_calendar = group.getStoreDate();
        Calendar today_calendar = Calendar.getInstance();
        today_calendar.set(Calendar.HOUR_OF_DAY, 0);
        today_calendar.set(Calendar.MINUTE, 0);
        today_calendar.set(Calendar.SECOND, 0);
        long distance = search_calendar.getTime().getTime() / 1000 - today_calendar.getTime().getTime() / 1000;

        int distanceNumber = (int) distance / (60 * 60 * 24);
        distanceNumber += 7;

        // Day numbers below 4 are drawn in the patch_err color, so in the examples above 3 is
        // highlighted and 6 and 7 are not.
        if (distanceNumber < 4) {
            day.setTextColor(context.getResources().getColor(R.color.patch_err));
        } else {
            day.setTextColor(context.getResources().getColor(R.color.text_color));
        }

        // number_days is formatted with the number and parsed as HTML, so the string resource may
        // carry markup.
        day.setText(Html.fromHtml(context.getResources().getString(R.string.number_days, distanceNumber)));

        ImageView imageIcon = convertView.findViewById(R.id.image_icon);
        // font_icon55 marks an expanded group and font_icon56 a collapsed one.
        if (group.isExpanded()) {
            imageIcon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
        } else {
            imageIcon.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
        }
        TextView check = convertView.findViewById(R.id.check_all);
        // checked state: 2 all, 0 none, otherwise partial
        if (group.getChecked() == 2) {
            check.setBackgroundResource(R.drawable.checked);
        } else if (group.getChecked() == 0) {
            check.setBackgroundResource(R.drawable.unchecked);
        } else {
            check.setBackgroundResource(R.drawable.other_check);
        }
        // The group and section go in the tag, so a recycled header's handler acts on the group it
        // shows now.
        check.setTag(new Object[]{group, section});
        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object[] object = (Object[]) v.getTag();
                int section = (Integer) object[1];
                DateGroup group = (DateGroup) object[0];
                // Any state other than 2, including partial, becomes 2, so a first tap on a partly
                // checked group checks all its files. A tap on a fully checked group clears them.
                if (group.getChecked() != 2) {
                    group.setChecked(2);
                } else {
                    group.setChecked(0);
                }
                if (group.getChecked() == 2) {
                    v.setBackgroundResource(R.drawable.checked);
                } else if (group.getChecked() == 0) {
                    v.setBackgroundResource(R.drawable.unchecked);
                }

                // Every file in the group's list is set to match, then notifyDataSetChanged
                // redraws all rows from the new flags. checkListener is not called on this path.
                List<FileItem> fileItems = group.getList();
                if (group.getChecked() == 2) {
                    for (FileItem fileItem : fileItems) {
                        fileItem.setChecked(true);
                    }
                } else if (group.getChecked() == 0) {
                    for (FileItem fileItem : fileItems) {
                        fileItem.setChecked(false);
                    }
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns
     * notifications off.
     */
    public void setListener(CheckChangedListener _listener) {
        checkListener = _listener;
    }

    @Override
    public void setOnSubViewClickListener(
            PinnedHeaderListView.OnSubViewClickListener l) {
        subViewClickListener = l;
    }

    /**
     * Holds one cell's views for the length of a single bind.
     */
    class FileViewHolder {
        ImageView thumbView;
        TextView checkView;
        View clickLayout;
        ImageView iconView;
    }

    /**
     * Callback for single-file check changes made in grid cells.
     */
    public interface CheckChangedListener {
        void checkChanged();
    }
}
