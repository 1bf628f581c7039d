package unnamed;

/**
 * Told by the adapter each time a tapped notification leaves the list.
 */
public interface SizeListener {
	void lessSize();
}
