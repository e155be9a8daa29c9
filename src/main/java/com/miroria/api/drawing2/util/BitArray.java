package com.miroria.api.drawing2.util;

import java.io.ByteArrayOutputStream;

/**
 * A fixed-length array of bits packed into bytes, the first bit
 * being the most significant bit of the first byte.
 */
public class BitArray {

	// error messages
	private static final String[] messages = { "", "" };
	
	// internal representation of the bits
	private byte[] data;
	
	// max index value (bit size) of the array
	private int bitLength;

	private static final byte[][] hexTable = new byte[][] {};


	/**
	 * constructs a new bit array using the specified byte array
	 * and bit length. If the requested bit length is longer than
	 * the length of the specified array, throws an exception.
	 * Bits beyond the bit length in the last byte are cleared.
	 */
	public BitArray(int bitLength, byte[] bytes) throws IllegalArgumentException {
		if(bitLength < 0)
			throw new IllegalArgumentException(messages[0]);
		if(bitLength > bytes.length*8)
			throw new IllegalArgumentException(messages[1]);
			
		this.bitLength = bitLength;
		int byteLength = (bitLength+8-1)/8;
		int unusedBits = byteLength*8 - bitLength;
		byte removeUnused = (byte)(0xFF<<unusedBits);

		this.data = new byte[byteLength];
		System.arraycopy(bytes, 0, this.data, 0, byteLength);
		if(byteLength > 0)
			this.data[byteLength-1] &= removeUnused;
	}


	/**
	 * constructs a new bit array from the given bit values.
	 */
	public BitArray(boolean[] bits) {
		this.bitLength = bits.length;

		this.data = new byte[(this.bitLength+7)/8];
		for(int i=0; i<this.bitLength; i++)
			set(i, bits[i] );
	}
	
	/**
	 * constructs a new bit array, with the specified bit length,
	 * and sets the contents to zero.
	 */
	public BitArray(int bitLength) throws IllegalArgumentException {
		if(bitLength < 0)
			throw new IllegalArgumentException(messages[0]);

		this.bitLength = bitLength;

		this.data = new byte[(bitLength+8-1)/8];
	}


	/**
	 * default constructor for clone method.
	 */
	private BitArray(BitArray ba) {
		this.bitLength = ba.bitLength;
		this.data = ba.data.clone();
	}
	
	
	/* summary: returns the reported hashcode for this bit array
	 * @return a 31-based hash over the bytes of data, xored with bitLength
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		for (int i=0; i<this.data.length; i++)
			hash = 31*hash + this.data[i];
			
		hash ^= this.bitLength;
		return hash;
	}
	
	
	/* summary: returns the size of the bit array, in bits
	 * @return the size of the bit array, in bits 
	 */
	public int length() {
		return this.bitLength;
	}
	
	
	/* summary: returns the underlying byte array
	 * @return a copy of the underlying byte array
	 */
	public byte[] toByteArray() {
		return this.data.clone();
	}
	
	
	/* summary: returns a boolean array representing the underlying
	 * bit array.
	 * @return a boolean array representing the underlying bit array
	 */
	public boolean[] toBooleanArray() {
		boolean[] bits = new boolean[this.bitLength];
		for(int i=0; i<this.bitLength; i++)
			bits[i] = get(i);
		return bits;
	}
	
	
	/*summary: Returns a mask with a single bit set.
	 *    index % 8 determines the position of that bit,
	 *    counted from the most significant bit.
	 *index the index of the desired bit in the mask
	 *
	 *return a mask with bit 7-(index%8) set
	 */
	private static int bitMask(int index) {
		return 1 << (7-(index%8));
	}
	
	
	/*summary: Returns the index of the byte in the data for
	 *    the given bit.
	 *index the index of the bit to be referenced
	 *return the index into the data byte array for the bit
	 */
	private static int byteIndex(int index) {
		return index / 8;
	}
	
	
	/* summary: gets the value of the bit at the given index
	 * @param index the index of the given bit
	 * 
	 * return a boolean representing the bit at the given
	 *      index
	 *
	 * throws ArrayIndexOutOfBoundsException if the given
	 * index is out of bounds
	 */
	public boolean get(int index) throws ArrayIndexOutOfBoundsException {
		if( (index < 0) || (index >= this.bitLength) )
			throw new ArrayIndexOutOfBoundsException( Integer.toString(index) );
	
		return ((this.data[byteIndex(index)] & bitMask(index)) != 0);
	}


	/* summary: sets the state of the bit at the given index to
	 * the given value
	 */
	public void set(int index, boolean value) 
	  throws ArrayIndexOutOfBoundsException {
		if( (index < 0) || (index >= this.bitLength) )
			throw new ArrayIndexOutOfBoundsException(Integer.toString(index));
	
		int dataIndex = byteIndex(index);
		int mask = bitMask(index);
		if(value == false)
			this.data[dataIndex] &= ~mask;
		else
			this.data[dataIndex] |= mask;
	}


	/* summary: return a new copy of this bit array
	 */
	@Override
	public Object clone() {
		return new BitArray(this);
	}


	/* summary: compares for equality.
	 * @param o any object
	 * @return if the parameter is a BitArray with the same
	 *    bit length and bit values as this BitArray,
	 *    return true; otherwise false
	 */
	@Override
	public boolean equals(Object o) {
		if(o == this)
			return true;

		if(o == null)
			return false;

		if( !(o instanceof BitArray) )
			return false;

		BitArray BitArray = (BitArray)o;

		if(BitArray.bitLength != this.bitLength)
			return false;

		for(int i=0; i<this.data.length; i++)
			if(this.data[i] != BitArray.data[i])
				return false;
				
		return true;
	}


	/* summary: converts this BitArray into a String
	 * return a string representing the bits of the BitArray:
	 *    all bytes but the last through hexTable, the bits of the
	 *    last byte as "1" or "0" characters; the 0th index is on the left
	 */
	@Override
	public String toString() {
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		for(int i=0; i<this.data.length-1; i++) 
		{
			s.write(hexTable[(this.data[i]>>4)&0xf], 0, 4);
			s.write(hexTable[this.data[i]&0xf],0,4);
			if( (i%8) == 7)
				s.write('\n');
			else
				s.write(' ');
		}

		int startingBit = 8*(this.data.length-1); 
		for(int i=startingBit; i<this.bitLength; i++) {
			s.write(this.get(i) ? '1' : '0');
		}
		return (new String(s.toByteArray()));
	}
}
