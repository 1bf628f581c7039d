package unnamed;

public class ApkCleanedEvent {
    public String apkPath;

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
}
