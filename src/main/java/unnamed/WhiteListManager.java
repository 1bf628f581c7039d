/*
 * Singleton that keeps package whitelists and junk whitelists in step between two SQLite databases
 * and in-memory sets. getInstance(context) must run first, because the constructor reads the
 * static appContext, opens both databases, and loads the package sets from them and from
 * IgnoreListUtil. The add and remove methods write to the user database and update the matching
 * in-memory set. After Register, EventBus events are handled off the posting thread: PatchInfo,
 * PackageHolder and PackageIdHolder become database writes, and WhitelistConfig is answered by
 * posting an IgnoreConfig. Every database error is caught and dropped, so a failure shows up only
 * as an empty result or a skipped write.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * 管理默认白名单、系统白名单、用户白名单以及垃圾清理白名单几个数据结构
 * 
 * 负责接收PatchInfo,PackageHolder,PackageIdHolder,WhitelistConfig事件。
 * WhitelistConfig事件包括白名单类型，再按类型的不同发送IgnoreConfig，包括curwhiteList、用户白名单信息。
 * 
 */
public class WhiteListManager {

	/**
	 * Set only by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static Context appContext = null;
	/**
	 * Cleared by unRegister, so the next getInstance builds a new manager that reloads everything
	 * from the databases.
	 */
	private static WhiteListManager instance = null;

	AssetDatabaseManager dbHelper = null;
	/**
	 * Package names from Pwhitelist rows whose IsUserList is not "1", loaded once in the
	 * constructor.
	 */
	private Set<String> liondefPkgs = new HashSet<String>();
	private Set<String> sysPkgs = new HashSet<String>();
	/**
	 * Replaced in the constructor by the IgnoreListUtil set, with the launcher package added to
	 * it.
	 */
	private Set<String> noShow = new HashSet<String>();
	/**
	 * Rows with state 1 in userigorelist; the two user add methods move a name between this set
	 * and userUnignorePkgs.
	 */
	private Set<String> userIgnorePkgs = new HashSet<String>();
	/**
	 * Rows with state 2; in getCurwhiteList these names win over every other source.
	 */
	private Set<String> userUnignorePkgs = new HashSet<String>();

	/**
	 * Opened from the bundled asset database; may be null, and each reader checks for that.
	 */
	SQLiteDatabase liondefDb = null;
	SQLiteDatabase userDb = null;

	/**
	 * Shared by several query methods; they are synchronized, so only one of them uses it at a
	 * time on this instance.
	 */
	private Cursor cursor = null;

	String whiteListName = "WhiteList";

	/**
	 * Both databases are opened before the loaders run, because getIgnoreLiondefPkg and the user
	 * set loaders read them.
	 */
	public WhiteListManager() {
		dbHelper = new AssetDatabaseManager(appContext);
		liondefDb = dbHelper.getDatabase("ignoreliondefdb");
		userDb = InternalDbManager.getInstance(appContext).getdb("lionigoredb");

		noShow = IgnoreListUtil.getIgnore_NoShow_Pkg();
		String tmpPkg = LauncherUtil.getLauncherPackageName(appContext);
		if (tmpPkg != null) {
			noShow.add(tmpPkg);
		}

		liondefPkgs = getIgnoreLiondefPkg();
		sysPkgs = IgnoreListUtil.getIgnoreSysPkg(appContext);
		userIgnorePkgs = getIgnoreUserPkgSet();
		userUnignorePkgs = getUnIgnoreUserPkgSet();
	}

