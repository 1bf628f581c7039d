package unnamed;

public class AccessibilityAction {
    public int guideType;
    public int guideData;

    public AccessibilityAction(int guideType, int guideData) {
        this.guideType = guideType;
        this.guideData = guideData;
    }
}
