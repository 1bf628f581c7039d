/*
 * Decides whether to prompt for an app update and then either opens the update link or downloads
 * the package and starts the system installer. The prompt rule compares today's date and the
 * newest version number with values kept in the shared preferences, and isUpdatable writes both
 * values whenever it answers true. update() shows the provider's dialog and starts downloLoad's
 * background thread. That thread writes progress, sets downloadDir and downloaded, signals the
 * handler, dismisses the dialog and calls installApk, which reads downloadDir.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUpdater {
  private Context context;

  private SharedPreferences prefs;

  private Handler handler;

  public interface DialogProvider{
    public Dialog getDialog();
  }

  private DialogProvider dialogProvider;

  private Dialog dialog;

  private UpdateInfo updateInfo;

  /**
   * Set by cancelUpdate from the caller's thread and read by the download thread on each loop, so
   * it is volatile.
   */
  private volatile boolean cancelled = false;

  /**
   * Stays null until the download thread picks a folder, so installApk only finds a file after a
   * download has run.
   */
  private String downloadDir;

  private String apkFileName = "nextVersion.apk";

  private boolean downloaded = false;

  public AppUpdater(Context context, SharedPreferences prefs,
                    Handler handler, DialogProvider dialogProvider,
                    UpdateInfo updateInfo) {
    this.context = context;
    this.prefs = prefs;
    this.handler = handler;
    this.dialogProvider = dialogProvider;
    this.updateInfo = updateInfo;
  }

  /**
   * Loads the update info through UpdateUtils for the given locale instead of taking it
   * ready-made.
   */
  public AppUpdater(Context context, SharedPreferences prefs,
                    Handler handler, DialogProvider dialogProvider,
                    Locale locale) {
    this.context = context;
    this.prefs = prefs;
    this.handler = handler;
    this.dialogProvider = dialogProvider;
    this.updateInfo = UpdateUtils.getUpdateInfo(context, locale);
  }

  /**
   * Does nothing if the package file is absent.
   */
  private void installApk() {
    File file = new File(downloadDir, apkFileName);
    if (file.exists()) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // From Android 7 the file is in the app's own folder, which the provider reads; before
      // that it is in shared storage, as the installer takes a file URI there.
      intent.setDataAndType(ShareUtil.uriForOtherApp(context, file),
          "application/vnd.android.package-archive");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      context.startActivity(intent);
    }
  }
  
  /**
   * The loop checks this only after writing a chunk, so one more chunk may be written. The partial
   * file is left on disk, and no install starts.
   */
  public void cancelUpdate() {
	  this.cancelled = true;
  }

  
  /**
   * Percentage written by the download thread and read through getProgress when the handler gets
   * message 999. Example: 512000 of 1024000 bytes gives 50.
   */
  private int progress = 0;
  
  public void downLoad() {
      // Resets the flag so that a cancel from an earlier download does not stop this one.
      cancelled = false;
      Thread t = new Thread(new Runnable() {

          @Override
          public void run() {
        	  InputStream is = null;
        	  FileOutputStream fos = null;
        	  try{
              URL url = new URL(updateInfo.getUrl());
              HttpURLConnection con = (HttpURLConnection) url.openConnection();
              con.connect();
              int length = con.getContentLength();
              is = con.getInputStream();
              File tempDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new File(context.getFilesDir(), "updates")
                      : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
              downloadDir = tempDir.toString();
              if (!tempDir.exists()){
                  // mkdir creates only the last folder level.
                  tempDir.mkdir();
              }
              File apkFile = new File(downloadDir, apkFileName);
              fos = new FileOutputStream(apkFile);
              byte[] buff = new byte[1024];
              int finishedLen = 0;
              while(true){
                  int len = is.read(buff);
                  finishedLen += len;
                  progress = (int)((float)finishedLen / (float)length * 100);
                  // 999: progress changed, 998: download finished
                  handler.sendEmptyMessage(999);
                  // read returns -1 at the end of the stream, so the finish message goes out
                  // before anything is written for that pass.
                  if (len <= 0){
                      handler.sendEmptyMessage(998);
                      downloaded = true;
                      break;
                  }
                  fos.write(buff, 0, len);
	              if (cancelled){
	            	  break;
	              }
              }
              fos.close();
              is.close();
        	  }
        	  catch(Exception e){
        		  e.printStackTrace();
        	  }
        	  finally{
        		  try{ if (fos != null) fos.close(); } catch(Exception e){}
        		  try{ if (is != null) is.close(); } catch(Exception e){}
        	  }
        	  
        	  // Runs after success, failure or cancel alike.
        	  if (dialog != null){
        		  dialog.dismiss();
        	  }
        	  
        	  if (downloaded){
        		  installApk();
        	  }
          }
      });
      t.start();
  }

  /**
   * Replaces the current info, so later checks use the cached copy.
   */
  public UpdateInfo getCachedUpdateInfo() {
    this.updateInfo = UpdateUtils.getCachedUpdateInfo(context);
    return this.updateInfo;
  }

  /**
   * Uses day precision, so prompts compare by calendar day only.
   */
  public String getFormatDate() {
    SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
    String date = spf.format(new Date());
    return date;
  }
  
  public int getProgress(){
	  return this.progress;
  }

  public UpdateInfo getUpdateInfo() {
    return this.updateInfo;
  }

  /**
   * True if the prompt was shown today, or if this newest version was already prompted. Example:
   * newest version 12 and a stored "12" give true on any day.
   */
  public boolean isShown() {
    Log.d("UPDATEINFO", "today " + getFormatDate() + " last_show_date : " + prefs.getString("last_show_date", "")
        + " currentVer: " + UpdateUtils.getApkVersion(context)  + " last_version : " + prefs.getString("newest_version", ""));
    return getFormatDate().equals(prefs.getString("last_show_date", ""))
        || String.valueOf(updateInfo.getNewestVersion()).equals(
            prefs.getString("newest_version", ""));
  }

  public boolean isShownToday() {
    return getFormatDate().equals(prefs.getString("last_show_date", ""));
  }

  /**
   * A forced update skips the checks. Daily prompts return at most once a day, and the others once
   * per version. A true result writes today's date and the version, so a second call the same day
   * returns false unless the update is forced.
   */
  public boolean isUpdatable() {
    boolean updatable = updateInfo.isUpdatable();

    if (updatable){

      if (!updateInfo.isForceUpdate()){
        if (updateInfo.isDailyPrompt()){
          updatable = !isShownToday();
        }
        else{
          updatable = !isShown();
        }
      }
    }

    if (updatable){
      prefs.edit().putString("last_show_date", getFormatDate()).commit();
      prefs.edit().putString("newest_version",
          String.valueOf(updateInfo.getNewestVersion())).commit();
    }

    return updatable;
  }
  
  public void update(){
	  if (updateInfo.isGooglePlay()){
		  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getUrl()));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
	  }
	  else{
      // A null dialog means no download starts.
      dialog = dialogProvider.getDialog();
      if (dialog != null){
    	  dialog.show();
    	  this.downLoad();
      }
	  }
  }

}
