package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The installed apps worth locking: those the app-lock guide ticks as recommended. */
public class AppImportanceReader {

    private final Context context;

    public AppImportanceReader(Context context) {
        this.context = context;
    }

    public ArrayList<AppInfo4> getImportanceApp() {
        final ArrayList<AppInfo4> important = new ArrayList<AppInfo4>();
        new AppListLoader(context).getApplockAppList(new AppListLoader.LoadCallback() {
            @Override
            public void onLoadFinish(List<AppInfo4> list) {
                for (AppInfo4 app : list) {
                    if (app.selected) {
                        important.add(app);
                    }
                }
            }
        });
        return important;
    }
}
