/*
 * Tests how the two range-entry kinds write themselves into Bits and which values they accept. A
 * single entry writes flag 0 and a 16-bit vendor id; a start-end entry writes flag 1 and two
 * 16-bit ids. Writing begins at the offset given to appendTo, which returns the offset just past
 * the entry.
 */
package com.taltator.addapptr.consentUtil.consent.range;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltator.addapptr.consentUtil.Bits;

import org.junit.Test;

public class RangeEntryTest {

	@Test
	public void singleEntryWritesZeroFlagAndVendorIdAfterTheOffset() {
		Bits bits = new Bits(24);
		// Every bit is set beforehand, so the expected bytes also prove that bits outside the
		// written span are left unchanged.
		bits.setInt(0, 24, 0xFFFFFF);
		RangeEntry entry = new SingleRangeEntry(0x8001);

		int end = entry.appendTo(bits, 3);

		assertEquals(3 + entry.size(), end);
		// 111 | 0 | 1000 0000 0000 0001 | 1111
		assertArrayEquals(new byte[] {(byte) 0xE8, 0x00, 0x1F}, bits.toByteArray());
	}

	@Test
	public void startEndEntryWritesOneFlagThenStartAndEnd() {
		// 33 bits is exactly one flag plus two 16-bit ids; toByteArray pads the last partial byte,
		// giving five bytes.
		Bits bits = new Bits(33);
		RangeEntry entry = new StartEndRangeEntry(3, 0x100);

		int end = entry.appendTo(bits, 0);

		assertEquals(entry.size(), end);
		// 1 | 0000 0000 0000 0011 | 0000 0001 0000 0000
		assertArrayEquals(new byte[] {(byte) 0x80, 0x01, (byte) 0x80, (byte) 0x80, 0x00}, bits.toByteArray());
	}

	@Test
	public void singleEntryIsValidFromOneToTheMaximum() {
		assertFalse(new SingleRangeEntry(0).valid(10));
		assertTrue(new SingleRangeEntry(1).valid(10));
		assertTrue(new SingleRangeEntry(10).valid(10));
		assertFalse(new SingleRangeEntry(11).valid(10));
	}

	@Test
	public void startEndEntryNeedsAnIncreasingRangeWithinTheMaximum() {
		assertTrue(new StartEndRangeEntry(1, 10).valid(10));
		assertFalse(new StartEndRangeEntry(0, 5).valid(10));
		// The start must be at least 1 and strictly less than the end, which may equal the
		// maximum: 5 to 5 is rejected.
		assertFalse(new StartEndRangeEntry(5, 5).valid(10));
		assertFalse(new StartEndRangeEntry(6, 5).valid(10));
		assertFalse(new StartEndRangeEntry(5, 11).valid(10));
	}
}
