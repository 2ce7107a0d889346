/*
 * Writes a vendor id span as a 1 flag bit followed by start and end ids of 16 bits each, 33 bits
 * as size reports, returning the offset just past the entry.
 */
package com.taltator.addapptr.consentUtil.consent.range;

import com.taltator.addapptr.consentUtil.Bits;

public class StartEndRangeEntry implements RangeEntry {

	private final int startVendorId;
	private final int endVendorId;

	public StartEndRangeEntry(int startVendorId, int endVendorId) {
		this.startVendorId = startVendorId;
		this.endVendorId = endVendorId;
	}

	@Override
	public int appendTo(Bits bits, int currentBitOffset) {
		bits.setBit(currentBitOffset++); // range entry, must be 1
		bits.setInt(currentBitOffset, 16, startVendorId);
		currentBitOffset += 16;
		bits.setInt(currentBitOffset, 16, endVendorId);
		currentBitOffset += 16;
		return currentBitOffset;
	}

	@Override
	public boolean valid(final int maxVendorId) {
		// Start must be strictly below end, so a span like 5 to 5 is invalid and needs a single
		// entry.
		return startVendorId > 0 && endVendorId > 0 && startVendorId < endVendorId && endVendorId <= maxVendorId;
	}

	@Override
	public int size() {
		return 33;
	}
}
