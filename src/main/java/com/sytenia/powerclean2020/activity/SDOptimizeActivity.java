/*
 * Measures how fast one storage volume writes and reads, then offers to raise the kernel
 * read-ahead size with root. The volume kind comes from the intent's "sdType" extra. onCreate
 * calls initialize, which starts a thread running prepareTest. prepareTest collects the read-ahead
 * paths, free space and the target SDCard, then sends the handler message 0 or 4. Message 0 runs
 * initLayout, which starts a write SpeedTestTask; finishing it chains a read task, and finishing
 * that one shows, stores and reports the result. When external storage exists, a first internal
 * pass re-enters initialize for an external pass, and the screen then shows both read speeds.
 */
package com.sytenia.powerclean2020.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.model.bean.SDCard;
import com.sytenia.powerclean2020.view.CircleProgressBar;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.FlurryEventLogger;
import unnamed.PrefsStore;
import unnamed.ShellUtils;
import unnamed.StorageInfo;
import unnamed.ToastUtils;
import unnamed.UserTypeHelper;
import unnamed.DisplayUtils;
import unnamed.DataReporter;

public class SDOptimizeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so shared by every instance; initialize sets it back to 1 and recomputes testSizeMb
	 * before each pass.
	 */
	private static int blockSizeMb = 1;

	/**
	 * Size of each test file in MB; ten files of this size are written, giving the 100 progress
	 * steps.
	 */
	private static int testSizeMb = 10 * blockSizeMb;
	// Root Variable
	private static String readAheadCmd = "cat /sys/devices/virtual/bdi/179:0/read_ahead_kb";

	/**
	 * The running write or read task; it is replaced when the write task chains the read task, and
	 * cancelled on back or destroy.
	 */
	private SpeedTestTask speedTask;

	private ApplicationEx application;
	// file base Variable
	private StorageInfo storageHelper;
	/**
	 * Tails of shell redirects, each starting with a quote and '>', which restoreReadAhead appends
	 * to "echo \"value". It is filled by prepareTest and rebuilt empty by each initialize.
	 */
	private List<String> commandList;
	/**
	 * Output of the read-ahead cat command, or empty if neither path gave output; an empty value
	 * hides the optimize step.
	 */
	private String readAheadValue;
	private long totalSize;
	private long usedSize;
	private int speedValue;
	// view Variable
	private CircleProgressBar speedProgressBar;
	private TextView speedValueView;
	private TextView speedDescView;
	private View loadingLayout, contentView, emptyView, shadowUpView, buttonLayout;
	private Button backButton;
	private TextView titleView;
	// App Variable
	private String sdType;
	private boolean hasExternalStorage;
	private SDCard sdCard;
	/**
	 * Internal read speed kept from the first pass; while null, initialize shows the loading view.
	 */
	private String internalSpeed;
	private PrefsStore preferences;
	private AQuery viewHelper;
	// Whether the optimize step is offered; a value that took clears it.
	private boolean canRetry = true;


	/**
	 * Runs one phase of the benchmark off the main thread. "write" mode fills ten 1 MB blocks in
	 * each of ten files; any other mode reads those files back. Each 1 MB step publishes (step
	 * 1..100, MB/s) to the progress bar. The constructor runs on the main thread, so it can reset
	 * the views.
	 */
	public class SpeedTestTask extends AsyncTask<Integer, Integer, String> {
		private String mode;
		private SDCard card;


		public SpeedTestTask(String mode, SDCard card) {
			this.card = card;
			this.mode = mode;
			String modeStr = "";
			if (this.mode.equals("write")) {
				modeStr = getResources().getString(R.string.txt_writetest);
			} else {
				modeStr = getResources().getString(R.string.txt_readtest);
			}
			speedDescView.setText(modeStr);
			speedValueView.setText(String.format(getString(R.string.tv_speedValue), "0"));
			speedProgressBar.setProgress(0);
		}


		// 后台运行的子线程
		@Override
		protected String doInBackground(Integer... params) {
			// Pass 50 ms as params[0]; it is the pause after each block.
			if (mode.equals("write")) {
				RandomAccessFile raf = null;
				try {
					// One sample per block: file i fills slots i*10 to i*10+9. Slots not reached,
					// for example after a cancel, stay 0 and still take part in the sort.
					int[] speed = new int[100];
					for (int i = 0; i < 10; i++) {
						if (isCancelled()) {
							break;
						}
						long begin = System.nanoTime();
						File baseDir = new File(card.path + "/sdSpeedTest");
						File file = new File(card.path + "/sdSpeedTest/writeText_" + i);
						baseDir.mkdir();
						// Deleting first makes each file start empty, even if a run left it
						// behind.
						file.delete();
						file.createNewFile();

						// Only one file is kept open; the previous handle closes before the next
						// file opens, and finally closes the last one.
						if (raf != null) {
							raf.close();
						}
						raf = new RandomAccessFile(file, "rw");
						byte[] buffData = new byte[blockSizeMb * 1024 * 1024];
						for (int j = 1; j <= testSizeMb / blockSizeMb; j++) {
							if (isCancelled()) {
								break;
							}
							raf.write(buffData);
							// Speed is MB written so far over seconds spent writing this file; the
							// sleeps after earlier blocks are left out. Example: 3 blocks after 1.5 s
							// gives floor(3 / 1.5) = 2 MB/s.
							speed[i * 10 + j - 1] = (int) Math.floor(
									(float) (blockSizeMb * j * 1.0 / ((System.nanoTime() - begin) / 1000000000.0)));

							publishProgress(i * 10 + j, speed[i * 10 + j - 1]);
							long slept = System.nanoTime();
							try {
								// cancel(true) interrupts this sleep. The exception is only
								// printed, and the next isCancelled check ends the loop.
								Thread.sleep(params[0]);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							begin += System.nanoTime() - slept;
						}
					}
					// Trimmed mean: the lowest and highest of the 100 sorted samples are dropped
					// and the other 98 summed. Example: a sum of 1960 gives writeSpeed "20"
					// through integer division.
					Arrays.sort(speed);
					int speedSum = 0;
					for (int i = 0; i < 100; i++) {
						if (i == 0 || i == 99) {
							continue;
						} else {
							speedSum += speed[i];
						}
					}
					card.writeSum = speedSum;
					card.writeSpeed = String.valueOf((int) Math.floor(speedSum / 98));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				RandomAccessFile raf = null;
				try {
					int[] readspeed = new int[100];
					for (int i = 0; i < 10; i++) {
						if (isCancelled()) {
							break;
						}
						long begin = System.nanoTime();
						File file = new File(card.path + "/sdSpeedTest/writeText_" + i);
						// A file missing from the write phase is skipped, so its ten slots stay 0.
						if (file == null || !file.exists()) {
							continue;
						}
						if (raf != null) {
							raf.close();
						}
						raf = new RandomAccessFile(file, "r");
						byte[] bus = new byte[blockSizeMb * 1024 * 1024];
						// 读到文件末尾为止
						for (int j = 1; ; j++) {
							// Each file was written as ten 1 MB blocks, so a full read gives ten
							// samples before read returns -1.
							if (raf.read(bus) == -1 || isCancelled()) {
								break;
							}
							// Same MB-per-second formula as the write phase; sleep time is again
							// taken out of the elapsed time.
							readspeed[i * 10 + j - 1] = (int) Math.floor((float) (blockSizeMb * j * 1.0 / ((System.nanoTime() - begin) / 1000000000.0)));
							publishProgress(i * 10 + j, readspeed[i * 10 + j - 1]);
							long slept = System.nanoTime();
							try {
								Thread.sleep(params[0]);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							begin += System.nanoTime() - slept;
						}
					}
					Arrays.sort(readspeed);
					int readspeedSum = 0;
					for (int i = 0; i < 100; i++) {
						if (i == 0 || i == 99) {
							continue;
						} else {
							readspeedSum += readspeed[i];
						}
					}
					card.readSum = readspeedSum;
					card.readSpeed = String.valueOf((int) Math.floor(readspeedSum / 98));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Reported only after the read phase, when both trimmed sums (not the averages)
				// are set on the card.
				reportSpeedResult(card.readSum, card.writeSum, card.type, card.path);
			}
			return "excute finished.";
		}


		@Override
		protected void onCancelled() {
			// A cancelled run never reaches onPostExecute, so the test files are removed here
			// instead.
			removeTestDir(card.path + "/sdSpeedTest");
			super.onCancelled();
		}


		@TargetApi(Build.VERSION_CODES.HONEYCOMB) // 此方法在主线程中执行，可以进行UI绘制
		@Override
		protected void onPostExecute(String result) {
			// On the main thread: the write phase hands the same card to a new read task with the
			// same 50 ms pause. The read phase shows, saves and cleans up.
			if (mode.equals("write")) {
				try {
					speedTask = new SpeedTestTask("read", card);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						speedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 50);
					} else {
						speedTask.execute(50);
					}
				} catch (Exception e) {
					// If the read task cannot start, its files would stay behind, so they are
					// removed here.
					removeTestDir(card.path + "/sdSpeedTest");
				}
			} else {
				try {
					showSpeedResult(card, card.readSpeed, card.writeSpeed);
					if (card.type.equals("external")) {
						// Results are saved under separate keys for external and internal cards;
						// later runs of the same type overwrite them.
						preferences.setPrefString("sd_read_speed_external", card.readSpeed);
						preferences.setPrefString("sd_write_speed_external", card.writeSpeed);
					} else {
						preferences.setPrefString("sd_read_speed_internal", card.readSpeed);
						preferences.setPrefString("sd_write_speed_internal", card.writeSpeed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after showSpeedResult. In the two-pass case that call has already started
				// the external preparation, and this still removes the internal test directory.
				removeTestDir(card.path + "/sdSpeedTest");
			}
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected void onProgressUpdate(Integer... values) {
			// The label is set again on each update because the constructor and this method are
			// the only places a task writes it.
			String modeStr = "";
			if (mode.equals("write")) {
				modeStr = getResources().getString(R.string.txt_writetest);
			} else {
				modeStr = getResources().getString(R.string.txt_readtest);
			}
			speedProgressBar.setProgress(values[0]);
			speedDescView.setText(modeStr);
			speedValueView.setText(String.format(getString(R.string.tv_speedValue), values[1]));
			super.onProgressUpdate(values);
		}
	}
	

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread.
	 * Codes: 0 start test, 4 not found, 5 prepare, 7 save error, 9 no root (7 and 9 answer the
	 * optimize button). Nothing runs once the activity is finishing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0: {
				initLayout();
				break;
			}
			case 4: {
				showNotFound();
				break;
			}
			case 5: {
				prepareTest();
				break;
			}

			case 7: {
				showSaveError();
				break;
			}
			case 9: {
				showFinalState(true);
				break;
			}

			default:
				break;
			}
		}
	};


	/**
	 * Posts the result on a new thread. For internal storage the size string comes from
	 * storageHelper; otherwise it comes from the size of the card path.
	 */
	private void reportSpeedResult(final int readSpeed, final int writeSpeed, final String sdTypeValue, final String path) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> mapReport = new HashMap<String, String>();
				mapReport.put("read", readSpeed + "");// 读取速度
				mapReport.put("write", writeSpeed + "");// 写入速度
				mapReport.put("sd_type", sdTypeValue);

				if ("internal".equals(sdTypeValue)) {
					mapReport.put("sd_size", storageHelper.getInternalStorageString());
				} else {
					String size = StorageInfo.formatFileSize(getApplicationContext(), StorageInfo.getStorageSize(path));
					mapReport.put("sd_size", size);// 转化SD总大小
				}
				mapReport.put("rom", Build.DISPLAY);// Rom版本
				mapReport.put("api_level", Build.VERSION.SDK_INT + "");// API版本

				DataReporter.postData(application, mapReport, "sd_result");
			}

		}.start();
	}


	// 显示结果
	private void showSpeedResult(SDCard card, String readSpeed, String writeSpeed) {

		// First of two passes: keep the internal read speed, switch sdType to external and prepare
		// again. The external pass then shows both speeds in the two text views.
		if (hasExternalStorage && sdType.equals(getString(R.string.internal_storage))) {

			internalSpeed = readSpeed;
			sdType = getString(R.string.external_storage);

			initialize();
		} else {
			if (hasExternalStorage) {
				float drawableH = getResources().getDimension(R.dimen.textsize5dp);
				viewHelper.id(R.id.tv_speedcur).text(getString(R.string.uninstall_detail_internal) + ": "
						+ String.format(getString(R.string.tv_speedValue), internalSpeed)).textSize(drawableH);
				viewHelper.id(R.id.tv_speedcur2).visibility(View.VISIBLE).text(
						getString(R.string.uninstall_detail_external) + ": " + String.format(getString(R.string.tv_speedValue), readSpeed)).textSize(drawableH);
			} else {
				speedValueView.setText(String.format(getString(R.string.tv_speedValue), readSpeed));
			}
			// Integer.parseInt throws on a non-numeric speed; onPostExecute catches it, and the
			// screen then stays in its test state.
			speedValue = Integer.parseInt(readSpeed);

			speedDescView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			speedDescView.setText(R.string.txt_test_complete);
			viewHelper.id(R.id.bt_sdcancel).visibility(View.GONE);

			// The optimize bar needs both a read-ahead value and canRetry. After a successful
			// optimize, canRetry is false, so the re-run shows the back button instead.
			if (canRetry && !TextUtils.isEmpty(readAheadValue)) {
				contentView.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 56));
				shadowUpView.setVisibility(View.VISIBLE);
				viewHelper.id(R.id.button_layout).visibility(View.VISIBLE);
				backButton.setVisibility(View.GONE);
			} else {
				contentView.setPadding(0, 0, 0, 0);
				shadowUpView.setVisibility(View.GONE);
				viewHelper.id(R.id.button_layout).visibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
			}
		}
	}


	// 递归删除目录及其子项
	private void deleteRecursively(File directory) {
		if (directory == null || !directory.exists()) {
			return;
		}
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						// Subdirectories go through removeTestDir, which renames each one before
						// deleting it.
						removeTestDir(file.getPath());
					} else {
						file.delete();
					}
				}
			}
		}
		// File.delete only removes empty directories, which is why the children are removed first.
		directory.delete();
	}


	/**
	 * Writes value into every read-ahead path in commandList through a root shell. Example: "2048"
	 * with entry "\">/sys/devices/virtual/bdi/179:0/read_ahead_kb" gives echo
	 * "2048">/sys/devices/virtual/bdi/179:0/read_ahead_kb. Empty stderr counts as success and is
	 * saved as the current value. An empty value returns null without running anything.
	 */
	private ShellUtils.CommandResult restoreReadAhead(String value) {
		ShellUtils.CommandResult result = null;
		if (!TextUtils.isEmpty(value)) {
			List<String> rootCommands = new ArrayList<>();
			for (String key : commandList) {
				rootCommands.add("echo \"" + value + key);
			}

			result = ShellUtils.execCommand(rootCommands, true);
			if (TextUtils.isEmpty(result.errorOutput)) {
				preferences.setPrefString("sd_cache_value_current", value);
			}
		}
		return result;
	}


	/**
	 * Used after a failed optimize. false shows the save-failure toast and true the
	 * root-permission toast; both leave the optimize bar visible.
	 */
	private void showFinalState(boolean success) {
		loadingLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		contentView.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 56));
		shadowUpView.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);

		if (!success) {
			ToastUtils.showToast(this, getResources().getString(R.string.txt_savefailure));
		} else {
			ToastUtils.showToast(this, getResources().getString(R.string.root_permission_required));
		}
	}


	// 递归删除目录及其子项
	private void removeTestDir(String path) {
		File baseDir = new File(path);
		if(baseDir == null || !baseDir.exists()) return;
		// Renaming with the current milliseconds appended frees the fixed test path before
		// deletion starts on the renamed copy.
		File newFile = new File(baseDir.getAbsolutePath() + System.currentTimeMillis());
		baseDir.renameTo(newFile);
		deleteRecursively(newFile);
	}


	private void initialize() {

		try {
			long kb = UserTypeHelper.getTotalMemory(ApplicationEx.getInstance()) / 1024;
		} catch (Exception localException) {

		}

		// The static sizes are set back here on every pass, the external one included.
		blockSizeMb = 1;
		testSizeMb = 10 * blockSizeMb;
		application = (ApplicationEx)getApplication();
		application.getGlobalSettingPreference();

		// 速度初始值为0
		speedValue = 0;
		viewHelper = new AQuery(this);
		findViewById(R.id.bt_sdcancel).setOnClickListener(this);
		viewHelper.id(R.id.bt_sdcancel).text(getString(R.string.bt_dialog_cancel).toUpperCase(Locale.ENGLISH));

		commandList = new ArrayList<>();
		storageHelper = new StorageInfo(this);
		// Read-ahead defaults, the current value and the measured speeds all live in this
		// preferences file.
		preferences = new PrefsStore(getBaseContext(), "powerclean_sdcard_presets");
		readAheadValue = "";
		loadingLayout = findViewById(R.id.loading_layout);
		contentView = findViewById(R.id.clearview);
		emptyView = findViewById(R.id.empty_view);
		shadowUpView = findViewById(R.id.shadow_up_view);
		buttonLayout = findViewById(R.id.button_layout);

		// 获取封装适配view
		speedProgressBar = (CircleProgressBar) findViewById(R.id.sdSpeedBar);
		titleView = (TextView) findViewById(R.id.tv_title_back);

		String language = UserTypeHelper.getCurrentLanguage(this);
		// Chinese titles join sdType and the label with no space; every other language puts a
		// space between them.
		if ("zh".equalsIgnoreCase(language) || "简体中文".equalsIgnoreCase(language) || "zh_CN".equalsIgnoreCase(language)) {
			titleView.setText(sdType + getResources().getString(R.string.btn_bench));
		} else if ("繁體中文".equalsIgnoreCase(language)) {
			titleView.setText(sdType + getResources().getString(R.string.btn_bench));
		} else {
			titleView.setText(sdType + " " + getResources().getString(R.string.btn_bench));
		}
		viewHelper.id(R.id.font_icon_back).image(FontIconDrawable.inflate(this, R.xml.font_icon40));
		findViewById(R.id.font_icon_back_click_range).setOnClickListener(this);

		speedValueView = (TextView) findViewById(R.id.tv_speedcur);
		speedDescView = (TextView) findViewById(R.id.tv_speeddesc);
		backButton = (Button) findViewById(R.id.bt_back);
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_optimize).setOnClickListener(this);
		// The thread runs prepareTest, which then posts its result to the handler.
		final Message msg = Message.obtain();
		// On the external pass internalSpeed is set, so the finished internal result stays on
		// screen while preparing.
		if (internalSpeed == null) {
			showLoading();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				prepareTest();
			}
		}).start();

	}


	/**
	 * Runs on a worker thread; its only result reaches the UI as one handler message, 0 or 4. Any
	 * exception also leads to 4.
	 */
	private void prepareTest() {
		Message msg = Message.obtain();
		try {
			ShellUtils.CommandResult result = ShellUtils.execCommandForMultiLineOutput(new String[] { "ls /sys/devices/virtual/bdi/" }, false, true);

			if (!TextUtils.isEmpty(result.output)) {
				String[] temp = result.output.split("\\n");
				if (temp != null) {
					int i = temp.length;
					for (int j = 0; j < i; j++) {
						String key = temp[j];
						// Only entries of the bdi listing whose names start with "179" become
						// targets; the fixed 179:0 path is the fallback.
						if (TextUtils.isEmpty(key) || !key.startsWith("179")) {
							continue;
						}
						commandList.add("\">" + "/sys/devices/virtual/bdi/" + key.trim() + "/read_ahead_kb");
					}
				}
			}
			if (commandList.size() == 0) {
				commandList.add("\">/sys/devices/virtual/bdi/179:0/read_ahead_kb");
			}
			storageHelper.setTotalAndUsedSize();
			totalSize = storageHelper.totalSize;
			usedSize = storageHelper.usedSize;
			String valueCurrent = preferences.getPrefString("sd_cache_value_current", null);
			String valueDefault = preferences.getPrefString("sd_cache_value_default", null);

			// Reads without root. An exit code of -1 or empty output leaves readAheadValue empty,
			// and the second path is then tried.
			result = ShellUtils.execCommand(readAheadCmd, false);
			if (result.exitCode != -1 && !TextUtils.isEmpty(result.output)) {
				readAheadValue = result.output;
				// Reapplies a value that optimize saved earlier when the kernel no longer holds
				// it. This happens only if that value differs from the recorded default.
				if (!TextUtils.isEmpty(valueDefault) && !TextUtils.isEmpty(valueCurrent) && !valueDefault.equals(valueCurrent) && !valueCurrent.equals(readAheadValue)) {
					restoreReadAhead(valueCurrent);
				}
				// The default is recorded only the first time a value is read, so later optimized
				// values never replace it.
				if (preferences.getPrefString("sd_cache_value_default", null) == null) {
					preferences.setPrefString("sd_cache_value_default", readAheadValue);
				}
			}
			if (TextUtils.isEmpty(readAheadValue)) {
				// The static command is changed here, so later passes and instances read this
				// second path first.
				readAheadCmd = "cat /sys/devices/virtual/bdi/1:0/read_ahead_kb";
				result = ShellUtils.execCommand(readAheadCmd, false);
				if (result.exitCode != -1 && !TextUtils.isEmpty(result.output)) {
					readAheadValue = result.output;
					if (!TextUtils.isEmpty(valueDefault) && !TextUtils.isEmpty(valueCurrent) && !valueDefault.equals(valueCurrent) && !valueCurrent.equals(readAheadValue)) {
						restoreReadAhead(valueCurrent);
					}
					if (preferences.getPrefString("sd_cache_value_default", null) == null) {
						preferences.setPrefString("sd_cache_value_default", readAheadValue);
					}
				}
			}

			sdCard = findSdCard();
			if (sdCard != null) {
				FlurryEventLogger.logEvent("SDOptimizeInitSucc");
				msg.what = 0;
			} else {
				FlurryEventLogger.logEvent("SDOptimizeNotSupport");
				msg.what = 4;
			}
		} catch (Exception e) {
			msg.what = 4;
		}

		handler.sendMessage(msg);
	}


	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);

		contentView.setPadding(0, 0, 0, 0);
		shadowUpView.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
	}


	private void showSaveError() {
		showFinalState(false);
	}


	/**
	 * When the search list has several paths, the external type skips paths containing the primary
	 * external storage directory, and the internal type skips paths that do not. A single path is
	 * used whatever the type. The last path kept wins, and null means no card was found.
	 */
	private SDCard findSdCard() {
		List<String> list = storageHelper.getSearchPathList();
		String sdString = Environment.getExternalStorageDirectory().getPath();
		SDCard sdCard = null;
		if (list != null) {
			for (String s : list) {
				if ((list.size() > 1 && sdType.equals(getString(R.string.external_storage)) && s.indexOf(sdString) != -1)
						|| (list.size() > 1 && sdType.equals(getString(R.string.internal_storage)) && s.indexOf(sdString) == -1))
					continue;
				sdCard = new SDCard();
				sdCard.path = s;
				if (sdType.equals(getString(R.string.external_storage))) {
					storageHelper.getExternalStorageString();
					sdCard.type = "external";
				} else {
					storageHelper.getInternalStorageString();
					sdCard.type = "internal";
				}
			}
		}
		return sdCard;
	}


	private void showNotFound() {
		loadingLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);

		contentView.setPadding(0, 0, 0, 0);
		shadowUpView.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
		((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.activity_not_found);
	}


	/**
	 * Logs the activity label. If the label is empty or equal to the app name, it logs the class
	 * name after the last dot instead. Failures are ignored.
	 */
	private void logActivityName() {
		try {
			PackageManager manager = getPackageManager();
			ActivityInfo info = manager.getActivityInfo(getComponentName(), 0);
			String title = info.loadLabel(manager).toString();
			String appName = getResources().getString(R.string.app_name);
			if (title != null && !"".equals(title) && !appName.equals(title)) {
				FlurryEventLogger.logEvent(title);
			} else {
				title = info.name;
				FlurryEventLogger.logEvent(title.substring(title.lastIndexOf(".") + 1));
			}
		} catch (Exception e) {
		}
	}


	@Override
	protected void onResume() {
		logActivityName();
		super.onResume();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initLayout() {
		loadingLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		try {
			// Free space must exceed ten test files: 10 * 10 * 1024 * 1024 = 104,857,600 bytes.
			// Otherwise only a toast is shown and no task runs.
			if (totalSize - usedSize != 0 && totalSize - usedSize > 10 * testSizeMb * 1024 * 1024) {
				speedTask = new SpeedTestTask("write", sdCard);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					speedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 50);
				} else {
					speedTask.execute(50);
				}
			} else {
				ToastUtils.showToast(this, getResources().getString(R.string.txt_sdtestspacenotenough));
			}
		} catch (Exception e) {
			// Message 0 is only sent when findSdCard found a card, so sdCard is set here.
			removeTestDir(sdCard.path + "/sdSpeedTest");
		}
	}


	@Override
	public void onBackPressed() {
		if (speedTask != null) {
			if (!speedTask.isCancelled()) {
				// cancel(true) interrupts the task's sleep and leads to onCancelled, which removes
				// the test files.
				speedTask.cancel(true);
			}
		}
		finish();
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.font_icon_back_click_range) {
			onBackPressed();
		} else if (v.getId() == R.id.bt_optimize) {
			// The shell call runs off the main thread. Only the resulting message code reaches the
			// UI: 0 re-runs the test, 9 means exit code -1, and 7 means any other error.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A larger read-ahead cache speeds up sequential reads. The code names no
					// value: 2048 KB is an assumption. A value that took is tested again (0).
					ShellUtils.CommandResult result = restoreReadAhead("2048");
					// canRetry is written on this worker thread and read in showSpeedResult on the
					// main thread after message 0.
					canRetry = !TextUtils.isEmpty(result.errorOutput);
					handler.sendEmptyMessage(!canRetry ? 0 : result.exitCode == -1 ? 9 : 7);
				}
			}).start();
		} else {
			onBackPressed();
		}
	}


	@Override
	protected void onStop() {

		super.onStop();
	}


	@Override
	protected void onDestroy() {
		// Cancels a running task so it stops writing after the screen is gone.
		if (speedTask != null) {
			if (!speedTask.isCancelled()) {
				speedTask.cancel(true);
			}
		}
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set layout
		setContentView(R.layout.activity_sdoptimize);
		FlurryEventLogger.logEvent("SDOptmizeActivityCreate");

		sdType = getIntent().getStringExtra("sdType");
		hasExternalStorage = getIntent().getBooleanExtra("has_external_storage", false);


		// finish only requests closing, so initialize still runs; handleMessage then drops the
		// result because isFinishing is true.
		if (TextUtils.isEmpty(sdType)) {
			finish();
		}

		initialize();
	}
}
