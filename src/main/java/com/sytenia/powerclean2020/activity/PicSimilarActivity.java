/*
 * Finds groups of similar-looking photos among the device's MediaStore JPEG and PNG images and
 * lets the user delete the extra copies. A background thread loads the images, sorts them by time
 * and splits them into runs where each shot is at most 90 seconds after the one before. It then
 * compares gray arrays within each run and sends every group it finds to the UI thread as handler
 * message 1, ending with message 3. Selection lives in each PicItem's checked flag, which the
 * best-picture toggle and detail-screen broadcasts change. Deleting first prunes the groups, then
 * PicDeleteThread removes the files and reports back with message 2.
 */
package com.sytenia.powerclean2020.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.JunkProgressBar;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import unnamed.FileSizeFormatter;
import unnamed.FlurryEventLogger;
import unnamed.ImageSimilarityUtil;
import unnamed.ImageUtils;
import unnamed.DisplayUtils;
import unnamed.ToastUtils;
import unnamed.ThemeUtil;
import unnamed.SimilarImageAdapter;
import unnamed.PicItem;
import unnamed.CheckedPath;
import unnamed.SamePicGroup;
import unnamed.SelectionChangedEvent;
import unnamed.ProgressInfo;
import unnamed.PicDeleteDialog;
import unnamed.RecycleProgressDialog;
import unnamed.RecycleStore;

public class PicSimilarActivity extends BaseActivity {
	private TextView pathText;
	private ContentResolver contentResolver;
	private Thread scanThread;
	private JunkProgressBar progressBar;
	private ListView listView;
	private ButtonFillet bottomButton;
	private View shadowView;
	private SimilarImageAdapter adapter;
	/**
	 * Shared with the adapter, which is built on this same list. The scan thread clears it once at
	 * start, and from then on groups are added only on the UI thread through message 1, each at
	 * index 0.
	 */
	private ArrayList<SamePicGroup> groups;
	/**
	 * Snapshot of the checked pictures, taken when the bottom button is pressed; the delete dialog
	 * and removeDeletedPics both work from it.
	 */
	private List<PicItem> selectedPics;
	private AQuery mainHelper;
	private TextView picSizeText;
	private TextView sizeUnitText;
	private AQuery headerHelper;
	private TextView statusText;
	private SharedPreferences prefs;
	/**
	 * Copy of the stored gray-array preferences, read by loadImages before it empties the store.
	 * Keys are a file path (digits of the array) and that path plus "definition" (the sharpness
	 * value as text).
	 */
	private HashMap<String, String> grayCache;
	private ImageSimilarityUtil imageUtil;
	private RecycleProgressDialog progressDialog;
	/**
	 * Set from the delete dialog before PicDeleteThread starts, and read by that thread for each
	 * file.
	 */
	private boolean recycleEnabled = true;

