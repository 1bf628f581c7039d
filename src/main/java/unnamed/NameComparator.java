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
		// Raw names decide when they compare greater or less. Only an equal raw result goes on
		// to compare filtered names with all whitespace removed. Example: raw 0 and stripped -1
		// gives -1.
		if (collator.compare(object1.getName(), object2.getName()) > 0) {
			return 1;
		} else {
			if (collator.compare(object1.getName(), object2.getName()) < 0) {
				return -1;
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
