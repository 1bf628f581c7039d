package unnamed;

public class LocaleRefreshEvent {
}
