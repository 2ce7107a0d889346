package com.taltator.addapptr.consentUtil;

import com.taltator.addapptr.consentUtil.consent.range.RangeEntry;
import com.taltator.addapptr.consentUtil.consent.range.SingleRangeEntry;
import com.taltator.addapptr.consentUtil.consent.range.StartEndRangeEntry;

import org.junit.Test;

/**
 * Writes a single entry for vendor 5 and a range entry for vendors 10 to 20, one after the other, and prints the bits.
 */
public class RangeEntryExample {

	@Test
	public void writeEntries() {
		RangeEntry single = new SingleRangeEntry(5);
		RangeEntry range = new StartEndRangeEntry(10, 20);
		Bits bits = new Bits(single.size() + range.size());

		int offset = range.appendTo(bits, single.appendTo(bits, 0));

		StringBuilder printed = new StringBuilder();
		for (byte b : bits.toByteArray()) {
			printed.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0')).append(' ');
		}
		System.out.println("single(5) then range(10-20), " + offset + " bits: " + printed.toString().trim());
	}
}
