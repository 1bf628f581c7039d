/*
 * Fills one list row per AppInfo4 entry with the app's icon, its name, its formatted code size and
 * an optional advice line. getView reuses recycled rows through a ViewHolder stored as the row's
 * tag. getAppIcon asks the PackageManager for the icon on every bind and falls back to the system
 * default app icon. The showAdvice flag is fixed at construction and decides for every row whether
 * the description view is shown.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.CustomTextView;

import java.util.List;

public class AppCacheAdapter extends BaseAdapter {

	private Context context;
	private List<AppInfo4> items;
	Drawable defaultIcon;
    private PackageManager packageManager;
	private boolean showAdvice;

	public AppCacheAdapter(Context pcontext, List<AppInfo4> items, boolean showAdvice) {
		context = pcontext;
		this.items = items;
		this.showAdvice = showAdvice;
        // Loaded once here so that every empty or failed lookup in getAppIcon can return the same
        // default drawable.
        defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        packageManager = context.getPackageManager();
	}
	
    /**
     * Returns defaultIcon when packageName is null or empty, when the lookup throws (for instance
     * for a package that is not installed), when it runs out of memory, or when it yields null;
     * otherwise it returns the installed app's icon.
     */
    protected Drawable getAppIcon(String packageName) {
    	Drawable iconDrawable = null;
    	if(TextUtils.isEmpty(packageName)) {
    		iconDrawable = defaultIcon;
    	} else {
    	   try {
               iconDrawable = packageManager.getApplicationIcon(packageName);
           } catch (Exception e) {
           } catch (OutOfMemoryError e) {
        	   e.printStackTrace();
           }
           
           if(iconDrawable == null) {
        	   iconDrawable = defaultIcon;
           }
    	}
        
        return iconDrawable;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AppInfo4 getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int pposition, View pconvertView, ViewGroup p) {
		
		AppInfo4 appInfo = this.getItem(pposition);
		ViewHolder viewHolder;
		View view;
		// A new row is inflated and its child views are looked up only once; the holder saved as
		// the tag lets recycled rows skip findViewById.
		if(pconvertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_clean_system_cache, null);
			viewHolder.icon = (ImageView)view.findViewById(R.id.im_icon);
			viewHolder.nameView = (CustomTextView)view.findViewById(R.id.tv_name);
			viewHolder.sizeView = (CustomTextView)view.findViewById(R.id.tv_size);
			viewHolder.descView = (CustomTextView)view.findViewById(R.id.tv_desc);
			view.setTag(viewHolder);
			
		} else {
			view = pconvertView;
			viewHolder = (ViewHolder)view.getTag();
		}
		viewHolder.icon.setImageDrawable(getAppIcon(appInfo.pkgName));
		viewHolder.nameView.setText(appInfo.getName());
		// The size shown is codeSize, formatted by FileSizeFormatter.valueToDiskSize.
		viewHolder.sizeView.setText(FileSizeFormatter.valueToDiskSize(appInfo.codeSize));
		
		// Visibility is set in both branches because a recycled row keeps whatever visibility its
		// previous bind left.
		if(showAdvice){
			StringBuilder desc = new StringBuilder();
			// The two strings are joined with no separator between them.
			desc.append(context.getResources().getString(R.string.advice))
			.append(context.getResources().getString(R.string.clean));
			viewHolder.descView.setVisibility(View.VISIBLE);
			viewHolder.descView.setText(desc);
		}

		else
			viewHolder.descView.setVisibility(View.GONE);
	    
		return view;
	}

	/**
	 * Caches the four child views of one inflated row so later binds can reach them without
	 * another lookup.
	 */
	static class ViewHolder{
		private ImageView icon;
		private CustomTextView nameView;
		private CustomTextView sizeView;
		private CustomTextView descView;
	}
}
