/*
 * Evaluates a garbled circuit on the evaluator side, holding one secret BigInteger per wire index
 * instead of a bit. Garbler-owned input secrets arrive over the socket, and the evaluator's own
 * inputs go through oblivious transfer. Gates derive output secrets from input secrets. Outputs
 * are either sent back to the garbler or decoded to bits against hashes the garbler sends.
 * execHead must run first because it allocates the wire array. Values are read from the connection
 * in call order, so calls must follow the garbler's sending order.
 */
package zenvoro;

import java.math.BigInteger;

public class EvaluatorCircuitExecuter implements CircuitExecuter {

	private IOHandler evaluator_io_handler;
	private SimpleSocket connection_with_garbler;
	private ObliviousTransferReceiver ot_receiver;		
	/**
	 * Indexed by wire number and sized by execHead.
	 */
	private BigInteger[] wires_secret;

	public EvaluatorCircuitExecuter(IOHandler io_handler, SimpleSocket connection_with_garbler, ObliviousTransferReceiver ot_receiver) {
		System.out.print("*******************************************************\n"
				+ "* GC code developed by Jane Doe - Example group,      *\n"
				+ "* Example Department, Example University              *\n"
				+ "* http://gc.example/index.php                         *\n"
				+ "*******************************************************\n");
		this.evaluator_io_handler=io_handler;
		this.connection_with_garbler=connection_with_garbler;
		this.ot_receiver = ot_receiver;		
	}

	public void execHead(int wires_number,int inputs_number,int gates_number,int outputs_number) {
		wires_secret=new BigInteger[wires_number];
	}
	
	@Override
	public void execInput(IOOwner owner,String input_name,boolean twos_complement,int[] input_wires) {
		if (owner==IOOwner.EVALUATOR) {
			boolean input[]= evaluator_io_handler.handleInput(input_name,input_wires.length,twos_complement);
			// The evaluator's input bits act as the oblivious transfer choices. One secret comes
			// back per bit and is stored on input_wires in the same order.
			BigInteger[] secrets = ot_receiver.recvData(input);
			for(int i=0;i<secrets.length;i++) wires_secret[input_wires[i]]=secrets[i];
		}
		else {
			for(int i=0;i<input_wires.length;i++) {
				wires_secret[input_wires[i]]=connection_with_garbler.recvBigInteger();
			}
		}
	}
	
	@Override
	public void execOutput( IOOwner owner,String output_name,boolean twos_complement, int[] output_wires) {
		if (owner==IOOwner.GARBLER) {
			for(int i=0;i<output_wires.length;i++) {
				connection_with_garbler.sendBigInteger(wires_secret[output_wires[i]]);
			}
			connection_with_garbler.flush();
		}
		else {
			connection_with_garbler.flush();
			boolean output[]= new boolean[output_wires.length];
			for(int i=0;i<output_wires.length;i++) {
				// For each wire the garbler sends the hash for false, then the hash for true. The
				// hash of the evaluated secret picks the bit, and if it matches neither, the
				// program ends.
				BigInteger false_secret_sha = connection_with_garbler.recvBigInteger();
				BigInteger true_secret_sha = connection_with_garbler.recvBigInteger();
				BigInteger evaluated_secret_sha = WireSecrets.wireSecretBigIntegerFromSha256(wires_secret[output_wires[i]]);
				if (evaluated_secret_sha.equals(false_secret_sha)) output[i]=false;
				else if (evaluated_secret_sha.equals(true_secret_sha)) output[i]=true;
				else {
					System.out.println("Error : evaluator exit wire sha secret MUST be equal to one of the garbler sha secrets");
					System.exit(0);
				}
			}
			evaluator_io_handler.handleOutput(output_name,output_wires.length, twos_complement, output);
		}
	}

	@Override
	public void execPlainGate(boolean[] truth_table, boolean is_garbler_output,boolean is_evaluator_output, int[] input_wires, int output_wire) {
		BigInteger[] truth_table_secrets = new BigInteger[truth_table.length];
		// receive garbled table
		for (int i = 0; i < truth_table.length; i++) 
			truth_table_secrets[i] = connection_with_garbler.recvBigInteger();
		//evaluate the gate
		int output_index = 0;
		// The permutation bit of input i sets bit i of the row index. For example, two inputs with
		// permutation bits true and false select row 1 of the received table.
		for (int i = 0; i < input_wires.length; i++)
			if (WireSecrets.getPermutationBit(wires_secret[input_wires[i]]))
				output_index += 1 << i;
		BigInteger[] input_secrets_list = new BigInteger[input_wires.length];
		for (int i = 0; i < input_wires.length; i++)
			input_secrets_list[i] = wires_secret[input_wires[i]];
		// The chosen row is decoded by XOR with a value derived from all input secrets together,
		// in input wire order.
		BigInteger coder_secret = WireSecrets.wireSecretBigIntegerFromSha256(input_secrets_list);
		wires_secret[output_wire] = truth_table_secrets[output_index].xor(coder_secret);
	}

	@Override
	public void execXORGate( boolean is_garbler_output, boolean is_evaluator_output, int[] input_wires,int output_wire) {
		// No table is read for this gate, because the output secret is simply the XOR of the two
		// input secrets.
		wires_secret[output_wire] = wires_secret[input_wires[0]].xor(wires_secret[input_wires[1]]);
	}

	@Override
	public void execNOTGate(boolean is_garbler_output, boolean is_evaluator_output, int input_wire, int output_wire) {
		// No data is exchanged here either; not() on the secret gives -x-1, which flips every bit.
		wires_secret[output_wire] = wires_secret[input_wire].not();
	}
	
}