	public synchronized static WhiteListManager getInstance(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new WhiteListManager();
		}
		return instance;
	}

	/**
	 * Stores state 1 with insert or replace. The memory sets change only after execSQL returns
	 * without throwing, so a failed write leaves them as they were. A null name or a null database
	 * does nothing.
	 */
	public synchronized void IgnoreUserPkgAdd(String pkgName) {
		if (userDb != null && pkgName != null) {
			try {
				String sql = "insert or replace into userigorelist(pkgname,state) values(?,1);commit;";
				userDb.execSQL(sql, new Object[] { pkgName });
				userIgnorePkgs.add(pkgName);
				userUnignorePkgs.remove(pkgName);
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Deleting before inserting keeps one type-1 row per patch: adding "/a" twice still leaves a
	 * single row.
	 */
	public synchronized void JunkApkWhiteListAdd(String patch) {
		try {
			if (userDb != null) {
				String sql1 = "delete from  junkwhitelist where patch=? and type=1;";
				userDb.execSQL(sql1, new Object[] { patch });
				String sql = "insert into junkwhitelist(patch,type) values(?,1);commit;";
				userDb.execSQL(sql, new Object[] { patch });
			}
		} catch (Exception e) {
			;
		}
	}

	public synchronized void JunkApkWhiteListrm(String patch) {
		try {
			if (userDb != null) {
				String sql1 = "delete from  junkwhitelist where patch=? and type=1;";
				userDb.execSQL(sql1, new Object[] { patch });
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Cache entries are type 2 and keyed by patch plus package; the delete makes re-adding replace
	 * the stored descript.
	 */
	public synchronized void JunkCacheAddWhiteList(String patch, String pkgname, String descript) {
		try {
			if (userDb != null) {
				String sql3 = "delete from  junkwhitelist where patch=? and package=? and type=2;";
				userDb.execSQL(sql3, new Object[] { patch, pkgname });
				String sql2 = "insert into junkwhitelist(patch,package,descript,type) values(?,?,?,2);commit;";
				userDb.execSQL(sql2, new Object[] { patch, pkgname, descript });
			}
		} catch (Exception e) {
			;
		}
	}

	public synchronized void JunkCachermWhiteList(String patch, String pkgname) {
		try {
			if (userDb != null) {
				String sql2 = "delete from  junkwhitelist where patch=? and package=? and type=2;";
				userDb.execSQL(sql2, new Object[] { patch, pkgname });
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Residual entries are type 3 and keyed by patch plus package, the same way as cache entries.
	 */
	public synchronized void JunkResidualAddWhiteList(String patch, String pkgname, String descript) {
		try {
			if (userDb != null) {
				String sql3 = "delete from  junkwhitelist where patch=? and package=? and type=3;";
				userDb.execSQL(sql3, new Object[] { patch, pkgname });
				String sql2 = "insert into junkwhitelist(patch,package,descript,type) values(?,?,?,3);commit;";
				userDb.execSQL(sql2, new Object[] { patch, pkgname, descript });
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Matches rows by patch and descript, not by package, so callers must pass the description
	 * that was stored when the row was added.
	 */
	public synchronized void JunkResidualrmWhiteList(String patch, String descript) {
		try {
			if (userDb != null) {
				String sql2 = "delete from  junkwhitelist where patch=? and descript=? and type=3;";
				userDb.execSQL(sql2, new Object[] { patch, descript });
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * The isRegistered check makes repeat calls harmless. The onEventAsync handlers receive
	 * nothing until this has run.
	 */
	public void Register() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Mirror of IgnoreUserPkgAdd with state 2: the name moves out of userIgnorePkgs and into
	 * userUnignorePkgs.
	 */
	public synchronized void UnIgnoreUserPkgAdd(String pkgName) {
		if (userDb != null && pkgName != null) {
			try {
				String sql = "insert or replace into userigorelist(pkgname,state) values(?,2);commit;";
				userDb.execSQL(sql, new Object[] { pkgName });
				userIgnorePkgs.remove(pkgName);
				userUnignorePkgs.add(pkgName);
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * get cur whitePackage list
	 * 
	 * @return
	 */
	public synchronized List<String> getCurwhiteList() {
		// Builds user ∪ default ∪ system, minus the user-removed names. Because the result is a
		// list, names can repeat. For example, user {a}, liondef {a,b}, sys {c} and unignore {b}
		// give [a, a, c], since removeAll drops every b.
		List<String> curwhiteList = new ArrayList<String>();
		try {
			curwhiteList.addAll(userIgnorePkgs);
			curwhiteList.addAll(liondefPkgs);
			curwhiteList.addAll(sysPkgs);
			curwhiteList.removeAll(userUnignorePkgs);
		} catch (Exception e) {
			;
		}
		return curwhiteList;
	}

	/**
	 * get 默认db中Pwhitelist 的包名set
	 * 
	 * @return
	 */
	public synchronized Set<String> getIgnoreLiondefPkg() {
		Set<String> list = new HashSet<String>();
		try {
			if (liondefDb != null) {
				// The query sorts by id desc, but the HashSet throws that order away.
				cursor = liondefDb.query("Pwhitelist", new String[] { "Package_Name" }, "IsUserList!=?",
						new String[] { "1" }, null, null, "id desc", null);
				int coutNum = cursor.getCount();
				cursor.moveToFirst();
				for (int i = 0; i < coutNum; i++) {
					list.add(cursor.getString(cursor.getColumnIndex("Package_Name")));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return list;

	}

	/**
	 * 从数据库中读取用户设置的白名单列表
	 * 
	 * @return
	 */
	public synchronized List<String> getIgnoreUserPkgList() {
		List<String> list = new ArrayList<String>();
		try {
			if (userDb != null) {
				// Newest rows come first, because of id desc; unlike the Set variant, the list
				// keeps that order.
				Cursor cursor = userDb.rawQuery("select pkgname from userigorelist where state=? order by id desc",
						new String[] { "1" });
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return list;
	}

	/**
	 * 从数据库中读取用户设置的白名单集合
	 * 
	 * @return
	 */
	public synchronized Set<String> getIgnoreUserPkgSet() {
		Set<String> set = new HashSet<String>();
		try {
			if (userDb != null) {
				// Same query as getIgnoreUserPkgList, but collected into a Set for the constructor
				// and for fast membership checks.
				Cursor cursor = userDb.rawQuery("select pkgname from userigorelist where state=? order by id desc",
						new String[] { "1" });
				while (cursor.moveToNext()) {
					set.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return set;
	}

	/**
	 * Returns the patch column of all type-1 rows, in the order the database returns them.
	 */
	public synchronized List<String> getJunkApkWhiteList() {
		List<String> list = new ArrayList<String>();
		try {
			if (userDb != null) {
				String[] columns = new String[] { "patch" };
				cursor = userDb.query("junkwhitelist", columns, "type=?", new String[] { "1" }, null, null, null, null);
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("patch")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return list;
	}

	public synchronized List<String> getJunkApkWhiteListforview() {
		List<String> list = new ArrayList<String>();
		try {
			if (userDb != null) {
				String[] columns = new String[] { "patch" };
				cursor = userDb.query("junkwhitelist", columns, "type=?", new String[] { "1" }, null, null, null, null);
				int rowNum = cursor.getCount();
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("patch")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return list;
	}

	/**
	 * Maps each type-2 row into a JunkWhiteListItem, sorted by package, with descript becoming the
	 * title.
	 */
	public synchronized List<JunkWhiteListItem> getJunkCacheWhiteList() {
		List<JunkWhiteListItem> list = new ArrayList<JunkWhiteListItem>();
		try {
			if (userDb != null) {
				String s = "select  package,patch,descript from  junkwhitelist where type=2  order by package";
				cursor = userDb.rawQuery(s, null);
				int rowCount = cursor.getCount();
				while (cursor.moveToNext()) {
					JunkWhiteListItem item = new JunkWhiteListItem();
					String p = cursor.getString(cursor.getColumnIndex("package"));
					String path = cursor.getString(cursor.getColumnIndex("patch"));
					String des = cursor.getString(cursor.getColumnIndex("descript"));
					item.title = des;
					item.path = path;
					item.packageName = p;
					list.add(item);

				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return list;
	}

	/**
	 * Returns only the patch values, for types 2 and 3 together, sorted by package.
	 */
	public synchronized List<String> getJunkPatchWhiteList() {
		List<String> list = new ArrayList<String>();
		try {
			if (userDb != null) {
				String s = "select  package,patch,descript from  junkwhitelist where type in(2,3)  order by package";
				cursor = userDb.rawQuery(s, null);
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("patch")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return list;
	}

	/**
	 * Same mapping as getJunkCacheWhiteList, but for type-3 rows.
	 */
	public synchronized List<JunkWhiteListItem> getJunkResidualWhiteList() {
		List<JunkWhiteListItem> list = new ArrayList<JunkWhiteListItem>();
		try {
			if (userDb != null) {
				String s = "select  package,patch,descript from  junkwhitelist where type=3  order by package";
				cursor = userDb.rawQuery(s, null);
				int rowCount = cursor.getCount();
				while (cursor.moveToNext()) {
					JunkWhiteListItem item = new JunkWhiteListItem();
					String p = cursor.getString(cursor.getColumnIndex("package"));
					String path = cursor.getString(cursor.getColumnIndex("patch"));
					String des = cursor.getString(cursor.getColumnIndex("descript"));
					item.title = des;
					item.path = path;
					item.packageName = p;
					list.add(item);

				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return list;
	}

	/**
	 * 从数据库中读取用户移出白名单的包名列表
	 * 
	 * @return
	 */
	public synchronized List<String> getUnIgnoreUserPkgList() {
		List<String> list = new ArrayList<String>();
		try {
			if (userDb != null) {
				// Selects state 2 rows, the names the user removed from the whitelist, newest
				// first.
				Cursor cursor = userDb.rawQuery("select pkgname from userigorelist where state=? order by id desc",
						new String[] { "2" });
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return list;
	}

	/**
	 * 从数据库中读取用户移出白名单的包名集合
	 * 
	 * @return
	 */
	public synchronized Set<String> getUnIgnoreUserPkgSet() {
		Set<String> set = new HashSet<String>();
		try {
			if (userDb != null) {
				// State 2 rows as a Set; the constructor uses it to fill userUnignorePkgs.
				Cursor cursor = userDb.rawQuery("select pkgname from userigorelist where state=? order by id desc",
						new String[] { "2" });
				while (cursor.moveToNext()) {
					set.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			;
		}
		return set;
	}

	/**
	 * The type picks one of three add methods. TYPE_ONE is written only when liondefDb was opened,
	 * although the row goes to userDb.
	 */
	public void onEventAsync(PatchInfo patchHolder) {
		if (PatchInfo.TYPE_ONE == patchHolder.getType()) {
			if (liondefDb != null) {
				JunkApkWhiteListAdd(patchHolder.getpatch());
			}
		}
		if (PatchInfo.TYPE_TWO == patchHolder.getType()) {
			JunkCacheAddWhiteList(patchHolder.getpatch(), patchHolder.getPkgName(), patchHolder.getNote());
		}
		if (PatchInfo.TYPE_THREE == patchHolder.getType()) {
			JunkResidualAddWhiteList(patchHolder.getpatch(), patchHolder.getPkgName(), patchHolder.getNote());
		}
	}

	public void onEventAsync(PackageHolder packageHolder) {
		String packageName = packageHolder.getPackageName();
		try {
			// Adds the package to the user whitelist (state 1); a null name is ignored by
			// IgnoreUserPkgAdd.
			IgnoreUserPkgAdd(packageName);
		} catch (Exception e) {
			;
		}

	}

	public void onEventAsync(PackageIdHolder packageIdHolder) {
		String packageName = packageIdHolder.getPackageName();
		try {
			// Marks the package as removed by the user (state 2), so getCurwhiteList drops it.
			UnIgnoreUserPkgAdd(packageName);
		} catch (Exception e) {
			;
		}
	}

	public void onEventAsync(WhitelistConfig whitelistConfig) {
		// The type comes from a static getter on WhitelistConfig, not from the event instance that
		// was passed in. The SYSTEM reply carries the user-removed list.
		if (WhitelistConfig.getwhitelisttype() == WhitelistConfig.TYPE_SYSTEM) {
			EventBus.getDefault().post(new IgnoreConfig(getCurwhiteList(), sysPkgs, getUnIgnoreUserPkgList(),
					IgnoreConfig.TYPE_SYSTEM));
		}
		// The USER reply carries the user-added list instead. Both replies pass the live sysPkgs
		// field itself.
		if (WhitelistConfig.getwhitelisttype() == WhitelistConfig.TYPE_USER) {
			EventBus.getDefault().post(new IgnoreConfig(getCurwhiteList(), sysPkgs, getIgnoreUserPkgList(),
					IgnoreConfig.TYPE_USER));
		}
	}

	/**
	 * 清除单例并注销事件监听。
	 */
	public void unRegister() {
		// The singleton is cleared before unregistering. Code that still holds this object can
		// keep calling its synchronized methods.
		instance = null;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
