package unnamed;

public class NotificationRequestEvent extends AccessibilityAction {
    public NotificationRequestEvent(int guideType, int guideData) {
        super(guideType, guideData);
    }
}
