/*
 * Holds file-cleaning rules parsed from a rules file into in-memory maps shared through a
 * singleton. loadrulstring copies the bundled asset "internal" into the app's files directory when
 * needed, decodes it through DB_PW_Assistant, then splits it into lines and tab-separated columns.
 * The lines form four counted sections, cache rules, app residual entries, custom folders and APK
 * scan paths, each opened by a "liontable" header line. The getters hand out the live maps, and
 * parsing runs under dbLock, which getmDbLock exposes so readers can take the same lock.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lionmobi.util.DB_PW_Assistant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheDatabase {
	/**
	 * Returns the field itself, so callers see later clears and reloads.
	 */
	public List<String> getApkScanPathConstantList() {
		return this.apkScanPaths;
	}

	/**
	 * Built from a seven-column cache record: id, package key, path, label, full path, kind and
	 * level.
	 */
	public static class CacheRule {
		public String path;
		public int id;
		public String packageKey;
		public String label;
		public int kind;
		public String fullPath;
		public int level;

		public CacheRule() {
		}
	}

	/**
	 * Built from a four-column app record; column 0 is not stored.
	 */
	public static class ResidualEntry {
		public String appName;
		public String packageName;
		public int count;
		public String cacheKey;

		public ResidualEntry() {
			this.count = 0;
		}
	}

	private static CacheDatabase instance;
	private static Object instanceLock;
	Map<String, List<CacheRule>> cachesMap;
	Map<String, List<ResidualEntry>> residualMap;
	Map<String, List<CacheRule>> pathCaches;
	Map<String, List<CacheRule>> extraCaches;
	Map<String, List<ResidualEntry>> extraResiduals;
	Map<String, OptionItem> customFolders;
	List<String> apkScanPaths;
	protected Object dbLock;
	boolean loaded;

	static {
		CacheDatabase.instance = null;
		CacheDatabase.instanceLock = new Object();
	}

	public CacheDatabase() {
		this.dbLock = new Object();
		this.loaded = false;
		// The first object constructed becomes the singleton, even when not created through
		// getInstance.
		if (CacheDatabase.instance == null) {
			CacheDatabase.instance = this;
		}
		this.cachesMap = new ConcurrentHashMap<String, List<CacheRule>>();
		this.residualMap = new ConcurrentHashMap<String, List<ResidualEntry>>();
		this.pathCaches = new ConcurrentHashMap<String, List<CacheRule>>();
		this.extraCaches = new ConcurrentHashMap<String, List<CacheRule>>();
		this.extraResiduals = new ConcurrentHashMap<String, List<ResidualEntry>>();
		this.customFolders = new ConcurrentHashMap<String, OptionItem>();
		this.apkScanPaths = new ArrayList<String>();
	}

	public static CacheDatabase getInstance() {
		synchronized (CacheDatabase.instanceLock) {
			if (CacheDatabase.instance == null) {
				CacheDatabase.instance = new CacheDatabase();
			}
		}
		return CacheDatabase.instance;
	}

	protected void CopyAssertFileToDisk(final InputStream in,
			final OutputStream out) throws IOException {
		// Copies in 1000-byte chunks until read returns 0 or -1.
		final byte[] b = new byte[1000];
		for (int len = in.read(b); len > 0; len = in.read(b)) {
			out.write(b, 0, len);
		}
	}

	public Map<String, List<CacheRule>> getCachesMap() {
		return this.cachesMap;
	}

	public Map<String, List<ResidualEntry>> getResidualMap() {
		return this.residualMap;
	}

	public Object getmDbLock() {
		return this.dbLock;
	}

	public Map<String, OptionItem> initCustomFolder() {
		return this.customFolders;
	}

	/**
	 * Holds dbLock for the whole reload so readers using getmDbLock never see a half-cleared
	 * state.
	 */
	public void loadrulstring(final Context context) {
		synchronized (this.dbLock) {
			InputStream in = null;
			FileOutputStream out = null;
			final String filepath = context.getFilesDir().getPath() + "/"
					+ "lioncloud";
			final File file = new File(filepath);
			if (!file.exists()) {
				file.mkdir();
			}
			final String internalpath = context.getFilesDir().getPath() + "/"
					+ "lioncloud" + "/" + "lionrule";
			final File internalpathfile = new File(internalpath);
			long cacheCount = 0L;
			long appCount = 0L;
			long customCount = 0L;
			long apkCount = 0L;
			final AssetManager assetmanager = context.getAssets();
			try {
				// copy the bundled rules unless a newer downloaded copy is already on disk
				if (UserTypeHelper.getLionRuledbSP_CacheDbversion(context)
						- UserTypeHelper
								.getDbversionAssets(context, "dbversion.txt") <= 0L
						|| !internalpathfile.exists()) {
					in = assetmanager.open("internal");
					out = new FileOutputStream(internalpathfile);
					this.CopyAssertFileToDisk(in, out);
				}
				// Parsing works on the decoded text, not on the raw file that was copied.
				final String filecontent = DB_PW_Assistant.getInstance()
						.getlionrule(internalpathfile.getPath());
				final StringReader reader = new StringReader(filecontent);
				final String[] records = filecontent.split("\n");
				// Everything is cleared first, so an early return on a bad header leaves only the
				// records parsed so far.
				this.cachesMap.clear();
				this.residualMap.clear();
				this.pathCaches.clear();
				this.extraCaches.clear();
				this.extraResiduals.clear();
				this.customFolders.clear();
				this.apkScanPaths.clear();
				for (int i = 0; i < records.length; ++i) {
					final String[] tmp = records[i].split("\\t");
					if (i == 0) {
						if (!tmp[0].equals("liontable")
								|| !tmp[1].equals("cache")) {
							return;
						}
						cacheCount = Long.parseLong(tmp[2]);
					}
					// A zero count in any section stops every later header check, so all later
					// sections stay empty.
					if (cacheCount != 0L && i == cacheCount + 1L) {
						if (!tmp[0].equals("liontable")
								|| !tmp[1].equals("app")) {
							return;
						}
						appCount = Long.parseLong(tmp[2]);
					}
					if (cacheCount != 0L && appCount != 0L
							&& i == cacheCount + appCount + 2L) {
						if (!tmp[0].equals("liontable")
								|| !tmp[1].equals("custompath")) {
							return;
						}
						customCount = Long.parseLong(tmp[2]);
					}
					if (cacheCount != 0L && appCount != 0L
							&& customCount != 0L
							&& i == cacheCount + appCount + customCount + 3L) {
						if (!tmp[0].equals("liontable")
								|| !tmp[1].equals("apkpath")) {
							return;
						}
						apkCount = Long.parseLong(tmp[2]);
					}
					if (i != 0 && cacheCount != 0L && appCount == 0L
							&& i <= cacheCount) {
						// Lines without exactly seven columns, or with a non-integer id, kind or
						// level, are skipped.
						if (tmp.length != 7) {
							continue;
						}
						final CacheRule rule = new CacheRule();
						try {
							rule.id = Integer.parseInt(tmp[0]);
						} catch (Exception ex) {
							continue;
						}
						rule.packageKey = tmp[1];
						rule.path = tmp[2];
						rule.label = tmp[3];
						rule.fullPath = AppLockUtilsHolder
								.replacepathutilchar(tmp[4], rule.packageKey);
						if (TextUtils.isEmpty(rule.label)) {
							rule.label = "Cache";
						}
						try {
							rule.kind = Integer.parseInt(tmp[5]);
							rule.level = Integer.parseInt(tmp[6]);
						} catch (Exception ex2) {
							continue;
						}
						// Kind 1 goes to cachesMap and every other kind to pathCaches; both are
						// grouped by package key.
						if (rule.kind == 1) {
							if (this.cachesMap.keySet().contains(
									rule.packageKey)) {
								this.cachesMap.get(rule.packageKey).add(rule);
							} else {
								this.cachesMap
										.put(rule.packageKey,
												new ArrayList<CacheRule>() {
													{
														this.add(rule);
													}
												});
							}
						} else if (this.pathCaches.keySet().contains(
								rule.packageKey)) {
							this.pathCaches.get(rule.packageKey).add(rule);
						} else {
							this.pathCaches.put(rule.packageKey,
									new ArrayList<CacheRule>() {
										{
											this.add(rule);
										}
									});
						}
					}
					// App records lie strictly between the app header and the custompath header,
					// and they are grouped by cacheKey (column 3).
					if (i != 0 && cacheCount != 0L && appCount != 0L
							&& i > cacheCount + 1L
							&& i < cacheCount + appCount + 2L) {
						if (tmp.length != 4) {
							continue;
						}
						final ResidualEntry entry = new ResidualEntry();
						entry.packageName = tmp[1];
						entry.appName = tmp[2];
						entry.cacheKey = tmp[3];
						if (this.residualMap.keySet().contains(entry.cacheKey)) {
							this.residualMap.get(entry.cacheKey).add(entry);
						} else {
							this.residualMap.put(entry.cacheKey,
									new ArrayList<ResidualEntry>() {
										{
											this.add(entry);
										}
									});
						}
					}
					// The else branch is taken only for lines strictly between the custompath and
					// apkpath headers.
					if (i == 0 || cacheCount == 0L || appCount == 0L
							|| customCount == 0L
							|| i <= cacheCount + appCount + 2L
							|| i >= cacheCount + appCount + customCount + 3L) {
						// Only single-column lines after the apkpath header are added, and
						// apkCount only has to be non-zero; it does not cap the number read.
						if (i != 0 && cacheCount != 0L && appCount != 0L
								&& customCount != 0L && apkCount != 0L
								&& i > cacheCount + appCount + customCount + 3L
								&& tmp.length == 1) {
							this.apkScanPaths.add(tmp[0]);
						}
					} else {
						if (tmp.length != 2) {
							continue;
						}
						// Keyed by the item's name, so a later duplicate replaces an earlier one.
						final OptionItem option = new OptionItem(tmp[0], tmp[1]);
						this.customFolders.put(option.name, option);
					}
				}
			} catch (IOException e) {
				// Only IOException is caught here; a non-numeric count or a header with too few
				// columns throws out of the method.
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					// out is non-null only when the asset was copied on this call.
					if (out != null) {
						out.close();
					}
				} catch (IOException ex3) {
				}
			}
		}
	}
}
