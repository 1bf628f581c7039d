/*
 * Offers cleanup after package changes: leftover files of an app that is no longer installed, and
 * the installer APK of an app that was just installed. A broadcast receiver registered in the
 * constructor reacts to package-added broadcasts by looking for an APK whose package and version
 * match the installed app, then opens ResidualCleanDialogActivity for it. EventBus handlers do the
 * rest: a PackageInfoHolder starts a scan of residual, cache and common rules across the storage
 * roots, which collects existing paths and their sizes before prompting, and a DirUninstallInfo
 * deletes the listed paths and posts a completion event. initInstance creates the instance and
 * reuses it afterwards. unregister removes the receiver, the directory watcher started on a
 * background thread and the EventBus subscription.
 */
package com.sytenia.powerclean2020.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.ApkManagerActivity;
import com.sytenia.powerclean2020.activity.ResidualCleanDialogActivity;
import com.sytenia.powerclean2020.service.lionmobiService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StorageInfo;
import unnamed.CacheDatabase;
import unnamed.CacheDatabase.CacheRule;
import unnamed.CacheDatabase.ResidualEntry;
import unnamed.FileSizeUtil;
import unnamed.CacheCleaner;
import unnamed.ApkDirObserver;
import unnamed.DisplayUtils;
import de.greenrobot.event.EventBus;
import unnamed.JunkCleaner;
import unnamed.PackageNameRecord;
import unnamed.PackageInfoHolder;
import unnamed.DirUninstallInfo;
import unnamed.DeleteFinishEvent;
import unnamed.UninstallEvent;

public class AppInstallAndUninstallManager
{

	private ApplicationEx app;
	private lionmobiService service;
	private AppInstallAndRemoveMornitor packageReceiver;
	/**
	 * Kept manager; unregister clears it, so the next initInstance builds a new one and registers
	 * the receiver again.
	 */
	private static AppInstallAndUninstallManager instance = null;

	private Set<String> ignoreSet;
	private StorageInfo pathManager;
	private List<String> searchPathList;
	private ApkDirObserver fileWatcher;
	/**
	 * Guards fileWatcher and watcherStopped between the startup thread and unregister: if
	 * unregister takes the lock first, the thread sees watcherStopped and never starts watching.
	 */
	private final Object watcherLock = new Object();
	private boolean watcherStopped = false;
	/**
	 * Every search root joined with every constant APK folder suffix, built once in the
	 * constructor and read by findApkFile.
	 */
	private java.util.HashSet<String> apkScanPaths;

