package unnamed;

public class DeviceUtil {
}
