/*
 * Holds GPU vendor and renderer strings, each null until its setter runs. Nothing links or checks
 * the two values.
 */
package unnamed;

public class GpuInfo {
    String vendor;
    String renderer;

    public String getRenderer() {
        return renderer;
    }

    public String getVendor() {
        return vendor;
    }

    public void setRenderer(String renderer) {
        this.renderer = renderer;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
