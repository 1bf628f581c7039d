package unnamed;

/** The base of the app's item stores (ScanItemStore). */
public abstract class BaseStore<T> {
}
