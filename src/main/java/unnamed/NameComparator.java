package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * collator has to be set before compare is used.
 */
class NameComparator implements Comparator<AppNotificationInfo> {
	Collator collator;

	@Override
	public int compare(AppNotificationInfo object1, AppNotificationInfo object2) {
		// Raw names decide when they compare greater or equal. Only a negative raw result goes on
		// to compare filtered names with all whitespace removed. Example: raw -1 and stripped 0
		// gives 0.
		if (collator.compare(object1.getName(), object2.getName()) > 0) {
			return 1;
		} else {
			if (collator.compare(object1.getName(), object2.getName()) == 0) {
				return 0;
			} else {
				if (collator.compare(
						TextFilter.filter(object1.getName()).replaceAll("\\s*",
								""),
						TextFilter.filter(object2.getName()).replaceAll("\\s*",
								"")) < 0) {
					return -1;
				} else {
					if (collator.compare(
							TextFilter.filter(object1.getName()).replaceAll(
									"\\s*", ""),
							TextFilter.filter(object2.getName()).replaceAll(
									"\\s*", "")) > 0) {
						return 1;
					} else {
						if (collator.compare(
								TextFilter.filter(object1.getName()).replaceAll(
										"\\s*", ""),
								TextFilter.filter(object2.getName()).replaceAll(
										"\\s*", "")) == 0) {
							return 0;
						}
					}
				}
			}
		}
		return 0;
	}
}
