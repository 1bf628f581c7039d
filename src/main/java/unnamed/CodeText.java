/*
 * Pairs an int code with a text string; both are public and writable after construction.
 */
package unnamed;

public class CodeText {
	public int code = 0;
	public String text;

	public CodeText(final int code, final String text) {
		super();
		this.code = code;
		this.text = text;
	}
}
