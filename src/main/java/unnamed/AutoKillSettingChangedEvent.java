package unnamed;

public class AutoKillSettingChangedEvent {
}