	/**
	 * Takes a CheckedPath and a group time name from the detail screen and copies its checked
	 * state onto the matching picture. Time names have minute precision, so two groups can share
	 * one; only the first match, which is the most recently added group, is searched before the
	 * loop breaks.
	 */
	private BroadcastReceiver imageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CheckedPath path = (CheckedPath) intent.getSerializableExtra("image_intent");
			if (groups == null || groups.size() <= 0)
				return;
			Iterator<SamePicGroup> it = groups.iterator();
			while (it.hasNext()) {
				SamePicGroup group = it.next();
				if (!group.getTimeName().equals(intent.getStringExtra("image_title_time"))) {
					continue;
				}

				Iterator<PicItem> itemIt = group.getSamePics().iterator();
				while (itemIt.hasNext()) {
					PicItem item = itemIt.next();
					if (path.getPath().equals(item.getFilePath())) {
						item.setChecked(path.isCheck());
					}
				}
				break;
			}
			// Refreshes the list, the size shown on the button and the button color after the
			// change.
			adapter.notifyDataSetChanged();
			updateSelectedSize();
			updateDeleteButtonColor();
		}
	};

	/**
	 * Message codes: 1 adds a found group, 2 ends a deletion with the recycled byte count in obj,
	 * 3 ends the scan (also sent when nothing is found or the query fails), and 4 reports scan
	 * progress with the path in obj and the count in arg1.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SamePicGroup group = (SamePicGroup) msg.obj;
				// Groups are prepended, so the group found last appears at the top of the list.
				groups.add(0, group);
				if (groups == null || groups.size() <= 0) {
					listView.setPadding(0, 0, 0, 0);
					shadowView.setVisibility(View.GONE);
					bottomButton.setVisibility(View.GONE);
				} else {
					// Hides the loading spinner once the first group arrives; onResume later uses
					// this spinner's visibility to tell whether a scan has finished.
					mainHelper.id(R.id.pb_circle_pic).visibility(View.GONE);
					updateSizeText(getTotalSize());
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (progressDialog != null) {
					if (!isFinishing())
						progressDialog.dismiss();
				}
				pathText.setText(Html.fromHtml(String.format(getResources().getString(
						R.string.total_found_picture), countPictures())));
				updateSizeText(getTotalSize());
				adapter.notifyDataSetChanged();
				bottomButton.setBackgroundColor(getResources().getColor(R.color.gray));
				bottomButton.setText(getString(R.string.delete));
				// Boxed by PicDeleteThread as a Long; result mode 5 and this byte count go to the
				// result screen.
				long recycleValue = (Long) msg.obj;
				Intent picResultIntent = new Intent(PicSimilarActivity.this, FullScreenResultActivity.class);
				picResultIntent.putExtra("result_mode", 5);
				picResultIntent.putExtra("results", recycleValue);
				picResultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(picResultIntent);

				break;
			case 3:
				mainHelper.id(R.id.pb_circle_pic).visibility(View.GONE);
				statusText.setText(getString(R.string.total));
				// The scan only counts pictures inside time runs, so the bar may stop short of its
				// maximum; this fills it.
				progressBar.setProgress(progressBar.getMaxProgress());
				updateSizeText(getTotalSize());
				if (groups == null || groups.size() == 0) {
					mainHelper.id(R.id.no_picture_layout).visible();
					pathText.setText(Html.fromHtml(String.format(getResources().getString(R.string.total_found_picture),
							0)));
					listView.setPadding(0, 0, 0, 0);
					shadowView.setVisibility(View.GONE);
					bottomButton.setVisibility(View.GONE);
				} else {
					pathText.setText(Html.fromHtml(String.format(getResources().getString(
							R.string.total_found_picture), countPictures())));
					// The 56 dp bottom padding keeps the last rows clear of the now visible bottom
					// button.
					listView.setPadding(0, 0, 0, DisplayUtils.dpToPx(PicSimilarActivity.this, 56));
					shadowView.setVisibility(View.VISIBLE);
					bottomButton.setVisibility(View.VISIBLE);

				}
				// Both best-picture toggles start unclickable and are enabled here, so the
				// selection cannot be switched while groups are still arriving.
				mainHelper.id(R.id.best_click_layout).clickable(true);
				headerHelper.id(R.id.header_best_click_layout).clickable(true);
				// Makes onEventMainThread recompute the selected size and button color for the
				// finished list.
				EventBus.getDefault().post(new SelectionChangedEvent());
				break;

			case 4:
				pathText.setText("" + msg.obj);
				progressBar.setProgress(msg.arg1);
				break;
			}
		}
	};

	/**
	 * Builds the views and starts the scan thread. The toggles, the bottom button and the sticky
	 * bar are all wired to the shared groups list and the "chooseBestPicture" preference.
	 */
	private void initContent() {
		setContentView(R.layout.activity_pic_similar);
		imageUtil = new ImageSimilarityUtil();
		listView = (ListView) findViewById(R.id.similar_list);
		contentResolver = getContentResolver();
		groups = new ArrayList<SamePicGroup>();
		adapter = new SimilarImageAdapter(this, groups, listView);
		shadowView = findViewById(R.id.shadow_up_layout);
		bottomButton = (ButtonFillet) findViewById(R.id.bottom_button);
		bottomButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectedPics = getCheckedPictures();
				if (selectedPics == null || selectedPics.size() == 0) {
					ToastUtils.showToast(PicSimilarActivity.this,
							getResources().getString(R.string.select_one_file));
				} else {
					showDeleteDialog();
				}
			}

		});
		// Two headers are added before setAdapter: the screen header at position 0 with the path,
		// size and progress texts, then a section header with its own best-picture toggle.
		View screenHeaderView = View.inflate(PicSimilarActivity.this, R.layout.similar_listview_header, null);
		listView.addHeaderView(screenHeaderView);
		View headerView = View.inflate(PicSimilarActivity.this, R.layout.similar_listview_section, null);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		pathText = (TextView) screenHeaderView.findViewById(R.id.tv_scan_image_path);
		progressBar = (JunkProgressBar) findViewById(R.id.similar_picture_progress);
		progressBar.setProgressColor(new int[] { 0x60, 0x82, 0xE6 });
		progressBar.setProgress(0);

		picSizeText = (TextView) screenHeaderView.findViewById(R.id.pic_size_text);
		sizeUnitText = (TextView) screenHeaderView.findViewById(R.id.pic_size_unit);
		statusText = (TextView) screenHeaderView.findViewById(R.id.tv_pic_status);
		mainHelper = new AQuery(this);
		headerHelper = new AQuery(headerView);
		// The delete button stays hidden until message 3 shows it for a non-empty result.
		mainHelper.id(R.id.bottom_button).visibility(View.GONE);
		mainHelper.id(R.id.pb_circle_pic).visible();

		mainHelper.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40))
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PicSimilarActivity.this.finish();
					}
				});

		mainHelper.id(R.id.img_title).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryEventLogger.logEvent("PicPicture-RecycleBin");
				Intent i = new Intent(PicSimilarActivity.this, FileRecycleNewActivity.class);
				i.putExtra("from_type", 1);
				startActivity(i);
			}
		});

		mainHelper.id(R.id.tv_clear_more_junk).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryEventLogger.logEvent("NoSimilarPicture-JunkClean");
				startActivity(new Intent(PicSimilarActivity.this, JunkClearActivity.class));
				finish();
			}
		});

		mainHelper.id(R.id.img_title_icon).image(FontIconDrawable.inflate(this, R.xml.font_icon29));
		// groupSimilarPictures runs on this thread and checks its interrupt flag, which onDestroy
		// sets.
		scanThread = new Thread() {
			@Override
			public void run() {
				groups.clear();
				loadImages();
			}
		};
		scanThread.start();

		// Both values are reset on each opening of this screen.
		prefs = ((ApplicationEx) getApplication()).getGlobalSettingPreference();
		prefs.edit().putLong("similar_picture_total_size", 0).commit();
		prefs.edit().putBoolean("isShouldShowSimilarPictureCard", false).commit();
		mainHelper.id(R.id.cb_best_pic).image(R.drawable.setting_on);
		headerHelper.id(R.id.header_cb_best_pic).image(R.drawable.setting_on);
		// Flips "chooseBestPicture" (default true): on means every non-best picture is checked,
		// off means nothing is checked. The layout is made unclickable while the change runs and
		// clickable again afterwards.
		mainHelper.id(R.id.best_click_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainHelper.id(R.id.best_click_layout).clickable(false);
				if (prefs.getBoolean("chooseBestPicture", true)) {
					prefs.edit().putBoolean("chooseBestPicture", false).commit();
					deselectBestPictures();
				} else {
					prefs.edit().putBoolean("chooseBestPicture", true).commit();
					selectBestPictures();
				}
				EventBus.getDefault().post(new SelectionChangedEvent());
				mainHelper.id(R.id.best_click_layout).clickable(true);
			}
		}).clickable(false);

		// Same toggle as the sticky bar above, placed in the list's section header; both read and
		// write the same preference.
		headerHelper.id(R.id.header_best_click_layout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				headerHelper.id(R.id.header_best_click_layout).clickable(false);
				if (prefs.getBoolean("chooseBestPicture", true)) {
					prefs.edit().putBoolean("chooseBestPicture", false).commit();
					deselectBestPictures();
				} else {
					prefs.edit().putBoolean("chooseBestPicture", true).commit();
					selectBestPictures();
				}
				EventBus.getDefault().post(new SelectionChangedEvent());
				headerHelper.id(R.id.header_best_click_layout).clickable(true);
			}
		}).clickable(false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Position 0 is the screen header, so the sticky best-picture bar shows only once
				// that header has scrolled off.
				if (firstVisibleItem >= 1) {
					mainHelper.id(R.id.best_rl_layout).visible();
				} else {
					mainHelper.id(R.id.best_rl_layout).visibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
		});

	}

	/**
	 * FileSizeFormatter.getUnit code 2 picks the MB label, code 3 picks GB, and any other code
	 * falls back to KB.
	 */
	private void updateSizeText(long size) {
		picSizeText.setText(FileSizeFormatter.formatSize(size));
		switch (FileSizeFormatter.getUnit(size)) {
		case 2:
			sizeUnitText.setText(R.string.mb);
			break;
		case 3:
			sizeUnitText.setText(R.string.gb);
			break;
		default:
			sizeUnitText.setText(R.string.kb);
			break;
		}
	}

	/**
	 * Removes the deleted pictures from the shown groups at once, then deletes them on
	 * PicDeleteThread. A group left with fewer than two pictures is dropped, since it no longer
	 * holds a pair.
	 */
	private void removeDeletedPics(List<PicItem> list) {
		if (list != null && groups != null) {
			Iterator<SamePicGroup> it = groups.iterator();
			while (it.hasNext()) {
				SamePicGroup group = it.next();
				for (PicItem item : list) {
					group.getSamePics().remove(item);
				}
				if (group.getSamePics().size() < 2) {
					it.remove();
				}
			}
		}
		// The progress dialog is shown only for more than two pictures; message 2 dismisses it
		// when one exists.
		if (list.size() > 2 && !isFinishing()) {
			progressDialog = new RecycleProgressDialog(this, 2);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		new PicDeleteThread(list).start();

	}

	/**
	 * Returns the picture's 64-entry gray array and sets its definition. It takes the array from
	 * the item if already set, otherwise from grayCache, otherwise by decoding a thumbnail.
	 */
	private int[] getGrayArray(PicItem item) {
		int[] array = item.getGrayArry();
		if (array != null && array.length > 0) {
			return array;
		}
		// An empty path returns this all-zero array without caching it.
		array = new int[64];
		double definition = 0;
		String filePath = item.getFilePath();
		if (TextUtils.isEmpty(filePath) || filePath.equals("")) {
			return array;
		}

		if (grayCache.containsKey(filePath) && grayCache.containsKey(filePath + "definition")) {
			char[] chars = grayCache.get(filePath).toCharArray();
			// Each stored character becomes one element, so this round trip holds while every
			// element is a single digit.
			for (int i = 0; i < chars.length; i++) {
				array[i] = Integer.parseInt("" + chars[i]);
			}
			try {
				definition = Double.parseDouble(grayCache.get(filePath + "definition"));
			} catch (Exception e) {}
		} else {
			Bitmap bitmap = imageUtil.decodeThumbBitmapForFile(filePath);
			// An undecodable image gets an array of all 3s, returned without being cached or
			// stored on the item.
			if (bitmap == null) {
				for (int i = 0, length = array.length; i < length; i++) {
					array[i] = 3;
				}
				return array;
			}
			Bitmap newBitmap = imageUtil.compressBitmap(bitmap);
			array = imageUtil.getGrayArry(newBitmap);
			definition = imageUtil.getDefinition(newBitmap);
		}

		// loadImages emptied this store before the scan, so afterwards it holds entries only for
		// pictures examined in this scan.
		SharedPreferences.Editor editor = getSharedPreferences("image_grayArray_list", MODE_PRIVATE).edit();
		String str = "";
		for (int i = 0; i < array.length; i++) {
			str += array[i];
		}
		editor.putString(filePath, str);
		editor.putString(filePath + "definition", "" + definition);
		editor.commit();
		item.setGrayArry(array);
		item.setDefinition(definition);
		return array;
	}

	/**
	 * Checks every picture except the one marked best in its group, then shows both toggles as on.
	 */
	private void selectBestPictures() {
		if (groups != null && groups.size() > 0) {
			Iterator<SamePicGroup> it = groups.iterator();
			while (it.hasNext()) {
				Iterator<PicItem> itemIt = it.next().getSamePics().iterator();
				while (itemIt.hasNext()) {
					PicItem item = itemIt.next();
					if (item.isBestPicture()) {
						item.setChecked(false);
					} else {
						item.setChecked(true);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		mainHelper.id(R.id.cb_best_pic).image(R.drawable.setting_on);
		headerHelper.id(R.id.header_cb_best_pic).image(R.drawable.setting_on);
	}

	/**
	 * Expects list sorted by time and non-empty, since it reads index 0 directly. The first pass
	 * chains pictures whose gap to the previous picture is at most 90 s under the run's first
	 * picture. For example, times 0, 60, 120 and 300 s give one run [0, 60, 120], and 300 starts a
	 * new key. Runs with one picture never enter the map.
	 */
	private void groupSimilarPictures(List<PicItem> list) {
		Map<PicItem, List<PicItem>> tempMap = new LinkedHashMap<PicItem, List<PicItem>>();
		progressBar.setMaxProgress(list.size());
		PicItem itemCompareTo = list.get(0);
		long time = itemCompareTo.getTime();
		for (int i = 1; i < list.size(); i++) {
			// 最大间隔时间90s
			PicItem item = list.get(i);
			long nextTime = item.getTime();
			if (Math.abs(time - nextTime) <= 90000) {
				if (tempMap.containsKey(itemCompareTo)) {
					tempMap.get(itemCompareTo).add(item);
				} else {
					List<PicItem> t = new ArrayList<>();
					t.add(itemCompareTo);
					t.add(item);
					tempMap.put(itemCompareTo, t);
				}
				// Inside a run the key stays the run's first picture, so later matches join the
				// same list.
				item = itemCompareTo;
			}
			itemCompareTo = item;
			// The gap is always measured from the immediately previous picture, not from the start
			// of the run.
			time = nextTime;
		}

		SamePicGroup group;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int narray[];
		double definitionTmp;
		int record = 0;
		for (Map.Entry<PicItem, List<PicItem>> entry : tempMap.entrySet()) {
			List<PicItem> tmpList = tempMap.get(entry.getKey());
			// Marks pictures already placed in a group so they are not used to start another
			// group.
			boolean hasRead[] = new boolean[tmpList.size()];
			for (int i = 0; i < tmpList.size(); i++) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				record++;
				// 更新进度条
				Message progressMsg = new Message();
				progressMsg.obj = tmpList.get(i).getFilePath();
				progressMsg.arg1 = record;
				progressMsg.what = 4;
				handler.sendMessage(progressMsg);
				// 识别相似图片
				if (hasRead[i]) {
					// Progress is still reported for pictures already grouped, so record counts
					// every picture in every run.
					continue;
				}
				PicItem targetItem = tmpList.get(i);
				PicItem nextItem = null;
				int[] target = getGrayArray(targetItem);
				List<PicItem> result = new ArrayList<PicItem>();
				result.add(targetItem);
				// Greedy chaining: each match becomes the new comparison target, so a group can
				// hold pictures that differ from its first one but each resemble their neighbor.
				for (int j = i + 1; j < tmpList.size(); j++) {
					if (hasRead[j]) {
						continue;
					}
					nextItem = tmpList.get(j);
					narray = getGrayArray(nextItem);
					// The time difference passed is target minus next; for later pictures in the
					// sorted run it is zero or negative.
					if (imageUtil.isSimilar(target, narray, targetItem.getTime() - nextItem.getTime())) {
						hasRead[j] = true;
						result.add(nextItem);
						target = narray;
						targetItem = nextItem;
					}
				}
				// A picture with no similar partner is left out of every group.
				if (result.size() < 2) {
					continue;
				}

				// 添加到相似图片组
				PicItem tempItem = null;
				// nextItem now tracks the sharpest picture; on equal definition the earlier one is
				// kept.
				nextItem = result.get(0);
				for (int j = 0; j < result.size(); j++) {
					tempItem = result.get(j);
					if (tempItem != nextItem) {
						// 提取定义值最大的图片
						if (tempItem.getDefinition() > nextItem.getDefinition()) {
							nextItem = tempItem;
						}
					}
					try {
						ExifInterface exif = new ExifInterface(tempItem.getFilePath());
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
						// Only rotated EXIF orientations get a stored orientation and a thumbnail
						// 140 pixels wide; a missing tag reads as 0 and is skipped.
						if (orientation == 6 || orientation == 3 || orientation == 8) {
							tempItem.setOrientation(orientation);
							tempItem.setBitmap(ImageUtils.getBitmapByWidth(tempItem.getFilePath(), 140, 0));
						}
					} catch (Exception e) {}

				}
				group = new SamePicGroup();
				group.setSamePics(result);
				// The group name is its first picture's time to the minute; imageReceiver matches
				// broadcasts against this text.
				group.setTimeName(sdf.format(new Date(result.get(0).getTime())));
				// The picture with the highest definition, the running best of the loop above, is
				// unchecked and flagged as best. Every other picture stays checked from loading,
				// so it is preselected for deletion.
				nextItem.setChecked(false);
				nextItem.setIsBestPicture(true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = group;
				handler.sendMessage(msg);
				// Pauses only when cached gray data existed at start: 400 ms for up to five
				// pictures, else 60 ms each, so ten pictures wait 600 ms.
				if (grayCache != null && grayCache.size() > 0) {
					try {
						if (result.size() <= 5) {
							Thread.sleep(400);
						} else {
							Thread.sleep(result.size() * 60);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Restores the interrupt flag, so the next check at the top of the loop
						// returns without sending message 3.
						Thread.currentThread().interrupt();
					}
				}

			}
		}
		handler.sendEmptyMessage(3);
	}

	/**
	 * Unchecks every picture in every group and shows both toggles as off.
	 */
	private void deselectBestPictures() {
		if (groups != null && groups.size() > 0) {
			Iterator<SamePicGroup> it = groups.iterator();
			while (it.hasNext()) {
				Iterator<PicItem> itemIt = it.next().getSamePics().iterator();
				while (itemIt.hasNext()) {
					itemIt.next().setChecked(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
		mainHelper.id(R.id.cb_best_pic).image(R.drawable.setting_off);
		headerHelper.id(R.id.header_cb_best_pic).image(R.drawable.setting_off);
	}

	private void showDeleteDialog() {
		PicDeleteDialog dialog = new PicDeleteDialog(this, selectedPics);
		try {
			if (!isFinishing())
				dialog.show();
		} catch (Exception e) {}
		// The listener is attached after show(); the delete runs on selectedPics, the list taken
		// when the button was pressed.
		dialog.setListener(new PicDeleteDialog.OnDeletePicListener() {

			@Override
			public void onDeletePic(List<PicItem> list, boolean isRecycleEnabled) {
				recycleEnabled = isRecycleEnabled;
				FlurryEventLogger.photoClearEvent(getBaseContext(), recycleEnabled, "相似图片", "Duplicate Photos");
				removeDeletedPics(selectedPics);
			}

		});
	}

	/**
	 * Sums sizes of all grouped pictures, checked or not; this is the total shown in the header,
	 * not the selection.
	 */
	private long getTotalSize() {
		long size = 0;
		try {
			if (groups != null && groups.size() > 0) {
				Iterator<SamePicGroup> it = groups.iterator();
				while (it.hasNext()) {
					Iterator<PicItem> itemIt = it.next().getSamePics()
							.iterator();
					while (itemIt.hasNext()) {
						size += itemIt.next().getSize();
					}
				}
			}
		} catch (Exception e) {}

		return size;
	}

	private int countPictures() {
		int size = 0;
		try {
			Iterator<SamePicGroup> it = groups.iterator();
			while (it.hasNext()) {
				Iterator<PicItem> itemIt = it.next().getSamePics().iterator();
				while (itemIt.hasNext()) {
					itemIt.next();
					size++;
				}
			}
		} catch (Exception e) {}

		return size;
	}

	/**
	 * Collects checked pictures in group order; the list is empty, never null, when nothing is
	 * checked.
	 */
	private List<PicItem> getCheckedPictures() {
		List<PicItem> list = new ArrayList<PicItem>();
		Iterator<SamePicGroup> it = groups.iterator();
		while (it.hasNext()) {
			Iterator<PicItem> itemIt = it.next().getSamePics().iterator();
			while (itemIt.hasNext()) {
				PicItem item = itemIt.next();
				if (item.isChecked()) {
					list.add(item);
				}
			}
		}

		return list;
	}

	/**
	 * Sums sizes of checked pictures and writes them into the button label; the label becomes
	 * plain "delete" at zero.
	 */
	private long updateSelectedSize() {
		long size = 0;
		if (groups != null && groups.size() > 0) {
			Iterator<SamePicGroup> it = groups.iterator();
			while (it.hasNext()) {
				Iterator<PicItem> itemIt = it.next().getSamePics().iterator();
				while (itemIt.hasNext()) {
					PicItem item = itemIt.next();
					if (item.isChecked()) {
						size += item.getSize();
					}
				}
			}
		}
		if (size > 0) {
			bottomButton.setText(getString(R.string.delete) + " "
					+ FileSizeFormatter.valueToDiskSize(size));
		} else {
			bottomButton.setText(getString(R.string.delete));
		}

		return size;
	}

	/**
	 * Uses the theme color when something is selected and gray when nothing is; with no groups the
	 * color is left as it is.
	 */
	private void updateDeleteButtonColor() {
		if (groups != null && groups.size() > 0) {
			long selectedSize = updateSelectedSize();
			if (selectedSize > 0) {
				bottomButton.setBackgroundColor(ThemeUtil.getThemColor());
			} else {
				bottomButton.setBackgroundColor(getResources().getColor(R.color.gray));
			}
		}
	}

	/**
	 * Runs on the scan thread. It reads the cached gray arrays, empties the store, queries JPEG
	 * and PNG images, builds checked PicItems and sorts them by time. Every early exit and failure
	 * sends message 3 so the UI leaves its loading state.
	 */
	private void loadImages() {

		Cursor cursor = null;
		SharedPreferences sharedPreferences = getSharedPreferences("image_grayArray_list", MODE_PRIVATE);
		grayCache = (HashMap<String, String>) sharedPreferences.getAll();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		try {

			String orderBy = MediaStore.Images.Media.DATE_TAKEN;
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" }, orderBy);

			if (cursor == null) {
				handler.sendEmptyMessage(3);
				return;
			}

			List<PicItem> mImages = new ArrayList<PicItem>();
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				long size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));// 大小
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				long time = ImageUtils.getStrTime(path);
				// Pictures whose time reads as 0, or that have no path, are left out of grouping.
				if (0 == time || path == null) {
					continue;
				}
				PicItem item = new PicItem();
				item.setTime(time);
				item.setSize(size);
				item.setFilePath(path);
				item.setId(id);
				// Every picture starts checked, so grouping only needs to uncheck the best one of
				// each group.
				item.setChecked(true);
				mImages.add(item);
			}
			if (mImages == null || mImages.size() <= 0) {
				handler.sendEmptyMessage(3);
				return;
			}

			// The query ordered by DATE_TAKEN, but grouping needs order by the time from
			// ImageUtils.getStrTime, so the list is sorted again in ascending order.
			Collections.sort(mImages, new Comparator<PicItem>() {

				@Override
				public int compare(PicItem lhs, PicItem rhs) {
					long a = lhs.getTime() - rhs.getTime();
					if (a < 0) {
						return (-1);
					} else if (a > 0) {
						return (1);
					} else {
						return (0);
					}
				}
			});
			groupSimilarPictures(mImages);
		} catch (Exception e) {
			handler.sendEmptyMessage(3);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes each picture in turn, posting the same ProgressInfo after each step, and finishes
	 * with message 2.
	 */
	class PicDeleteThread extends Thread {
		List<PicItem> pics = null;

		public PicDeleteThread(List<PicItem> pics) {
			this.pics = pics;
		}

		public void run() {
			ProgressInfo progressInfo = new ProgressInfo();
			long recycledSize = 0;
			progressInfo.setTotal(pics.size());

			for (int i = 0; i < pics.size(); i++) {
				PicItem item = pics.get(i);
				File f = new File(item.getFilePath());
				if (f.exists()) {
					// The copy to the recycle store is made before the file and its MediaStore row
					// are removed.
					if (recycleEnabled) {
						RecycleStore.storeFile(PicSimilarActivity.this, f.getPath());
					}
					try {
						// The row is removed by MediaStore _ID; access to the shared resolver is
						// serialized on the resolver itself.
						synchronized (contentResolver) {
							contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media._ID + " = " + item.getId(), null);
						}
						if (f.exists()) {
							f.delete();
						}

					} catch (Exception e) {
						// A failed picture still advances the progress, but its size is not
						// counted as recycled.
						progressInfo.setCurrent(i + 1);
						EventBus.getDefault().post(progressInfo);
						continue;
					}
				} else {
					// A missing file only has its MediaStore row removed, and its size still
					// counts toward the total.
					synchronized (contentResolver) {
						contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Images.Media._ID + " = " + item.getId(), null);
					}
				}
				recycledSize += item.getSize();

				progressInfo.setCurrent(i + 1);
				EventBus.getDefault().post(progressInfo);
			}
			Message msg = new Message();
			msg.what = 2;
			msg.obj = recycledSize;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Logs the activity label when it is non-empty and differs from the app name; otherwise it
	 * logs the class's simple name.
	 */
	private void logAppLabel() {
		try {
			PackageManager pm = getPackageManager();
			ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), 0);
			String actTitle = activityInfo.loadLabel(pm).toString();
			String appName = getResources().getString(R.string.app_name);
			if (actTitle != null && !"".equals(actTitle) && !appName.equals(actTitle)) {
				FlurryEventLogger.logEvent(actTitle);
			} else {
				String name = activityInfo.name;
				FlurryEventLogger.logEvent(name.substring(name.lastIndexOf(".") + 1));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * EventBus registration and the detail-screen receiver are set up before initContent starts
	 * the scan, so its events and broadcasts can reach this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		DetailSimilarImageActivity.addCallback(this, imageReceiver, "com.powerclean.lionmobi.similar.picture");
		initContent();
	}

	/**
	 * Clears pending handler messages so none touch views after destruction, and interrupts the
	 * scan so grouping stops at its next check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (scanThread != null) {
			scanThread.interrupt();
		}
		DetailSimilarImageActivity.removeCallback(this, imageReceiver);
	}

	/**
	 * Called on the main thread for each SelectionChangedEvent; updates the button label and color
	 * from the current checked flags.
	 */
	public void onEventMainThread(SelectionChangedEvent event) {
		updateSelectedSize();
		updateDeleteButtonColor();
	};

	@Override
	protected void onResume() {
		super.onResume();
		logAppLabel();
		// When the spinner is hidden and no groups remain, for example after all were deleted,
		// shows the empty layout and hides the bottom button.
		if (groups != null && groups.size() == 0 && findViewById(R.id.pb_circle_pic).getVisibility() == View.GONE) {
			mainHelper.id(R.id.no_picture_layout).visible();
			listView.setPadding(0, 0, 0, 0);
			bottomButton.setVisibility(View.GONE);
			shadowView.setVisibility(View.GONE);
		}
	}

}
