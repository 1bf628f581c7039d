/*
 * Keeps an in-memory catalogue of installed packages for a service and answers scan requests that
 * arrive over EventBus. The constructor registers a package-change receiver and starts a thread
 * that fills labelMap and packageInfoMap and saves icons. That thread sets initDone when it
 * finishes, and both LoadAppsEvent and the receiver wait for or check it. Scan events build
 * AppInfo4 records into appMap (apps) or gameMap (games), post each as an AppHolder2 and end with
 * a ScanDoneEvent, replaying results younger than 30 minutes instead of rescanning. Before Android
 * O, app sizes arrive asynchronously through PackageStatsObserver, which counts completions
 * against totalCount while the scanning thread polls; the shared scanning flag lets a
 * StopScanEvent end loops early.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Used as a singleton obtained through initInstance; its onEvent methods are called by EventBus on
 * background or main threads, so the maps they share are synchronized wrappers.
 */
public class AppInfoManager
{
  private AlertDialog dialog;
  private lionmobiService service;
  /**
   * Set true only at the end of loadInstalledPackages, including when that load threw part way;
   * until then the receiver ignores broadcasts and LoadAppsEvent blocks.
   */
  boolean initDone = false;
  /**
   * Package name to lower-cased label, or to the raw label when it is empty; also handed to the
   * application object.
   */
  Map<String, String> labelMap = null;
  /**
   * Source list for app scans; the receiver adds and removes entries so later scans see installs
   * and uninstalls.
   */
  Map<String, PackageInfo> packageInfoMap = null;
  PackageChangeReceiver packageReceiver = null;
  List<PackageInfo> installedPackages = null;
  /**
   * Results of the latest app scan; also written by the stats observer, ProcessHolder events and
   * the receiver.
   */
  Map<String, AppInfo4> appMap = null;
  Map<String, AppInfo4> gameMap = null;
  /**
   * totalCount counts user apps whose size was requested in the current scan before Android O;
   * completedCount counts observer callbacks, and the poll loops end when the two match or time
   * out.
   */
  int completedCount = 0;
  int totalCount = 0;
  PackageManager packageManager = null;
  /**
   * Checked per package by the scan loops and by the stats observer; StopScanEvent clears it.
   */
  boolean scanning = false;
  private GiveMarkToast toast;

  private static AppInfoManager instance = null;
  /**
   * Zero means no game scan has completed; otherwise the time in milliseconds used for the
   * 30-minute reuse check.
   */
  private long lastGameScanTime = 0L;

