/*
 * Builds designs through DesignChecker.check, which tries every input combination in each circuit
 * type, with the expected outputs written as plain long arithmetic in the lambda after each build.
 * Positive widths are unsigned inputs and negative widths are two's complement. An expected lambda
 * returns null for inputs a builder does not cover, such as zero divisors. The last tests build
 * single designs by hand to check width and range errors and what optimize() removes or adds.
 */
package zenvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static zenvoro.DesignChecker.check;

import org.junit.Test;

/**
 * The builders of ZenvoRoDesign, in GENERIC and FREEXOR form, against Java arithmetic. Every
 * design is optimize()d before the next one is built, since InputGate.ZERO and ONE are shared.
 */
public class ZenvoRoDesignTest {

	/**
	 * Every input and output here is the evaluator's.
	 */
	private static final IOOwner E = IOOwner.EVALUATOR;

	/**
	 * Varargs helper that builds an expected outputs array.
	 */
	private static long[] out(long... values) {
		return values;
	}

	@Test
	public void logicArraysConstantsAndWireHelpers() {
		// Widths 4, 4 and 1: in[2] is a single select bit.
		check(new int[] {4, 4, 1}, (d, in) -> {
			d.addOutput("and", d.addAND(in[0], in[1]), E);
			d.addOutput("or", d.addOR(in[0], in[1]), E);
			d.addOutput("xor", d.addXOR(in[0], in[1]), E);
			d.addOutput("not", d.addNOT(in[0]), E);
			// ANDing the 1-bit in[2] with the 4-bit in[1] applies it to every bit, giving b when s
			// is 1 and 0 otherwise.
			d.addOutput("broadcast", d.addAND(in[2], in[1]), E);
			// The expected (a << 4) | b puts the first array in the high bits.
			d.addOutput("concatenate", d.concatenateWires(in[0], in[1]), E);
			// Going by the expected values, bounds 1 and -1 drop bit 0 (a >> 1), and -1 for both
			// leaves only the top bit (a >> 3).
			d.addOutput("select", d.selectWires(in[0], 1, -1), E);
			d.addOutput("msb", d.selectWires(in[0], -1, -1), E);
			d.addOutput("reverse", d.reverseWireOrder(in[0]), E);
			d.addOutput("replicate", d.replicateWire(in[2], 3), E);
			// Both constants must come out 4 bits wide, since addXOR refuses arrays of unequal
			// widths.
			d.addOutput("xor 5", d.addXOR(in[0], d.addConst(5, 4)), E);
			d.addOutput("xor 9", d.addXOR(in[1], d.addConst("9")), E);
			// The signed additions read the unsigned 4-bit inputs as two's complement: a = 12
			// counts as -4, so the expected value is -4 - 3 = -7.
			d.addOutputc("plus -3", d.addADDc(in[0], d.addConstc(-3)), E);
			d.addOutputc("plus -9", d.addADDc(in[1], d.addConstc("-9")), E);
			// The low three bits of b plus 6 reach at most 7 + 6 = 13, which the output must hold.
			d.addOutput("low bits plus 6", d.addADD(d.selectWires(in[1], 0, 2), d.addConst(6)), E);
		}, v -> {
			long a = v[0], b = v[1], s = v[2];
			// Bit 0 moves to bit 3 and so on: a = 1 gives 8, while a = 6 (0110) stays 6.
			long reverse = ((a & 1) << 3) | ((a & 2) << 1) | ((a & 4) >> 1) | ((a & 8) >> 3);
			long a_signed = a >= 8 ? a - 16 : a;
			long b_signed = b >= 8 ? b - 16 : b;
			// ~a & 15 keeps the NOT to 4 bits; s * 7 is three copies of s.
			return out(a & b, a | b, a ^ b, ~a & 15, s == 1 ? b : 0, (a << 4) | b, a >> 1, a >> 3,
					reverse, s * 7, a ^ 5, b ^ 9, a_signed - 3, b_signed - 9, (b & 7) + 6);
		});
	}

