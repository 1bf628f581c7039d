/*
 * Pages through CheckedPath images, one zoomable PhotoView per page. Each page is inflated and
 * decoded when the pager asks for it, corrected for EXIF rotation and shown through AQuery, then
 * removed again in destroyItem. A tap on a photo posts an ImageTapEvent on the default EventBus
 * for any screen that listens.
 */
package unnamed;

import com.androidquery.AQuery;
import android.support.v4.view.PagerAdapter;
import de.greenrobot.event.EventBus;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.sytenia.powerclean2020.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<CheckedPath> imageItems;

    public ImagePagerAdapter(Context context, List<CheckedPath> imageItems) {
        this.context = context;

        this.imageItems = imageItems;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        // The object is the page's root view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return imageItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View rootView = View.inflate(context, R.layout.image_detail_gralley_item, null);

        AQuery viewQuery = new AQuery(rootView);

        PhotoView iv = (PhotoView) rootView.findViewById(R.id.iv);
        String path = imageItems.get(position).getPath();

        try {
            // Requested at the screen width, so the page fits across the display.
            Bitmap bitmap = ImageUtils.getBitmapByWidth(path, ScreenUtils.getScreenWidth(context), 0);

            Bitmap default_img = viewQuery.getCachedImage(R.drawable.gallery_default);
            if (path != null) {
                if (bitmap != null) {
                    try {
                        // Only the three plain rotation tags are handled. Mirrored or undefined
                        // orientations leave the bitmap as decoded, and an unreadable EXIF header
                        // is ignored the same way.
                        ExifInterface exifInterface = new ExifInterface(path);
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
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
                            default:
                                break;
                        }
                    } catch(Exception e ){

                    }
                    viewQuery.id(iv).image(bitmap);
                } else {
                    // When decoding gave null, AQuery loads the path itself with width 399 and the
                    // cached gallery_default bitmap as the preset.
                    viewQuery.id(iv).image(path, false, true, 399, 0, default_img, 0);
                }
            }
        } catch (Exception e) {
            // Any failure above falls back to letting the PhotoView load the path as a URI; a null
            // path leaves the page empty.
            if (path != null) {
                iv.setImageURI(Uri.parse(path));
            }
        }

        iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                EventBus.getDefault().post(new ImageTapEvent());
            }
        });
        container.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, so an identity comparison is enough.
        return view == object;
    }
}