	private AppInstallAndUninstallManager(lionmobiService service)
	{
		this.service = service;
		app = (ApplicationEx) service.getApplication();

		packageReceiver = new AppInstallAndRemoveMornitor();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so a filter without this scheme would not
		// match them.
		filter.addDataScheme("package");
		this.service.registerReceiver(packageReceiver, filter);

		pathManager = new StorageInfo(this.service);
		searchPathList = pathManager.getSearchPathList();
		// Needs searchPathList, which is assigned just above.
		initApkScanPaths();

		final List<String> apkSearchPathList = pathManager.getApkSearchPathList();
		// The watcher is built on its own thread, so the constructor returns before watching
		// begins; whether it begins at all is decided under watcherLock.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					ApkDirObserver watcher = new ApkDirObserver(apkSearchPathList, AppInstallAndUninstallManager.this.service);
					synchronized (watcherLock)
					{
						if (!watcherStopped)
						{
							fileWatcher = watcher;
							fileWatcher.startWatching();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

		// The check keeps a second registration of the same object from being attempted.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	public static AppInstallAndUninstallManager initInstance(lionmobiService service)
	{
		// Later calls return the existing instance and ignore their service argument until
		// unregister clears the field.
		return instance != null ? instance : (instance = new AppInstallAndUninstallManager(service));
	}

	public class AppInstallAndRemoveMornitor extends BroadcastReceiver
	{
		@Override
		public synchronized void onReceive(Context context ,Intent intent)
		{
			// Passes for every ACTION_PACKAGE_ADDED, whether a fresh install or an update.
			// Removals and ACTION_PACKAGE_REPLACED never pass.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				try
				{
					// 获取应用包名
					String pkg = intent.getDataString();
					if (!TextUtils.isEmpty(pkg))
					{
						// The data string has the form package:com.example.app; dropping the first
						// 8 characters, the length of "package:", leaves the package name.
						pkg = pkg.substring(8);
						// An empty result means no APK in the scan folders matches the installed
						// package and version, so no prompt is shown.
						String path = findApkFile(pkg);
						if (!TextUtils.isEmpty(path))
						{
							promptApkCleanup(path, pkg);
						}

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * EventBus runs this on a background thread. It first posts the package name as a
	 * PackageNameRecord for other subscribers, then scans for residue, with data.label as a
	 * fallback display name.
	 */
	public void onEventAsync(PackageInfoHolder data)
	{
		// 获取应用包名
		PackageInfo pkgInfo = data.getPkgInfo();
		String pkg = pkgInfo.packageName;

		PackageNameRecord record = new PackageNameRecord();
		record.setPkgName(pkg);
		EventBus.getDefault().post(record);
		//记录安装app的包名

		// 扫描残留文件并启动浮框界面
		scanAndPromptResidual(pkgInfo, data.label);
	}

	/**
	 * Deletes the listed paths in the background, then posts UninstallEvent or DeleteFinishEvent
	 * according to the flag; this class also subscribes to DeleteFinishEvent to show the toast on
	 * the main thread.
	 */
	public void onEventAsync(DirUninstallInfo info)
	{
		String[] dirs = info.getDirList();
		if (dirs != null)
		{
			CacheCleaner.deleteFileAndDir(dirs);
		}
		if (info.isUninstall())
		{
			EventBus.getDefault().post(new UninstallEvent());
		}
		else
		{
			EventBus.getDefault().post(new DeleteFinishEvent());
		}
	}

	public void onEventMainThread(DeleteFinishEvent caEvent)
	{
		Toast.makeText(service, R.string.dialog_residual_uninstall_delete_finish, Toast.LENGTH_LONG).show();
	}

	/**
	 * Holds sizes found through cache rules, including those from scanForCacheByReg, during one
	 * scan; it is reset at the start of each scan and decides isStorage at the end.
	 */
	long residualSize = 0;

	/**
	 * 扫描并提示残留文件
	 *
	 * @param pkgInfo
	 */
	private synchronized void scanAndPromptResidual(PackageInfo pkgInfo, String labelStr)
	{
		// Nothing is scanned or shown while the APK manager screen is active.
		if(ApkManagerActivity.isActive){
			return;
		}
		List<String> foldList = new ArrayList<String>();//保存残留文件list
		Map<String, List<ResidualEntry>> rsb = service.getCacheDatabase().getResidualMap();// 从residual.db取残留文件规则
		List<String> rootDir = pathManager.getSearchPathList();// 从storeroot.db拿到外部存储根目录list
		String pkg = pkgInfo.packageName;
		String appName = pkg;

		if (!TextUtils.isEmpty(labelStr))
		{
			appName = labelStr;
		}
		// Name priority is loaded label, then labelStr, then the package name; for example, with
		// labelStr "Foo" and a loaded label equal to the package name, "Foo" is kept.
		try
		{
			// The loaded label replaces the given one unless it is empty or equals the package name.
			String thisName = pkgInfo.applicationInfo.loadLabel(service.getPackageManager()).toString();
			if (!TextUtils.isEmpty(thisName) && !thisName.equals(pkg))
			{
				appName = thisName;
			}
		}
		catch (Exception e)
		{
			if (TextUtils.isEmpty(appName))
			{
				appName = pkg;
			}
		}
		long foldSize = 0;
		residualSize = 0;

		// Snapshots used to decide whether some owner of a rule is still installed, by package
		// name or by app name.
		Set<String> installedApps = pathManager.getPkgNameOfInstalledApp();
		Map<String, String> appNameMap = pathManager.getInstalledAppMap();
		Iterator<String> it = rsb.keySet().iterator();

		while (it.hasNext())
		{
			String temp = it.next();
			// Each key is evaluated in its own try, so a malformed regex (PatternSyntaxException)
			// or an OutOfMemoryError while sizing skips only that key.
			try
			{
				if (TextUtils.isEmpty(temp))
				{
					continue;
				}
				String path = temp.trim();
				if (rsb.get(path) == null)
				{
					continue;
				}
				// A key with two ">>>" markers has the form folder>>>regex>>>. For example,
				// "Android/data/>>>^com\.foo>>>" compiles "^com\.foo"; if it finds a match in the
				// package name, root/Android/data/ plus the package name is checked under each
				// root. A key with a single marker falls through to the later checks.
				if (path.indexOf(">>>") != -1)
				{
					if (path.indexOf(">>>") != path.lastIndexOf(">>>"))
					{
						String pkgregx = path.substring(path.indexOf(">>>"));
						pkgregx = pkgregx.replace(">>>", "");
						Pattern regPre = Pattern.compile(pkgregx);
						Matcher m = regPre.matcher(pkg);

						if (m.find())
						{
							String fold = path.substring(0, path.indexOf(">>>"));
							Iterator<String> rt = rootDir.iterator();
							while (rt.hasNext())
							{
								String str = rt.next() + File.separator + fold + pkg;
								File file = new File(str);
								if (file.exists() && !foldList.contains(str))
								{
									foldList.add(str);
									foldSize += FileSizeUtil.getFolderSize(file);
								}
							}
						}
						// Double-marker keys stop here whether or not the regex matched.
						continue;
					}
				}

				// A "<<<" key names a parent folder before "/<<<" and, after the marker, a
				// child-name regex that may be followed by a further sub-path. It is used only
				// when one of its entries has a lowercased package name equal to this package. The
				// pattern is the root-based parent path joined with the regex text, searched in
				// each child's absolute path.
				if (path.indexOf("<<<") != -1)
				{
					for (ResidualEntry e : rsb.get(path))
					{
						if (e.packageName.toLowerCase().equals(pkg))
						{
							String temParentPath = path.substring(0, path.indexOf("/<<<"));
							String temRegPath = path.substring(path.indexOf("<<<")).replace("<<<", "");
							for (String root : rootDir)
							{
								String tempPath = root + File.separator + temParentPath;
								File parentFile = new File(root + File.separator + temParentPath);
								File[] children = parentFile.listFiles();
								if (children == null)
								{
									continue;
								}
								if (temRegPath.indexOf(File.separator) == -1)
								{
									Pattern regTem = Pattern.compile(tempPath + temRegPath);
									for (File f : children)
									{
										Matcher tm = regTem.matcher(f.getAbsolutePath());
										if (tm.find() && f.exists() && !foldList.contains(f.getAbsolutePath()))
										{
											foldList.add(f.getAbsolutePath());
											foldSize += FileSizeUtil.getFolderSize(f);
										}
									}
								}
								else
								{
									Pattern regTem = Pattern.compile(tempPath + temRegPath.substring(0, temRegPath.indexOf(File.separator)));
									for (File f : children)
									{
										Matcher tm = regTem.matcher(f.getAbsolutePath());
										if (tm.find())
										{
											File child = new File(
													f.getAbsolutePath() + temRegPath.substring(temRegPath.indexOf(File.separator)));
											if (child.exists() && !foldList.contains(child.getAbsolutePath()))
											{
												foldList.add(child.getAbsolutePath());
												foldSize += FileSizeUtil.getFolderSize(child);
											}
										}
									}
								}
							}
						}
					}

					// "<<<" keys never reach the ownership check below.
					continue;
				}

				// Plain key: decide whether any owner is still installed (pas) and whether this
				// package is among the owners (hasCurrent); the loop stops at the first installed
				// owner.
				List<ResidualEntry> entries = rsb.get(path);
				Iterator<ResidualEntry> se = entries.iterator();
				boolean pas = false;
				boolean hasCurrent = false;
				while (se.hasNext())
				{
					ResidualEntry ret = se.next();
					if (path.indexOf(">>>") != -1 && path.lastIndexOf(">>>") != path.indexOf(">>>"))
					{
						break;
					}
					if (pkg.equals(ret.packageName))
					{
						hasCurrent = true;
					}

					// Owner strings joined with "+" count as installed when any member is
					// installed.
					if (isPackageInstalled(ret.packageName, installedApps))
					{
						pas = true;
						break;
					}
					else
					{
						if (!TextUtils.isEmpty(ret.appName))
						{
							// App-name fallback: the trimmed, lowercased entry name is compared
							// with the values of the installed-app map.
							String appkey = ret.appName.trim().toLowerCase();
							if (containsInstalledAppValue(appkey, appNameMap))
							{
								pas = true;
								break;
							}
							else
							{
								continue;
							}
						}
					}
				}

				// A path is offered only when it belongs to this package and to no installed app.
				// For example, entries [this package, com.other] with com.other installed set pas,
				// and the path is skipped.
				if (!pas && hasCurrent)
				{
					Iterator<String> rt = rootDir.iterator();
					while (rt.hasNext())
					{
						String str = rt.next() + path;
						File file = new File(str);
						// Also skipped when CacheCleaner.isChildDir relates it to another residual
						// key owned by an installed app.
						if (file.exists() && !isChildOfInstalledResidual(path, installedApps) && !foldList.contains(str))
						{
							foldList.add(str);
							foldSize += FileSizeUtil.getFolderSize(file);
						}
					}
				}
			}
			catch (OutOfMemoryError e)
			{
			}
			catch (Exception e)
			{
			}

		}

		// The trimmed package name is the key for the cache rules, the common-rule patterns and
		// the dialog extras.
		String pst = pkg.trim();

		try
		{
			//扫描缓存规则对应的文件
			Map<String, List<CacheRule>> residualMap = service.getCacheDatabase().getCachesMap();
			// Kind 0 rules are literal paths appended to the root. Other kinds go to
			// scanForCacheByReg, which loops over every root itself, so it runs once per outer
			// root. The foldList check there keeps the repeats from being added or sized twice.
			if (residualMap.containsKey(pst))
			{
				for (String root : rootDir)
				{
					for (CacheRule cacheRule : residualMap.get(pst))
					{
						if (!isIgnored(root + cacheRule.path))
						{
							if (cacheRule.kind == 0)
							{
								File file = new File(root + cacheRule.path);
								if (file.exists())
								{
									if (!foldList.contains(root + cacheRule.path))
									{
										foldList.add(root + cacheRule.path);
										residualSize += FileSizeUtil.getFolderSize(file);
									}
								}
							}
							else
							{
								try
								{
									scanForCacheByReg(cacheRule, foldList);
								}
								catch (Exception e)
								{
								    e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

		//扫描通用路径
		//扫描通用规则文件夹
		Map<String, Map<String, String>> commonRuleMap = JunkCleaner.getCommonRuleMap(service);
		Iterator<String> cit = commonRuleMap.keySet().iterator();
		while (cit.hasNext())
		{
			String path = cit.next();
			Iterator<String> rt = rootDir.iterator();
			while (rt.hasNext())
			{
				String dir = rt.next();
				File afile = new File(dir + path);
				if (afile.exists() && !foldList.contains(dir + path))
				{
					if (afile != null && afile.isDirectory() && !isEmptyDir(afile.getAbsolutePath()) && !isIgnored(afile.getAbsolutePath()))
					{
						Map<String, String> tmap = commonRuleMap.get(path);
						Iterator<String> tmapiter = tmap.keySet().iterator();
						while (tmapiter.hasNext())
						{
							String temrule = tmapiter.next();
							if (CacheCleaner.isCommonPattern(temrule, pst))
							{
								foldList.add(dir + path);
								foldSize += FileSizeUtil.getFolderSize(afile);
								break;
							}
						}
					}
				}
			}
		}

		// With nothing found, no dialog is shown.
		if (foldList.size() != 0)
		{
			String[] dirList = new String[foldList.size()];
			for (int i = 0; i < foldList.size(); i++)
			{
				dirList[i] = foldList.get(i);
			}

			boolean isStorage = false;
			foldSize += residualSize;
			// isStorage is true when any cache-rule path added size. For example, 3 MB from
			// residual rules and 2 MB from cache rules give a foldSize of 5 MB and isStorage true.
			isStorage = residualSize > 0;

			// The prompt is only for a package that is not installed. The application's own map is
			// checked first, then a direct query; if the query throws, the prompt still goes out.
			Map<String, String> installedPkgs = ApplicationEx.getInstance().getInstallAppMap();
			if (installedPkgs == null || !installedPkgs.containsKey(pst))
			{
				try
				{
					if (StorageInfo.isAppInstalled(service.getApplicationContext(), pst))
					{
						return;
					}
				}
				catch (Exception e)
				{
				}

				Intent intent = new Intent();
				intent.setClass(service, ResidualCleanDialogActivity.class);
				intent.putExtra("pkgName", pst);
				intent.putExtra("dirList", dirList);
				intent.putExtra("appName", appName);
				intent.putExtra("foldSize", foldSize);
				intent.putExtra("isStorage", isStorage);
				// NEW_TASK is required because the activity is started from a Service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
			}
		}
	}

	/**
	 * 提示清理已安装应用的安装包
	 */
	private void promptApkCleanup(String apkPath, String pkg)
	{
		// The "apk_after_install" setting defaults to true; when it is off, no APK prompt appears.
		if (!ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("apk_after_install", true))
		{
			return;
		}
		File file = new File(apkPath);
		if (file == null || !file.exists())
		{
			return;
		}
		String[] dirList = new String[1];
		dirList[0] = apkPath;

		Intent intent = new Intent();
		intent.setClass(service, ResidualCleanDialogActivity.class);
		// This prompt sends apkPath and the file length, and no pkgName or isStorage, unlike the
		// residual prompt.
		intent.putExtra("apkPath", apkPath);
		intent.putExtra("dirList", dirList);

		String name = DisplayUtils.getNameByPackage(service, pkg);

		intent.putExtra("appName", name);
		intent.putExtra("foldSize", file.length());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}

	/**
	 * 根据扫描的文件，判断是否存在分割的残留文件里
	 *
	 * @param cacheRule
	 * @param foldList
	 */
	protected void scanForCacheByReg(CacheRule cacheRule, List<String> foldList)
	{
		if (cacheRule.path.indexOf("/<<<") == -1)
		{
			return;
		}
		String temParentPath = cacheRule.path.substring(0, cacheRule.path.indexOf("/<<<"));
		String[] parentDirs = cacheRule.path.split("/");
		if (parentDirs == null)
		{
			return;
		}
		for (String root : searchPathList)
		{
			String tempPath = root + temParentPath;
			File parentFile = new File(tempPath);
			if (parentFile == null || !parentFile.exists())
			{
				continue;
			}
			File[] fileLists = null;
			try
			{
				fileLists = parentFile.listFiles();
			}
			catch (OutOfMemoryError e)
			{
				continue;
			}

			if (fileLists != null && fileLists.length != 0)
			{
				for (File lFile : fileLists)
				{
					if (lFile != null && lFile.exists())
					{
						// 检测是否满足识别要求
						String checkName = pathManager.getAppRootDirFromFullPath(searchPathList, lFile.getAbsolutePath());
						StringBuilder stringBuilder = new StringBuilder();
						for (int i = 0; i < parentDirs.length; i++)
						{
							if (!TextUtils.isEmpty(parentDirs[i]))
							{
								stringBuilder.append("/" + parentDirs[i]);
							}
							if (parentDirs[i].startsWith("<<<"))
							{
								break;
							}
						}
						String checkRegex = stringBuilder.toString();
						Pattern regPre = Pattern.compile(checkRegex.replace("<<<", ""));
						Matcher matcher = regPre.matcher(checkName);
						// 如果满足正则表达式
						if (matcher.find())
						{
							// 将<<<部分替换成lFile的名称
							StringBuilder realPath = new StringBuilder();
							String realParentDirs[] = new String[parentDirs.length];
							for (int i = 0; i < parentDirs.length; i++)
							{
								if (!TextUtils.isEmpty(parentDirs[i]) && parentDirs[i].startsWith("<<<"))
								{
									realParentDirs[i] = lFile.getName();
								}
								else
								{
									realParentDirs[i] = parentDirs[i];
								}
							}

							for (String realParent : realParentDirs)
							{
								if (!TextUtils.isEmpty(realParent))
								{
									realPath.append("/" + realParent);
								}
							}
							File scanFile = new File(root + realPath.toString());
							// 判断文件存在和文件不重复
							if (scanFile != null && scanFile.exists() && !foldList.contains(root + realPath.toString()))
							{
								foldList.add(root + realPath.toString());
								residualSize += FileSizeUtil.getFolderSize(scanFile);
							}
						}
					}
				}
			}
			else
			{
				// An empty or unlistable parent under one root is skipped, and later roots are
				// still visited.
				continue;
			}
		}

	}

	/**
	 * 判断该应用是否已安装
	 *
	 * @param pkg
	 * @return
	 */
	private boolean isPackageInstalled(String pkg, Set<String> installedApps)
	{
		if (installedApps == null)
			return false;

		if (!TextUtils.isEmpty(pkg) && pkg.indexOf("+") != -1)
		{
			String[] pkglist = pkg.split("\\+");
			if (pkglist != null)
			{
				for (String pkgname : pkglist)
				{
					// 判断是否安装依赖应用中的任意应用
					if (!TextUtils.isEmpty(pkgname) && installedApps.contains(pkgname.trim()))
					{
						return true;
					}
				}
			}
			return false;
		}
		if (!TextUtils.isEmpty(pkg) && installedApps.contains(pkg))
			return true;
		return false;
	}

	/**
	 * 校验这个应用名称对应的应用是否已经安装
	 *
	 * @param appKey
	 * @return
	 */
	private boolean containsInstalledAppValue(String appKey, Map<String, String> appNameMap)
	{
		if (appNameMap == null)
		{
			return false;
		}
		if (!TextUtils.isEmpty(appKey) && appNameMap.containsValue(appKey))
		{
			return true;
		}
		return false;
	}

	/**
	 * 判断该文件夹是否为空，为空返回true
	 *
	 * @param path
	 * @return
	 */
	private boolean isEmptyDir(String path)
	{
		try
		{
			File dir = new File(path);
			File[] files = dir.listFiles();
			if (files == null || files.length == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (OutOfMemoryError e)
		{
		}
		return true;
	}

	/**
	 * 已经安装卸载的残留文件是否是这个路径的子路径
	 *
	 * @param path
	 * @param installedApps
	 * @return
	 */
	private boolean isChildOfInstalledResidual(String path, Set<String> installedApps)
	{
		try
		{
			Iterator<String> uit = service.getCacheDatabase().getResidualMap().keySet().iterator();
			while (uit.hasNext())
			{
				String temUninstalledParent = uit.next();
				if (CacheCleaner.isChildDir(path, temUninstalledParent))
				{
					List<ResidualEntry> e = service.getCacheDatabase().getResidualMap().get(temUninstalledParent);
					for (ResidualEntry ee : e)
					{
						if (isPackageInstalled(ee.packageName, installedApps))
						{
							return true;
						}
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 从文件中得到版本号map
	 *
	 * @param apkPath
	 * @return 包名，版本号
	 */
	private Map<String, Integer> getApkVersionMap(String apkPath)
	{
		Map<String, Integer> apkVersionMap = new HashMap<String, Integer>();
		if (!TextUtils.isEmpty(apkPath))
		{
			PackageManager pm = service.getPackageManager();
			try
			{
				PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
				if (info != null)
				{
					apkVersionMap.put(info.packageName, info.versionCode);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return apkVersionMap;
	}

	/**
	 * 查找与已安装版本相同的apk文件
	 *
	 * @param pkg
	 * @return apk文件路径，未找到时返回空字符串
	 */
	private String findApkFile(String pkg)
	{
		ArrayList<String> list = new ArrayList<String>(apkScanPaths);
		Iterator<String> it = list.iterator();

		while (it.hasNext())
		{
			try
			{
				String filepath = it.next();
				File file = new File(filepath);
				File[] files = file.listFiles();
				if (files != null)
				{
					for (File f : files)
					{
						if (f != null && f.exists() && f.isFile() && f.getName().endsWith(".apk"))
						{
							Map<String, Integer> apkVersionMap = getApkVersionMap(f.getAbsolutePath());
							if (apkVersionMap.containsKey(pkg) && apkVersionMap.containsValue(DisplayUtils.getAppVersion(service, pkg)))
							{
								return f.getAbsolutePath();
							}
						}
					}
				}
			}
			catch (OutOfMemoryError e)
			{
			}
		}
		return "";
	}

	/**
	 * 检测某个文件夹是否已被忽略 <br/>
	 * true：已被忽略
	 */
	private boolean isIgnored(String pathStr)
	{
		return matchesIgnoreRule(pathStr, null);
	}

	/**
	 * 测试path是否匹配规则
	 *
	 * @param path
	 * @param rules
	 * @return 是否命中忽略规则
	 */
	private boolean matchesIgnoreRule(String path, List<CacheRule> rules)
	{
		ignoreSet = service.getIgnoreSet();
		try
		{
			if (rules == null)
			{
				if (ignoreSet == null || !ignoreSet.contains(path))
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				if (!TextUtils.isEmpty(path))
				{
					String appRoot = pathManager.getAppRootDirFromFullPath(searchPathList, path);
					for (CacheRule rule : rules)
					{
						if (!TextUtils.isEmpty(rule.path) && rule.path.indexOf("<<<") < 0)
						{
							continue;
						}
						Pattern regPre = Pattern.compile(rule.path.replace("<<<", ""));

						if (regPre.matcher(appRoot).find())
						{
							Iterator<String> ignore = ignoreSet.iterator();
							while (ignore.hasNext())
							{
								String nextReg = ignore.next();

								if (regPre.matcher(nextReg).find())
								{
									return true;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Runs under the database lock. It crosses each root with each constant suffix, and the set
	 * drops duplicates: 2 roots and 3 suffixes give at most 6 folders.
	 */
	private void initApkScanPaths()
	{
		synchronized (CacheDatabase.getInstance().getmDbLock())
		{
			apkScanPaths = new HashSet<>();
			List<String> manual_download = CacheDatabase.getInstance().getApkScanPathConstantList();

			for (String path : searchPathList)
			{
				for (String s : manual_download)
				{
					String scanPath = path + s;
					if (!apkScanPaths.contains(scanPath))
					{
						apkScanPaths.add(scanPath);
					}
				}
			}
		}
	}

	/**
	 * Clears instance first, so a later initInstance creates a new manager. Setting watcherStopped
	 * under the lock stops a watcher thread that has not yet finished from starting. A failure to
	 * unregister the receiver is printed, not thrown.
	 */
	public void unregister()
	{
		instance = null;
		synchronized (watcherLock)
		{
			watcherStopped = true;
			if (fileWatcher != null)
			{
				fileWatcher.stopWatching();
			}
		}
		try
		{
			service.unregisterReceiver(packageReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	}

}
