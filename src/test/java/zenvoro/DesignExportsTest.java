/*
 * Checks a small fixed design's gate counts, description and exported texts. It also checks that a
 * circuit file generated from a larger design gives the same outputs as test() for every input
 * pair. Last, it runs DesignExample and then Main's test role as separate processes on the file
 * the example writes.
 */
package zenvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reports and exports of ZenvoRoDesign, and the example that writes a circuit file for zenvoro.Main.
 */
public class DesignExportsTest {

	/**
	 * Each test gets a fresh folder for the circuit and inputs files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** a (2 bits) is the garbler's, b (1 bit) the evaluator's; x = a XOR b, n = NOT a, c = a AND b. */
	private static ZenvoRoDesign tinyDesign() {
		ZenvoRoDesign design = new ZenvoRoDesign(CircuitType.FREEXOR);
		Wire[] a = design.addInput("a", 2, IOOwner.GARBLER);
		Wire[] b = design.addInput("b", 1, IOOwner.EVALUATOR);
		// XOR and AND of the 2-bit a with the 1-bit b apply b to both bits of a, so x and c are
		// two gates each.
		design.addOutput("x", design.addXOR(a, b), IOOwner.EVALUATOR);
		design.addOutput("n", design.addNOT(a), IOOwner.GARBLER);
		design.addOutput("c", design.addAND(a, b), IOOwner.EVALUATOR);
		design.optimize();
		return design;
	}

	@Test
	public void reportsAndCounters() {
		ZenvoRoDesign design = tinyDesign();
		// Two XOR gates for x, two NOT for n and two generic AND for c make six; 3 input wires
		// plus 6 gate outputs make 9 wires.
		assertEquals("FreeXor circuit\nWires 9\nInputs 2\nOutputs 3\nGates 6 (generic: 2\t xor: 2\t not: 2)\n", design.stats());
		assertEquals(6, design.numberOfGates());
		assertEquals(2, design.numberOfXORGates());
		assertEquals(2, design.numberOfNOTGates());
		assertEquals(2, design.numberOfGenericGates());
		assertEquals(2, design.numberOfGarblerInputBits());
		assertEquals(1, design.numberOfEvaluatorInputBits());
		// Output bits count each output's wires: the garbler gets n (2), and the evaluator gets x
		// and c (2 + 2 = 4).
		assertEquals(2, design.numberOfGarblerOutputBits());
		assertEquals(4, design.numberOfEvaluatorOutputBits());
		String description = design.toString();
		// The description lists a's wires as [ 1 0 ], the reverse of the order the exports below
		// use.
		assertTrue(description, description.startsWith("FreeXor circuit\nWires 9\nInputs 2\n\ta G 2  Wires [ 1 0 ]"));
		assertTrue(description, description.contains("\tn G 2  Wires [ 6 5 ]"));
	}

	@Test
	public void fairplayAndCircuitFileText() {
		ZenvoRoDesign design = tinyDesign();
		// Inputs are wires 0 to 2, and every two-input gate lists b's wire 2 first; the tables
		// 0110, 10 and 0001 are XOR, NOT and AND.
		assertEquals("0 input\n1 input\n2 input\n"
				+ "3 output gate arity 2 table [ 0 1 1 0 ] inputs [ 2 0 ]\n"
				+ "4 output gate arity 2 table [ 0 1 1 0 ] inputs [ 2 1 ]\n"
				+ "5 output gate arity 1 table [ 1 0 ] inputs [ 0 ]\n"
				+ "6 output gate arity 1 table [ 1 0 ] inputs [ 1 ]\n"
				+ "7 output gate arity 2 table [ 0 0 0 1 ] inputs [ 2 0 ]\n"
				+ "8 output gate arity 2 table [ 0 0 0 1 ] inputs [ 2 1 ]\n", design.generateFairplayCodeCircuit());
		// The garbler's inputs and outputs are written as Bob's and the evaluator's as Alice's.
		assertEquals("Bob input integer \"a\" [ 0 1 ]\nAlice input integer \"b\" [ 2 ]\n"
				+ "Alice output integer \"x\" [ 3 4 ]\nBob output integer \"n\" [ 5 6 ]\n"
				+ "Alice output integer \"c\" [ 7 8 ]\n", design.generateFairplayCodeFmt());
		// The header is wires, inputs, gates, outputs (9 2 6 3); in each gate line the letter
		// after x, n or p is the party whose output the gate feeds, e for x and c and g for n.
		assertEquals("9 2 6 3\ng u \"a\" 2 0 1\ne u \"b\" 1 2\n"
				+ "x e 3 2 0\nx e 4 2 1\nn g 5 0\nn g 6 1\np 2 0001 e 7 2 0\np 2 0001 e 8 2 1\n"
				+ "e u \"x\" 2 3 4\ng u \"n\" 2 5 6\ne u \"c\" 2 7 8\n", design.generateGCCode());
	}

