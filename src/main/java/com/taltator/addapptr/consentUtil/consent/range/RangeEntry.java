package com.taltator.addapptr.consentUtil.consent.range;

import com.taltator.addapptr.consentUtil.Bits;

/**
 * One entry of a consent string's vendor range section.
 */
public interface RangeEntry {

	/**
	 * Writes the entry at the given bit offset and returns the offset just past it.
	 */
	int appendTo(Bits bits, int currentBitOffset);

	/**
	 * Whether the entry's vendor ids lie between 1 and maxVendorId.
	 */
	boolean valid(int maxVendorId);

	/**
	 * The number of bits that appendTo writes.
	 */
	int size();
}