  /**
   * Zero means no app scan has completed; the same 30-minute rule applies to appMap.
   */
  private long lastScanTime = 0L;
  /**
   * Set when a ProcessHolder arrives without a process; carried by the ScanDoneEvents of the game
   * and StartScanEvent paths.
   */
  private boolean needsRefresh;
  /**
   * Packages that provide a home screen activity; they are marked not hidden in buildAppInfo.
   */
  private Set<String> homePackages = new HashSet();
  private AppInfoManager(lionmobiService service)
  {
      this.service = service;
      packageReceiver = new PackageChangeReceiver();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
      intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
      intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
      intentFilter.addDataScheme("package");
      // The receiver checks initDone first, so broadcasts that arrive before the loading thread
      // finishes are dropped.
      service.registerReceiver(packageReceiver, intentFilter);
      initDone = false;
      labelMap = Collections.synchronizedMap(new HashMap<String, String>());
      packageInfoMap = Collections.synchronizedMap(new HashMap<String, PackageInfo>());
      packageManager = service.getPackageManager();
      // Must follow the packageManager assignment above, because loadHomePackages queries it.
      loadHomePackages();
      appMap = Collections.synchronizedMap(new HashMap<String, AppInfo4>());
      gameMap = Collections.synchronizedMap(new HashMap<String, AppInfo4>());
      // Loading every label and icon is done off the calling thread; callers learn it is finished
      // through initDone.
      new Thread(new Runnable() {

          @Override
          public void run() {
              loadInstalledPackages();
          }
      }).start();
      // The check keeps this instance registered once even if construction paths overlap, since
      // EventBus refuses a second registration.
      if (!EventBus.getDefault().isRegistered(this)) {
          EventBus.getDefault().register(this);
      }
  }
  /**
   * Builds the light record used for games: label (falling back to the package name when loading
   * fails), system or user type and the package name set on both fields.
   */
  private AppInfo4 buildGameInfo(PackageInfo packageInfo){
      AppInfo4 appInfo = new AppInfo4();
      try {
          appInfo.setName(String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager)));
      } catch(Exception e){
          appInfo.setName(packageInfo.packageName);
      }

      if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
          appInfo.setType(AppInfo4.AppType.SYSTEM);
      } else{
          appInfo.setType(AppInfo4.AppType.USER);
      }
      appInfo.packageName = packageInfo.packageName;
      appInfo.setPkgName(packageInfo.packageName);

      return appInfo;

  }
  /**
   * Rebuilds labelMap and packageInfoMap from the installed package list and saves app icons as
   * PNG files, after removing the icons saved by an earlier run.
   */
  private void loadInstalledPackages()
  {
      try
      {
          // clear previously saved icons before saving them again
          File iconDir = new File(AppConstants.lionBackupDir + AppConstants.appIconDir);
          if (iconDir.exists()) {
              for (File file : iconDir.listFiles()) {
                  file.delete();
              }
              // Files are deleted first because a directory can only be deleted once it is empty.
              iconDir.delete();
          }
          // Flags 0 means the PackageInfo objects carry no signatures; isSystemSigned fetches them
          // again when needed.
          Iterator<PackageInfo> iterator = service.getPackageManager().getInstalledPackages(0).iterator();
          while (iterator.hasNext())
          {
              PackageInfo packageInfo = iterator.next();
              String label = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
              String lowerLabel = label;
              // An empty label is stored as is; only non-empty labels are lower-cased.
              if (!TextUtils.isEmpty(label)) {
                  lowerLabel = label.toLowerCase();
              }
              // The expression is 0, so the icon is skipped, only for packages with the system
              // flag set and bit 0x80 clear; a non-system package always gives 1 and gets its icon
              // saved.
              if ((((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) && ((packageInfo.applicationInfo.flags & 0x00000080) == 0)? 0 : 1) != 0)
              {
                  Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                  if ((icon instanceof BitmapDrawable))
                      AppIconLoader.getInstance().saveImgToPng(service, ((BitmapDrawable)icon).getBitmap(), packageInfo.packageName);
              }
              // Both maps are written for every package, including those whose icon was skipped.
              labelMap.put(packageInfo.packageName, lowerLabel);
              packageInfoMap.put(packageInfo.packageName, packageInfo);
          }
          ((ApplicationEx) service.getApplication()).setInstallAppMap(labelMap);
          // A one-time preference flag: the first completed load posts CodeMessage(0) and sets the
          // flag, so later loads post nothing.
          if ( !((ApplicationEx) service.getApplication()).getGlobalSettingPreference().getBoolean("gamemanager_get_server_data",false)) {
              ((ApplicationEx) service.getApplication()).getGlobalSettingPreference().edit().putBoolean("gamemanager_get_server_data",true).commit();
              EventBus.getDefault().post(new CodeMessage(0));
          }
      }
      catch (Exception e) {
          // Any exception ends the loop; packages processed before it stay in the maps and
          // initDone is still set below.
          e.printStackTrace();
      }
      initDone = true;
  }
    /**
     * Builds the full record for an app: label, versions, install and update times, uid, apk path
     * and size, stopped, movable and sdcard state, visibility, description, and usage data from
     * the stats database.
     */
    private AppInfo4 buildAppInfo(PackageInfo packageInfo)
    {
        AppInfo4 appInfo = new AppInfo4();
        try
        {
            appInfo.setName(String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager)));
        }
        catch (Exception e)
        {
            appInfo.setName(packageInfo.packageName);
        }
        appInfo.setPkgName(packageInfo.packageName);
        appInfo.setCurrentVerName(packageInfo.versionName);
        appInfo.setCurrentVerCode(String.valueOf(packageInfo.versionCode));
        appInfo.setFirstInstallTime(packageInfo.firstInstallTime);
        appInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
        appInfo.setUid(packageInfo.applicationInfo.uid);
        appInfo.setApkPath(packageInfo.applicationInfo.sourceDir);
        File apkFile = new File(packageInfo.applicationInfo.sourceDir);
        // A missing apk or a directory path gives size 0 instead of a directory length.
        if ((apkFile.exists()) && (!apkFile.isDirectory()))
        {
            appInfo.setApkSize(apkFile.length());
        }
        else
        {
            appInfo.setApkSize(0L);
        }
        // installLocation is looked up by reflection on PackageInfo, falling back to ApplicationInfo
        Field field = null;
        try
        {
            field = PackageInfo.class.getField("installLocation");
        }
        catch (Exception e)
        {
            try
            {
                field = ApplicationInfo.class.getField("installLocation");
            }
            catch (Exception e1)
            {
            }
        }
        // 0 is the value of PackageInfo.INSTALL_LOCATION_AUTO, so a user app whose install
        // location cannot be read is treated as movable below.
        int installLocation = 0;
        if (field != null)
        {
            try
            {
                // When the field came from ApplicationInfo, reading it from a PackageInfo throws,
                // and the fallback reads it from applicationInfo instead.
                installLocation = field.getInt(packageInfo);
            }
            catch (Exception e)
            {
                try
                {
                    installLocation = field.getInt(packageInfo.applicationInfo);
                }
                catch (Exception e1)
                {
                    installLocation = 0;
                }
            }
        }
        // The record's stopped state follows flag bit 0x200000 of the application info.
        if ((packageInfo.applicationInfo.flags & 0x200000) != 0) {
            appInfo.setStopped(true);
        }else{
            appInfo.setStopped(false);
        }
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
        {
            appInfo.setType(AppInfo4.AppType.SYSTEM);
            // System apps are never marked movable, whatever their install location.
            appInfo.setIfCanBeMoved(false);
        } else{
            appInfo.setType(AppInfo4.AppType.USER);
            // Unspecified and internal-only locations are not movable; auto and prefer-external
            // are.
            if ((installLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED) || (installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY)) {
                appInfo.setIfCanBeMoved(false);
            } else {
                appInfo.setIfCanBeMoved(true);
                String sourceDir = packageInfo.applicationInfo.sourceDir;
                // A movable user app whose apk lies outside /data/app and /system/app counts as on
                // the sdcard; for example a path under /mnt gives true.
                if ((!sourceDir.startsWith("/data/app")) && (!sourceDir.startsWith("/system/app"))) {
                    appInfo.setOnSdcard(true);
                }else{
                    appInfo.setOnSdcard(false);
                }
            }
        }
        // The running state is taken from the enabled flag, not from any process list.
        appInfo.setRunning(packageInfo.applicationInfo.enabled);
        // Home-screen packages and packages signed like the "android" package stay visible; every
        // other package is marked hidden.
        if ((homePackages.contains(packageInfo.packageName)) || (isSystemSigned(packageInfo))) {
            appInfo.hidden = false;
        } else {
            appInfo.hidden = true;
        }

        // String.valueOf turns a missing description into the text "null".
        appInfo.description = String.valueOf(packageInfo.applicationInfo.loadDescription(packageManager));
        appInfo.setInstallLocation(packageInfo.applicationInfo.sourceDir);
        // Both values come from the stats database; a package with no row gets 0.
        appInfo.setUsageTime(getAPPUsageTime(packageInfo.packageName));
        appInfo.setLastLaunchTime(getAPPLastLaunchTime(packageInfo.packageName));
        return appInfo;
    }


  /**
   * Fills homePackages with the package of every activity that answers MAIN with the HOME
   * category, clearing it first so a repeat call leaves no stale entries.
   */
  private void loadHomePackages()
  {
    homePackages.clear();
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.HOME");
    List homeActivities = packageManager.queryIntentActivities(intent, 0);
    if (!homeActivities.isEmpty()) {
      Iterator iterator = homeActivities.iterator();
      while (iterator.hasNext())
      {
        ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
        if (!TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
          homePackages.add(resolveInfo.activityInfo.packageName);
        }
      }
    }
  }

  /**
   * Compares only the first signature of each package. Returns false when the given info is null
   * or no signatures can be read for it, or when the "android" package cannot be found.
   */
  private boolean isSystemSigned(PackageInfo packageInfo)
  {
      boolean signedBySystem = false;
      try
      {
          PackageInfo androidPackageInfo = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
          // Infos loaded with flags 0 have no signatures, so the package is fetched again with
          // GET_SIGNATURES before comparing.
          if ((packageInfo != null) && (packageInfo.signatures == null)) {
              packageInfo = packageManager.getPackageInfo(packageInfo.packageName, PackageManager.GET_SIGNATURES);
          }
          if ((packageInfo != null) && (packageInfo.signatures != null) && (androidPackageInfo.signatures[0].equals(packageInfo.signatures[0]))) {
            signedBySystem = true;
          }
      }
      catch (PackageManager.NameNotFoundException e)
      {
      }

      return signedBySystem;
  }

  /**
   * Creates the singleton on first call; later calls ignore the argument and return the existing
   * instance until unregister clears it.
   */
  public static AppInfoManager initInstance(lionmobiService service){
      if (instance != null) return instance;
      instance = new AppInfoManager(service);
      return instance;
  }

    /**
     * Android O and later: queries storage stats for the package's uid on the internal data volume
     * and sets the record's size to cache plus data plus app bytes, e.g. 10 + 200 + 5000 = 5210,
     * with appDataSize 200; the three counts are also stored on the record's separate size fields.
     */
    @TargetApi(26)
    public static void setPacakgeSizeO(String packageName, final AppInfo4 appInfo) {
            try {
            final Context context = ApplicationEx.getInstance();
            final StorageStatsManager mStorageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            final StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // The UUID of the data directory selects the internal volume, so storage on other
            // volumes is not counted.
            final UUID uuid = mStorageManager.getUuidForPath(Environment.getDataDirectory());
            StorageStats mPackageStats = mStorageStatsManager.queryStatsForUid(uuid, StorageInfo.getUid(ApplicationEx.getInstance().getApplicationContext(), packageName));
            long appSize = mPackageStats.getCacheBytes()
                    +
                    mPackageStats.getDataBytes()
                    +
                    mPackageStats.getAppBytes();
            appInfo.codeSize = mPackageStats.getCacheBytes();
            appInfo.totalSize = mPackageStats.getDataBytes()
                    ;
            appInfo.trashSize = mPackageStats.getAppBytes()
                    ;
            appInfo.cacheSize = appSize;
            appInfo.setPackageName(packageName);
            appInfo.setSize(appSize);
            appInfo.setAppDataSize((mPackageStats.getDataBytes()));
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

  /**
   * Reads the stored last launch time for a package, choosing the table by SDK level (Lollipop and
   * later use the high-version table); any failure yields 0 and the cursor is always closed.
   */
  protected long getAPPLastLaunchTime(String packageName)
  {
      long lastLaunchTime;
      Cursor cursor = null;
      SQLiteDatabase readableDatabase = StatsDatabaseHelper.getInstance(service).getReadableDatabase();
      lastLaunchTime = 0;

      try{
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              cursor = readableDatabase.query("lion_prostats_high_version", new String[]{"pkgname", "lastlaunchtime"}, "pkgname=?", new String[]{packageName}, null, null, null);
              lastLaunchTime = 0L;
          } else {
              cursor = readableDatabase.query("lion_prostats", new String[]{"pkgname", "lastlaunchtime"}, "pkgname=?", new String[]{packageName}, null, null, null);
              lastLaunchTime = 0L;
          }
          // If several rows match, the last one read wins.
          while (cursor.moveToNext()) {
              lastLaunchTime = cursor.getLong(1);
          }
      }catch (Exception e) {
      }finally {
          if (cursor != null) {
              cursor.close();
          }
      }
      return lastLaunchTime;
  }

  /**
   * Same lookup as getAPPLastLaunchTime but for usage time, scaled by 1000 on return, so a stored
   * 90 becomes 90000.
   */
  protected long getAPPUsageTime(String packageName)
  {
      long usageTime;
      Cursor cursor = null;
      SQLiteDatabase readableDatabase = StatsDatabaseHelper.getInstance(service).getReadableDatabase();
      usageTime = 0;

      try{
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              cursor = readableDatabase.query("lion_prostats_high_version", new String[]{"pkgname", "usagetime"}, "pkgname=?", new String[]{packageName}, null, null, null);
              usageTime = 0L;
          } else {
              cursor = readableDatabase.query("lion_prostats", new String[]{"pkgname", "usagetime"}, "pkgname=?", new String[]{packageName}, null, null, null);
              usageTime = 0L;
          }
          while (cursor.moveToNext()) {
              usageTime = cursor.getLong(1);
          }
      }catch (Exception e) {
      }finally {
          if (cursor != null) {
              cursor.close();
          }
      }

      return usageTime * 1000L;
  }

    /**
     * Builds app records from the given package list, resetting the counters first; system apps
     * are stored and posted at once, while user apps before Android O get an async size request
     * and reach appMap through the observer.
     */
    protected void getAppMap(List<PackageInfo> packageInfos) {
        completedCount = 0;
        totalCount = 0;
        Iterator iterator = packageInfos.iterator();
        while (iterator.hasNext()) {
            PackageInfo pkg;
            pkg = (PackageInfo) iterator.next();
            try {
                // Checked per package, so a StopScanEvent ends the loop at the next package.
                if (scanning) {
                    if (pkg == null) continue;
                    if (TextUtils.isEmpty(pkg.packageName)) continue;
                    // The package named here is never listed.
                    if ("com.sytenia.powerclean2020".equals(pkg.packageName)) continue;
                    // skip disabled system apps
                    if (((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                            &&
                            (!pkg.applicationInfo.enabled)
                            &&
                            (packageManager.getApplicationEnabledSetting(pkg.packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED))
                        continue;
                    AppInfo4 appInfo = buildAppInfo(pkg);
                    if (appInfo.getType() != AppInfo4.AppType.SYSTEM) {
                        // Counted before the request is made; a failed request leaves
                        // completedCount short, so the waiting loop then ends only by its timeout.
                        totalCount += 1;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            setPacakgeSize(pkg.packageName, appInfo);
                        } else {
                            // From Android O no size is requested here; the record is stored and
                            // posted without size fields.
                            appInfo.setPackageName(pkg.packageName);
                            appMap.put(pkg.packageName, appInfo);
                            AppHolder2 appHolder = new AppHolder2(appInfo);
                            EventBus.getDefault().post(appHolder);
                        }
                    } else {
                        appMap.put(pkg.packageName, appInfo);
                        AppHolder2 appHolder = new AppHolder2(appInfo);
                        EventBus.getDefault().post(appHolder);
                    }
                } else {
                    break;
                }
            } catch (Exception e) {

            }
        }
    }
  /**
   * Fills gameMap from a fresh installed-package list rather than packageInfoMap, posting each
   * record; this method itself makes no check that a package is a game.
   */
  protected void getGameList(){
      List<PackageInfo> installedPackageList = service.getPackageManager().getInstalledPackages(0);
      Iterator iterator = installedPackageList.iterator();
      while (iterator.hasNext()){
          PackageInfo info;
          info = (PackageInfo) iterator.next();
          try{
              if (scanning){
                  if (info == null) continue;
                  if (TextUtils.isEmpty((info.packageName))) continue;
                  // The same skips as getAppMap: null, empty name, the named package and disabled
                  // system apps.
                  if ("com.sytenia.powerclean2020".equals(info.packageName)) continue;
                  if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                          &&
                          (!info.applicationInfo.enabled)
                          &&
                          (packageManager.getApplicationEnabledSetting(info.packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                          ) {
                      continue;
                  }
                  AppInfo4 appInfo = buildGameInfo(info);
                  gameMap.put(info.packageName, appInfo);
                  AppHolder2 appHolder = new AppHolder2(appInfo);
                  EventBus.getDefault().post(appHolder);
              }else break;

          }catch (Exception exception)  {
              continue;
          }
      }

      // Set even when the loop ended early through StopScanEvent, so a partial list is then reused
      // for 30 minutes.
      lastGameScanTime = System.currentTimeMillis();
      ScanDoneEvent scanDoneEvent = new ScanDoneEvent(needsRefresh);
      EventBus.getDefault().post(scanDoneEvent);
  }


  /**
   * Scan loops see this at their next package; pending size callbacks stop counting and posting
   * but still write appMap.
   */
  public void onEventAsync(StopScanEvent stopScanEvent) {
      scanning = false;
  }

  /**
   * Game scan request: replays a recent gameMap or rescans; if the game path throws, it falls back
   * to a full app scan.
   */
  public void onEventAsync(StartScanEvent startScanEvent) {
      try {
          // reuse the game list if it was scanned within the last 30 minutes
          if( lastGameScanTime != 0L && System.currentTimeMillis() - this.lastGameScanTime < 1800000L
                  && this.gameMap != null && this.gameMap.size() > 0) {
              // Replay example: last scan 20 minutes ago is 1,200,000 ms, under 1,800,000, so
              // stored records are posted with checked reset and no rescan runs.
              Iterator iterator = this.gameMap.values().iterator();

              AppInfo4 appInfo;
              while(iterator.hasNext()) {
                  appInfo = (AppInfo4)iterator.next();
                  appInfo.checked = false;
                  AppHolder2 appHolder = new AppHolder2(appInfo);
                  EventBus.getDefault().post(appHolder);
              }

              ScanDoneEvent scanDoneEvent = new ScanDoneEvent(needsRefresh);
              EventBus.getDefault().post(scanDoneEvent);
          } else {
              scanning = true;
              gameMap.clear();
              getGameList();

          }
      } catch (Exception e) {
          int timeDelay;
          ScanDoneEvent scanDoneEvent;
          scanning = true;
          appMap.clear();
          getAppMap(new ArrayList<PackageInfo>(packageInfoMap.values()));
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
              timeDelay = 0;
              while(scanning) {
                  SystemClock.sleep(50L);
                  // Waits in 50 ms steps up to totalCount × 10 steps, so 20 pending apps allow up
                  // to 200 steps or 10 seconds; totalCount 0 makes the bound 0 and ends the wait
                  // after one step.
                  if (timeDelay < totalCount * 10 && (totalCount == 0 || completedCount != totalCount)) {
                      ++timeDelay;
                      continue;
                  }

                  lastScanTime = System.currentTimeMillis();
                  scanning = false;
                  scanDoneEvent = new ScanDoneEvent(needsRefresh);
                  EventBus.getDefault().post(scanDoneEvent);
                  break;
              }
          } else {
              lastScanTime = System.currentTimeMillis();
              scanning = false;
              scanDoneEvent = new ScanDoneEvent(needsRefresh);
              EventBus.getDefault().post(scanDoneEvent);
          }
      }
  }

  /**
   * Replaces the app record for the process's package with the one carried by the event; an event
   * without a process marks the list as needing a refresh.
   */
  public void onEventAsync(ProcessHolder processHolder) {
      if (appMap != null) {
          AppInfo4 processModel = processHolder.getProcess();
          if (processModel != null) {
              appMap.put(processModel.getPackageName(), processModel);
          } else {
              needsRefresh = true;
          }
      }

  }

  /**
   * App list request: replays appMap when a scan finished within 30 minutes and the map is not
   * empty, otherwise rescans every package in packageInfoMap.
   */
  public void onEventAsync(LoadAppsEvent loadAppsEvent) {
      // wait until the installed package list has been loaded
      while (!initDone) {
          // Polls every 20 ms until loadInstalledPackages has finished, so scans never start from
          // a half-filled packageInfoMap.
          SystemClock.sleep(20);
      }
      if ( lastScanTime != 0L && System.currentTimeMillis() - lastScanTime < 1800000L && appMap != null && appMap.size() > 0) {
          // Copies the values first so records can be posted while other threads write appMap.
          for (AppInfo4 appInfo : new ArrayList<AppInfo4>(appMap.values())){
              appInfo.checked = false;
              EventBus.getDefault().post(new AppHolder2(appInfo));
          }
          ScanDoneEvent scanDoneEvent = new ScanDoneEvent(needsRefresh);
          EventBus.getDefault().post(scanDoneEvent);
      } else {

          scanning = true;
          appMap.clear();
          getAppMap(new ArrayList<PackageInfo>(packageInfoMap.values()));
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // wait for the size callbacks or until the timeout is reached
            for (int i  = 0; scanning;i++){
                SystemClock.sleep(50L);
                // Ends after totalCount × 10 steps of 50 ms, e.g. 8 apps give 80 steps or 4
                // seconds, or earlier once every size callback has arrived; with totalCount 0 it
                // ends on the first step.
                if ( i >= totalCount * 10 || totalCount != 0 && completedCount == totalCount){
                    lastScanTime = System.currentTimeMillis();
                    scanning = false;
                    ScanDoneEvent scanDoneEvent = new ScanDoneEvent(false);
                    EventBus.getDefault().post(scanDoneEvent);
                    return;
                }
            }
            // Reached only when StopScanEvent cleared scanning during the wait; then no
            // ScanDoneEvent is posted and lastScanTime keeps its old value.
            return;
          }

          lastScanTime = System.currentTimeMillis();
          scanning = false;
          ScanDoneEvent scanDoneEvent = new ScanDoneEvent(false);
          EventBus.getDefault().post(scanDoneEvent);
      }
  }

  /**
   * Runs on the main thread because the toast is a UI object.
   */
  public void onEventMainThread(HideToastEvent hideToastEvent) {
      if (toast != null) {
          toast.hide();
      }
  }

  /**
   * Shows a guide dialog chosen by guideType: 1 and 3 use PermissionGuideDialog, 2 uses
   * NotificationGuideDialog; any other value only dismisses the current dialog.
   */
  public void onEventMainThread(AccessibilityAction accessibilityAction) {
      // Dismissing first keeps at most one guide dialog on screen.
      if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
      }
      if (1 == accessibilityAction.guideType) {
          dialog = new PermissionGuideDialog(service.getApplicationContext(), accessibilityAction.guideType, accessibilityAction.guideData);
          // The dialog is built on the application context, which has no activity window, so it is
          // shown as a system alert window.
          dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
          dialog.show();
      } else if (2 == accessibilityAction.guideType) {

          dialog = new NotificationGuideDialog(service.getApplicationContext(), accessibilityAction.guideType, accessibilityAction.guideData);
          dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
          dialog.show();
      } else if (3 == accessibilityAction.guideType) {
          dialog = new PermissionGuideDialog(service.getApplicationContext(), accessibilityAction.guideType, accessibilityAction.guideData);
          dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
          dialog.show();
      }
  }

  /**
   * Builds and shows the toast and keeps the reference so a later HideToastEvent can hide it.
   */
  public void onEventMainThread(RatingDoneEvent ratingDoneEvent) {
      if (service == null) {
          return;
      }
      if (service.getApplicationContext() == null) {
          return;
      }
      this.toast = GiveMarkToast.makeText(service.getApplicationContext(), "123", 10000);
      this.toast.show();
  }

  /**
   * Before Android O: asks the package manager for the package's sizes through a hidden method
   * found by reflection; the result arrives later in PackageStatsObserver, and any failure is
   * printed with no callback.
   */
  public void setPacakgeSize(String packageName, AppInfo4 appInfo)
  {
      if (packageName != null) {
          try
          {
              // hidden PackageManager API, called by reflection; the user id is uid / 100000
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  Method method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser", new Class[]{String.class, Integer.TYPE, IPackageStatsObserver.class});
                  method.invoke(packageManager, new Object[]{packageName, android.os.Process.myUid() / 100000, new PackageStatsObserver(appInfo)});
              } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  // From Jelly Bean MR1 the method takes the same user id argument as the newer
                  // variant.
                  Method method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class, Integer.TYPE, IPackageStatsObserver.class});
                  method.invoke(packageManager, new Object[]{packageName, android.os.Process.myUid() / 100000, new PackageStatsObserver(appInfo)});
              } else {
                  // The oldest variant has no user id parameter.
                  Method method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                  method.invoke(packageManager, new Object[]{packageName, new PackageStatsObserver(appInfo)});
              }
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
      }
  }

  /**
   * Undoes the constructor's registrations and clears the singleton so the next initInstance
   * builds a fresh instance.
   */
  public void unregister()
  {
      instance = null;
      if (packageReceiver != null) {
          service.unregisterReceiver(packageReceiver);
          // Nulled so a second unregister call does not unregister the receiver again.
          packageReceiver = null;
      }
      if (EventBus.getDefault().isRegistered(this)) {
          EventBus.getDefault().unregister(this);
      }
  }

  /**
   * Receives the size result for one record; the callback arrives on a binder thread, not the
   * thread that made the request.
   */
  class PackageStatsObserver extends IPackageStatsObserver.Stub
  {
      AppInfo4 appInfo = null;
      public PackageStatsObserver(AppInfo4 appInfo)
      {
          this.appInfo = appInfo;
      }


      /**
       * Total size sums cache, data and code, plus the five external sizes from Ice Cream Sandwich
       * on; e.g. 1 + 2 + 3 with externals all 0 gives 6. appDataSize is data plus external data.
       */
      @Override
      @SuppressLint("NewApi")
      public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
      {
          long appSize = stats.cacheSize;
          appInfo.codeSize = stats.cacheSize;
          long dataSize = stats.dataSize;
          appInfo.totalSize = stats.dataSize;
          long codeSize = stats.codeSize;
          appInfo.trashSize = stats.codeSize;
          String pkgName = stats.packageName;
          appInfo.packageName = stats.packageName;

          long totalSize;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
          {
              long externalCodeSize = stats.externalCodeSize;
              appInfo.externalCodeSize = stats.externalCodeSize;
              long externalCacheSize = stats.externalCacheSize;
              appInfo.externalCacheSize = stats.externalCacheSize;
              long externalDataSize = stats.externalDataSize;
              appInfo.externalDataSize = stats.externalDataSize;
              long externalMediaSize = stats.externalMediaSize;
              appInfo.externalMediaSize = stats.externalMediaSize;
              long externalObbSize = stats.externalObbSize;
              appInfo.externalObbSize = stats.externalObbSize;
              totalSize = appSize + dataSize + codeSize + externalCodeSize + externalCacheSize + externalDataSize
                      + externalMediaSize + externalObbSize;
              dataSize += externalDataSize;
          }
          else
          {
              totalSize = appSize + dataSize + codeSize;
          }
          appInfo.cacheSize = totalSize;
          appInfo.setPackageName(pkgName);
          appInfo.setSize(totalSize);
          appInfo.setAppDataSize(dataSize);
          // Results are counted and posted only while a scan runs, so a late callback after
          // StopScanEvent does not advance completedCount.
          if (scanning)
          {
              // Several callbacks can arrive at once, so the increment is guarded by the outer
              // instance's lock.
              synchronized (AppInfoManager.this) {
                  completedCount += 1;
              }
              EventBus.getDefault().post(new AppHolder2(appInfo));
          }
          // Stored whether or not a scan runs, which is how apps added by the receiver before
          // Android O reach appMap.
          if (appMap != null) { appMap.put(appInfo.pkgName, appInfo); }
      }
  }

  /**
   * Keeps the maps in step with package installs, removals and updates; it does nothing until the
   * initial load has set initDone.
   */
  final class PackageChangeReceiver extends BroadcastReceiver{
      private PackageChangeReceiver(){

      }

      @Override
      public void onReceive(Context pakcageReceiverContext, Intent pakcageReceiverIntent){
          if (initDone) {
              switch (pakcageReceiverIntent.getAction()){
                  case Intent.ACTION_PACKAGE_ADDED:
                  {
                      // The data string has the form "package:name", so "package:com.example.app"
                      // yields "com.example.app".
                      String pkgName = pakcageReceiverIntent.getDataString().split(":")[1];
                      // Installs of the package named here are announced with an InstallState
                      // event.
                      if ("com.lionmobi.flashlight".equals(pkgName)) {
                          InstallState installState = new InstallState();
                          installState.setIsInstall(true);
                          EventBus.getDefault().post(installState);
                      }
                      // A package the game checker does not already know is added as a game when
                      // it is one; otherwise CodeMessage(1, name) is posted.
                      if (!GameChecker.initInstance(service).isBoostGame(pkgName)) {
                          if (GameChecker.isGame(pakcageReceiverContext,pkgName)) {
                              GameChecker.initInstance(service).addGame(pkgName);
                          } else {
                              EventBus.getDefault().post(new CodeMessage(1, pkgName));
                          }
                      }
                      PackageManager localPackageManager = pakcageReceiverContext.getPackageManager();
                      try
                      {
                          Drawable appIcon = localPackageManager.getApplicationIcon(pkgName);
                          if ((appIcon instanceof BitmapDrawable))
                          {
                              BitmapDrawable bitmapIcon = (BitmapDrawable)localPackageManager.getApplicationIcon(pkgName);
                              AppIconLoader.getInstance().saveImgToPng(service, bitmapIcon.getBitmap(), pkgName);
                          }
                          String appLabel = localPackageManager.getApplicationLabel(localPackageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)).toString();
                          // Lower-cased like the entries written in loadInstalledPackages, keeping
                          // an empty label as is.
                          labelMap.put(pkgName, TextUtils.isEmpty(appLabel) ? appLabel : appLabel.toLowerCase());
                          // Fetched with GET_SIGNATURES, so isSystemSigned can compare without a
                          // second lookup.
                          PackageInfo addedPackageInfo = localPackageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                          packageInfoMap.put(pkgName, addedPackageInfo);
                          if (appMap != null)
                          {
                              AppInfo4 appInfo = buildAppInfo(addedPackageInfo);
                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                              {
                                  // Querying another app's storage stats needs usage access;
                                  // without it the record is added with no sizes.
                                  if (AppLockUtils.isUsageStatsPermissionGranted(service)) {
                                      setPacakgeSizeO(pkgName, appInfo);
                                  } else {
                                      appInfo.setPackageName(pkgName);
                                  }
                                  appMap.put(pkgName, appInfo);
                                  EventBus.getDefault().post(new AppHolder2(appInfo));
                              }
                              else
                              {
                                  // Before Android O the observer stores and posts the record once
                                  // its sizes arrive.
                                  setPacakgeSize(pkgName, appInfo);
                              }
                          }
                          if (gameMap != null)
                          {
                              // gameMap receives a record for every added package, whether or not
                              // it was judged a game above.
                              AppInfo4 gameInfo = buildGameInfo(addedPackageInfo);
                              gameMap.put(pkgName, gameInfo);
                          }
                      }
                      catch (Exception e)
                      {
                          e.printStackTrace();
                      }
                      break;
                  }
                  case Intent.ACTION_PACKAGE_REMOVED:
                  {
                      String pkgName = pakcageReceiverIntent.getDataString().split(":")[1];
                      if ("com.lionmobi.flashlight".equals(pkgName))
                      {
                          InstallState installState = new InstallState();
                          installState.setIsUninstall(true);
                          EventBus.getDefault().post(installState);
                      }
                      // The posted holder carries the last known label and the removed
                      // PackageInfo, which is null when the package was never loaded.
                      PackageInfoHolder packageInfoHolder = new PackageInfoHolder();
                      packageInfoHolder.label = labelMap.get(pkgName);
                      labelMap.remove(pkgName);
                      packageInfoHolder.setPkgInfo(packageInfoMap.remove(pkgName));
                      EventBus.getDefault().post(packageInfoHolder);
                      if (appMap != null) {
                          appMap.remove(pkgName);
                      }
                      if (gameMap != null) {
                          gameMap.remove(pkgName);
                      }
                      break;
                  }
                  case Intent.ACTION_PACKAGE_REPLACED:
                  {
                      // Updates only refresh the saved icon; labels, PackageInfo and records keep
                      // their earlier values.
                      String pkgName = pakcageReceiverIntent.getDataString().split(":")[1];
                      PackageManager localPackageManager = pakcageReceiverContext.getPackageManager();
                      try
                      {
                          Drawable appIcon = localPackageManager.getApplicationIcon(pkgName);
                          if ((appIcon instanceof BitmapDrawable))
                          {
                              BitmapDrawable bitmapIcon = (BitmapDrawable)localPackageManager.getApplicationIcon(pkgName);
                              AppIconLoader.getInstance().saveImgToPng(service, bitmapIcon.getBitmap(), pkgName);
                          }
                      }
                      catch (PackageManager.NameNotFoundException e)
                      {
                          e.printStackTrace();
                      }
                      break;
                  }
                  default:
                      break;
              }
          }
      }
  }
}
