/*
 * Scans installed non-system apps for malware by combining a local cache of past verdicts with a
 * remote lookup. scanAntivirus runs on a background executor. It reloads the cache from the DAO,
 * lists installed apps and reports them through scanFinish. It then sorts each app into cache hit,
 * new or updated, and hashes and queues the last two for upload. uploadDataNew sends the queued
 * hashes, stores each returned verdict and merges the verdicts with cache hits. With no network or
 * no reply, notifyResult reports cache hits only. Score 7 counts as suspicious and scores above 7
 * as virus.
 */
package unnamed;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.antivirus.AntivirusActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntivirusScanner {

  private final String serverUrl = "http://scan-service.example/entry.php";
  /**
   * Cached verdicts from the DAO, keyed by package name and refilled at the start of each scan.
   */
  private Map<String, AppInfo> cachedItems;
  /**
   * Maps each app's hash to its package so the server's hash-keyed verdicts can be tied back to
   * apps; filled by scanAntivirus before any upload.
   */
  private Map<String, String> md5ToPackage;
  /**
   * Verdicts reused from the cache for this scan, before any score filtering.
   */
  private List<AppInfo> virusItems;
  private Context context;
  private ScanItemDao itemDao;
  private ScanCallback callback;

  /**
   * Install or update time of each scanned package, copied onto fresh verdicts so a later scan can
   * tell whether the app changed.
   */
  private Map<String, Long> lastUpdateTimes;
  /**
   * Random extra cache lifetime, 0 to 50 minutes in 10-minute steps, chosen anew for each scan.
   */
  private long timeOffsetMillis = 0;
  /**
   * Read between apps by the background loop; volatile so a stop set from another thread is seen.
   */
  private volatile boolean stopped;
  /**
   * Totals for the current report; reset for each scan, then raised (and in one path lowered) by
   * whichever result path runs.
   */
  private int virusCount;
  private int suspiciousCount;

  public AntivirusScanner(Context context) {
    this.context = context;
    itemDao = (ScanItemDao) DaoFactory.getInstance().createItemDao(4);
    cachedItems = new HashMap<>();
    virusItems = new ArrayList<>();
    lastUpdateTimes = new HashMap<>();

    stopped = false;
  }


  /**
   * Returns 0 when a cached verdict exists, is no older than three days plus timeOffsetMillis, and
   * was taken at the same update time as the installed app; 1 when nothing is cached; 2 when the
   * entry is stale or the app changed. For example, with a 30-minute offset, a verdict 3 days and
   * 20 minutes old for an unchanged app is still a hit.
   */
  private int checkItemStatus(AppInfo item) {
    final int cacheHit = 0;
    final int addedItem = 1;
    final int updatedItem = 2;

    AppInfo dbItem = cachedItems.get(item.getPkgName());
    if (dbItem == null) {
      return addedItem;
    } else {
      // cached result stays valid for three days plus a random offset
      if (System.currentTimeMillis() - dbItem.getTime() <= (259200000L
          + timeOffsetMillis) && dbItem.getLastUpDataTime() == item.getLastUpDataTime()) {
        return cacheHit;
      } else {
        return updatedItem;
      }
    }
  }


  // drops whitelisted apps from the cached hits
  private void removeWhiteListed() {
    // Any exception, for example from a null whitelist, is swallowed and leaves the list as
    // filtered up to that point.
    try {
      List<String> whiteList = AntivirusActivity.getVirusWhiteList();
      Iterator<AppInfo> it = virusItems.iterator();
      while (it.hasNext()) {
        if (whiteList.contains(it.next().getPkgName())) {
          it.remove();
        }
      }
    } catch (Exception e) {
    }
  }

  // notify result
  private void notifyResult() {
    // Reports only cache hits: whitelisted apps are dropped first, then scores of 8 and up count
    // as virus and 7 as suspicious, and lower scores are left out.
    removeWhiteListed();
    final List<AppInfo> virusResults = new ArrayList<>();
    for (AppInfo info : virusItems) {
      int score = info.getScore();
      if (score >= 7) {
        if (score == 7) {
          ++suspiciousCount;
        } else {
          ++virusCount;
        }
        virusResults.add(info);
      }
    }

    // Posted to the main thread so the callback can touch views.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {

      @Override
      public void run() {
        callback.callback(virusResults, virusCount, suspiciousCount);
      }
    });
  }

  private String getItemMd5(AppInfo item) {
    // Md5Util derives the hash from the PackageInfo; the server answers using this same hash as
    // the key.
    return Md5Util.getMD5(item.getPackageInfo());
  }

  public void scanAntivirus(final ScanCallback runnable) {
    final List<AppInfo> res = new ArrayList<>();
    final List<AppInfo> toUpload = new ArrayList<>();
    final Set<String> packages = new HashSet<>();

    this.callback = runnable;
    // (int)(random*6) picks 0 to 5 and multiplies by ten minutes; for example, 0.57 gives 3, which
    // is 1,800,000 ms or 30 minutes.
    timeOffsetMillis = (long) ((int) (Math.random() * 6) * 10 * 1000 * 60);

    BackgroundExecutor.run(new Runnable() {
      @Override
      public void run() {
        // State shared with uploadDataNew and its callback is cleared first, so results from an
        // earlier scan do not carry over.
        cachedItems.clear();
        virusItems.clear();
        lastUpdateTimes.clear();
        virusCount = 0;
        suspiciousCount = 0;

        List<AppInfo> tlist = itemDao.findAllItems();
        if (tlist.size() > 0) {
          for (AppInfo i : tlist) {
            cachedItems.put(i.getPkgName(), i);
          }
        }

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
          String label = String
              .valueOf(packageInfo.applicationInfo.loadLabel(pm));

          // Packages on the publisher list and this app itself are never scanned.
          if (ApplicationEx.publisherPackageNames
              .contains(packageInfo.packageName)) {
            continue;
          }

          if (packageInfo.packageName.equals(context.getPackageName())) {
            continue;
          }

          if (!TextUtils.isEmpty(label)) {
            label = label.toLowerCase();
          }

          boolean isSystem;
          // An app counts as system only when it has the system flag and has not been updated;
          // updated system apps are scanned like user apps.
          isSystem = (packageInfo.applicationInfo.flags &
              ApplicationInfo.FLAG_SYSTEM) > 0 &&
              (packageInfo.applicationInfo.flags &
                  ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;

          if (!isSystem) {
            AppInfo item = new AppInfo();
            item.setAppName(label);
            item.setPkgName(packageInfo.packageName);
            item.setPackageInfo(packageInfo);
            item.setLastUpDataTime(packageInfo.lastUpdateTime);

            lastUpdateTimes.put(item.getPkgName(), item.getLastUpDataTime());

            res.add(item);

            packages.add(packageInfo.packageName);
          }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // scanFinish runs on the main thread and may run while the hashing below is still in
        // progress.
        handler.post(new Runnable() {

          @Override
          public void run() {

            runnable.scanFinish(res, packages);

          }
        });

        md5ToPackage = new HashMap<>();

        for (AppInfo item : res) {
          // A stop ends the scan here, without calling obtainMD5Finish or any result callback.
          if (stopped) {
            return; //user stopped the scan
          }

          switch (checkItemStatus(item)) {
            case 0: {
              // A cache hit reuses the stored verdict whatever its score; the result paths filter
              // by score later.
              AppInfo dbItem = cachedItems.get(item.getPkgName());
              virusItems.add(dbItem);
              break;
            }

            case 1: {
              String md5 = getItemMd5(item);
              item.setMd5(md5);
              toUpload.add(item);
              break;
            }

            case 2: {
              String md5 = getItemMd5(item);
              item.setMd5(md5);
              toUpload.add(item);
              // The outdated entry is deleted so the fresh verdict from the server replaces it.
              itemDao.deleteItem(item);
              break;
            }
          }
          // Filled for each app, so the upload reply can find the package for each hash.
          md5ToPackage.put(item.getMd5(), item.getPkgName());
        }

        // Unlike scanFinish, this is called on the background thread.
        runnable.obtainMD5Finish(md5ToPackage);

        if (NetTrafficMonitor.isNetWork(ApplicationEx.getInstance())) {
          uploadDataNew(toUpload);
        } else {
          notifyResult();
        }
      }
    });


  }

  public void stopThread() {
    stopped = true;
  }

  /**
   * Public, but it relies on md5ToPackage, lastUpdateTimes and callback as set by scanAntivirus,
   * so it only gives consistent results when called from a scan.
   */
  public void uploadDataNew(final List<AppInfo> toUpload) {

    try {
      // With nothing to send, it reports cache hits the same way notifyResult does.
      if (toUpload.size() == 0) { //no items to score
        removeWhiteListed();
        final List<AppInfo> scoredItems = new ArrayList<>();
        for (AppInfo item : virusItems) {
          int score = item.getScore();
          if (score >= 7) {
            if (score == 7) {
              ++suspiciousCount;
            } else {
              ++virusCount;
            }

            scoredItems.add(item);
          }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

          @Override
          public void run() {
            callback.callback(scoredItems, virusCount, suspiciousCount);
          }
        });
      } else {
        StringBuilder sb = new StringBuilder();
        for (AppInfo item : toUpload) {
          // Each entry is the absolute package-name hash, a colon and the app hash, joined by
          // commas; two apps give a string shaped like 123:abc,456:def.
          sb.append(Math.abs(item.getPkgName().hashCode()));
          sb.append(":");
          sb.append(item.getMd5());
          if (toUpload.indexOf(item) < (toUpload.size() - 1)) {
            sb.append(",");
          }
        }

        JSONObject json = new JSONObject();
        json.put("type", "get_data_by_app_list");
        json.put("app_list", sb.toString());
        json.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        json.put("client", "1");
        json.put("os_ver", DeviceInfo.getOSVersion());
        json.put("ver", AppInfoUtil.pkgVersion());
        json.put("pkg_name", context.getPackageName());
        json.put("timezone", DateUtils.getCurrentTimeZone());


        // The request JSON goes through AesCipher.encrypt, and sig is computed over that encrypted
        // text rather than the plain JSON.
        String data = AesCipher.encrypt(json.toString());
        String sig = DisplayUtils.MD5Encode(data);

        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("sig", sig);

        AQuery vq = new AQuery(context);
        vq.ajax(serverUrl, params, JSONObject.class,
            new AjaxCallback<JSONObject>() {

              @Override
              public void callback(String url, JSONObject json,
                                   AjaxStatus status) {
                if (json != null) {
                  List<AppInfo> scoredItems = new ArrayList<>();
                  try {
                    JSONArray arr;
                    // The reply's data field is decrypted with the same cipher and must hold a
                    // list array whose entries carry score, hash and virus_name.
                    String data = AesCipher.decrypt(json.getString("data"));
                    JSONObject scoredInfo = new JSONObject(data);
                    arr = scoredInfo.getJSONArray("list");
                    for (int i = 0; i < arr.length(); ++i) {
                      json = arr.getJSONObject(i);
                      int score = json.getInt("score");
                      if(score >= 7){  //7 means suspicious, above 7 means virus
                        if (score == 7) {
                          ++suspiciousCount;
                        } else {
                          ++virusCount;
                        }
                        AppInfo item = new AppInfo();
                        item.setMd5(json.getString("hash"));
                        // The package is recovered through md5ToPackage; a hash that the scan did
                        // not send gives null.
                        item.setPkgName(md5ToPackage.get(item.getMd5()));
                        item.setScore(score);
                        item.setVirus_name(json.getString("virus_name"));
                        // The time stamp starts the cache lifetime that checkItemStatus checks on
                        // later scans.
                        item.setTime(System.currentTimeMillis());
                        item.setLastUpDataTime(lastUpdateTimes.get(item.getPkgName()));

                        scoredItems.add(item);

                        //save virus info to dao store
                        itemDao.saveItem(item);
                      } else{ //virus score below 7, not virus but still save info
                        // Low-score results are cached as well, so the app is not uploaded again
                        // until its entry expires or the app updates.
                        AppInfo item = new AppInfo();
                        item.setMd5(json.getString("hash"));
                        item.setScore(score);
                        item.setPkgName(md5ToPackage.get(item.getMd5()));
                        item.setVirus_name(json.getString("virus_name"));
                        item.setTime(System.currentTimeMillis());
                        item.setLastUpDataTime(lastUpdateTimes.get(item.getPkgName()));
                        itemDao.saveItem(item);
                      }
                    }
                  } catch (JSONException e) {
                    // A parse error stops reading the list but keeps the verdicts gathered so far.
                    e.printStackTrace();
                  }
                  try {
                    // Whitelisted apps are removed from both cache hits and fresh results; each
                    // removed fresh result takes back its count, from suspicious for score 7 and
                    // from virus otherwise.
                    List<String> whiteList = AntivirusActivity.getVirusWhiteList();
                    if (whiteList != null && whiteList.size() > 0) {
                      Iterator<AppInfo> it = virusItems.iterator();
                      while (it.hasNext()) {
                        AppInfo virusItem = it.next();
                        if (whiteList.contains(virusItem.getPkgName())) {
                          it.remove();
                        }
                      }
                      Iterator<AppInfo> sit = scoredItems.iterator();
                      while (sit.hasNext()) {
                        AppInfo scored = sit.next();
                        if (whiteList.contains(scored.getPkgName())) {
                          if (scored.getScore() == 7) {
                            --suspiciousCount;
                          } else {
                            --virusCount;
                          }
                          sit.remove();
                        }
                      }
                    }
                  } catch (Exception e) {
                  }

                  // Cache hits scoring 7 or more are appended after the fresh results and added to
                  // the totals.
                  for (AppInfo item : virusItems) {
                    int score = item.getScore();
                    if (score >= 7) {
                      if (score == 7) {
                        ++suspiciousCount;
                      } else {
                        ++virusCount;
                      }
                      scoredItems.add(item);
                    }
                  }

                  // Called straight from the request callback, not posted through a Handler as the
                  // other result paths are.
                  callback.callback(scoredItems, virusCount, suspiciousCount);
                } else {
                  //no response, return offline scan result list
                  notifyResult();
                }
              }
            }
        );
      }
    } catch (JSONException e) {
      // If building the request fails, no result callback is made.
      e.printStackTrace();
    }
  }

  // AntivirusScan result callback
  public interface ScanCallback {
    /**
     * Receives every scanned app and the set of their package names once listing ends.
     */
    public void scanFinish(List<AppInfo> all, Set<String> newPackages);
    /**
     * Receives the hash-to-package map once hashing ends.
     */
    public void obtainMD5Finish(Map<String, String> md5ToPackage);
    /**
     * Receives the final apps scoring 7 or more, with their virus and suspicious totals.
     */
    public void callback(List<AppInfo> scoredItems, int virusCount, int suspiciousCount);
  }
}
