package unnamed;

public class UserTypeHelper {
}
