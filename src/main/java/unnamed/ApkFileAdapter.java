/*
 * Shows a list of selectable junk entries as rows, one per entry, and picks each row's icon by
 * what the entry holds. The icon can be a fixed drawable, an icon read from an APK archive, an
 * installed package's icon, a video thumbnail, an image loaded by AQuery, or a bitmap carried on
 * the entry. Every row shows the entry's title and advice text and hides its size and checkbox.
 * The adapter keeps its own copy of the list, which remove and removeall shrink.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkFileAdapter extends BaseAdapter {

	private Context context;
	private List<SelectableItem<JunkContent>> items;
	private Drawable defaultIcon;

	public ApkFileAdapter(Context context,
			List<SelectableItem<JunkContent>> items) {
		super();
		this.context = context;
		// The list is copied into a new ArrayList, so remove and removeall change only this
		// adapter's copy and not the caller's list.
		this.items = new ArrayList<SelectableItem<JunkContent>>(items);
		// This is the fallback that getApkIcon returns when an archive gives no usable icon.
		defaultIcon = this.context.getResources().getDrawable(
				android.R.drawable.sym_def_app_icon);
	}

	/**
	 * Parses the archive at the given path and loads its application icon. An empty path returns
	 * null. A path that cannot be parsed, or that yields no icon, returns defaultIcon. Any
	 * exception is printed and swallowed, so this method never throws.
	 */
	protected Drawable getApkIcon(String file) {
		Drawable icon = null;
		if (!TextUtils.isEmpty(file)) {
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageArchiveInfo(file, 1);
				if (pinfo != null) {
					final ApplicationInfo appInfo = pinfo.applicationInfo;
					// Both source directories are pointed at the archive path so that loadIcon can
					// resolve the icon from the archive file. This is done only on FROYO and
					// later.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						appInfo.sourceDir = file;
						appInfo.publicSourceDir = file;
					}
					icon = appInfo.loadIcon(context.getPackageManager());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (icon == null) {
				icon = defaultIcon;
			}
		}

		return icon;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public SelectableItem<JunkContent> getItem(int position) {
		// A position outside the list prints the exception and returns null. getView then draws an
		// empty View for that row.
		SelectableItem<JunkContent> item = null;
		try {
			item = items.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Looks up a package by name with GET_UNINSTALLED_PACKAGES and loads its icon. It returns null
	 * for an empty name or on any failure, including a package that is not found, and its callers
	 * then fall back to the default app icon.
	 */
	protected Drawable getPackageIcon(String pkgName) {
		Drawable icon = null;
		if (!TextUtils.isEmpty(pkgName)) {
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo ai = packageManager.getApplicationInfo(pkgName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (ai != null) {
					icon = ai.loadIcon(packageManager);
				}
			} catch (Exception e) {
			}
		}

		return icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectableItem<JunkContent> item = getItem(position);

		// A missing item gets a bare View instead of the inflated row layout.
		if (item == null) {
			convertView = new View(context);
		} else {
			JunkContent content = item.getContent();
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.apk_manager_item,
						null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.package_icon);
			// detailType is tested before type, so it wins. For example, an entry with detailType
			// 2 and type 1 shows the folder icon, not its APK icon.
			if (content.detailType == 1) {
				imageView.setImageResource(R.drawable.system);
			} else if (content.detailType == 2
					|| content.detailType == 3
					|| content.detailType == 4) {
				imageView.setImageResource(R.drawable.folder);
			} else if (content.type == 23) {
				// AQuery sets the image on package_icon from content.path, with memory and file
				// caching on, a target width of 100, and sym_def_app_icon as the fallback.
				new AQuery(convertView)
						.id(R.id.package_icon)
						.image(content.path, true, true, 100,
								android.R.drawable.sym_def_app_icon);
			} else if (content.type == 1) {
				imageView.setImageDrawable(getApkIcon(content.path));
			}

			else if (content.type == 22) {
				// 3: micro thumbnail kind
				Bitmap bitmap = AppInfoUtil.getVideoThumbnail(content.path, 60,
						60, 3);

				// When no thumbnail can be made, the garbage drawable is shown instead.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.garbage);
				}
			} else if (content.type == 5) {
				imageView.setImageResource(R.drawable.residual_icon);
			} else if (content.type == 2
					|| content.type == 4) {
				// A clipboard entry always shows the clipboard icon, whatever its package name.
				if (content.clipboard) {
					imageView.setImageResource(R.drawable.clipboard);
				} else {
					Drawable drawable = getPackageIcon(content.packageName);
					if (drawable != null)
						imageView.setImageDrawable(drawable);
					else
						imageView
								.setImageResource(android.R.drawable.sym_def_app_icon);
				}
			} else if (content.type == 26) {
				Drawable drawable = getPackageIcon(content.packageName);
				if (drawable != null)
					imageView.setImageDrawable(drawable);
				else
					imageView.setImageResource(android.R.drawable.sym_def_app_icon);
			}

			else {
				// Any other type uses the bitmap stored on the entry, or the default app icon when
				// there is none.
				if (content.icon != null) {
					imageView.setImageBitmap(content.icon);
				} else {
					imageView.setImageResource(android.R.drawable.sym_def_app_icon);
				}
			}
			TextView name = (TextView) convertView.findViewById(R.id.apk_name);
			name.setText(content.title);
			TextView desc = (TextView) convertView.findViewById(R.id.apk_desc);
			desc.setText(content.getAdvice(context, content.adviceType));
			TextView size = (TextView) convertView.findViewById(R.id.apk_size);
			// The size and checkbox are hidden on every row.
			size.setVisibility(View.GONE);
			CheckBox checkbox = (CheckBox) convertView
					.findViewById(R.id.apk_check);
			checkbox.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void remove(int position) {
		// Removes by index from the adapter's copy. A bad index throws, as ArrayList.remove does.
		// The adapter does not notify the list view itself.
		this.items.remove(position);

	}

	/**
	 * With true, only entries of type 4 are removed, through the iterator so the list can shrink
	 * while it is walked. With false, every entry is cleared. Neither path notifies the list view,
	 * so callers must call notifyDataSetChanged to refresh it.
	 */
	public void removeall(boolean removefolder) {
		if (removefolder) {
			Iterator<SelectableItem<JunkContent>> iterator = items.iterator();
			while (iterator.hasNext()) {
				JunkContent content = iterator.next().getContent();
				if (content.type == 4) {
					iterator.remove();
				}
			}
		} else {
			this.items.clear();
		}
	}
}
