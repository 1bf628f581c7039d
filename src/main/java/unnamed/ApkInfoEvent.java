package unnamed;

public class ApkInfoEvent {
    public PackageFileInfo info;

    public void setInfo(PackageFileInfo info) {
        this.info = info;
    }
}
