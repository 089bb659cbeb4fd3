package zenvoro;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Builds a design in each circuit type, optimizes it and compares test() with Java arithmetic
 * over every combination of input values. All inputs and outputs are the evaluator's.
 */
class DesignChecker {

	interface Circuit {
		void build(ZenvoRoDesign design, Wire[][] inputs);
	}

	interface Expected {
		/** The expected outputs in the order the circuit adds them, or null to skip these inputs. */
		long[] outputs(long[] inputs);
	}

	/** A negative width stands for a two's complement input of that many bits. */
	static void check(int[] widths, Circuit circuit, Expected expected) {
		for (CircuitType type : CircuitType.values()) {
			// Each type builds a fresh design, with inputs named in0, in1 and so on.
			ZenvoRoDesign design = new ZenvoRoDesign(type);
			Wire[][] inputs = new Wire[widths.length][];
			for (int i = 0; i < widths.length; i++)
				inputs[i] = widths[i] < 0 ? design.addInputc("in" + i, -widths[i], IOOwner.EVALUATOR)
						: design.addInput("in" + i, widths[i], IOOwner.EVALUATOR);
			circuit.build(design, inputs);
			// What is checked is the optimized circuit, not the one as built.
			design.optimize();

			long[] values = new long[widths.length];
			checkAll(type, design, widths, values, 0, expected);
		}
	}

	private static void checkAll(CircuitType type, ZenvoRoDesign design, int[] widths, long[] values, int next, Expected expected) {
		if (next == widths.length) {
			// A null result lets a case such as a zero denominator go unchecked.
			long[] outputs = expected.outputs(values);
			if (outputs != null)
				assertEquals(type + " " + Arrays.toString(values), Arrays.toString(outputs), Arrays.toString(run(design, values)));
			return;
		}
		int bits = Math.abs(widths[next]);
		// A width of -4 covers -8..7, and a width of 4 covers 0..15.
		long from = widths[next] < 0 ? -(1L << (bits - 1)) : 0;
		// The runs multiply: widths {4, 4, 1} give 16 * 16 * 2 = 512 test() calls per circuit
		// type.
		for (long value = from; value < from + (1L << bits); value++) {
			values[next] = value;
			checkAll(type, design, widths, values, next + 1, expected);
		}
	}

	/** Runs test() with the evaluator's inputs and no garbler inputs; returns the evaluator's outputs. */
	static long[] run(ZenvoRoDesign design, long... evaluator_inputs) {
		return run(design, evaluator_inputs, new long[0]);
	}

	static long[] run(ZenvoRoDesign design, long[] evaluator_inputs, long[] garbler_inputs) {
		BufferIOHandler evaluator = buffer(evaluator_inputs);
		design.test(evaluator, buffer(garbler_inputs));
		// longValueExact throws on an output that doesn't fit a long, so the check fails instead
		// of truncating.
		return Arrays.stream(outputs(evaluator)).mapToLong(BigInteger::longValueExact).toArray();
	}

	/** Takes every output the handler holds, in order. */
	static BigInteger[] outputs(BufferIOHandler handler) {
		// The count is read once, before any output is popped.
		BigInteger[] outputs = new BigInteger[handler.getOutputsNumbers()];
		for (int i = 0; i < outputs.length; i++)
			outputs[i] = handler.popOutput();
		return outputs;
	}

	private static BufferIOHandler buffer(long[] inputs) {
		BigInteger[] values = new BigInteger[inputs.length];
		for (int i = 0; i < inputs.length; i++)
			values[i] = BigInteger.valueOf(inputs[i]);
		return new BufferIOHandler(values);
	}
}
