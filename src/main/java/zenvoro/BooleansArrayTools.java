/*
 * Converts between numbers and boolean arrays that hold one bit per element, with the least
 * significant bit at index 0, in unsigned or two's complement form. The int methods handle at most
 * 32 bits and reject values that don't fit the requested width. The BigInteger methods take any
 * width. The IO handlers use the BigInteger pair to turn typed values into wire bits and evaluated
 * bits back into numbers.
 */
package zenvoro;

import java.math.BigInteger;

public class BooleansArrayTools {
	
	/**
	 * Element i weighs 2 to the power i, except the last element, which counts negatively in two's
	 * complement. For example, {true,false,true} gives 5 unsigned and -4+1 = -3 in two's
	 * complement. The array needs at least one element.
	 */
	public static int booleanArray2Integer (boolean[] booleans_value , boolean twos_complement) {
		int integer_value =0;
		if ((booleans_value.length>32 && !twos_complement) || (booleans_value.length>31 && twos_complement)) throw new ZenvoRoException("output is 32"+(twos_complement?" (two's complement)":"")+" bit and can't handle "+booleans_value.length+" bits values");
		if (booleans_value[booleans_value.length-1]) {
			if (twos_complement)
				integer_value-=1<<(booleans_value.length-1);
			else
				integer_value+=1<<(booleans_value.length-1);
		}
		
		for(int i=0;i<booleans_value.length-1;i++)
			if (booleans_value[i]) integer_value+=(1<<i);
		return integer_value;		
	}
	
	
	public static boolean[] integer2BooleanArray (int integer_value , int bitlenght , boolean twos_complement) {
		if (bitlenght>32) throw new ZenvoRoException("BaseIOHandler can't handle inputs larger than 32 bits (Try BigInteger IOHandlers instead) "+bitlenght+" "+integer_value);
		if (integer_value<0 && !twos_complement) throw new ZenvoRoException("input is not two's complement and can't handle negative values");
		if (!twos_complement && integer_value > (1L << bitlenght) -1L) throw new ZenvoRoException("input is "+bitlenght+" bits and its value must be smaller than "+(1L << bitlenght));
		if (twos_complement) {
			if (integer_value >= 0) {
				if (integer_value > ((1L << (bitlenght-1))-1L)) throw new ZenvoRoException("input is "+bitlenght+" bits (and two's complement) and its value must be smaller than "+(1L << (bitlenght-1)));
			}
			else {
				// A negative input's magnitude is checked against 2^(bitlenght-1), then ~x+1
				// restores the negative value so the shifts below read its two's complement bits.
				// For example, -3 in 4 bits gives {true,false,true,true}.
				integer_value*=-1;
				if (integer_value > (1L << (bitlenght-1))) throw new ZenvoRoException("input  is "+bitlenght+" bits (and two's complement) and its value must be bigger than "+(-((1L << (bitlenght-1))+1L)));
				integer_value=(~integer_value)+1;
			}
		}
		boolean[] booleans_value = new boolean[bitlenght];
		for(int i=0;i<bitlenght;i++) booleans_value[i]=((integer_value>>i) & 1) == 1;
		return booleans_value;		
	}
	
	
	public static boolean[] bigInteger2BooleanArray (BigInteger big_integer_value , int bitlenght , boolean twos_complement) {	
		if (!twos_complement && big_integer_value.signum()==-1) throw new ZenvoRoException("input must be non negative");
		if (!twos_complement && big_integer_value.bitLength() > bitlenght) throw new ZenvoRoException("input is "+bitlenght+" bits and its value needs "+big_integer_value.bitLength()+" bits");
		// One bit beyond bitLength is needed for the sign, so 7 fits in 4 bits but 8 is rejected.
		if (twos_complement && big_integer_value.bitLength()+1 > bitlenght) throw new ZenvoRoException("input is "+bitlenght+" bits and its value needs "+(big_integer_value.bitLength()+1)+" bits");
		boolean[] booleans_value = new boolean[bitlenght];
		for(int i=0;i<bitlenght;i++) {
			if (i < big_integer_value.bitLength()+1) booleans_value[i]= big_integer_value.testBit(i);
			else {
				// Bits above bitLength repeat the sign bit that testBit(bitLength) returns, so
				// negative values are padded with true and non-negative ones with false.
				if (twos_complement) booleans_value[i]= big_integer_value.testBit(big_integer_value.bitLength());
				else booleans_value[i]= false;
			}
		}
		return booleans_value;		
	}

	public static BigInteger booleanArray2BigInteger (boolean[] booleans_value , boolean twos_complement) {
		BigInteger big_integer_value = BigInteger.ZERO;
		boolean negative_number = false;
		if (twos_complement && booleans_value[booleans_value.length-1]) negative_number=true;
		for(int i=0;i<booleans_value.length;i++) {
			// For a negative value each bit is inverted before setting, and not() then maps the
			// result n to -n-1. For example, {false,false,true} inverts to 3, which becomes -4.
			if (booleans_value[i] ^ negative_number) big_integer_value = big_integer_value.setBit(i);
		}
		if (negative_number) big_integer_value = big_integer_value.not();
		return big_integer_value;		
	}
}
