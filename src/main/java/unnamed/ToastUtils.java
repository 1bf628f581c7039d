package unnamed;

public class ToastUtils {
}
