/*
 * Carries one AppInfo4 passed to the constructor and returns it from getMessage.
 */
package unnamed;

public class AppHolder2 {
    private AppInfo4 app = new AppInfo4();

    public AppHolder2(AppInfo4 app) {
        this.app = app;
    }

    public AppInfo4 getMessage() {
        return app;
    }
}
