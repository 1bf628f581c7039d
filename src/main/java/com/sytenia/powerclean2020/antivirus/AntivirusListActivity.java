/*
 * Shows the threats found by an antivirus scan as a sectioned, collapsible checklist and
 * uninstalls the apps the user selects. onCreate moves the section lists held by the application
 * object into this activity, clearing them there, then builds the adapter and its listeners.
 * Header clicks set a whole section, row clicks flip one app and recompute its header's state, and
 * each change refreshes the count on the bottom button. Pressing the button walks the selected
 * apps one at a time: uninstallNextApp asks for one removal, onActivityResult checks whether that
 * app is gone and asks for the next, and the result screen opens once the list runs out with no
 * app left installed.
 */
package com.sytenia.powerclean2020.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AntivirusAdapter;
import unnamed.AppCheckList;
import unnamed.AppInfo;
import unnamed.SelectableItem;
import unnamed.ListItemState;
import unnamed.StorageInfo;

public class AntivirusListActivity extends BaseActivity {
    private CustomTextView scanNumberText;
    private PinnedHeaderListView listView;
    private AntivirusAdapter adapter;
    private ButtonFillet bottomButton;
    private StorageInfo uninstaller;
    /**
     * Snapshot of the checked apps taken when the bottom button is pressed; uninstallIndex is the
     * next entry to remove, so uninstallIndex - 1 is the entry whose prompt has just returned.
     */
    private List<SelectableItem<AppInfo>> selectedModels;
    private int uninstallIndex = 0;
    /**
     * Filled once by loadScanResults; the adapter is built over this same list, so it must be
     * filled before initViews runs.
     */
    private ArrayList<AppCheckList> sectionItems = new ArrayList<AppCheckList>();
    /**
     * Header checkbox handler: any state other than 2 becomes 2, so a section in state 1 becomes
     * fully checked on one tap, while a checked section becomes 0.
     */
    private PinnedHeaderListView.OnSubViewClickListener subViewClickListener = new PinnedHeaderListView.OnSubViewClickListener() {
        @Override
        public void onSubViewClicked(View subView, PinnedHeaderListView.SectionHolder item, int sectionPosition) {
            AppCheckList model = (AppCheckList) adapter.getItem(sectionPosition, -1);
            ListItemState listItemState = model.getContent();
            View view = subView.findViewById(R.id.check);

            if (listItemState.position != 2) {
                listItemState.position = 2; //选中
            } else {
                listItemState.position = 0; //未选中
            }
            // checkState is kept equal to the header state so both hold the same value after a
            // tap.
            model.checkState = listItemState.position;

            if (listItemState.position == 0) {
                view.setBackgroundResource(R.drawable.unchecked);
            } else if (listItemState.position == 2) {
                view.setBackgroundResource(R.drawable.checked);
            } else {
                view.setBackgroundResource(R.drawable.other_check);
            }

            // The header state is pushed down to every app in the section, so all rows match the
            // header after the redraw below.
            if (listItemState.position == 2) {
                for (SelectableItem<AppInfo> childModel : model.items) {
                    AppInfo modelRecomend = childModel.getContent();
                    modelRecomend.setChecked(true);
                }
            } else if (listItemState.position == 0) {
                for (SelectableItem<AppInfo> childModel : model.items) {
                    AppInfo modelRecomend = childModel.getContent();
                    modelRecomend.setChecked(false);
                }
            }
            updateSelectedCount(adapter.getSelectedCount());
            adapter.notifyDataSetChanged();
        }
    };

    private int fromMode;// 1: back returns to MainActivity

    /**
     * Reads the launch mode used by onBackPressed and takes the scan results from the application
     * object; with no results it reopens the scan screen instead of showing an empty list.
     */
    private void loadScanResults() {
        fromMode = getIntent().getIntExtra("from", 0);
        uninstaller = new StorageInfo(this);

        if (ApplicationEx.getInstance().getAntivirusSectionItemNodes() == null || ApplicationEx.getInstance().getAntivirusSectionItemNodes().size() == 0) {
            startActivity(new Intent(this, AntivirusActivity.class));
            finish();
            return;
        }

        sectionItems.addAll(ApplicationEx.getInstance().getAntivirusSectionItemNodes());
        // addAll has already copied the references into sectionItems, so clearing the shared list
        // does not empty this screen; it stops a later visit from showing the same results again.
        ApplicationEx.getInstance().getAntivirusSectionItemNodes().clear();

    }


    private void showDangerCount(int count) {
        scanNumberText.setText(getString(R.string.scan_result_danger_desc_content, count));
    }

