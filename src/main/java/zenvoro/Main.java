/*
 * Validates the arguments and parses the circuit file once into a PreloaderCircuitExecuter, then
 * replays that preloaded circuit through other executers. The test role replays it once through
 * TestCircuitExecuter, with inputs from files or from the console. Each party first replays it
 * only to count the evaluator's input bits, which sizes any precomputed transfers, then replays it
 * through the garbler or evaluator executer over the socket. Traffic counters are reset after
 * connecting and precomputing, so the printed byte counts leave that setup out.
 */
package zenvoro;

/**
 * Starts one role on a circuit file: "test" runs it in the clear, "garbler" and "evaluator" run the
 * two parties over a SimpleSocket. The file is always parsed first, so a bad file stops the run
 * before any connection.
 */
public class Main {

	/**
	 * Printed alone when any argument check fails; without the optional inputs file the console is
	 * read instead.
	 */
	private static final String usage = "Usage : test <circuit file> [<evaluator inputs file> <garbler inputs file>]"
			+ " | garbler <circuit file> <port> <np|pc> [<inputs file>]"
			+ " | evaluator <circuit file> <host> <port> <np|pc> [<inputs file>]";

	/**
	 * Counts the evaluator's input bits, one oblivious transfer each.
	 */
	private static class EvaluatorInputBitsCounter implements CircuitExecuter {
		/**
		 * Sum of the widths of every evaluator input, read by main after a full replay.
		 */
		private int evaluator_input_bits = 0;

		/**
		 * The other callbacks do nothing, since only input declarations matter for the count.
		 */
		public void execHead(int wires_number, int inputs_number, int gates_number, int outputs_number) {}

		public void execInput(IOOwner owner, String input_name, boolean twos_complement, int[] input_wires) {
			// Example: an evaluator input on 8 wires adds 8, and a garbler input adds nothing.
			if (owner == IOOwner.EVALUATOR) evaluator_input_bits += input_wires.length;
		}

		public void execOutput(IOOwner owner, String output_name, boolean twos_complement, int[] output_wires) {}

		public void execPlainGate(boolean[] truth_table, boolean is_garbler_output, boolean is_evaluator_output, int[] input_wires, int output_wire) {}

		public void execXORGate(boolean is_garbler_output, boolean is_evaluator_output, int[] input_wires, int output_wire) {}

		public void execNOTGate(boolean is_garbler_output, boolean is_evaluator_output, int input_wire, int output_wire) {}
	}

	public static void main(String[] args) {
		// With no arguments the empty role fails every branch below, so usage is printed instead
		// of indexing an empty array.
		String role = args.length > 0 ? args[0] : "";
		// Each role has a fixed count, one more with an inputs file; the port must be all digits
		// and the mode exactly np or pc. Example: garbler c.txt 5000 pc g.txt has 5 arguments,
		// port at index 2, mode at index 3.
		boolean args_ok = (role.equals("test") && (args.length == 2 || args.length == 4))
				|| (role.equals("garbler") && (args.length == 4 || args.length == 5)
						&& args[2].matches("\\d+") && args[3].matches("np|pc"))
				|| (role.equals("evaluator") && (args.length == 5 || args.length == 6)
						&& args[3].matches("\\d+") && args[4].matches("np|pc"));
		if (!args_ok) {
			System.out.println(usage);
			// Exits with status 0 even for bad arguments.
			System.exit(0);
		}

		PreloaderCircuitExecuter preloaded_circuit = new PreloaderCircuitExecuter();
		// Parsing happens before the role split, so a bad file ends the run before any socket is
		// opened.
		new GCCircuitFileParser(args[1]).parseCircuit(preloaded_circuit);
		System.out.println("Preloaded commands : " + preloaded_circuit.getNumberOfPreloadedCommands());

		if (role.equals("test")) {
			IOHandler evaluator_io_handler;
			IOHandler garbler_io_handler;
			if (args.length == 4) {
				evaluator_io_handler = new InputFromFileIOHandler(args[2]);
				garbler_io_handler = new InputFromFileIOHandler(args[3]);
			} else {
				// One console handler serves both parties, so their inputs come from standard
				// input in the order the executer asks for them.
				evaluator_io_handler = garbler_io_handler = new ConsoleIOHandler();
			}
			preloaded_circuit.runCircuit(new TestCircuitExecuter(evaluator_io_handler, garbler_io_handler));
			return;
		}

		boolean is_garbler = role.equals("garbler");
		// The inputs file follows the mode: index 4 for the garbler, which has no host, and index
		// 5 for the evaluator.
		int inputs_file_arg = is_garbler ? 4 : 5;
		IOHandler io_handler = args.length > inputs_file_arg ? new InputFromFileIOHandler(args[inputs_file_arg]) : new ConsoleIOHandler();
		boolean precomputed_ot = args[inputs_file_arg - 1].equals("pc");
		EvaluatorInputBitsCounter counter = new EvaluatorInputBitsCounter();
		// This counting replay must finish before preComputation below, which needs the total.
		preloaded_circuit.runCircuit(counter);

		SimpleSocket connection;
		CircuitExecuter executer;
		if (is_garbler) {
			connection = new SimpleSocket(Integer.parseInt(args[2]));
			ObliviousTransferSender ot_sender = new NPObliviousTransferSender(connection);
			if (precomputed_ot) {
				// The precomputed sender is given the np sender built above and the secrets' bit
				// length, then replaces it as the garbler's sender.
				PCObliviousTransferSender pc_ot_sender = new PCObliviousTransferSender(connection, ot_sender, WireSecrets.getSecretsBitLength());
				pc_ot_sender.preComputation(counter.evaluator_input_bits);
				ot_sender = pc_ot_sender;
			}
			executer = new GarblerCircuitExecuter(io_handler, connection, ot_sender);
		} else {
			connection = new SimpleSocket(args[2], Integer.parseInt(args[3]));
			ObliviousTransferReceiver ot_receiver = new NPObliviousTransferReceiver(connection);
			if (precomputed_ot) {
				PCObliviousTransferReceiver pc_ot_receiver = new PCObliviousTransferReceiver(connection, ot_receiver);
				// Each side computes the count from its own copy of the circuit, so both
				// precompute the same number only when their files declare the same evaluator
				// inputs.
				pc_ot_receiver.preComputation(counter.evaluator_input_bits);
				ot_receiver = pc_ot_receiver;
			}
			executer = new EvaluatorCircuitExecuter(io_handler, connection, ot_receiver);
		}

		// Drops the bytes of the connection setup and precomputation from the totals printed
		// below.
		connection.resetStatistics();
		preloaded_circuit.runCircuit(executer);
		System.out.println("Sent bytes : " + connection.getOutputBytes() + "  Received bytes : " + connection.getInputBytes());
	}
}
