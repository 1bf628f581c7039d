/*
 * Exposes a package-private text field through getText; it is null until set.
 */
package unnamed;

public class TextContainer {

		String text;

		public String getText() {
			return text;
		}

}
