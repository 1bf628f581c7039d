/*
 * Models one notification row: the raw StatusBarNotification together with its extracted icon,
 * title, content, package, key, tag, id and time. It also holds flags for clearable, settings and
 * quiet entries, a PendingIntent and a NativeAd. Every field is filled through its own setter, and
 * nothing here derives one value from another. A caller that sets the raw notification must
 * therefore set each extracted field it wants shown.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import com.facebook.ads.NativeAd;

import java.io.Serializable;

public class NotificationItem implements Serializable {
    private Bitmap notificationIcon;
    private String notificationTitle;
    private String notificationContent;
    private String packageName;
    /**
     * Held apart from notification, so setNotification does not fill the key, tag or id.
     */
    private String key;
    /**
     * Text form of a time, stored apart from the numeric postTime; setPostTime leaves it
     * unchanged.
     */
    private String time;
    private String tag;
    private StatusBarNotification notification;// 通知本身
    private int id;
    private int type = 0;
    /**
     * Public as well as behind getPostTime and setPostTime, so direct writes skip the setter.
     */
    public long postTime;
    /**
     * False until setIsClearable is called, like the settings and quiet flags, which also start
     * false.
     */
    private boolean clearable;// 可清除
    private boolean settings = false;// 设置
    private boolean quietNotification = false;// 静默通知
    private PendingIntent pendingIntent;
    private NativeAd facebookAd; //  facebook 广告对象

    public NativeAd getFacebookAd() {
        return facebookAd;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public StatusBarNotification getNotification() {
        return notification;
    }


    public String getNotificationContent() {
        return notificationContent;
    }

    public Bitmap getNotificationIcon() {
        return notificationIcon;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public long getPostTime() {
        return postTime;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTime() {
        return this.time;
    }

    public int getType() {
        return type;
    }

    public boolean isClearable() {
        return clearable;
    }

    public boolean isQuietnotification() {
        return quietNotification;
    }

    public boolean isSettings() {
        return settings;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsClearable(boolean clearable) {
        this.clearable = clearable;
    }

    public void setIsQuietnotification(boolean quietnotification) {
        this.quietNotification = quietnotification;
    }

    public void setIsSettings(boolean settings) {
        this.settings = settings;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNotification(StatusBarNotification notification) {
        this.notification = notification;
    }


    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

}
