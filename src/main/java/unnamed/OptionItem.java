/*
 * A named string value with enabled and hidden flags, which the constructor resets to true and
 * false.
 */
package unnamed;

public class OptionItem {
    public String name;
    public String value;
	public boolean enabled = true;
	public boolean hidden = false;
	
	public OptionItem(String name, String value) {
		this.name = name;
		this.value = value;
		this.enabled = true;
		this.hidden = false;
	}
}
