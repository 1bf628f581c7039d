/*
 * Describes a feature by name, description and support flag. Name and description start as empty
 * strings rather than null.
 */
package unnamed;

public class FeatureDescriptor {
	private String name = "";
	private String description = "";
	private boolean support = false;
	/**
	 * priority has no accessor in this class and stays 0.
	 */
	private int priority = 0;

	public String getDescription() {
	    return description;
	}

	public String getName() {
	    return name;
	}

	public boolean isSupport() {
	    return support;
	}

	public void setDescription(String description) {
	    this.description = description;
	}

	public void setName(String name) {
	    this.name = name;
	}

	public void setSupport(boolean support) {
	    this.support = support;
	}

}
