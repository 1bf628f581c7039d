package unnamed;

public class ReloadCacheEvent {
}
