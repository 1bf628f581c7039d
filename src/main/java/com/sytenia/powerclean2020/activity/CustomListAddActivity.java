/*
 * Lets the user browse device storage and pick a folder or file to save as a custom cleaning
 * entry. onCreate shows the loading view and posts message 1; the handler then runs
 * loadInitialList, which builds the list and posts message 2, and showResultState shows either the
 * empty view or the list. Tapping a folder name reloads the shared fileItems list in place and
 * adds a breadcrumb; back walks up one level or leaves for CustomListViewActivity. The add button
 * either opens the type screen for a folder or opens a save dialog for a file.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CustomFolderDialog;
import unnamed.CustomFolderStore;
import unnamed.FeatureFlags;
import unnamed.FlurryEventLogger;
import unnamed.StorageInfo;
import unnamed.TextFilter;
import unnamed.ToastUtils;

/**
 * des:自定义添加
 * 
 */
public class CustomListAddActivity extends BaseActivity {
	String																								logTag						= "toolkit custom add ";
	private FileListAdapter																				adapter;
	private AQuery																					binder;
	/**
	 * Created once in loadInitialList and then cleared and refilled in place by each loadFileList,
	 * so the adapter and this field keep pointing at the same list.
	 */
	private ArrayList<FeatureFlags>																				fileItems;
	private LinearLayout																				navigatorLayout				= null;
	/**
	 * Breadcrumb views in the order they were added, matching the views added to navigatorLayout;
	 * removeNavigatorItem pops the last one.
	 */
	private List<View>																					navigatorViews				= null;
	private ListView																					listView;
	private StorageInfo																				searchPathProvider;
	/**
	 * Paths already saved by the user, read from preferences by loadCustomFolders; removeExcluded
	 * hides any entry whose path matches one exactly.
	 */
	private ArrayList<String>																					customFolders;
	/**
	 * Root paths from StorageInfo; loadFileList treats an empty path or any of these as the top
	 * level and lists all of them merged.
	 */
	private List<String>																				searchPaths;
	/**
	 * Empty while the merged top level is shown; onBackPressed uses this to decide between leaving
	 * the screen and going up a level.
	 */
	private String																						currentPath;
	/**
	 * Runs on the thread that built the activity, so the scan in loadInitialList happens on that
	 * thread after onCreate returns. Message 1 loads the list and message 2 shows the result; both
	 * are ignored once the activity is finishing.
	 */
	private Handler																						handler						= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
					case 1:
						loadInitialList();
						break;