	@Test
	public void addAndSubtractFamily() {
		check(new int[] {4, 3, 1}, (d, in) -> {
			d.addOutput("add", d.addADD(in[0], in[1]), E);
			// The 1-bit third argument is added as a carry in.
			d.addOutput("add carry", d.addADD(in[1], in[0], in[2]), E);
			// Unsigned operands give a signed difference, so 0 - 7 = -7 is checked.
			d.addOutputc("sub", d.addSUB(in[0], in[1]), E);
			// in[0] is listed twice, hence 2 * v[0].
			d.addOutput("multiple add", d.addMultipleADD(new Wire[][] {in[0], in[1], in[2], in[0]}), E);
		}, v -> out(v[0] + v[1], v[1] + v[0] + v[2], v[0] - v[1], 2 * v[0] + v[1] + v[2]));

		check(new int[] {-4, -3, 1}, (d, in) -> {
			d.addOutputc("addc", d.addADDc(in[0], in[1]), E);
			d.addOutputc("subc", d.addSUBc(in[1], in[0]), E);
			// in[2] picks the operation: 0 adds and 1 subtracts.
			d.addOutputc("addsubc", d.addADDSUBc(in[0], in[1], in[2]), E);
			d.addOutputc("multiple addc", d.addMultipleADDc(new Wire[][] {in[0], in[1], in[0]}), E);
		}, v -> out(v[0] + v[1], v[1] - v[0], v[2] == 0 ? v[0] + v[1] : v[0] - v[1], 2 * v[0] + v[1]));
	}

	@Test
	public void multiplyFamily() {
		// Unsigned products reach 15 * 7 = 105.
		check(new int[] {4, 3}, (d, in) -> d.addOutput("mul", d.addMUL(in[0], in[1]), E),
				v -> out(v[0] * v[1]));
		check(new int[] {-4, -3}, (d, in) -> {
			d.addOutputc("mulc", d.addMULc(in[0], in[1]), E);
			// each difference bit, a NOT output in FREEXOR, feeds both inputs of one AND gate
			Wire[] difference = d.addSUBc(in[0], in[1]);
			// Squares reach (-8 - 3)^2 = 121.
			d.addOutputc("square of difference", d.addMULc(difference, difference), E);
		}, v -> out(v[0] * v[1], (v[0] - v[1]) * (v[0] - v[1])));
	}

	@Test
	public void comparisonAndSelection() {
		check(new int[] {4, 3, 1}, (d, in) -> {
			// CMP gives 1 only when the first argument is strictly greater, so equal values give 0
			// both ways.
			d.addOutput("cmp", d.addCMP(in[0], in[1]), E);
			d.addOutput("cmp reversed", d.addCMP(in[1], in[0]), E);
			// A select bit of 1 picks the second array; the two data arrays may differ in width (4
			// and 3 bits).
			d.addOutput("mux", d.addMUX(in[0], in[1], in[2]), E);
			// addX gives both orders at once: the low 4 bits hold a when s is 1 and b otherwise,
			// and the high bits hold the other one.
			d.addOutput("x", d.addX(in[1], in[0], in[2]), E);
		}, v -> {
			long a = v[0], b = v[1], s = v[2];
			return out(a > b ? 1 : 0, b > a ? 1 : 0, s == 1 ? b : a, (s == 1 ? a : b) | ((s == 1 ? b : a) << 4));
		});
	}

	@Test
	public void shifts() {
		check(new int[] {4, 2}, (d, in) -> {
			// The shift amount is 0..3; the largest left shift, 15 << 3 = 120, must fit in the
			// output.
			d.addOutput("shl", d.addSHL(in[0], in[1]), E);
			d.addOutput("shr", d.addSHR(in[0], in[1]), E);
		}, v -> out(v[0] << v[1], v[0] >> v[1]));
	}

	@Test
	public void onesCounter() {
		// With 8 bits all 256 values are tried.
		for (int bits : new int[] {1, 3, 6, 8}) {
			check(new int[] {bits}, (d, in) -> d.addOutput("ones", d.addOnesCounter(in[0]), E),
					v -> out(Long.bitCount(v[0])));
		}
	}

	@Test
	public void divisionFamily() {
		// signs of numerator and denominator, 5-bit numerator, 3-bit denominator
		int[] widths = {1, 5, 1, 3};
		// Only denominators 4..7 are checked, where the quotient is at most 31 / 4 = 7, with the
		// sign bit placed above 3 quotient bits.
		check(widths, (d, in) -> d.addOutput("divd1", d.addDIVd1(in[0], in[1], in[2], in[3]), E),
				v -> v[3] < 4 ? null : out(((v[0] ^ v[2]) << 3) | (v[1] / v[3])));
		check(widths, (d, in) -> {
			d.addOutput("div", d.addDIV(in[0], in[1], in[2], in[3]), E);
			d.addOutputc("divc2", d.addDIVc2(in[0], in[1], in[2], in[3]), E);
			d.addOutput("divnr", d.addDIVnr(in[0], in[1], in[2], in[3]), E);
		}, v -> {
			// Zero denominators are skipped.
			if (v[3] == 0) return null;
			long sign = v[0] ^ v[2], quotient = v[1] / v[3];
			// Quotients reach 31 / 1 = 31: div puts the sign at bit 6, divnr at bit 5, and divc2
			// gives a signed quotient.
			return out((sign << 6) | quotient, sign == 1 ? -quotient : quotient, (sign << 5) | quotient);
		});
	}

