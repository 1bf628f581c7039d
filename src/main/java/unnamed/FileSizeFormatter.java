/*
 * Turns byte counts into short numeric strings scaled by powers of 1024, with or without a unit
 * suffix, and formats transfer speeds. The size methods pick the largest of bytes, KB, MB or GB
 * that the value reaches and format it with an English-locale DecimalFormat, then cut the text to
 * fit. getUnitString and valueToDiskSize pair the cut number with the matching suffix.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FileSizeFormatter {
	/**
	 * Format a file size to a rounded number in GB, MB or KB, without unit.
	 */
	public static String formatSize(final int fileSize) {
		NumberFormat f = DecimalFormat.getInstance(Locale.ENGLISH);
		String filesize = "";
		float fmt_size;
		// Rounds to a whole number in the chosen unit, and neither pattern has a decimal part, so
		// both branches yield plain integers. Example: 1,610,612,736 bytes is 1.5 GB and becomes
		// "2". 500 bytes falls in the KB branch as 0.49 and becomes "0".
		if (fileSize >= 1024F * 1024 * 1024) {
			fmt_size = (float) (Math.round((float) fileSize
					/ (1024 * 1024 * 1024)));
			if (fmt_size >= 100) {
				if (f instanceof DecimalFormat) {
					((DecimalFormat) f).applyPattern("###");
				} else {
					f = new DecimalFormat("###");
				}
				filesize = f.format(fmt_size);
			} else {
				if (f instanceof DecimalFormat) {
					((DecimalFormat) f).applyPattern("##");
				} else {
					f = new DecimalFormat("##");
				}
				filesize = f.format((float) Math.round(fmt_size));
			}
		} else if (fileSize >= 1024 * 1024) {
			fmt_size = (float) Math.round((float) fileSize / (1024 * 1024));
			if (fmt_size >= 100) {
				if (f instanceof DecimalFormat) {
					((DecimalFormat) f).applyPattern("###");
				} else {
					f = new DecimalFormat("###");
				}
				filesize = f.format(fmt_size);
			} else {
				if (f instanceof DecimalFormat) {
					((DecimalFormat) f).applyPattern("##");
				} else {
					f = new DecimalFormat("##");
				}

				filesize = f.format(fmt_size);
			}
		} else {
			fmt_size = (float) Math.round((float) fileSize / (1024));
			if (fmt_size >= 100) {
				if (f instanceof DecimalFormat) {
					((DecimalFormat) f).applyPattern("###");
				} else {
					f = new DecimalFormat("###");
				}
				filesize = f.format(fmt_size);
			} else {
				if (f instanceof DecimalFormat) {
					((DecimalFormat) f).applyPattern("##");
				} else {
					f = new DecimalFormat("##");
				}

				filesize = f.format(fmt_size);
			}
		}

		return filesize;
	}

	/**
	 * Exactly 1,048,576 bytes returns 1, since the MB test here is strictly greater.
	 */
	public static int getUnit(final long fileSize) {
		if (fileSize >= 1024F * 1024 * 1024) {
			return 3;
		} else if (fileSize > 1024 * 1024) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Format a file size to a number of at most four characters, without unit.
	 */
	public static String formatSize(final long fileSize) {

		if (fileSize == 0) {
			return "0";
		} else {
			float fmt_size;

			NumberFormat f = DecimalFormat.getInstance(Locale.ENGLISH);
			String filesize = "";

			// "###.00" always prints two decimals and no grouping. Before cutting, 1536 bytes
			// reads "1.50" and 512 bytes reads "512.00".
			if (f instanceof DecimalFormat) {
				((DecimalFormat) f).applyPattern("###.00");
			} else {
				f = new DecimalFormat("###.00");
			}
			if (fileSize >= 1024F * 1024 * 1024) {
				fmt_size = (float) (fileSize);
				filesize = f.format(fmt_size / (1024 * 1024 * 1024));
			} else if (fileSize >= 1024 * 1024) {
				filesize = f.format((float) (fileSize) / (1024 * 1024));
			} else if (fileSize >= 1024) {
				fmt_size = (float) (fileSize);
				filesize = f.format(fmt_size / 1024);
			} else {
				fmt_size = (float) (fileSize);
				filesize = f.format(fmt_size);
			}
			// A dot at index 3 means three integer digits, so the decimals are dropped: "150.00"
			// gives "150". Otherwise at most four characters remain: "12.34" gives "12.3", "1.50"
			// stays "1.50" and "1000.00" gives "1000".
			int dot = 3;
			if ((dot == filesize.indexOf('.'))) {
				return filesize.substring(0, 3);
			} else {
				final int length = filesize.length() >= 4 ? 4
						: filesize.length();
				return filesize.substring(0, length);
			}
		}
	}

	/**
	 * Format a file size to a number of at most four characters followed by
	 * its unit.
	 */
	public static String formatSizewithUnit(final long fileSize) {

		if (fileSize == 0) {
			return "0B";
		} else {
			int fmt = 1;
			float fmt_size;

			NumberFormat f = DecimalFormat.getInstance(Locale.ENGLISH);
			String filesize = "";

			if (f instanceof DecimalFormat) {
				((DecimalFormat) f).applyPattern("###.00");
			} else {
				f = new DecimalFormat("###.00");
			}
			// fmt records the chosen unit, from 3 down to 0 for GB, MB, KB and bytes, so the
			// suffix matches the scale after the number is cut.
			if (fileSize >= 1024F * 1024 * 1024) {
				fmt_size = (float) (fileSize);
				filesize = f.format(fmt_size / (1024 * 1024 * 1024));

				fmt = 3;
			} else if (fileSize >= 1024 * 1024) {
				filesize = f.format((float) (fileSize) / (1024 * 1024));

				fmt = 2;
			} else if (fileSize >= 1024) {
				fmt_size = (float) (fileSize);
				filesize = f.format(fmt_size / 1024);

				fmt = 1;
			} else {
				fmt_size = (float) (fileSize);
				filesize = f.format(fmt_size);

				fmt = 0;

			}
			int dot = 3;
			if ((dot == filesize.indexOf('.'))) {
				filesize = filesize.substring(0, 3);
			} else {
				final int length = filesize.length() >= 4 ? 4
						: filesize.length();
				filesize = filesize.substring(0, length);
			}
			if (fmt == 3) {
				filesize = filesize + "GB";
			} else if (fmt == 2) {
				filesize = filesize + "MB";
			} else if (fmt == 1) {
				filesize = filesize + "KB";
			} else {
				filesize = filesize + "B";
			}

			return filesize;
		}
	}

	/**
	 * Example: 5,242,880 bytes gives "5.00" plus "MB", which is "5.00MB". Zero returns "0KB"
	 * before any formatting.
	 */
	public static String valueToDiskSize(final long value) {
		if (value == 0) {
			return "0KB";
		}
		final String str = formatSize(value)
				+ getUnitString(value);
		return str;
	}

	public static String getUnitString(final long fileSize) {
		// Zero and negative sizes keep the "KB" default. Only positive values below 1024 get "B".
		String unit = "KB";
		if (fileSize >= 1024F * 1024 * 1024) {
			unit = "GB";
		} else if (fileSize >= 1024 * 1024) {
			unit = "MB";
		} else if (fileSize >= 1024) {
			unit = "KB";
		} else if (fileSize > 0) {
			unit = "B";
		}
		return unit;
	}

	/**
	 * Format a speed value to a string with a B, KB or MB unit
	 */
	public static String getSpeedSizeString(Long speed) {
		// A null speed throws NullPointerException on unboxing. Negative speeds are shown as 0 B.
		float speedFlt = speed;

		if (speedFlt < 0)
			speedFlt = 0;

		String unit = "B";
		String str = ""; // output string

		// Example: 5000 bytes is 4.88 KB and prints "4.9 KB". 900 bytes already moves to KB and
		// prints "0.9 KB". String.format uses the default locale, so its decimal separator may
		// differ from formatSize's English output.
		if (speedFlt < 900) // 1 Byte - 900 Bytes
		{
			unit = "B";
			str = String.format("%.0f", speedFlt);
		} else if (speedFlt < 10 * 1024) // 1.0 KB - 9.9 KB
		{
			unit = "KB";
			str = String.format("%.1f", (speedFlt / 1024));
		} else if (speedFlt < 900 * 1024) // 10 KB - 900 KB
		{
			unit = "KB";
			str = String.format("%.0f", (speedFlt / 1024));
		} else if (speedFlt < 10 * 1024 * 1024) // 1.0 MB - 9.9 MB
		{
			unit = "MB";
			str = String.format("%.1f", (speedFlt / 1024 / 1024));
		} else // >= 10 MB
		{
			unit = "MB";
			str = String.format("%.0f", (speedFlt / 1024 / 1024));
		}

		return str + " " + unit;
	}
}
