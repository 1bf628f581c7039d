package unnamed;

public class BaseStatisticsEvent {
}