	@Test
	public void widthAndRangeErrors() {
		ZenvoRoDesign design = new ZenvoRoDesign(CircuitType.FREEXOR);
		Wire[] a = design.addInput("a", 3, E);
		Wire[] b = design.addInput("b", 2, E);
		// The logic builders refuse arrays of different widths, 3 and 2 bits here.
		assertThrows(ZenvoRoException.class, () -> design.addAND(a, b));
		assertThrows(ZenvoRoException.class, () -> design.addOR(a, b));
		assertThrows(ZenvoRoException.class, () -> design.addXOR(b, a));
		// The select must be 1 bit, and b has 2.
		assertThrows(ZenvoRoException.class, () -> design.addMUX(a, a, b));
		assertThrows(ZenvoRoException.class, () -> design.addX(a, a, b));
		// A gate on two wires needs 4 truth-table entries, not 2.
		assertThrows(ZenvoRoException.class, () -> new LogicGate(new Wire[] {new Wire(), new Wire()}, new boolean[2]));
		// A start above the end is refused.
		assertThrows(ZenvoRoException.class, () -> design.selectWires(a, 2, 1));
		// replicateWire is given a 2-bit array here.
		assertThrows(ZenvoRoException.class, () -> design.replicateWire(b, 4));
		// A negative value is refused as an unsigned constant.
		assertThrows(ZenvoRoException.class, () -> design.addConst(-1));
		// The failed calls added no gates.
		assertEquals(0, design.numberOfGates());
	}

	@Test
	public void optimizeKeepsOutputsAndRemovesGates() {
		ZenvoRoDesign design = new ZenvoRoDesign(CircuitType.GENERIC);
		Wire[] a = design.addInput("a", 3, E);
		Wire[] b = design.addInput("b", 3, E);
		// Five 3-bit operations make 15 gates; this OR's output reaches no output.
		design.addOR(a, b); // no consumer
		Wire[] inner_not = design.addNOT(design.addAND(a, b));
		design.addOutput("or not", design.addOR(inner_not, design.addAND(b, design.addOnes(3))), E);
		// Outputs for all 64 input pairs are recorded before optimize and compared after it; i & 7
		// is a and i >> 3 is b.
		long[][] before = new long[64][];
		for (int i = 0; i < 64; i++)
			before[i] = DesignChecker.run(design, i & 7, i >> 3);
		assertEquals(15, design.numberOfGates());

		// 6 of the 15 gates remain, none of them NOT, and the outputs do not change.
		assertEquals(9, design.optimize());
		assertEquals(0, design.numberOfNOTGates());
		assertEquals(6, design.numberOfGates());
		// Both 3-bit inputs stay declared.
		assertEquals(6, design.numberOfEvaluatorInputBits());
		for (int i = 0; i < 64; i++)
			assertArrayEquals(before[i], DesignChecker.run(design, i & 7, i >> 3));
	}

	@Test
	public void optimizeAddsConstantInputsThatCantBeFolded() {
		ZenvoRoDesign design = new ZenvoRoDesign(CircuitType.FREEXOR);
		Wire[] a = design.addInput("a", 2, E);
		// A 2-bit constant 2 forms the high bits, next to the two bits of a.
		design.addOutput("padded", design.concatenateWires(design.addConst(2, 2), a), E);
		design.optimize();
		// The two constant bits, which optimize could not fold into a gate, become garbler inputs.
		assertEquals(2, design.numberOfGarblerInputBits());
		assertEquals("4 3 0 1\ne u \"a\" 2 0 1\ng u \"Constant0\" 1 2\ng u \"Constant1\" 1 3\ne u \"padded\" 4 0 1 2 3\n",
				design.generateGCCode());
		// The garbler supplies the constant's bits as 0 then 1, and with a = 1 the padded value is
		// 1 + 2 * 4 = 9.
		assertArrayEquals(new long[] {9}, DesignChecker.run(design, new long[] {1}, new long[] {0, 1}));
	}
}
