package unnamed;

public class PackageChangedEvent {
    public String packageName;

    public PackageChangedEvent(String packageName) {
        this.packageName = packageName;
    }
}
