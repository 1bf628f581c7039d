/*
 * Finds files of common media, document, archive and package types on device storage and reports
 * each one as an event, doing the search on its own thread. The constructor captures the storage
 * roots once. run then scans each root's bluetooth folder, its Download folder and a fixed table
 * of per-app folders, in that order, and finally posts a completion event. Each scan lists only
 * the direct children of a folder and keeps regular files whose extension is in the accepted list.
 * Each kept file becomes an AppDetail carrying source, timestamp, size, type code and category
 * code, wrapped in an InfoHolder and posted on the default EventBus, so subscribers receive
 * results one by one while the scan is still running.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Extending Thread lets the directory walk run off the caller's thread once start is called;
 * calling run directly would instead do the whole scan synchronously on the caller's thread.
 */
public class FileScanner extends Thread {

    // Each entry: {package name, app name, directory relative to a storage root}
    String[][] appDirectories =
            new String[][]{{"cm.aptoide.pt", "Aptoide", "/.aptoide/apks"}, {
                    "com.qihoo360.mobilesafe", "360MobileSafe",
                    "/.dir_com.qihoo.secstore/dir_download"}, {
                    "com.anyview", "Anyview Reader", "/.ishugui/books"}, {
                    "com.changba", "Singbar", "/.ktv/music"}, {"tv.pps.mobile",
                    "iQIYI Video", "/.pps/download"}, {
                    "tv.pps.mobile", "iQIYI Video", "/.qiyi"}, {
                    "com.qq.ac.android", "腾讯动漫", "/.qqcomic/comics"}, {
                    "com.fone.player", "100tv聚好看", "/100tv/video"}, {
                    "com.qihoo.browser", "360Browser", "/360Browser/download"}, {
                    "com.qihoo.browser", "360Browser", "/360Browser/novel"}, {
                    "com.qihoo.appstore", "360手机助手", "/360Download"}, {
                    "com.qihoo360.mobilesafe", "360MobileSafe", "/360Download"}, {
                    "com.qihoo.expressbrowser", "360极速浏览器",
                    "/360ExpressBrowser/download"}, {
                    "com.qihoo.expressbrowser", "360极速浏览器",
                    "/360ExpressBrowser/novel"}, {
                    "com.qihoo360.launcher", "360 Launcher",
                    "/360launcher/wallpaper/download/infos"}, {
                    "com.qihoo.padbrowser", "360安全浏览器(Pad版)",
                    "/360PadBrowser/download"}, {
                    "com.qihoo.padbrowser", "360安全浏览器(Pad版)",
                    "/360PadBrowser/novel"}, {
                    "com.qihoo.haosou", "好搜", "/360reader/novel"}, {
                    "com.qihoo.video", "360影视大全",
                    "/360Video/360VideoCache"}, {
                    "com.qihoo.video", "360影视大全", "/360Video/download"}, {
                    "com.qihoo.video", "360影视大全", "/360Video/zhushou"}, {
                    "com.dragon.android.pandaspace", "91助手",
                    "/91 WireLess/PandaSpace/apps"}, {
                    "com.nd.android.pandareader", "91熊猫看书",
                    "/91PandaReader/download"}, {
                    "com.nd.android.pandareader", "91熊猫看书",
                    "/91PandaReader/软件"}, {
                    "com.amazon.mp3", "Amazon Music", "/amazonmp3"}, {
                    "cn.mozilla.firefox", "Firefox火狐浏览器",
                    "/Android/data/cn.mozilla.firefox/files/download"}, {
                    "com.aldiko.android", "Aldiko Book Reader",
                    "/Android/data/com.aldiko.android/files/.drmdownload"}, {
                    "com.amazon.kindle", "Kindle",
                    "/Android/data/com.amazon.kindle/files"}, {
                    "com.amazon.venezia", "amazon apps",
                    "/Android/data/com.amazon.venezia/files/apks"}, {
                    "com.android.aldiko", "Aldiko Book Reader Premium",
                    "/Android/data/com.android.aldiko/files/.download"}, {
                    "com.bittorrent.client", "BitTorrent",
                    "/Android/data/com.bittorrent.client/files/download"}, {
                    "com.coolapk.market", "CoolMarket",
                    "/Android/data/com.coolapk.market/files/Download"}, {
                    "com.flowshopme.youlike", "You Like",
                    "/Android/data/com.flowshopme.youlike/download"}, {
                    "com.google.android.music", "Google Play Music",
                    "/Android/data/com.google.android.music/files"}, {
                    "com.google.android.videos", "Google Play Movies & TV",
                    "/Android/data/com.google.android.videos/files/Movies"}, {
                    "com.google.android.videos", "Google Play Movies & TV",
                    "/Android/data/com.google.android.videos/files/video"}, {
                    "com.google.android.youtube", "YouTube",
                    "/Android/data/com.google.android.youtube/files"}, {
                    "com.huawei.appmarket", "华为应用市场",
                    "/Android/data/com.huawei.appmarket/appcache"}, {
                    "com.ifeng.newvideo", "iFeng Video",
                    "/Android/data/com.ifeng.newvideo/files/download"}, {
                    "com.iyuba.CSvoa", "VOA常速英语",
                    "/Android/data/com.iyuba.CSvoa/files/audio"}, {
                    "com.iyuba.voa", "VOA慢速英语",
                    "/Android/data/com.iyuba.voa/files/audio"}, {
                    "com.iyuba.VoaVideo", "VOA英语视频",
                    "/Android/data/com.iyuba.VoaVideo/files/audio"}, {
                    "com.mobile.indiapp", "9Apps",
                    "/Android/data/com.mobile.indiapp/apk"}, {
                    "com.tencent.mtt", "QQ Browser",
                    "/Android/data/com.qzone/files/cache/qz_external_resource"}, {
                    "com.tecace.cameraace", "CameraAce",
                    "/Android/data/com.tecace.cameraace/download"}, {
                    "com.ted.android", "TED",
                    "/Android/data/com.ted.android/files"}, {
                    "com.zoom.megatube", "Megtube Playlist Music Player",
                    "/Android/data/com.zoom.megatube/files"}, {
                    "es.ono.MiOno", "miOno",
                    "/Android/data/es.ono.MiOno/files/download"}, {
                    "org.mozilla.firefox", "Firefox",
                    "/Android/data/org.mozilla.firefox/files/download"}, {
                    "org.mozilla.firefox_beta", "firefox beta",
                    "/Android/data/org.mozilla.firefox_beta/files/download"}, {
                    "tv.danmaku.bili", "哔哩哔哩动画",
                    "/Android/data/tv.danmaku.bili/download"}, {
                    "cn.opda.a.phonoalbumshoushou", "Baidu Phone Assitantor",
                    "/AndroidOptimizer/apkdownloader"}, {
                    "com.jiasoft.swreader", "安卓读书", "/AndroidReader/download"}, {
                    "com.anyview", "Anyview Reader", "/Anyview/books"}, {
                    "cn.goapk.market", "安智市场", "/anzhi/download"}, {
                    "cn.goapk.market", "安智市场", "/anzhi_backup/download"}, {
                    "com.apusapps.browser", "Apus Browser",
                    "/apusapps/browser/download"}, {
                    "com.baidu.appsearch", "App Search",
                    "/baidu/AppSearch/downloads"}, {
                    "com.baidu.browser.inter", "百度浏览器", "/BaiduDownloads"}, {
                    "com.baidu.yuedu", "BaiduYuedu", "/BaiduYuedu/download"}, {
                    "com.tencent.android.qqdownloader", "Tencent Apps",
                    "/BaoDownload"}, {
                    "com.storm.smart", "暴风影音", "/baofeng/.download"}, {
                    "com.storm.smart", "暴风影音", "/baofeng/audio"}, {
                    "com.storm.smart", "暴风影音", "/baofeng/download"}, {
                    "com.storm.smart", "暴风影音", "/baofeng/music"}, {
                    "com.storm.smart", "暴风影音", "/baofeng/video"}, {
                    "org.coolreader", "Cool Reader", "/Books/____"}, {
                    "com.flyersoft.moonreader", "Moon Reader",
                    "/Books/MoonReader"}, {
                    "com.flyersoft.moonreaderp", "Moon Reader",
                    "/Books/MoonReader"}, {
                    "com.hisunflytone.android", "Cartoon", "/CMDM/Content"}, {
                    "com.secretlisa.beidanci", "单词锁屏", "/dancisuoping/download"}, {
                    "com.quvideo.xiaoying", "VivaVideo", "/DCIM/VivaVideo"}, {
                    "com.quvideo.xiaoying.pro", "VivaVideo Pro",
                    "/DCIM/VivaVideo"}, {
                    "com.dianxinos.dxhome", "Dianxin Launcher",
                    "/Dianxinos/market/wifipredownloads"}, {
                    "com.iflytek.ringdiyclient.ringbooks", "铃声大全",
                    "/diyring_download/app"}, {
                    "com.shoujiduoduo.ringtone", "Phone Ringtone",
                    "/DMDownload"}, {
                    "com.voicedragon.musicclient", "Music Radar DoReSo",
                    "/Doreso/Music"}, {
                    "com.adobe.reader", "Adobe Acrobat",
                    "/Download/Adobe Reader"}, {
                    "com.app.downloadmanager", "免费下载", "/downloadmanager"}, {
                    "com.duokan.reader", "DuoKan", "/Duokan/Downloads/Cloud"}, {
                    "com.duomi.android", "多米音乐", "/DUOMI/music"}, {
                    "com.esbook.reader", "宜搜小说", "/easou_book/book"}, {
                    "com.esbook.reader", "宜搜小说", "/easou_book/download"}, {
                    "com.funshion.video", "Funshion Video",
                    "/funshion/media"}, {
                    "com.funshion.video.mobile", "风行视频", "/funshion/media"}, {
                    "com.funshion.video.phone1", "风行视频", "/funshion/media"}, {
                    "com.funshion.video.pad", "Funshion HD",
                    "/funshion/pad/media"}, {
                    "com.picadelic.fxguru", "FxGuru",
                    "/FxGuru/thumbnails"}, {
                    "com.geili.koudai", "Pocket shopping",
                    "/geili/downloads"}, {
                    "com.get5.store", "Get5 Store", "/GET5Store/apps"}, {
                    "jb.activity.mbook", "GGBook看书", "/GGBook/files"}, {
                    "com.jiubang.goscreenlock", "GO Locker", "/GoLocker/download"}, {
                    "com.hiapk.marketpho", "HiMarket",
                    "/hiapk_market/app/download"}, {
                    "com.hola.launcher", "Hola Launcher",
                    "/holalauncher/app"}, {
                    "com.htcmarket", "HTC Marketplace", "/htcmarket/app"}, {
                    "com.chaozh.iReader", "iReader", "/iReader/books"}, {
                    "com.chaozh.iReaderFree", "iReader", "/iReader/books"}, {
                    "com.chaozh.iReaderFree15", "iReader", "/iReader/books"}, {
                    "com.chaozh.iReaderFree", "iReader", "/iReader/iDown"}, {
                    "com.chaozh.iReader", "iReader", "/iReader/iReader"}, {
                    "com.chaozh.iReaderFree", "iReader", "/iReader/iReader"}, {
                    "com.chaozh.iReaderFree15", "iReader", "/iReader/iReader"},
                    {"com.ijinshan.kbatterydoctor_en", "Battery Doctor",
                            "/kbatterydoctor/download"}, {
                    "com.kugou.android", "Kugou Music", "/kgmusic/download"}, {
                    "com.amazon.kindle", "Kindle", "/kindle"}, {
                    "com.kingreader.framework", "KingReader",
                    "/KingReader/BookShelf"}, {
                    "com.kingreader.framework.google", "KingReader",
                    "/KingReader/BookShelf"}, {
                    "com.kingreader.framework", "KingReader",
                    "/KingReader/Downloads"}, {
                    "com.kingreader.framework.google", "KingReader",
                    "/KingReader/Downloads"}, {
                    "com.kingroot.kinguser", "KingRoot", "/Kinguserdown"}, {
                    "com.hunter.kuaikan", "快看", "/kuaikan/book"}, {
                    "cn.kuwo.player", "酷我音樂", "/KuwoMusic/music"}, {
                    "cn.kuwo.player", "酷我音樂", "/KuwoMusic/mvDownload"}, {
                    "com.lenovo.safecenter", "乐安全", "/LesafeDownload"}, {
                    "com.letv.android.client", "LETV", "/letv/storage/download"},
                    {"com.xiaomi.market", "Xiao mi Market", "/MiMarket/files"},
                    {
                            "com.duokan.fiction", "小米小说",
                            "/MiReader/Downloads/Cloud"}, {
                    "com.duokan.fiction", "小米小说",
                    "/MiReader/Downloads/CloudPrivateBooks"}, {
                    "com.miui.mihome2", "Mi Launcher", "/MIUI/app"}, {
                    "com.mobile9.market.ggs", "mobile9",
                    "/mobile9/apps"}, {
                    "com.clov4r.android.nil.noplug", "MoboPlayer",
                    "/mobo_video"}, {
                    "com.mobogenie", "Mobogenie", "/mobogenie/app"}, {
                    "com.mobogenie", "Mobogenie", "/mobogenie/ebook"}, {
                    "com.mobogenie", "Mobogenie", "/mobogenie/image"}, {
                    "com.mobogenie", "Mobogenie", "/mobogenie/video"}, {
                    "com.moji.mjweather", "Moji Weather",
                    "/moji/mojiDownload"}, {"com.cm.launcher",
                    "Cheetah Launcher", "/moxiu/thwallpaper"}, {
                    "com.mx.browser", "遨游浏览器", "/MxBrowser/Downloads"}, {
                    "com.netease.cloudmusic", "NetEase Music",
                    "/netease/cloudmusic/Cache/Music"}, {
                    "com.netease.cloudmusic", "NetEase Music",
                    "/netease/cloudmusic/dj"}, {
                    "com.netease.cloudmusic", "NetEase Music",
                    "/netease/cloudmusic/music"}, {
                    "com.tencent.ibibo.mtt", "ONE Browser", "/OneBrowser"}, {
                    "me.onemobile.android", "1Mobile Market",
                    "/onemobile_download"}, {
                    "com.pplive.androidphone", "PPTV", "/pptv/download"}, {
                    "com.netease.pris", "网易云阅读", "/pris/book"}, {
                    "com.netease.pris", "网易云阅读", "/pris/download"}, {
                    "com.musicqiyi.mvideo", "iQIYI Mvideo",
                    "/QiYiVideo_Local/QiYiVideo_91"}, {
                    "com.tencent.mtt", "QQ Browser", "/QQBrowser/.novels"}, {
                    "com.tencent.padbrowser", "QQ Browser", "/QQBrowser/.novels"},
                    {
                            "com.tencent.mtt", "QQ Browser",
                            "/QQBrowser/安装包"}, {
                    "com.tencent.mtt", "QQ Browser",
                    "/QQBrowser/其他"}, {
                    "com.tencent.mtt", "QQ Browser", "/QQBrowser/视频"}, {
                    "com.tencent.padbrowser", "QQ Browser", "/QQBrowser/视频"}, {
                    "com.tencent.qqmusic", "QQ Music", "/qqmusic/mv"}, {
                    "com.tencent.qqmusic", "QQ Music", "/qqmusic/song"}, {
                    "com.qxtimes.ring", "中国好铃声", "/Qxtimes/downloads"},
                    {
                            "com.xs.cn", "小说阅读网", "/readnovel/downBook"}, {
                    "com.shuqi.controller", "书旗小说",
                    "/shuqi/.userBookDownLoad/.book"}, {
                    "com.shuqi.controller", "书旗小说",
                    "/shuqi/downfromshenma"}, {
                    "com.sohu.sohuvideo", "Sohu Video",
                    "/shvdownload/video"}, {
                    "com.nd.android.smarthome", "安卓桌面",
                    "/SmartHome/Downloads"}, {
                    "com.sohu.inputmethod.sogou", "Sogou Input Method",
                    "/sogou/download"}, {
                    "com.shuame.sprite", "精灵助手", "/sprite/apk"}, {
                    "com.tadu.android", "塔读文学", "/tadu/books"}, {
                    "com.qihoo.appstore.bookstore", "360小说大全",
                    "/tadu/tadureader/books"}, {
                    "com.taobao.reader", "淘宝阅读",
                    "/tbReader/1/downloads/books"}, {
                    "org.telegram.messenger", "Telegram",
                    "/Telegram/Telegram Video"}, {
                    "com.tencent.mm", "WeChat",
                    "/tencent/MicroMsg/Download"}, {
                    "com.tencent.android.qqdownloader", "Tencent Apps",
                    "/tencent/tassistant/apk"}, {
                    "com.tencent.qqmusic", "QQ Music",
                    "/tencent/tassistant/apk"}, {
                    "com.qzone", "QQ Zone",
                    "/tencent/tassistant/video"}, {
                    "com.tencent.android.qqdownloader", "Tencent Apps",
                    "/tencent/tassistant/video"}, {
                    "com.tencent.mm", "WeChat",
                    "/tencent/tassistant/video"}, {
                    "com.tencent.qqmusic", "QQ Music",
                    "/tencent/tassistant/video"}, {
                    "com.tencent.qq.kddi", "QQ 日本版",
                    "/tencent/TMAssistantSDK/download"}, {
                    "com.qzone", "QQ Zone",
                    "/tencent/TMAssistantSDK/Download/com.qzone"}, {
                    "com.tencent.mobileqq", "QQ",
                    "/tencent/TMAssistantSDK/download/com.tencent.mobileqq"},
                    {"com.xunlei.downloadprovider", "迅雷", "/ThunderDownload"},
                    {
                            "com.ximalaya.ting.android", "喜马拉雅听书",
                            "/ting/download"}, {
                    "com.tudou.android", "土豆视频",
                    "/tudou/offlinedata"}, {
                    "radiotime.player", "TuneIn Radio Pro",
                    "/TuneIn Radio"}, {
                    "tunein.player", "TuneIn Radio", "/TuneIn Radio"}, {
                    "com.anysoft.tyyd", "氧气听书", "/tyyd/book"}, {
                    "com.uc.browser.en", "UC Browser", "/UCDownloads"}, {
                    "com.viber.voip", "Viber",
                    "/viber/media/Viber Videos"}, {
                    "viva.reader", "畅读", "/viva5/magazine/download"}, {
                    "com.wandoujia.phoenix2", "Wandoujia", "/wandoujia/app"}, {
                    "com.wandoujia.phoenix2", "Wandoujia",
                    "/wandoujia/video"}, {
                    "com.infinit.wostore.ui", "沃商店", "/wostore/download/apk"},
                    {
                            "com.yingyonghui.market", "AppChina",
                            "/Yingyonghui/yyhdownload"}, {
                    "com.youku.phone", "Youku", "/youku/app_center"}, {
                    "com.snda.youni", "Youni SMS", "/Youni/download"}, {
                    "com.dewmobile.kuaiya", "Zapya", "/zapya/app"}, {
                    "com.ushaqi.zhuishushenqi", "追书神器",
                    "/ZhuiShuShenQi/Chapter"}, {
                    "com.zing.mp3", "Zing Mp3", "/ZingMp3"}, {
                    "com.zhangyue.tingreader", "掌阅听书",
                    "/掌阅听书"}, {
                    "com.tencent.mobileqq", "QQ", "/tencent/qqfile_recv"}};

