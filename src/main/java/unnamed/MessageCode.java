/*
 * Wraps an int message code fixed at construction.
 */
package unnamed;

public class MessageCode {
	int message;

	public MessageCode(final int message) {
		super();
		this.message = message;
	}

	public int getMessage() {
		return message;
	}

}
