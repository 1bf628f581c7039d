/*
 * Confirms deleting a list of pictures: it previews up to four of them with their count and total
 * size, and lets the user toggle a flag stored as dialogStatus in the app's global preferences.
 * onCreate loads those preferences through the Activity's ApplicationEx, styles the check mark and
 * OK button from the stored flag, then calls loadPreviewImages. On OK the listener receives the
 * list and the current flag, and the check row flips the flag and restyles both views at once. The
 * context must be an Activity whose application is ApplicationEx, or the casts in onCreate fail.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

import java.util.List;

public class PicDeleteDialog extends Dialog implements View.OnClickListener {

    private List<PicItem> items;
    private Context context;
    /**
     * Set in onCreate; onClick reads it, and onClick is only reachable after onCreate has wired
     * the buttons.
     */
    private SharedPreferences settings;
    private OnDeletePicListener listener;
    ButtonFillet okButton;
    private TextView checkText;

    public PicDeleteDialog(Context context, List<PicItem> items) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.items = items;
        this.context = context;
    }

    private void loadPreviewImages() {
        AQuery aqLoad = new AQuery(context);

        // A null or empty list skips the texts and previews, but the check row below is still
        // wired.
        if (items != null && items.size() > 0) {
            int index = 0;
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll_image_layout);
            long totalSize = 0;
            for (PicItem item : items) {
                // The running total is cast to long on every step. Example: sizes 1500 and 2500
                // give 4000.
                totalSize = item.getSize() + totalSize;
            }
            TextView size = (TextView) this.findViewById(R.id.pic_number);
            String result = String.format(context.getResources().getString(R.string.selected_picture_dialog), items.size());
            size.setText(Html.fromHtml(result));

            size = (TextView) this.findViewById(R.id.pic_size);
            result = String.format(context.getResources().getString(R.string.uninstall_detail_totalsize), FileSizeFormatter.valueToDiskSize(totalSize));
            size.setText(Html.fromHtml(result));
            // index counts images handled, so the break after the fourth stops the loop; a list of
            // ten pictures fills only children 0 to 3 of the layout.
            for (int i = 0; i < items.size(); i++) {
                AQuery aq = aqLoad;
                int imageRes;
                index++;
                ImageView imageview = (ImageView) layout.getChildAt(i);
                Bitmap bitmap = items.get(i).getBitmap();
                String path = items.get(i).getFilePath();
                if (bitmap != null) {
                    // If reading the EXIF data or rotating throws, the exception is dropped and
                    // the unrotated bitmap is shown.
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        // A missing orientation tag reads as 0 and matches no case, so the bitmap
                        // stays as it is.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = ImageUtils.rotateImage(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = ImageUtils.rotateImage(bitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmap = ImageUtils.rotateImage(bitmap, 270);
                                break;

                        }
                    } catch (Exception e) {

                    }
                    aq.id(imageview).image(bitmap);
                } else {
                    imageRes = R.drawable.gallery_default;
                    bitmap = aq.getCachedImage(imageRes);
                    // Without a ready bitmap, AQuery loads the file from its path with memory
                    // caching off and file caching on, targeting a width of 48 dp and showing the
                    // cached gallery_default bitmap as the preset until the image arrives.
                    aq.id(imageview).image(path, false, true, DisplayUtils.dpToPx(context, 48), 0, bitmap, 0);
                }
                if (index == 4){
                    break;
                }
            }
        }
        this.findViewById(R.id.check_ll_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                if (listener != null) {
                    // The stored flag, default true, is passed on as isCheck; the two branches
                    // differ only in that argument.
                    if (settings.getBoolean("dialogStatus", true)){
                        listener.onDeletePic(items, true);
                    }else {
                        listener.onDeletePic(items, false);
                    }
                }
                dismiss();
                break;
            case R.id.check_ll_layout:
                // Toggles the flag: true becomes false with the unchecked mark and button colour
                // 0xffff0000, and false becomes true with the checked mark and the colour stored
                // under "color", with 0 given as the default. commit() writes the change before
                // the method returns.
                if (settings.getBoolean("dialogStatus", true)) {
                    checkText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.unchecked));
                    settings.edit().putBoolean("dialogStatus", false).commit();
                    okButton.setBackgroundColor(0xffff0000);
                } else {
                    checkText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checked));
                    settings.edit().putBoolean("dialogStatus", true).commit();
                    okButton.setBackgroundColor((Integer) ExtraDataStore.get(ApplicationEx.getInstance(), "color", new Integer(0)));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_dialog);

        checkText = (TextView) findViewById(R.id.check);
        okButton = (ButtonFillet) findViewById(R.id.ok_button);

        settings = ((ApplicationEx) ((Activity) context).getApplication()).getGlobalSettingPreference();
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
        // The same flag, default true, picks the initial look, matching what the check row toggle
        // sets.
        if (settings.getBoolean("dialogStatus", true)) {
            checkText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checked));
            okButton.setBackgroundColor((Integer) ExtraDataStore.getByTransfer(ApplicationEx.getInstance(), "color", new Integer(0)));
        } else {
            checkText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.unchecked));
            okButton.setBackgroundColor(0xffff0000);
        }

        loadPreviewImages();

    }

    public void setListener(OnDeletePicListener listener) {
        this.listener = listener;

    }

    public interface OnDeletePicListener {
        public void onDeletePic(List<PicItem> selections, boolean isCheck);
    }
}