    /**
     * Storage roots to search, filled once in the constructor; every scan prefixes its folders
     * with each entry in turn, so roots that appear or disappear after construction are not seen
     * by this scanner.
     */
    List<String> searchPaths;
    /**
     * Kept so that DisplayUtils can build labels for package files while the scan runs on the
     * worker thread.
     */
    private Context context;

    /**
     * The storage lookup runs on the calling thread during construction; only the directory walk
     * is deferred until run.
     */
    public FileScanner(Context context) {

        super();
        // The returned list is iterated by all three scans, so it must be non-null by the time the
        // thread starts, or the first for-each loop throws.
        StorageInfo info = new StorageInfo(context);
        searchPaths = info.getSearchPathList();
        this.context = context;
    }

    /**
     * The outer loop is over roots and the inner one over table rows, so every row is tried for
     * the first root before the second root is touched; with R roots and N rows that is R times N
     * existence checks, even when most folders are absent.
     */
    private void scanAppDirectories() {
        for (String str : searchPaths) {
            for (String[] element : appDirectories) {
                // Plain string concatenation that relies on each relative folder starting with a
                // slash; a root of "/mnt/sdcard" and the row folder "/ting/download" give
                // "/mnt/sdcard/ting/download".
                String ipath = str + element[2];
                File idir = new File(ipath);
                // Absent paths, and plain files that happen to have the folder's name, are skipped
                // silently, so a missing app folder costs only this check.
                if (idir != null && idir.exists() && idir.isDirectory()) {
                    // listFiles returns null when the folder cannot be read or an I/O error
                    // occurs; the next check turns that into no results for the row instead of an
                    // exception.
                    File[] files = idir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Only direct children are considered: subfolders fail isFile and are
                            // not descended into, so files nested deeper under an app folder are
                            // never reported.
                            if (file.isFile() && isMediaFile(file.getPath())) {
                                // The app name is passed into addFile's parameter named version
                                // and ends up as the entry's source name, while the package from
                                // column 0 goes to pkgName.
                                addFile(file, element[1], element[0]);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds and posts an entry for a file found in a bluetooth folder; unlike addFile it sets no
     * package name and uses a fixed category instead of calling getFileCategory.
     */
    private void addBluetoothFile(File file) {
        AppDetail entry = new AppDetail();
        // This literal becomes the entry's source tag, which is how bluetooth results differ from
        // Download results and from per-app results, which carry an app name there.
        entry.versionName = "bluetooth";
        // dataSize carries the last-modified time in milliseconds since the epoch, not a size;
        // File.lastModified returns 0 when the time cannot be read.
        entry.dataSize = file.lastModified();
        // score holds the type code from getFileType, and the branch below uses it to decide how
        // the label is made.
        entry.score = getFileType(file.getPath());
        // A fixed category of 2, a value getFileCategory never returns since it yields only 0, 1
        // or 3, so bluetooth results keep a category of their own.
        entry.rank = 2;
        entry.selected = false;
        // A type code of 1 here means a package file: isMediaFile lets through only extensions
        // that getFileType maps explicitly, and only .apk maps to 1. Such files get their label
        // from DisplayUtils using the stored Context, while every other type is labelled with its
        // bare file name.
        if (entry.score == 1) {
            entry.label = DisplayUtils.getApkName(context, file.getPath());
        } else {
            entry.label = file.getName();
        }

        entry.path = file.getPath();
        // The real size in bytes goes into cacheSize; File.length gives 0 for a file removed
        // between listing and this call.
        entry.cacheSize = file.length();
        // Each entry is posted as soon as it is built, so subscribers see results in scan order
        // rather than as one batch.
        postFileEvent(entry);

    }

    /**
     * Decides whether a file is reported at all by matching the path's suffix against 34
     * extensions, each of which has an explicit branch in getFileType and in getFileCategory. A
     * name with an unlisted extension such as ".flac", or with no extension, returns false, and
     * file content is never inspected.
     */
    private boolean isMediaFile(String path) {

        // The path is lowercased before every comparison, so "Photo.JPG" matches the ".jpg" case;
        // a hidden file named just ".mp3" also matches because only the suffix is tested.
        return path.toLowerCase().endsWith(".apk")
                || path.toLowerCase().endsWith(".jpg")
                || path.toLowerCase().endsWith(".png")
                || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".bmp")
                || path.toLowerCase().endsWith(".3gp")
                || path.toLowerCase().endsWith(".rm")
                || path.toLowerCase().endsWith(".rmvb")
                || path.toLowerCase().endsWith(".m4v")
                || path.toLowerCase().endsWith(".avi")
                || path.toLowerCase().endsWith(".dat")
                || path.toLowerCase().endsWith(".mp4")
                || path.toLowerCase().endsWith(".mp3")
                || path.toLowerCase().endsWith(".au")
                || path.toLowerCase().endsWith(".mkv")
                || path.toLowerCase().endsWith(".divx")
                || path.toLowerCase().endsWith(".ogg")
                || path.toLowerCase().endsWith(".wmv")
                || path.toLowerCase().endsWith(".wma")
                || path.toLowerCase().endsWith(".wav")
                || path.toLowerCase().endsWith(".aac")
                || path.toLowerCase().endsWith(".doc")
                || path.toLowerCase().endsWith(".docx")
                || path.toLowerCase().endsWith(".xls")
                || path.toLowerCase().endsWith(".xlsx")
                || path.toLowerCase().endsWith(".ppt")
                || path.toLowerCase().endsWith(".pptx")
                || path.toLowerCase().endsWith(".chm")
                || path.toLowerCase().endsWith(".epub")
                || path.toLowerCase().endsWith(".txt")
                || path.toLowerCase().endsWith(".rtf")
                || path.toLowerCase().endsWith(".pdf")
                || path.toLowerCase().endsWith(".zip")
                || path.toLowerCase().endsWith(".7z");
    }

    /**
     * Builds and posts an entry for a file found in a per-app folder. It stores the table row's
     * app name as source and the row's package as pkgName, and derives both type and category from
     * the extension.
     */
    private void addFile(File file, String version, String pkgName) {
        AppDetail entry = new AppDetail();
        entry.versionName = version;
        entry.pkgName = pkgName;
        // The fields are used the same way as in addBluetoothFile: timestamp in dataSize, type
        // code in score, size in cacheSize.
        entry.dataSize = file.lastModified();
        entry.score = getFileType(file.getPath());
        // The category is computed here, and it can differ from the type. For example, "clip.mp4"
        // gets type 4 but category 0, and "backup.zip" gets type 5 but category 3.
        entry.rank = getFileCategory(file.getPath());
        // Every entry starts unselected; nothing in this scanner ever sets it to true.
        entry.selected = false;
        if (entry.score == 1) {
            entry.label = DisplayUtils.getApkName(context, file.getPath());
        } else {
            entry.label = file.getName();
        }
        // The full path is stored rather than just the name, so a consumer can reach the file
        // again without knowing which root or row produced it.
        entry.path = file.getPath();
        entry.cacheSize = file.length();
        // There is one event per file for each table row whose folder matched, so the same file
        // can reach subscribers more than once.
        postFileEvent(entry);
    }

    /**
     * A fresh InfoHolder is created for every entry, so no holder is shared between two events.
     */
    private void postFileEvent(AppDetail entry) {
        InfoHolder holder = new InfoHolder();
        holder.info = entry;
        // post is called on the scanning thread; which thread the subscribers run on depends on
        // how they registered with the default EventBus.
        EventBus.getDefault().post(holder);
    }

    // 0 image, 1 apk or other, 2 document, 3 audio, 4 video, 5 archive/data
    private int getFileType(String path) {
        // Every branch below reassigns this value, so the initial 1 only matters if the branches
        // are changed.
        int score = 1;

        // Matching is on the lowercased path. For example, "Movie.MKV" gives 4, "song.mp3" gives 3
        // and "setup.apk" gives 1.
        if (path.toLowerCase().endsWith(".apk")) {
            score = 1;

        } else if (path.toLowerCase().endsWith(".jpg")
                || path.toLowerCase().endsWith(".png")
                || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".bmp")) {
            score = 0;
        } else if (path.toLowerCase().endsWith(".doc")
                || path.toLowerCase().endsWith(".docx")
                || path.toLowerCase().endsWith(".xls")
                || path.toLowerCase().endsWith(".xlsx")
                || path.toLowerCase().endsWith(".ppt")
                || path.toLowerCase().endsWith(".pptx")
                || path.toLowerCase().endsWith(".txt")
                || path.toLowerCase().endsWith(".rtf")
                || path.toLowerCase().endsWith(".chm")
                || path.toLowerCase().endsWith(".epub")
                || path.toLowerCase().endsWith(".pdf")) {
            score = 2;
        } else if (path.toLowerCase().endsWith(".3gp")
                || path.toLowerCase().endsWith(".rm")
                || path.toLowerCase().endsWith(".rmvb")
                || path.toLowerCase().endsWith(".m4v")
                || path.toLowerCase().endsWith(".avi")
                || path.toLowerCase().endsWith(".mp4")
                || path.toLowerCase().endsWith(".mkv")
                || path.toLowerCase().endsWith(".wmv")
                || path.toLowerCase().endsWith(".divx")) {
            score = 4;
        } else if (path.toLowerCase().endsWith(".ogg")
                || path.toLowerCase().endsWith(".wma")
                || path.toLowerCase().endsWith(".wav")
                || path.toLowerCase().endsWith(".aac")
                || path.toLowerCase().endsWith(".mp3")
                || path.toLowerCase().endsWith(".au")) {
            score = 3;
        } else if (path.toLowerCase().endsWith(".dat")
                || path.toLowerCase().endsWith(".zip")
                || path.toLowerCase().endsWith(".7z")) {
            score = 5;
        } else {
            // Unlisted extensions fall back to 1, the package-file code. The three callers filter
            // through isMediaFile first, and all of its extensions have explicit branches above,
            // so this branch is not reached from them.
            score = 1;
        }
        return score;
    }

    /**
     * Scans a folder named "bluetooth" directly under each root, reading only its top level and
     * using the same extension filter as the other scans.
     */
    private void scanBluetoothDirectory() {
        for (String path : searchPaths) {
            // File.separator is "/" on Android, so a root of "/mnt/sdcard" yields
            // "/mnt/sdcard/bluetooth".
            String myPath = path + File.separator + "bluetooth";

            File myFile = new File(myPath);

            if ((myFile != null) && myFile.exists() && myFile.isDirectory()) {
                File[] fileList = myFile.listFiles();
                if (fileList != null) {
                    for (File f : fileList) {
                        // As in the other scans, only direct regular children with an accepted
                        // extension are passed on.
                        if (f.isFile() && isMediaFile(f.getPath())) {
                            addBluetoothFile(f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and posts the entry for a file in a root's Download folder. It matches addFile except
     * that the source tag is the literal "Download" and no package name is set.
     */
    private void addDownloadFile(File file) {
        AppDetail entry = new AppDetail();
        entry.versionName = "Download";
        entry.dataSize = file.lastModified();
        entry.score = getFileType(file.getPath());
        // Download files get a computed category, whereas bluetooth files always get 2.
        entry.rank = getFileCategory(file.getPath());
        entry.selected = false;
        if (entry.score == 1) {
            entry.label = DisplayUtils.getApkName(context, file.getPath());
        } else {
            entry.label = file.getName();
        }
        entry.path = file.getPath();
        entry.cacheSize = file.length();
        postFileEvent(entry);
    }

    // 0 image, audio or video, 1 document, 3 apk, archive/data or other
    private int getFileCategory(String path) {
        // The branch order and extension lists are the same as in getFileType; only the returned
        // codes differ. "notes.TXT" gives 1, "song.mp3" gives 0 and "setup.apk" gives 3.
        int score = 1;

        if (path.toLowerCase().endsWith(".apk")) {
            score = 3;

        } else if (path.toLowerCase().endsWith(".jpg")
                || path.toLowerCase().endsWith(".png")
                || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".bmp")) {
            score = 0;
        } else if (path.toLowerCase().endsWith(".doc")
                || path.toLowerCase().endsWith(".docx")
                || path.toLowerCase().endsWith(".xls")
                || path.toLowerCase().endsWith(".xlsx")
                || path.toLowerCase().endsWith(".ppt")
                || path.toLowerCase().endsWith(".pptx")
                || path.toLowerCase().endsWith(".txt")
                || path.toLowerCase().endsWith(".rtf")
                || path.toLowerCase().endsWith(".chm")
                || path.toLowerCase().endsWith(".epub")
                || path.toLowerCase().endsWith(".pdf")) {
            score = 1;
        } else if (path.toLowerCase().endsWith(".3gp")
                || path.toLowerCase().endsWith(".rm")
                || path.toLowerCase().endsWith(".rmvb")
                || path.toLowerCase().endsWith(".m4v")
                || path.toLowerCase().endsWith(".avi")
                || path.toLowerCase().endsWith(".mp4")
                || path.toLowerCase().endsWith(".mkv")
                || path.toLowerCase().endsWith(".wmv")
                || path.toLowerCase().endsWith(".divx")) {
            score = 0;
        } else if (path.toLowerCase().endsWith(".ogg")
                || path.toLowerCase().endsWith(".wma")
                || path.toLowerCase().endsWith(".wav")
                || path.toLowerCase().endsWith(".aac")
                || path.toLowerCase().endsWith(".mp3")
                || path.toLowerCase().endsWith(".au")) {
            score = 0;
        } else if (path.toLowerCase().endsWith(".dat")
                || path.toLowerCase().endsWith(".zip")
                || path.toLowerCase().endsWith(".7z")) {
            score = 3;
        } else {
            // Unlisted extensions share code 3 with packages and archives.
            score = 3;
        }
        return score;
    }

    /**
     * Looks for "Download" directly under each root and reads only its top level. A table row that
     * points at a subfolder of Download is therefore left to scanAppDirectories, and no file is
     * reported by both scans.
     */
    private void scanDownloadDirectory() {
        for (String path : searchPaths) {
            String myPath = path + File.separator + "Download";
            File myFile = new File(myPath);
            if ((myFile != null) && (myFile.exists()) && (myFile.isDirectory())) {
                File[] tempList = myFile.listFiles();
                if ((tempList != null) && (tempList.length > 0)) {
                    for (File f : tempList) {
                        if (f.isFile() && isMediaFile(f.getPath())) {
                            addDownloadFile(f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point of the thread once start is called; it runs the three scans in a fixed order and
     * then signals completion.
     */
    @Override
    public void run() {
        // Bluetooth results arrive first, then Download results, then per-app results; none of the
        // scans depends on another's output, so the order only affects when subscribers see each
        // group.
        scanBluetoothDirectory();
        scanDownloadDirectory();
        scanAppDirectories();
        // Posted after every entry event from this thread, so a subscriber can treat it as the end
        // of the results. If a scan throws an unchecked exception, run ends before this line and
        // the completion event is never sent.
        EventBus.getDefault().post(new ScanCompleteEvent());

    }
}
