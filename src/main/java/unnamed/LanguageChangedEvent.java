package unnamed;

public class LanguageChangedEvent {
}