    private void initViews() {

        TextView backTextView = findViewById(R.id.tv_title_back);
        backTextView.setText(R.string.antivirus_title);
        ImageView backImageView = findViewById(R.id.font_icon_back);
        backImageView.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        RelativeLayout backRelativeLayout = findViewById(R.id.font_icon_back_click_range);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scanNumberText = findViewById(R.id.tv_scan_number);
        // Built after loadScanResults so the adapter sees the copied sections.
        adapter = new AntivirusAdapter(this, sectionItems);
        listView = findViewById(R.id.antivirus_list);
        listView.setAdapter(adapter);
        adapter.setOnSubViewClickListener(subViewClickListener);
        listView.setOnItemClickListener(itemClickListener);
        adapter.setListener(checkListener);

        bottomButton = findViewById(R.id.bottom_button);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the result screen opens at once with virusSize 0 and
                // ignoreSize set to every threat still listed.
                selectedModels = adapter.getSelectedModels();
                uninstallIndex = 0;
                removedCount = 0; // counts the apps that were actually uninstalled
                appStillInstalled = false;
                if (selectedModels.size() > 0) {
                    uninstallNextApp();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(AntivirusListActivity.this, AntivirusResultActivity.class);
                    intent.putExtra("virusSize", selectedModels.size());
                    intent.putExtra("ignoreSize", adapter.getTotalCount());
                    intent.putExtra("result_mode", 11);
                    startActivity(intent);
                    AntivirusListActivity.this.finish();
                }
            }
        });

        // Both labels start from the adapter's counts, so they match whatever is checked when the
        // list first appears.
        showDangerCount(adapter.getTotalCount());
        updateSelectedCount(adapter.getSelectedCount());
    }

    /**
     * Row clicks flip one app and then work out the header state from all apps in that section.
     */
    PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int sectionPosition, int indexInSection, long id) {
            SelectableItem<AppInfo> model = (SelectableItem<AppInfo>) adapter.getItem(sectionPosition, indexInSection);
            AppInfo modelRecomend = model.getContent();
            View view1 = view.findViewById(R.id.check);
            modelRecomend.setChecked(!modelRecomend.isChecked());
            if (modelRecomend.isChecked()) {
                view1.setBackgroundResource(R.drawable.checked);
            } else {
                view1.setBackgroundResource(R.drawable.unchecked);
            }

            AppCheckList appCheckList = (AppCheckList) adapter.getItem(sectionPosition, -1);
            // Worked example: a section of 3 apps with 2 checked clears both flags and gives state
            // 1; all 3 checked gives 2; none checked gives 0. An empty section leaves both flags
            // true and gets 2.
            boolean checkAll = true, notCheckAll = true;
            for (SelectableItem<AppInfo> apps : appCheckList.items) {
                if (apps.getContent().isChecked()) {
                    notCheckAll = false;
                } else {
                    checkAll = false;
                }
            }
            if (checkAll) {
                appCheckList.getContent().position = 2;
            } else if (notCheckAll) {
                appCheckList.getContent().position = 0;
            } else {
                appCheckList.getContent().position = 1;
            }

            updateSelectedCount(adapter.getSelectedCount());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int sectionPosition, long id) {
            // A header tap flips both the content's checked flag and the open state, then expands
            // or collapses the section; the count is refreshed after the adapter's contents
            // change.
            AppCheckList model = (AppCheckList) adapter.getItem(sectionPosition, -1);
            model.getContent().checked = !model.getContent().checked;
            model.opened = !model.opened;
            if (model.opened) {
                model.open();
            } else {
                model.close();
            }
            updateSelectedCount(adapter.getSelectedCount());
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The button label always shows the selected count in brackets after the action text.
     */
    private void updateSelectedCount(int size) {
        bottomButton.setText(getString(R.string.one_tap_solve) + " (" + size + ")");
    }

    /**
     * Lets the adapter report check changes made in its own views so the button count stays
     * current.
     */
    private AntivirusAdapter.CheckChangedListener checkListener = new AntivirusAdapter.CheckChangedListener() {
        @Override
        public void checkChanged() {
            updateSelectedCount(adapter.getSelectedCount());
        }
    };

    /**
     * Asks for the removal of the app at uninstallIndex and moves the index on; it returns false
     * once every selected app has been asked for, which is how onActivityResult knows the run is
     * over.
     */
    private boolean uninstallNextApp() {
        boolean flag = false;
        if (selectedModels.size() > uninstallIndex) {
            uninstaller.unInstallApp(selectedModels.get(uninstallIndex).getContent().getPkgName());
            uninstallIndex++;
            flag = true;
        }
        return flag;
    }


    private boolean appStillInstalled = false;
    private int removedCount = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (selectedModels != null) {
            SelectableItem<AppInfo> childModel = selectedModels.get(uninstallIndex - 1);
            // The outcome is judged by whether the package is still installed, not by resultCode,
            // so a cancelled prompt and a failed removal are treated the same.
            if (!StorageInfo.isAppInstalled(this, childModel.getContent().getPkgName())) {
                adapter.remove(childModel);
                removedCount++;
                // The selected count comes from the selected apps still left, e.g. 3 selected with
                // 2 removed shows 1; the danger count comes from all threats still listed.
                updateSelectedCount(selectedModels.size() - removedCount);
                showDangerCount(adapter.getTotalCount());
            } else {
                appStillInstalled = true;
            }

            boolean rt = uninstallNextApp();
            // Once an app is still installed after its prompt, appStillInstalled stays set until the
            // bottom button is pressed again, so the run ends on this list instead of opening the
            // result screen.
            if (!rt && !appStillInstalled) {
                Intent intent = new Intent();
                intent.setClass(this, AntivirusResultActivity.class);
                intent.putExtra("virusSize", selectedModels.size());
                intent.putExtra("ignoreSize", adapter.getTotalCount());
                intent.putExtra("result_mode", 11);
                startActivity(intent);
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fromMode == 1) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus_list);
        loadScanResults();
        initViews();
    }
}
