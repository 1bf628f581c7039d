/*
 * Shows groups of similar pictures as a list in which each row holds a grid of that group's
 * pictures. The outer adapter binds each SamePicGroup to a MyGridView through a nested
 * GridImageAdapter, and reuses that adapter when the grid already shows the same picture list. The
 * grid adapter draws thumbnails and flips a PicItem's checked flag on tap, then posts a
 * SelectionChangedEvent on the default EventBus. Tapping an image opens the detail screen with
 * every picture's path and checked state.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.DetailSimilarImageActivity;
import com.sytenia.powerclean2020.view.MyGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimilarImageAdapter extends BaseAdapter {

	private Context context;
	private List<SamePicGroup> items;
	private LayoutInflater inflater;
	private ListView listView;

	public SimilarImageAdapter(Context context, List<SamePicGroup> data, ListView listView) {
		this.context = context;
		this.items = data;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	public static class GridHolder {
		private MyGridView grid;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public SamePicGroup getItem(int position) {
		// A position past the end gives null, and getView then returns the view without binding
		// it.
		if (position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SamePicGroup item = getItem(position);
		GridHolder holder = null;
		if (convertView == null) {
			holder = new GridHolder();

			convertView = inflater.inflate(R.layout.item_similar_list, null);
			holder.grid = (MyGridView) convertView.findViewById(R.id.item_grid_view);

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		if (item != null) {

			// The title stays empty if getTimeName throws.
			String timeName = "";
			try {
				timeName = item.getTimeName();

			} catch (Exception e) {
			}
			if (holder.grid != null) {
				// Reuse the grid's adapter when it already shows this group
				if (holder.grid.getTag() == item.getSamePics()) {
					((GridImageAdapter) holder.grid.getAdapter()).notifyDataSetChanged();
				} else {
					GridImageAdapter gridAdapter = new GridImageAdapter(context, item.getSamePics(), position, timeName);
					// The grid tag holds the picture list itself, and the check above compares by
					// reference, so the next bind of the same group only refreshes the grid.
					holder.grid.setTag(item.getSamePics());
					holder.grid.setAdapter(gridAdapter);
				}
			}
		}

		return convertView;
	}

	public static class GridImageAdapter extends BaseAdapter {

		Context context;
		List<PicItem> images;
		String title;
		/**
		 * Group position in the outer list. In getView the parameter of the same name hides it, so
		 * image_position in the intent is the index of the tapped picture.
		 */
		int position = 0;

		public GridImageAdapter(Context aContext, List<PicItem> data, int aposition, String atitle) {
			context = aContext;
			this.images = data;
			this.position = aposition;
			this.title = atitle;
		}

		@Override
		public int getCount() {
			if (images != null) {
				return images.size();
			}
			return 0;
		}

		@Override
		public PicItem getItem(int position) {
			if (position < images.size()) {
				return images.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one thumbnail. While AQuery's shouldDelay reports that the grid is scrolling, only
		 * the default image is shown. Otherwise the item's cached bitmap is used, turned to match
		 * its orientation, or the file is loaded through AQuery.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			PicItem item = getItem(position);

			ImageHolder imageHolder = null;
			if (convertView == null) {
				imageHolder = new ImageHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.image_item_layout, null);

				imageHolder.check = (TextView) convertView.findViewById(R.id.check);

				imageHolder.image = (ImageView) convertView.findViewById(com.facebook.ads.R.id.image);
				imageHolder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_check);
				convertView.setTag(imageHolder);
			} else {
				imageHolder = (ImageHolder) convertView.getTag();
			}

			AQuery viewQuery = new AQuery(convertView);

			if (item != null) {

				final String filePath = item.getFilePath();

				try {
					Bitmap defaultMethodBitmap = viewQuery.getCachedImage(R.drawable.gallery_default);
					if (filePath != null) {
						if (viewQuery.shouldDelay(position, convertView, parent, filePath)) {
							viewQuery.id(imageHolder.image).image(defaultMethodBitmap);
						} else {
							Bitmap thumb = item.getBitmap();
							if (thumb != null) {
								// Rotate according to the EXIF orientation
								try {
									switch (item.getOrientation()) {
									case ExifInterface.ORIENTATION_ROTATE_90:
										thumb = ImageUtils.rotateImage(thumb, 90);
										break;
									case ExifInterface.ORIENTATION_ROTATE_180:
										thumb = ImageUtils.rotateImage(thumb, 180);
										break;
									case ExifInterface.ORIENTATION_ROTATE_270:
										thumb = ImageUtils.rotateImage(thumb, 270);
										break;
									}
								} catch (Exception ee) {

								}
								viewQuery.id(imageHolder.image).image(thumb);
							} else {
								// Loads the file with memory and file caching and a 64 dp target
								// width, showing the default bitmap until it arrives.
								viewQuery.id(imageHolder.image).image(filePath, true, true,
										DisplayUtils.dpToPx(context, 64), 0, defaultMethodBitmap, 0);
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				final ImageView imageView = imageHolder.image;

				// The tag holds the picture index so the shared listener finds the right item
				// after the view is recycled.
				imageHolder.checkLayout.setTag(position);
				imageHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the item's flag, redraws only the tapped check view, then posts
						// the event so subscribers can recount the selection.
						int pos = (Integer) v.getTag();
						PicItem item = getItem(pos);
						if (item.isChecked()) {
							item.setChecked(false);
							v.findViewById(R.id.check).setBackgroundResource(R.drawable.uncheckedpic);
						} else {
							item.setChecked(true);
							v.findViewById(R.id.check).setBackgroundResource(R.drawable.checked);
						}
						EventBus.getDefault().post(new SelectionChangedEvent());
					}
				});
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v2) {
						// Only an existing regular file opens the detail screen. The intent
						// carries a list of every path with its checked state, the group title and
						// the tapped index.
						File f = new File(filePath);
						if (f != null && f.isFile()) {
							Intent intent = new Intent(parent.getContext(), DetailSimilarImageActivity.class);
							List<CheckedPath> paths = new ArrayList<>();
							for (PicItem pi : images) {
								paths.add(new CheckedPath(pi.getFilePath(), pi.isChecked()));
							}
							intent.putExtra("image_title_time", title);
							intent.putExtra("image_data", (Serializable) paths);
							intent.putExtra("image_position", position);
							intent.putExtra("action", "com.powerclean.lionmobi.similar.picture");
							SharedPreferences sharedPreferences = context
									.getSharedPreferences("com.sytenia.powerclean2020_preferences", Context.MODE_PRIVATE);
							// The stored language, or "DEFAULT" when none is saved, is passed
							// along with the intent.
							String language = sharedPreferences.getString("lion_language", "DEFAULT");
							intent.putExtra("image_language", language);
							parent.getContext().startActivity(intent);
						}
					}
				});

				// The check background is set again on each bind because the views are recycled.
				if (item.isChecked()) {
					imageHolder.check.setBackgroundResource(R.drawable.checked);
				} else {
					imageHolder.check.setBackgroundResource(R.drawable.uncheckedpic);
				}

				// The best-picture badge is shown only for items flagged isBestPicture.
				if (item.isBestPicture()) {
					viewQuery.id(R.id.icon_isBest).visible();
				} else {
					viewQuery.id(R.id.icon_isBest).visibility(View.GONE);
				}

			}
			return convertView;
		}

		/**
		 * Views of one grid cell, stored as the cell view's tag.
		 */
		public static class ImageHolder {
			private ImageView image;
			private TextView check;
			private RelativeLayout checkLayout;
		}

	}
}