					case 2:
						showResultState();
						break;

				}
			}

		};
	};
	/**
	 * Called by the file dialog with the chosen path, which is then stored through
	 * saveCustomFolder.
	 */
	private CustomFolderDialog.CustomFolderListener																folderListener				= new CustomFolderDialog.CustomFolderListener() {
																														
																														@Override
																														public void onAddCustomFolder(String path) {
																															saveCustomFolder(path);

																														}
																													};

	/**
	 * 点击自定义
	 *
	 * @param path
	 *            文件路径
	 */
	private ArrayList<FeatureFlags> loadFileList(String path) {
		// Clears first because the adapter holds this same list; the method returns that list
		// rather than a new one.
		fileItems.clear();
		// 如果路径正常
		if (!TextUtils.isEmpty(path) && !searchPaths.contains(path)) {
			findViewById(R.id.file_navi).setVisibility(View.VISIBLE);
			currentPath = path;
			scanDirectory(path);
		}
		// 如果是根目录，则显示扫描的产品路径
		else {
			currentPath = "";
			findViewById(R.id.file_navi).setVisibility(View.GONE);
			for (String searchPath : searchPaths) {
				scanDirectory(searchPath);
			}
		}
		// loadCustomFolders must run before removeExcluded, which filters against customFolders.
		// Sorting by name comes before sortDirectoriesFirst because that step keeps the relative
		// order it is given.
		loadCustomFolders();
		removeExcluded(fileItems);
		Collections.sort(fileItems, new PathComparator());
		sortDirectoriesFirst();
		return fileItems;
	}

	/**
	 * 加载初始文件列表，完成后通知显示结果
	 */
	private void loadInitialList() {
		FlurryEventLogger.logEvent("CustomJunkAddListCreate");
		try {
			currentPath = "";
			if (getIntent().hasExtra("path")) {
				currentPath = getIntent().getStringExtra("path");
			}
			searchPathProvider = new StorageInfo(this);
			// 获取要扫描的路径列表
			searchPaths = searchPathProvider.getSearchPathList();
			fileItems = new ArrayList<FeatureFlags>();
			customFolders = new ArrayList<String>();
			// Any exception is swallowed, and message 2 is still sent, so the loading view is
			// always replaced. If the failure comes before fileItems is created, showResultState
			// sees null and shows the empty view.
			loadFileList(currentPath);
		} catch (Exception e) {
		}
		Message finish = Message.obtain();
		finish.what = 2;
		handler.sendMessage(finish);
	}

	/**
	 * 移除excluded
	 *
	 * @param items
	 *            项目
	 */
	private void removeExcluded(ArrayList<FeatureFlags> items) {
		// Drops entries with an empty name or path, a name equal to "android" in any case, the
		// path "/", or a path already saved. Removal goes through the iterator so the list can
		// change while it is being walked.
		Iterator<FeatureFlags> iterator = items.iterator();
		while (iterator.hasNext()) {
			FeatureFlags item = iterator.next();
			if (TextUtils.isEmpty(item.subtitle) || TextUtils.isEmpty(item.title) || item.subtitle.equalsIgnoreCase("android")
					|| item.title.equals("/") || customFolders.contains(item.title)) {
				iterator.remove();
			}
		}
	}

	/**
	 * 加载自定义文件夹
	 */
	private void loadCustomFolders() {
		SharedPreferences mSharedPre = ((ApplicationEx) getApplication()).getGlobalSettingPreference();
		// The stored value is a JSON array of objects with a "path" field; the default "[]" skips
		// parsing. A parse error is printed, and paths read before the error stay in the list.
		String saveDataString = mSharedPre.getString("jsonCustomfolders", "[]");
		if (!saveDataString.equals("[]")) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(saveDataString);

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String customPath = obj.optString("path");
					customFolders.add(customPath);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 扫描目录
	 *
	 * @param root
	 *            根
	 */
	private void scanDirectory(String root) {
		// Adds only direct, readable children and does not recurse. listFiles returns null for a
		// non-directory or on an I/O error, and then nothing is added. checked marks directories.
		File parentDirectory = new File(root);
		if (parentDirectory != null && parentDirectory.exists()) {
			File[] dirFiles = parentDirectory.listFiles();
			if (dirFiles != null) {
				for (File f : dirFiles) {
					if (f != null && f.exists() && f.canRead()) {
						FeatureFlags item = new FeatureFlags();
						item.subtitle = f.getName();
						item.title = f.getAbsolutePath();
						item.checked = f.isDirectory();
						fileItems.add(item);
					}
				}
			}
		}
	}

	/**
	 * 设置listview
	 */
	private void setupListView() {
		// Runs after showResultState has made file_navi visible, so the navigator ends up hidden
		// after the first load. A new adapter is built around the shared fileItems list.
		findViewById(R.id.file_navi).setVisibility(View.GONE);
		adapter = new FileListAdapter(CustomListAddActivity.this, fileItems);
		listView = (ListView) findViewById(R.id.lv_customlist);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 添加导航器项
	 *
	 * @param item
	 *            项目
	 */
	private void addNavigatorItem(String item) {
		// Adds a breadcrumb labelled with only the last path segment, and only if the path still
		// exists.
		if (!isFinishing()) {
			File file = new File(item);
			if (file != null && file.exists()) {
				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View pathView = mLayoutInflater.inflate(R.layout.file_path_layout, null);
				TextView pathTextView = (TextView) pathView.findViewById(R.id.path_text);
				pathTextView.setText(file.getName());
				navigatorLayout.addView(pathView);
				navigatorViews.add(pathView);
			}
		}
	}

	/**
	 * 按目录排序
	 */
	private void sortDirectoriesFirst() {
		// Moves folders to the front while keeping the name order within each group, e.g. [a.txt,
		// b/, c.txt, d/] becomes [b/, d/, a.txt, c.txt].
		ArrayList<FeatureFlags> items = new ArrayList<FeatureFlags>();
		for (FeatureFlags item : fileItems) {
			if (item.checked) {
				items.add(item);
			}
		}
		for (FeatureFlags item : fileItems) {
			if (!item.checked) {
				items.add(item);
			}
		}
		this.fileItems.clear();
		fileItems.addAll(items);
	}

	/**
	 * 导航到
	 *
	 * @param path
	 *            路径
	 */
	private void navigateTo(String path) {
		// Reloads the shared list, refreshes the adapter, then appends the breadcrumb for the
		// folder just opened.
		adapter.setContents(loadFileList(path));
		adapter.notifyDataSetChanged();
		addNavigatorItem(path);
	}

	@Override
	public void onBackPressed() {
		// An empty currentPath means the top level, so back returns to the saved-list screen;
		// otherwise it moves up one folder.
		if (TextUtils.isEmpty(currentPath)) {
			Intent intent = new Intent(CustomListAddActivity.this, CustomListViewActivity.class);
			startActivity(intent);
			finish();
		} else {
			navigateUp(currentPath);
		}

	}

	/**
	 * 向上导航
	 *
	 * @param path
	 *            路径
	 */
	private void navigateUp(String path) {
		File currentFile = new File(path);
		if (currentFile != null && currentFile.exists()) {
			// If the parent is one of the roots, loadFileList shows the merged top level and sets
			// currentPath to "". getParent is null for "/", and then the default back behaviour
			// runs.
			String parentPath = currentFile.getParent();

			if (!TextUtils.isEmpty(parentPath)) {
				adapter.setContents(loadFileList(parentPath));
				adapter.notifyDataSetChanged();
				removeNavigatorItem();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 展示加载
	 */
	private void showLoading() {
		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.lv_customlist).setVisibility(View.GONE);
		findViewById(R.id.empty_view).setVisibility(View.GONE);
	}

	/**
	 * 保存自定义文件夹
	 *
	 * @param path
	 *            路径
	 */
	private void saveCustomFolder(String path) {
		// Goes back to the saved-list screen whether or not the save worked; only the toast text
		// differs.
		boolean saveResult = CustomFolderStore.addUserCustomFile(this, path);
		if (saveResult) {
			ToastUtils.showToast(this, getResources().getString(R.string.txt_savesucess));
			onReturn(null);
		} else {
			ToastUtils.showToast(this, getResources().getString(R.string.txt_savefailure));
			onReturn(null);
		}
	}

	/**
	 * 显示结果状态
	 */
	private void showResultState() {
		// A null or empty list shows the no-data message; otherwise the list is shown and the
		// adapter is built.
		if (fileItems == null || fileItems.size() == 0) {
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.lv_customlist).setVisibility(View.GONE);
			findViewById(R.id.file_navi).setVisibility(View.GONE);
			findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			binder.id(R.id.empty_text).text(R.string.customscan_nodata);

		} else {
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.lv_customlist).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_view).setVisibility(View.GONE);
			findViewById(R.id.file_navi).setVisibility(View.VISIBLE);
			setupListView();
		}
	}

	/**
	 * 删除导航器项
	 */
	private void removeNavigatorItem() {
		// Does nothing when no breadcrumb exists, so extra back presses cannot underflow.
		if (navigatorViews.size() > 0) {
			navigatorLayout.removeView(navigatorViews.remove(navigatorViews.size() - 1));
		}

	}

	/**
	 * Caches the row's child views in the row tag so that recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		public ImageView						icon;
		public TextView							title;
		public ImageView						removeButton;
	}

	/**
	 * Its list is the activity's fileItems, so changes made by loadFileList show after
	 * notifyDataSetChanged.
	 */
	class FileListAdapter extends BaseAdapter {

		private ArrayList<FeatureFlags>			items;
		private LayoutInflater			inflater;

		public FileListAdapter(Context context, ArrayList<FeatureFlags> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows are recycled, so listeners are set again on every bind. The position captured by
		 * each listener is checked against getCount when clicked, because the list may have been
		 * reloaded since then.
		 */
		public View getView(final int position, final View view, ViewGroup parent) {
			ViewHolder holder = null;
			View currView = view;
			if (view == null) {
				currView = inflater.inflate(R.layout.custom_add_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) currView.findViewById(R.id.imageview_icon);
				holder.title = (TextView) currView.findViewById(R.id.textview_title);
				holder.removeButton = (ImageView) currView.findViewById(R.id.removeBtn);
				currView.setTag(holder);
			} else {
				holder = (ViewHolder) currView.getTag();
			}

			holder.title.setText(items.get(position).subtitle);
			holder.removeButton.setImageResource(R.drawable.blue_add_whitelist);

			// checked is true for directories: only folder names respond to taps, and they
			// navigate into the folder.
			if (items.get(position).checked) {
				holder.icon.setImageResource(R.drawable.folder);
				holder.title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (position >= 0 && position < getCount()) {
							navigateTo((items.get(position)).title);
						}
					}
				});
			} else {
				holder.icon.setImageResource(R.drawable.file);

			}
			holder.removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (position >= 0 && position < getCount()) {
						// For a folder, opens CustomListAddTypesActivity with its path in
						// "customPath" and closes this screen. For a file, opens a dialog marked
						// as not a folder, whose listener saves the path.
						if (items.get(position).checked) {
							Intent intent = new Intent(CustomListAddActivity.this, CustomListAddTypesActivity.class);
							intent.putExtra("customPath", items.get(position).title);
							startActivity(intent);
							finish();
						} else {
							if (!TextUtils.isEmpty(items.get(position).title)) {
								FlurryEventLogger.logEvent("CustomJunkAddDetailsForFileClickAdd");
								CustomFolderDialog dialog = new CustomFolderDialog(CustomListAddActivity.this, items.get(position).title);
								dialog.setFolder(false);
								dialog.setListener(folderListener);
								// The dialog is shown only while the activity is live, and any
								// error from show is printed instead of being thrown.
								if (!isFinishing()) {
									try {
										dialog.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			});

			return currView;
		}

		public void setContents(ArrayList<FeatureFlags> items) {
			this.items = items;
		}

	}

	/**
	 * Path比较器
	 *
	 * 
	 */
	class PathComparator implements Comparator<FeatureFlags> {
		/**
		 * Uses the default-locale Collator on entry names.
		 */
		Collator	collator	= Collator.getInstance();

		private PathComparator() {
		}

		@Override
		public int compare(FeatureFlags a, FeatureFlags b) {
			// When a sorts after b this returns 1, and equal names return 0. When a sorts before
			// b, every branch below ends at -1, so the result always follows the collator order of
			// the raw names; e.g. "Alpha" against "beta" gives -1.
			if (collator.compare(a.subtitle, b.subtitle) <= 0) {
				if (collator.compare(a.subtitle, b.subtitle) == 0) {
					return 0;

				} else {
					if (collator.compare(TextFilter.filter(a.subtitle).replaceAll("\\s*", ""), TextFilter.filter(b.subtitle).replaceAll("\\s*", "")) < 0) {
						return -1;
					} else if (collator.compare(TextFilter.filter(a.subtitle).replaceAll("\\s*", ""), TextFilter.filter(b.subtitle).replaceAll("\\s*", "")) == 0) {
						return -1;
					} else if (collator.compare(TextFilter.filter(a.subtitle).replaceAll("\\s*", ""), TextFilter.filter(b.subtitle).replaceAll("\\s*", "")) <= 0) {
						return 0;
					}
					return -1;
				}
			}
			return 1;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The breadcrumb container and list must exist, and the loading view must be shown, before
		// message 1 is handled.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customlist);
		binder = new AQuery(this);
		binder.id(R.id.add_customlist).visibility(View.GONE);
		binder.id(R.id.tv_title_back).text(R.string.customscan_title);
		binder.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40));
		// AQuery calls onReturn by name, so that method has to stay public and keep its single
		// View parameter.
		binder.id(R.id.font_icon_back_click_range).clicked(this, "onReturn");
		navigatorViews = new ArrayList<View>();
		navigatorLayout = (LinearLayout) findViewById(R.id.navigator_layout);
		Message appListInfoMsg = Message.obtain();
		showLoading();
		appListInfoMsg.what = 1;
		handler.sendMessage(appListInfoMsg);
	}

	/**
	 * 统计页面
	 */
	private void logPageEvent() {
		// Logs the activity label unless it is empty or equal to the app name; otherwise it logs
		// the class name after the last dot, e.g. "CustomListAddActivity". Any error is ignored.
		try {
			ActivityInfo activityInfo = null;
			PackageManager packageManager = getPackageManager();
			activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
			String activityTitle = activityInfo.loadLabel(packageManager).toString();
			String resourceName = getResources().getString(R.string.app_name);
			if (activityTitle != null && !"".equals(activityTitle) && !resourceName.equals(activityTitle)) {
				// 页面名字
				FlurryEventLogger.logEvent(activityTitle);
			} else {
				// 页面名字
				FlurryEventLogger.logEvent(activityInfo.name.substring(activityInfo.name.lastIndexOf(".") + 1));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 返回
	 *
	 * @param v
	 *            v
	 */
	public void onReturn(View v) {
		// The view argument is not read, which is why saveCustomFolder can pass null.
		Intent intent = new Intent(this, CustomListViewActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Logs the page event each time the screen comes back to the foreground, not only on first
		// creation.
		logPageEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
