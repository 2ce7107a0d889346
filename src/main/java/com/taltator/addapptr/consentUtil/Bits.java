package com.taltator.addapptr.consentUtil;

/**
 * A fixed number of bits over bytes, most significant bit first, as consent strings are written.
 */
public class Bits {

	private final byte[] bytes;

	public Bits(int numberOfBits) {
		bytes = new byte[(numberOfBits + 7) / 8];
	}

	public void setBit(int index) {
		bytes[index / 8] |= (byte) (0x80 >>> (index % 8));
	}

	public void unsetBit(int index) {
		bytes[index / 8] &= (byte) ~(0x80 >>> (index % 8));
	}

	/**
	 * Writes the lowest {@code numberOfBits} bits of value at offset, its most significant bit first.
	 */
	public void setInt(int offset, int numberOfBits, int value) {
		for (int bit = 0; bit < numberOfBits; bit++) {
			if ((value >>> (numberOfBits - 1 - bit) & 1) == 1) {
				setBit(offset + bit);
			} else {
				unsetBit(offset + bit);
			}
		}
	}

	public byte[] toByteArray() {
		return bytes.clone();
	}
}
