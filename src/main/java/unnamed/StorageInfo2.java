/*
 * Holds text and integer rates for internal and external storage, plus a flag for whether external
 * storage exists.
 */
package unnamed;

public class StorageInfo2 {
	/**
	 * Each StringBuffer is stored and returned by reference, so text appended by any holder shows
	 * up for all the others.
	 */
	private StringBuffer internal_storage;
	private StringBuffer external_storage;
	private int internal_storage_rate;
	private int external_storage_rate;
	/**
	 * When hasExternal is false, the external fields keep whatever was last set, which is null and
	 * 0 by default.
	 */
	private boolean hasExternal;

	public StringBuffer getExtenal_storage() {
		return external_storage;
	}

	public int getExternal_storage_rate() {
		return external_storage_rate;
	}

	public StringBuffer getInternal_storage() {
		return internal_storage;
	}

	public int getInternal_storage_rate() {
		return internal_storage_rate;
	}

	public boolean isHasExternal() {
		return hasExternal;
	}

	public void setExtenal_storage(StringBuffer extenal_storage) {
		this.external_storage = extenal_storage;
	}

	public void setExternal_storage_rate(int external_storage_rate) {
		this.external_storage_rate = external_storage_rate;
	}

	public void setHasExternal(boolean hasExternal) {
		this.hasExternal = hasExternal;
	}

	public void setInternal_storage(StringBuffer internal_storage) {
		this.internal_storage = internal_storage;
	}

	public void setInternal_storage_rate(int internal_storage_rate) {
		this.internal_storage_rate = internal_storage_rate;
	}

}
