/*
 * Holds the settings for splitting export output into size-limited parts, plus a store name
 * prefix, and converts MB or GB counts to bytes.
 */
package com.jalnotor.save;

import java.io.Serializable;

public class PstSplitOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Unit {
		MB,
		GB
	}

	private boolean splitEnabled;
	private long maxPartSizeBytes;
	private String storeNamePrefix = "";

	public boolean isSplitEnabled() {
		return splitEnabled;
	}

	public void setSplitEnabled(boolean splitEnabled) {
		this.splitEnabled = splitEnabled;
	}

	public long getMaxPartSizeBytes() {
		return maxPartSizeBytes;
	}

	public void setMaxPartSizeBytes(
			long maxPartSizeBytes
	) {
		// Negative sizes are stored as zero, which makes shouldSplit return false.
		this.maxPartSizeBytes =
				Math.max(
						0L,
						maxPartSizeBytes
				);
	}

	public String getStoreNamePrefix() {
		return storeNamePrefix;
	}

	public void setStoreNamePrefix(
			String storeNamePrefix
	) {
		this.storeNamePrefix =
				storeNamePrefix == null
						? ""
						: storeNamePrefix.trim();
	}

	public boolean shouldSplit() {

		return splitEnabled
				&& maxPartSizeBytes > 0L;
	}

	public static long toBytes(
			int value,
			Unit unit
	) {

		// Negative counts become zero, and any unit other than GB, null included, is treated as
		// MB; e.g. 2 GB gives 2147483648, and even Integer.MAX_VALUE GB fits in a long.
		long safeValue =
				Math.max(
						0,
						value
				);

		if (unit == Unit.GB) {

			return safeValue
					* 1024L
					* 1024L
					* 1024L;
		}

		return safeValue
				* 1024L
				* 1024L;
	}
}
