/*
 * Writes one vendor id as a range entry: a 0 flag bit then the id in 16 bits, 17 bits as size
 * reports. Valid ids run from 1 through maxVendorId.
 */
package com.taltator.addapptr.consentUtil.consent.range;

import com.taltator.addapptr.consentUtil.Bits;

public class SingleRangeEntry implements RangeEntry {

	private final int singleVendorId;

	public SingleRangeEntry(int singleVendorId) {
		this.singleVendorId = singleVendorId;
	}

	@Override
	public int appendTo(final Bits bits, int currentBitOffset) {
		bits.unsetBit(currentBitOffset++); // single entry, must be 0
		bits.setInt(currentBitOffset, 16, singleVendorId);
		currentBitOffset += 16;
		// Starting at offset 10, the entry fills bits 10 to 26 and 27 is returned.
		return currentBitOffset;
	}

	@Override
	public boolean valid(final int maxVendorId) {
		return singleVendorId > 0 && singleVendorId <= maxVendorId;
	}

	@Override
	public int size() {
		return 17;
	}

}
