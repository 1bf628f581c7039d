/*
 * Shows a list of AppInfo4 entries as rows with the package's installed icon, name and formatted
 * size, plus a checkbox tied to the entry's checked flag. Each row's tag holds its entry, so a tap
 * on the row reports that entry to the ItemClickListener. The checkbox's tag holds the position,
 * so checked changes are written straight back into the list entry. The description line is always
 * hidden.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.List;

public class ApkAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo4> items;
    private ItemClickListener listener;

    public ApkAdapter(Context context,List<AppInfo4> items,ItemClickListener listener) {
        this.context=context;
        this.items=items;
        this.listener=listener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return items!=null?items.size():0;
    }

    @Override
    public AppInfo4 getItem(int position) {
        return items!=null?items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Looks the package up through PackageManager, including uninstalled packages. A missing
     * package or any other failure is logged and yields null, and getView then shows the system
     * default app icon instead.
     */
    protected Drawable getPackageIcon(String pkgName) {
        Drawable icon = null;
        try {
            PackageManager pManager = context.getPackageManager();
            ApplicationInfo appInfo = pManager.getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null)
                icon = appInfo.loadIcon(pManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppInfo4 item=getItem(position);
        if(convertView==null){
            LayoutInflater li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=li.inflate(R.layout.apk_manager_item, null);
        }
        // The tag is reset on every bind, so a click on a recycled row reports the entry it shows
        // now, not the one it was first built for.
        convertView.setTag(item);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AppInfo4 item=(AppInfo4)v.getTag();
                if(listener!=null){
                    listener.OnItemClicked(item);
                }
            }
        });
        ImageView img=(ImageView)convertView.findViewById(R.id.package_icon);
        if(item==null){
            img.setImageResource(android.R.drawable.sym_def_app_icon);
        }else{
            Drawable drawable=getPackageIcon(item.getPkgName());
            if(drawable!=null){
                img.setImageDrawable(drawable);
            }else{
                img.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        }

        TextView txtName=(TextView)convertView.findViewById(R.id.apk_name);
        txtName.setText(item.getName());

        TextView txtDesc=(TextView)convertView.findViewById(R.id.apk_desc);
        txtDesc.setVisibility(View.GONE);

        TextView txtSize=(TextView)convertView.findViewById(R.id.apk_size);
        txtSize.setText(FileSizeFormatter.valueToDiskSize(item.getSize()));

        CheckBox checkBox=(CheckBox)convertView.findViewById(R.id.apk_check);
        // The tag must be set before setChecked below. The recycled checkbox still carries the
        // listener from its last bind, and setChecked fires it when the state flips. That listener
        // reads this new position and writes back the value the entry already has, so no other
        // entry changes.
        checkBox.setTag(position);
        if(item.isChecked()){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the position from the tag when the event fires rather than capturing it,
                // so the listener follows whatever row the checkbox currently shows.
                int i=(Integer)buttonView.getTag();
                getItem(i).setChecked(isChecked);
            }
        });
        return convertView;
    }

    public interface ItemClickListener{
        public void OnItemClicked(AppInfo4 item);
    }
}
