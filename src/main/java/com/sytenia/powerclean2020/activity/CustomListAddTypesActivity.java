/*
 * Edits the scan options of one custom folder: whether all file types count or only a typed list
 * of extensions, and which of three inclusion modes applies. onCreate shows a loading state and
 * posts message 1. The handler then reads the path, plus a JSON detail when an existing entry is
 * being edited, and posts message 2, which shows either an empty view or the form. Apply checks
 * the types field and opens a CustomFolderDialog. Its callback adds a new entry or updates the
 * existing one through CustomFolderStore. The save, cancel and back paths all leave through
 * onReturn.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CustomFolderDialog;
import unnamed.CustomFolderStore;
import unnamed.FeatureFlags;
import unnamed.FlurryEventLogger;
import unnamed.ToastUtils;

public class CustomListAddTypesActivity extends BaseActivity {
    String TAG = "cleantools CustomListAddTypesActivity";

    private ButtonFillet btnApply, btnDefault;
    private String customPath;
    private JSONObject customPathDetail;
    private AQuery viewFinder;

    /**
     * Built with the no-argument Handler constructor while the activity is created, so messages
     * run on the main thread. Message 1 reads the intent and message 2 lays out the screen. Both
     * are dropped once the activity is finishing, so a late message does not touch the views of a
     * closing screen.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(final Message message) {
            if (isFinishing()) {
                return;
            }
            switch (message.what) {
                case 1:
                    loadCustomPath();
                    break;
                case 2:
                    showContentState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The dialog's path argument is ignored. A null customPathDetail means the screen was opened
     * with a plain "customPath" extra, so a new entry is added; otherwise the entry passed in is
     * updated.
     */
    private CustomFolderDialog.CustomFolderListener folderAddedListener = new CustomFolderDialog.CustomFolderListener() {
        @Override
        public void onAddCustomFolder(final String path) {
            if (customPathDetail == null) {
                addNewFolder();
            } else {
                saveCustomEntry(customPathDetail);
            }
        }
    };

    /**
     * Returns the text after the last dot, or the whole string when there is no dot. For example
     * "photo.JPG" gives "JPG", "mp4" gives "mp4", "*.log" gives "log" and "a." gives "".
     */
    private String extractExtension(final String filename) {
        String extension = filename;
        if ((filename.lastIndexOf(".")) != -1) {

            extension = filename.substring(filename.lastIndexOf(".") + 1);
        }
        return extension;
    }

    /**
     * "customPath" takes precedence over "customPathDetail" when both extras are present. If the
     * JSON fails to parse, the exception is swallowed and customPath stays "", so message 2 leads
     * to the empty view.
     */
    private void loadCustomPath() {
        try {
            customPath = "";
            if (getIntent().hasExtra("customPath")) {
                customPath = getIntent().getStringExtra("customPath");
            } else if (getIntent().hasExtra("customPathDetail")) {
                customPathDetail = new JSONObject(getIntent().getStringExtra("customPathDetail"));
                customPath = customPathDetail.optString("path");
            }
        } catch (Exception e) {

        }

        // Posted even after a failure, so the loading state is always replaced.
        Message msg = Message.obtain();
        msg.what = 2;
        messageHandler.sendMessage(msg);
    }

    /**
     * Rewrites an existing entry from the current form state. The title is customPath and the
     * subtitle is the stored "desc". The flag fields carry the same meaning that
     * CustomListViewActivity writes back into JSON: clickable/highlighted for all or custom types,
     * and expanded/locked/dismissed for the three inclusion modes.
     */
    private void saveCustomEntry(final JSONObject customPathDetailsobject) {

        final FeatureFlags customfolder = new FeatureFlags();
        customfolder.subtitle = customPathDetailsobject.optString("desc");
        customfolder.title = customPath;
        customfolder.checked = true;

        final CheckedTextView allFiletypes = (CheckedTextView) findViewById(R.id.ctv_alltypes);
        final CheckedTextView customtypes = (CheckedTextView) findViewById(R.id.ctv_filetypes);
        // All types sets clickable. Custom types sets highlighted and stores the parsed extension
        // list in items.
        if (allFiletypes.isChecked()) {
            customfolder.clickable = true;
            customfolder.highlighted = false;
        } else if (customtypes.isChecked()) {
            customfolder.items = collectFileTypes();
            customfolder.highlighted = true;
            customfolder.clickable = false;
        }

        final CheckedTextView filesonly = (CheckedTextView) findViewById(R.id.ctv_includefiles);
        final CheckedTextView filesandSubfolderswithoutFiles = (CheckedTextView) findViewById(R.id.ctv_includesub);
        final CheckedTextView filesandSubfolderswithFiles = (CheckedTextView) findViewById(R.id.ctv_includeall);
        // Exactly one of expanded, locked or dismissed is set, matching files only, files plus
        // subfolders, and everything.
        if (filesonly.isChecked()) {
            customfolder.expanded = true;
            customfolder.locked = false;
            customfolder.dismissed = false;
        } else if (filesandSubfolderswithoutFiles.isChecked()) {
            customfolder.expanded = false;
            customfolder.locked = true;
            customfolder.dismissed = false;
        } else if (filesandSubfolderswithFiles.isChecked()) {
            customfolder.expanded = false;
            customfolder.locked = false;
            customfolder.dismissed = true;
        }
        final boolean result = CustomFolderStore.updateUserCustom(CustomListAddTypesActivity.this, customPathDetailsobject,
                customfolder);
        // Both outcomes show a toast and then leave the screen through onReturn.
        if (result) {
            ToastUtils.showToast(CustomListAddTypesActivity.this, getResources().getString(R.string.txt_savesucess));
            onReturn(null);

        } else {
            ToastUtils.showToast(CustomListAddTypesActivity.this, getResources().getString(R.string.txt_savefailure));
            onReturn(null);

        }
    }

    /**
     * Runs only from showContentState when a path exists. It fills the path label, wires the
     * buttons, and makes the two check groups behave as radio groups. When editing, it replays the
     * stored choices by calling performClick on the matching views. This lets the same listeners
     * update check marks and the enabled state of the types field.
     */
    private void initViews() {
        FlurryEventLogger.logEvent("CustomJunkAddDetailsCreate");
        viewFinder.id(R.id.folder_path).text(customPath);
        btnApply = (ButtonFillet) findViewById(R.id.btn_apply);
        btnDefault = (ButtonFillet) findViewById(R.id.btn_default);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With custom types chosen, an empty or whitespace-only field is rejected with a
                // toast, and no dialog opens.
                if (((CheckedTextView) findViewById(R.id.ctv_filetypes)).isChecked()) {
                    final EditText editText = (EditText) findViewById(R.id.et_customtypes);
                    if (TextUtils.isEmpty(editText.getText())) {
                        ToastUtils.showToast(CustomListAddTypesActivity.this, CustomListAddTypesActivity.this.getResources().getString(R.string.customscan_typesrequired));
                        return;
                    } else if (!TextUtils.isEmpty(editText.getText())) {
                        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                            ToastUtils.showToast(CustomListAddTypesActivity.this, CustomListAddTypesActivity.this.getResources().getString(R.string.customscan_typesrequired));
                            return;
                        }
                    }

                }

                {
                    // The dialog is shown only for a non-empty path and a live activity. show() is
                    // wrapped in a try block so that a failure to show it is only printed.
                    if (!TextUtils.isEmpty(customPath)) {
                        FlurryEventLogger.logEvent("CustomJunkAddDetailsForDirClickAdd");
                        final CustomFolderDialog customFolderDialog = new CustomFolderDialog(CustomListAddTypesActivity.this, customPath);
                        customFolderDialog.setFolder(true);
                        customFolderDialog.setListener(folderAddedListener);

                        if (!isFinishing()) {
                            try {
                                customFolderDialog.show();
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onReturn(null);
            }
        });

        final CheckedTextView allFiletypes = (CheckedTextView) findViewById(R.id.ctv_alltypes);
        final CheckedTextView customtypes = (CheckedTextView) findViewById(R.id.ctv_filetypes);
        // The types field starts disabled and is enabled only while custom types is checked.
        findViewById(R.id.et_customtypes).setEnabled(false);
        // Each listener acts only when its own view is unchecked. Tapping the already-checked
        // option therefore changes nothing, and one option in the group always stays selected once
        // chosen.
        allFiletypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!allFiletypes.isChecked()) {
                    allFiletypes.setChecked(true);
                    allFiletypes.setCheckMarkDrawable(R.drawable.setting_tick);
                    customtypes.setChecked(false);
                    customtypes.setCheckMarkDrawable(R.drawable.setting_tick_uncheck);
                    findViewById(R.id.et_customtypes).setEnabled(false);

                }

            }
        });
        customtypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!customtypes.isChecked()) {
                    customtypes.setChecked(true);
                    customtypes.setCheckMarkDrawable(R.drawable.setting_tick);
                    allFiletypes.setChecked(false);
                    allFiletypes.setCheckMarkDrawable(R.drawable.setting_tick_uncheck);
                    findViewById(R.id.et_customtypes).setEnabled(true);

                }
            }
        });

        final CheckedTextView filesonly = (CheckedTextView) findViewById(R.id.ctv_includefiles);
        final CheckedTextView filesandSubfolderswithoutFiles = (CheckedTextView) findViewById(R.id.ctv_includesub);
        final CheckedTextView filesandSubfolderswithFiles = (CheckedTextView) findViewById(R.id.ctv_includeall);
        // These three views form a second radio group for the inclusion mode. Each tap checks one
        // view and clears the other two.
        filesonly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!filesonly.isChecked()) {
                    filesonly.setChecked(true);
                    filesonly.setCheckMarkDrawable(R.drawable.setting_tick);
                    filesandSubfolderswithoutFiles.setChecked(false);
                    filesandSubfolderswithoutFiles.setCheckMarkDrawable(R.drawable.setting_tick_uncheck);
                    filesandSubfolderswithFiles.setChecked(false);
                    filesandSubfolderswithFiles.setCheckMarkDrawable(R.drawable.setting_tick_uncheck);

                }

            }
        });
        filesandSubfolderswithoutFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!filesandSubfolderswithoutFiles.isChecked()) {
                    filesandSubfolderswithoutFiles.setChecked(true);
                    filesandSubfolderswithoutFiles.setCheckMarkDrawable(R.drawable.setting_tick);
                    filesonly.setChecked(false);
                    filesonly.setCheckMarkDrawable(R.drawable.setting_tick_uncheck);
                    filesandSubfolderswithFiles.setChecked(false);
                    filesandSubfolderswithFiles.setCheckMarkDrawable(R.drawable.setting_tick_uncheck);
                }
            }
        });
        filesandSubfolderswithFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!filesandSubfolderswithFiles.isChecked()) {
                    filesandSubfolderswithFiles.setChecked(true);
                    filesandSubfolderswithFiles.setCheckMarkDrawable(R.drawable.setting_tick);
                    filesandSubfolderswithoutFiles.setChecked(false);
                    filesandSubfolderswithoutFiles.setCheckMarkDrawable(R.drawable.setting_tick_uncheck);
                    filesonly.setChecked(false);
                    filesonly.setCheckMarkDrawable(R.drawable.setting_tick_uncheck);

                }
            }
        });

        // Restores an existing entry. A false or missing "isAllFiletypes" selects custom types.
        if (customPathDetail != null) {

            if (customPathDetail.optBoolean("isAllFiletypes") == true) {
                allFiletypes.performClick();
            } else {
                customtypes.performClick();
            }

            // "isFilesonly" wins over "isFilesAndSubs". When neither is true, the
            // include-everything option is selected.
            if (customPathDetail.optBoolean("isFilesonly") == true) {
                filesonly.performClick();
            } else if (customPathDetail.optBoolean("isFilesAndSubs") == true) {
                filesandSubfolderswithoutFiles.performClick();
            } else {
                filesandSubfolderswithFiles.performClick();
            }

            // Joins the stored types back into the field's format. Each non-empty entry is
            // followed by ";", so ["jpg","png"] becomes "jpg;png;". The cast expects the value
            // under "typeslist" to be a JSONArray.
            if (customPathDetail.opt("typeslist") != null) {
                final JSONArray array = (JSONArray) customPathDetail.opt("typeslist");
                String strfiles = "";
                for (int i = 0; i < array.length(); i++) {
                    if (!TextUtils.isEmpty(array.optString(i))) {
                        strfiles = strfiles + array.optString(i) + ";";
                    }

                }
                viewFinder.id(R.id.et_customtypes).text(strfiles);

            }

        }

    }

    /**
     * Shows only the loading layout, hiding the buttons, content and empty view until message 2
     * arrives.
     */
    private void showLoadingState() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.button_layout).setVisibility(View.GONE);
        findViewById(R.id.content_layout).setVisibility(View.GONE);
        findViewById(R.id.empty_view).setVisibility(View.GONE);
    }

    /**
     * An empty path, for example after a missing extra or bad JSON, shows the empty view with the
     * no-data text. Otherwise it shows the form and buttons and builds them through initViews.
     */
    private void showContentState() {
        if (TextUtils.isEmpty(customPath)) {
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
            findViewById(R.id.content_layout).setVisibility(View.GONE);
            findViewById(R.id.button_layout).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            viewFinder.id(R.id.empty_text).text(R.string.customscan_nodata);
        } else {
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
            findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            initViews();
        }

    }

    /**
     * Returns an empty list unless custom types is checked. The text is split on ";" and each
     * piece is trimmed. Blank pieces and the literal ".", ".." and "*" are dropped, and the rest
     * is reduced to its extension. For example " .jpg; png ;*;" gives ["jpg","png"]. Duplicates
     * are kept, and any exception leaves whatever was collected so far.
     */
    private ArrayList<String> collectFileTypes() {
        final ArrayList<String> filetypelist = new ArrayList<String>();
        if (((CheckedTextView) findViewById(R.id.ctv_filetypes)).isChecked()) {
            try {
                final EditText et_customtypes = (EditText) findViewById(R.id.et_customtypes);
                String filetypes = "";
                if (!TextUtils.isEmpty(et_customtypes.getText())) {

                    filetypes = et_customtypes.getText().toString().trim();
                }
                if (!TextUtils.isEmpty(filetypes)) {
                    final String filetypearrays[] = filetypes.split(";");
                    if (filetypearrays != null) {
                        for (final String type : filetypearrays) {
                            if (type != null && !TextUtils.isEmpty(type.trim())) {
                                final String type1 = type.trim();
                                if (!type1.equals(";")) {
                                    if (!type1.equals(".")) {
                                        if (!type1.equals("..")) {
                                            if (!type1.equals("*")) {
                                                filetypelist.add(extractExtension(type1));
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (final Exception e) {
            }
        }

        return filetypelist;
    }

    /**
     * Adds a new entry keyed by customPath, with the absolute path as title and the folder name as
     * subtitle. If the path is empty or does not exist on disk, it returns without a toast and
     * without leaving the screen.
     */
    private void addNewFolder() {

        if (!TextUtils.isEmpty(customPath)) {
            final File foldePath = new File(customPath);
            if (foldePath != null) {
                if (foldePath.exists()) {

                    final FeatureFlags customfolder = new FeatureFlags();
                    customfolder.subtitle = foldePath.getName();
                    customfolder.title = foldePath.getAbsolutePath();
                    customfolder.checked = true;
                    final CheckedTextView allFiletypes = (CheckedTextView) findViewById(R.id.ctv_alltypes);
                    final CheckedTextView customtypes = (CheckedTextView) findViewById(R.id.ctv_filetypes);
                    if (allFiletypes.isChecked()) {
                        customfolder.clickable = true;
                        customfolder.highlighted = false;
                    } else if (customtypes.isChecked()) {
                        customfolder.items = collectFileTypes();
                        customfolder.highlighted = true;
                        customfolder.clickable = false;
                    }

                    final CheckedTextView filesonly = (CheckedTextView) findViewById(R.id.ctv_includefiles);
                    final CheckedTextView filesandSubfolderswithoutFiles = (CheckedTextView) findViewById(R.id.ctv_includesub);
                    final CheckedTextView filesandSubfolderswithFiles = (CheckedTextView) findViewById(R.id.ctv_includeall);
                    if (filesonly.isChecked()) {
                        customfolder.expanded = true;
                        customfolder.locked = false;
                        customfolder.dismissed = false;
                    } else if (filesandSubfolderswithoutFiles.isChecked()) {
                        customfolder.expanded = false;
                        customfolder.locked = true;
                        customfolder.dismissed = false;
                    } else if (filesandSubfolderswithFiles.isChecked()) {
                        customfolder.expanded = false;
                        customfolder.locked = false;
                        customfolder.dismissed = true;
                    }

                    final boolean result = CustomFolderStore.addUserCustomFolder(CustomListAddTypesActivity.this, customPath, customfolder);
                    if (result) {
                        ToastUtils.showToast(this, getResources().getString(R.string.txt_savesucess));
                        onReturn(null);
                    } else {
                        ToastUtils.showToast(this, getResources().getString(R.string.txt_savefailure));
                        onReturn(null);

                    }
                }
            }
        }
    }

    /**
     * Logs the activity's label as an event. When the label is empty or equals the app name, it
     * logs the simple class name instead: "a.b.CustomListAddTypesActivity" gives
     * "CustomListAddTypesActivity". Any failure is ignored.
     */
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
        // onReturn starts the next screen and finishes this one before the default back handling
        // runs.
        onReturn(null);
        super.onBackPressed();
    }

    /**
     * The loading layout is shown before message 1 is posted, so the intent is read and the form
     * is built only after onCreate returns.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customaddtypes);
        viewFinder = new AQuery(CustomListAddTypesActivity.this);
        viewFinder.id(R.id.tv_title_back).text(R.string.customscan_title);
        viewFinder.id(R.id.font_icon_back).image(
                FontIconDrawable.inflate(CustomListAddTypesActivity.this, R.xml.font_icon40));
        // AQuery looks up "onReturn" by name, so that method must stay public and take a single
        // View.
        viewFinder.id(R.id.font_icon_back_click_range).clicked(this, "onReturn");

        final Message msg = Message.obtain();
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
     * Only the presence of the "fromList" extra matters. With it, the user returns to the
     * saved-entries list; without it, they go to CustomListAddActivity. The v argument is unused,
     * so it is called with null as well as from the back icon.
     */
    public void onReturn(final View v) {
        if (getIntent().hasExtra("fromList")) {
            startActivity(new Intent(CustomListAddTypesActivity.this, CustomListViewActivity.class));

            CustomListAddTypesActivity.this.finish();
        } else {
            startActivity(new Intent(CustomListAddTypesActivity.this, CustomListAddActivity.class));

            CustomListAddTypesActivity.this.finish();
        }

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
