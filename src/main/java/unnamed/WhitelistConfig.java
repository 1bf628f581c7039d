/*
 * Keeps the whitelist type in a static field, so each construction overwrites the value
 * getwhitelisttype returns for all callers. The no-argument constructor sets TYPE_SYSTEM.
 */
package unnamed;

public class WhitelistConfig {
	public static int TYPE_SYSTEM = 1;
	public static int TYPE_USER = 2;
	private static int whitelistType = 0;
	public WhitelistConfig() {
		whitelistType = TYPE_SYSTEM;
	}

	public WhitelistConfig(int type) {
		whitelistType = type;
	}

	public static int getwhitelisttype() {
		return whitelistType;
	}
}
