/*
 * Checks the bit order and range checks of the BooleansArrayTools conversions between numbers and
 * boolean arrays. Also checks how InputFromFileIOHandler reads numbers from an inputs file that
 * holds comments and blank lines.
 */
package zenvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BooleansArrayTools conversions and the inputs file handler.
 */
public class IOHandlersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One-letter constants keep the expected arrays short.
	 */
	private static final boolean T = true, F = false;

	@Test
	public void conversionsAreLeastSignificantBitFirst() {
		// Index 0 is the least significant bit: 5 = 0101 gives T F T F.
		assertArrayEquals(new boolean[] {T, F, T, F}, BooleansArrayTools.integer2BooleanArray(5, 4, false));
		// Signed -8 in 4 bits is 1000, so only the last element, the sign bit, is set.
		assertArrayEquals(new boolean[] {F, F, F, T}, BooleansArrayTools.integer2BooleanArray(-8, 4, true));
		assertArrayEquals(new boolean[] {T, T, T, F}, BooleansArrayTools.integer2BooleanArray(7, 4, true));
		assertEquals(-8, BooleansArrayTools.booleanArray2Integer(new boolean[] {F, F, F, T}, true));
		// The same bits read as unsigned give 8.
		assertEquals(8, BooleansArrayTools.booleanArray2Integer(new boolean[] {F, F, F, T}, false));
		assertArrayEquals(new boolean[] {T, F, T, T, T}, BooleansArrayTools.bigInteger2BooleanArray(BigInteger.valueOf(-3), 5, true));
		assertArrayEquals(new boolean[] {T, F, T, F, F}, BooleansArrayTools.bigInteger2BooleanArray(BigInteger.valueOf(5), 5, false));
		assertEquals(BigInteger.valueOf(-3), BooleansArrayTools.booleanArray2BigInteger(new boolean[] {T, F, T, T, T}, true));
		// T F T T T unsigned is 1 + 4 + 8 + 16 = 29; signed it is 29 - 32 = -3.
		assertEquals(BigInteger.valueOf(29), BooleansArrayTools.booleanArray2BigInteger(new boolean[] {T, F, T, T, T}, false));
	}

	@Test
	public void conversionsRefuseValuesOutOfRange() {
		// Unsigned 4 bits hold 0..15 and signed 4 bits hold -8..7; a value just outside either
		// range throws.
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.integer2BooleanArray(-1, 4, false));
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.integer2BooleanArray(16, 4, false));
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.integer2BooleanArray(8, 4, true));
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.integer2BooleanArray(-9, 4, true));
		// The int conversions take at most 32 bits, and reading 32 bits as two's complement also
		// throws.
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.integer2BooleanArray(0, 33, false));
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.booleanArray2Integer(new boolean[33], false));
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.booleanArray2Integer(new boolean[32], true));
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.bigInteger2BooleanArray(BigInteger.valueOf(16), 4, false));
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.bigInteger2BooleanArray(BigInteger.valueOf(-1), 4, false));
		assertThrows(ZenvoRoException.class, () -> BooleansArrayTools.bigInteger2BooleanArray(BigInteger.valueOf(8), 4, true));
	}

	@Test
	public void inputsFileSkipsCommentsAndBlankLines() throws Exception {
		// Text after % is dropped and blank lines are skipped; one line may hold several numbers,
		// which are read in order.
		InputFromFileIOHandler handler = new InputFromFileIOHandler(ChildJvm.writeFile(folder.getRoot(), "inputs.txt",
				"% first comment\n\n  5 % 7 is ignored\n\n%\n% another\n-3 12\n"));
		assertArrayEquals(new boolean[] {T, F, T, F}, handler.handleInput("a", 4, false));
		// -3 as signed 4-bit is 1101, least significant bit first T F T T.
		assertArrayEquals(new boolean[] {T, F, T, T}, handler.handleInput("b", 4, true));
		// 12 = 1100 gives F F T T.
		assertArrayEquals(new boolean[] {F, F, T, T}, handler.handleInput("c", 4, false));
	}
}
