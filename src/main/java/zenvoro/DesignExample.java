package zenvoro;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Shows the design library: an 8-bit comparison for the evaluator and an 8-bit sum for the
 * garbler, simulated once and written as a circuit file for zenvoro.Main.
 */
public class DesignExample {

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.out.println("Usage : DesignExample <circuit file>");
			System.exit(0);
		}

		ZenvoRoDesign design = new ZenvoRoDesign(CircuitType.FREEXOR);
		Wire[] a = design.addInput("a", 8, IOOwner.GARBLER);
		Wire[] b = design.addInput("b", 8, IOOwner.EVALUATOR);
		design.addOutput("greater", design.addCMP(a, b), IOOwner.EVALUATOR);
		design.addOutput("sum", design.addADD(a, b), IOOwner.GARBLER);
		design.optimize();
		System.out.print(design.stats());

		// The evaluator's b is 100 and the garbler's a is 200; 200 + 100 = 300 needs nine bits, so
		// the sum output is one bit wider than its inputs.
		BufferIOHandler evaluator_io_handler = new BufferIOHandler(new int[] {100});
		BufferIOHandler garbler_io_handler = new BufferIOHandler(new int[] {200});
		// test() takes the evaluator's handler first and the garbler's second, the same order the
		// "test" role of zenvoro.Main uses for its inputs files.
		design.test(evaluator_io_handler, garbler_io_handler);
		System.out.println("a = 200, b = 100 : greater = " + evaluator_io_handler.popOutput()
				+ ", sum = " + garbler_io_handler.popOutput());

		FileWriter circuit_file = new FileWriter(args[0]);
		circuit_file.write(design.generateGCCode());
		circuit_file.close();
	}
}