	@Test
	public void circuitFileRunsLikeTheDesign() throws Exception {
		// Each circuit type is exported, parsed back and run against test() on the same inputs.
		for (CircuitType type : CircuitType.values()) {
			ZenvoRoDesign design = new ZenvoRoDesign(type);
			Wire[] a = design.addInputc("a", 4, IOOwner.GARBLER);
			Wire[] b = design.addInput("b", 3, IOOwner.EVALUATOR);
			Wire[] greater = design.addCMP(a, b);
			// The zero high bit keeps b in 0..7 when read as signed and makes both operands of
			// addSUBc 4 bits wide.
			design.addOutputc("difference", design.addSUBc(a, design.concatenateWires(design.addZeroes(1), b)), IOOwner.EVALUATOR);
			design.addOutput("greater", greater, IOOwner.EVALUATOR);
			// The same wires go to both parties' outputs.
			design.addOutput("greater too", greater, IOOwner.GARBLER);
			design.addOutput("product", design.addMUL(b, a), IOOwner.GARBLER);
			design.optimize();

			PreloaderCircuitExecuter circuit = new PreloaderCircuitExecuter();
			new GCCircuitFileParser(ChildJvm.writeFile(folder.getRoot(), type + ".txt", design.generateGCCode())).parseCircuit(circuit);
			// All 16 by 8 pairs; a covers the full signed 4-bit range -8..7.
			for (int a_value = -8; a_value < 8; a_value++) {
				for (int b_value = 0; b_value < 8; b_value++) {
					// Index 0 is the evaluator's handler holding b and index 1 the garbler's
					// holding a, the order test() and TestCircuitExecuter take them.
					BufferIOHandler[] from_design = {new BufferIOHandler(new int[] {b_value}), new BufferIOHandler(new int[] {a_value})};
					design.test(from_design[0], from_design[1]);
					BufferIOHandler[] from_file = {new BufferIOHandler(new int[] {b_value}), new BufferIOHandler(new int[] {a_value})};
					circuit.runCircuit(new TestCircuitExecuter(from_file[0], from_file[1]));
					for (int party = 0; party < 2; party++)
						assertArrayEquals(type + " " + a_value + " " + b_value, DesignChecker.outputs(from_design[party]), DesignChecker.outputs(from_file[party]));
				}
			}
		}
	}

	@Test
	public void exampleWritesACircuitThatMainRuns() throws Exception {
		// DesignExample takes the path of the circuit file to write as its only argument.
		String circuit_file = new java.io.File(folder.getRoot(), "example.txt").getPath();
		ChildJvm example = new ChildJvm("zenvoro.DesignExample", circuit_file);
		String printed = example.finish();
		assertTrue(printed, printed.contains("a = 200, b = 100 : greater = 1, sum = 300"));

		// Main's test role reads the same 100 and 200 from inputs files, the evaluator's file
		// first.
		printed = ChildJvm.runMain("", "test", circuit_file, ChildJvm.writeFile(folder.getRoot(), "e.txt", "100"),
				ChildJvm.writeFile(folder.getRoot(), "g.txt", "200"));
		// Main prints each output as '>' name ':' value, here the evaluator's greater before the
		// garbler's sum.
		assertTrue(printed, printed.contains(">greater:1\n>sum:300\n"));
	}
}
