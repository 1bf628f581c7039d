/*
 * Lists the saved custom scan entries and lets the user open one for editing or remove it.
 * onCreate shows a loading state and posts message 1. The handler loads the list from
 * CustomFolderStore and then posts message 2, which shows either an empty view or a freshly built
 * adapter. A row tap turns the entry's flags into JSON under the keys CustomListAddTypesActivity
 * reads, and opens that screen with "fromList" so it returns here. Removal goes through
 * CustomFolderStore and posts message 2 again to redraw.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CustomFolderStore;
import unnamed.FeatureFlags;
import unnamed.FlurryEventLogger;

public class CustomListViewActivity extends BaseActivity {
  /**
   * Binds rows to the list reference handed in by showList, which is the activity's customList.
   */
  class CustomListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<FeatureFlags> items;

    public CustomListAdapter(final Context c, final ArrayList<FeatureFlags> items) {
      inflater = LayoutInflater.from(c);
      this.items = items;
    }

    @Override
    public int getCount() {
      // A null list shows zero rows, though getItem would still fail on one.
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(final int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
      ViewHolder hold;
      // Inflates a row and caches its child views in a ViewHolder only for a new row. Recycled
      // rows reuse the cached holder from their tag.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.custom_list_item, null);
        hold = new ViewHolder();
        hold.icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
        hold.fileTypesView = (TextView) convertView.findViewById(R.id.tv_fileTypes);
        hold.includeTypesView = (TextView) convertView.findViewById(R.id.tv_includeTpyes);
        hold.titleView = (TextView) convertView.findViewById(R.id.textview_title);
        hold.removeButton = (ImageView) convertView.findViewById(R.id.removeBtn);

        hold.itemLayout = (LinearLayout) convertView.findViewById(R.id.lv_customitem);
        convertView.setTag(hold);
      } else {
        hold = (ViewHolder) convertView.getTag();
      }

      hold.titleView.setText(items.get(position).subtitle);
      // Entries with checked set show a folder icon and both detail lines. The others show a file
      // icon with the detail lines hidden.
      if (items.get(position).checked) {
        hold.icon.setImageResource(R.drawable.folder);
        hold.fileTypesView.setVisibility(View.VISIBLE);
        hold.includeTypesView.setVisibility(View.VISIBLE);
      } else {
        hold.icon.setImageResource(R.drawable.file);
        hold.fileTypesView.setVisibility(View.GONE);
        hold.includeTypesView.setVisibility(View.GONE);

      }

      hold.fileTypesView.setText(String.format(getString(R.string.Path), items.get(position).title));

      // Same precedence as the edit screen's restore: expanded first, then locked, otherwise
      // include everything.
      if (items.get(position).expanded) {
        hold.includeTypesView.setText(R.string.customscan_includefilesonly);
      } else if (items.get(position).locked) {
        hold.includeTypesView.setText(R.string.customscan_includesub);
      } else {
        hold.includeTypesView.setText(R.string.customscan_includeall);
      }

      // Clicking a folder row opens it for editing
      hold.itemLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(final View arg0) {
          try {
            // The position is captured when the row is bound, so it is checked against the current
            // count again. Only entries with checked set open for editing; taps on others do
            // nothing.
            if (position >= 0 && position < getCount() && items.get(position).checked) {
              final FeatureFlags customPathDetail = items.get(position);
              if (customPathDetail != null) {
                final JSONObject customInfojob = new JSONObject();

                customInfojob.put("desc", customPathDetail.subtitle);
                customInfojob.put("path", customPathDetail.title);
                // Each flag is stored under the key the edit screen reads back: clickable as all
                // types, highlighted as custom types, and expanded/locked/dismissed as the three
                // inclusion modes.
                customInfojob.put("isDir", customPathDetail.checked);
                customInfojob.put("isAllFiletypes", customPathDetail.clickable);
                customInfojob.put("isCustomtypes", customPathDetail.highlighted);
                customInfojob.put("isFilesonly", customPathDetail.expanded);
                customInfojob.put("isFilesAndSubs", customPathDetail.locked);
                customInfojob.put("isFilesAndSubsAll", customPathDetail.dismissed);

                // "typeslist" is written only when there is at least one type, so the edit screen
                // then leaves its types field blank.
                if (customPathDetail.items != null && customPathDetail.items.size() > 0) {
                  final JSONArray array = new JSONArray();
                  for (final String type : customPathDetail.items) {
                    array.put(type);
                  }
                  customInfojob.put("typeslist", array);
                }

                final Intent addCustomIntent = new Intent(CustomListViewActivity.this, CustomListAddTypesActivity.class);
                addCustomIntent.putExtra("customPathDetail", customInfojob.toString());
                // Only the presence of this extra is checked, and it sends the edit screen back
                // here when it finishes.
                addCustomIntent.putExtra("fromList", "fromList");
                startActivity(addCustomIntent);
                CustomListViewActivity.this.finish();
              }
            }
          } catch (final Exception e) {
            e.printStackTrace();
          }
        }
      });

      hold.removeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View arg0) {
          try {
            // Same bounds check as the row tap, and any exception from removal is ignored.
            if (position >= 0 && position < getCount()) {
              removeCustomItem(position);
            }
          } catch (final Exception e) {
          }
        }
      });

      return convertView;
    }

  }

  /**
   * Caches a row's child views so that recycled rows skip findViewById.
   */
  static final class ViewHolder {
    public ImageView icon;
    public TextView titleView;
    public TextView fileTypesView;
    public TextView includeTypesView;
    public ImageView removeButton;
    public LinearLayout itemLayout;
  }

  String TAG = "cleantools";
  private CustomListAdapter adapter;

  private ArrayList<FeatureFlags> customList;
  private ListView listView;
  private AQuery viewFinder;
  /**
   * Runs on the main thread. Message 1 loads the list and message 2 redraws it, and both are
   * ignored once the activity is finishing.
   */
  private Handler messageHandler = new Handler() {

    @Override
    public void handleMessage(final Message message) {
      if (isFinishing()) {
        return;
      }
      switch (message.what) {
      case 1:
        loadCustomList();
        break;
      case 2:
        refreshContent();
        break;
      default:
        break;
      }
    }
  };

  /**
   * Called by AQuery by name from the add button, so it must stay public and take a View.
   */
  public void addcustomlist(final View v) {
    startActivity(new Intent(CustomListViewActivity.this, CustomListAddActivity.class));
    CustomListViewActivity.this.finish();
  }

  private void loadCustomList() {
    FlurryEventLogger.logEvent("CustomJunkListActivityCreate");
    customList = CustomFolderStore.getAllCustomList(CustomListViewActivity.this);
    final Message msg = Message.obtain();
    msg.what = 2;
    messageHandler.sendMessage(msg);
  }

  /**
   * Uses the activity's customList with the row position, then posts message 2 so the screen is
   * rebuilt from that list.
   */
  private void removeCustomItem(final int position) {
    CustomFolderStore.removeUserCustom(CustomListViewActivity.this, customList, position);
    final Message msg = Message.obtain();
    msg.what = 2;
    messageHandler.sendMessage(msg);
  }

  /**
   * Builds a new adapter on every refresh rather than updating the old one.
   */
  private void showList() {
    adapter = new CustomListAdapter(this, customList);
    listView = (ListView) findViewById(R.id.lv_customlist);
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  private void logActivityLabel() {
    try {
      final PackageManager pm = getPackageManager();
      final ActivityInfo info = pm.getActivityInfo(this.getComponentName(), 0);
      String title = info.loadLabel(pm).toString();
      final String appName = getResources().getString(R.string.app_name);

      if (title == null || "".equals(title) || appName.equals(title)) {
        title = info.name;
        title = title.substring(title.lastIndexOf(".") + 1);
        FlurryEventLogger.logEvent(title);
      } else {
        FlurryEventLogger.logEvent(title);
      }
    } catch (final Exception e) {
    }
  }

  @Override
  public void onBackPressed() {
    onReturn(null);
    super.onBackPressed();
  }

  private void showLoadingState() {
    findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    findViewById(R.id.lv_customlist).setVisibility(View.GONE);
    findViewById(R.id.empty_view).setVisibility(View.GONE);
  }

  /**
   * A null or empty list shows the empty view with the no-data text, and no adapter is built.
   */
  private void refreshContent() {
    if (customList == null || customList.size() == 0) {
      findViewById(R.id.loading_layout).setVisibility(View.GONE);
      findViewById(R.id.lv_customlist).setVisibility(View.GONE);
      findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
      viewFinder.id(R.id.empty_text).text(R.string.customscan_nodata);
    } else {
      findViewById(R.id.loading_layout).setVisibility(View.GONE);
      findViewById(R.id.lv_customlist).setVisibility(View.VISIBLE);
      findViewById(R.id.empty_view).setVisibility(View.GONE);
      showList();
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_customlist);
    viewFinder = new AQuery(CustomListViewActivity.this);

    viewFinder.id(R.id.add_customlist).clicked(this, "addcustomlist");
    viewFinder.id(R.id.tv_title_back).text(R.string.customscan_title);
    viewFinder.id(R.id.font_icon_back).image(
        FontIconDrawable.inflate(CustomListViewActivity.this, R.xml.font_icon40));
    // AQuery calls onReturn by name for the back icon, so it must stay public with a View
    // parameter.
    viewFinder.id(R.id.font_icon_back_click_range).clicked(this, "onReturn");

    final Message msg = Message.obtain();
    // Loading is shown first, and the list is read only when message 1 is handled after onCreate
    // returns.
    showLoadingState();
    msg.what = 1;
    messageHandler.sendMessage(msg);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    logActivityLabel();
  }

  /**
   * Always goes to MainSettingActivity and finishes this screen. onBackPressed calls it before the
   * default back handling.
   */
  public void onReturn(final View v) {
    startActivity(new Intent(CustomListViewActivity.this, MainSettingActivity.class));

    CustomListViewActivity.this.finish();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
