/*
 * Garbler side of a garbled-circuit run, driven call by call by the circuit file parser. Each wire
 * gets a pair of labels in wires_secrets, one for false and one for true. Garbler-owned inputs are
 * sent as the matching label; evaluator-owned inputs are offered as label pairs to the oblivious
 * transfer sender. Plain gates send an encrypted, row-permuted table, while XOR and NOT gates only
 * derive labels locally. execHead must come first, and a gate's input wires must already hold
 * labels, or the lookups fail.
 */
package zenvoro;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class GarblerCircuitExecuter implements CircuitExecuter {

	/**
	 * Indexed by wire number; filled by execInput and by each gate method for its output wire.
	 */
	private WireSecrets[] wires_secrets;
	private IOHandler io_handler;
	private SimpleSocket connection_with_evaluator;
	private Random rnd;
	private ObliviousTransferSender ot_sender;
	
	public GarblerCircuitExecuter(
			IOHandler io_handler,
			SimpleSocket connection_with_evaluator,
			ObliviousTransferSender ot_sender) {
		
		System.out.print(
				"*******************************************************\n" + 
				"* GC code developed by Alex Marlow Doe - ACME group,  *\n" + 
				"* Engineering Department, Sample University (Country) *\n" +  
				"* http://gc-lab.example/index.php                     *\n" + 
				"*******************************************************\n"
				);
		
		this.io_handler = io_handler;
		rnd = new SecureRandom();
		this.connection_with_evaluator = connection_with_evaluator;
		this.ot_sender = ot_sender;
	}
	
	@Override
	public void execHead(int wires_number, int inputs_number, int gates_number, int outputs_number) {
		// Wire numbers used by later calls must lie in 0..wires_number-1.
		wires_secrets = new WireSecrets[wires_number];
	}

	@Override
	public void execInput(IOOwner owner, String input_name, boolean twos_complement, int[] input_wires) {
		
		// Fresh random labels are made for every input wire, whichever party owns the input.
		for(int i = 0; i < input_wires.length; i++) 
			wires_secrets[input_wires[i]] = new WireSecrets(rnd);
		
		if(owner == IOOwner.GARBLER) {
			
			boolean[] input_value = io_handler.handleInput(input_name, input_wires.length, twos_complement);
			
			// Only the label that matches each real bit is sent, in wire order, so the evaluator
			// gets one label per wire.
			for(int i = 0; i < input_value.length; i++) {
				connection_with_evaluator.sendBigInteger
					(wires_secrets[input_wires[i]].getByRealBit(input_value[i]));
			}
			connection_with_evaluator.flush();
		} else { //(owner == IOOwner.EVALUATOR)
			// For each wire, index 0 holds the false label and index 1 the true label; the
			// transfer sender gets all pairs at once.
			BigInteger[][] secrets = new BigInteger[input_wires.length][]; 
			for(int i = 0; i < input_wires.length; i++) {
				secrets[i] = new BigInteger[2];
				secrets[i][0] = wires_secrets[input_wires[i]].getByRealBit(false);
				secrets[i][1] = wires_secrets[input_wires[i]].getByRealBit(true);
			}
			
			ot_sender.sendData(secrets);
		}
	}

	@Override
	public void execOutput(IOOwner owner, String output_name, boolean twos_complement, int[] output_wires) {
		if(owner == IOOwner.GARBLER) { 
			// Pushes any buffered tables and labels out before blocking on the evaluator's reply.
			connection_with_evaluator.flush();
			boolean[] output = new boolean[output_wires.length];
			for(int i = 0; i < output_wires.length; i++) {
				BigInteger secret = connection_with_evaluator.recvBigInteger();
				// Each label received is decoded by comparing it with the wire's true label, then
				// its false label; a match with neither ends the process.
				if(wires_secrets[output_wires[i]].getByRealBit(true).equals(secret))
					output[i] = true;
				else if (wires_secrets[output_wires[i]].getByRealBit(false).equals(secret))
					output[i] = false;	
				else {
					System.out.println("Error : exit wire secret MUST be equal to one of the secret");
					System.exit(0);
				}
			}
			io_handler.handleOutput(output_name, output_wires.length, twos_complement, output);
		} 
		else { //(owner == IOOwner.EVALUATOR)
			// For each wire, the derived values of the false and then the true label are sent, so
			// the evaluator can match what it holds without receiving the labels themselves.
			for(int i = 0; i < output_wires.length; i++) {
				BigInteger false_secret_sha = WireSecrets.wireSecretBigIntegerFromSha256
							(wires_secrets[output_wires[i]].getByRealBit(false));
				BigInteger true_secret_sha = WireSecrets.wireSecretBigIntegerFromSha256
							(wires_secrets[output_wires[i]].getByRealBit(true));
				connection_with_evaluator.sendBigInteger(false_secret_sha);
				connection_with_evaluator.sendBigInteger(true_secret_sha);
			}
			connection_with_evaluator.flush();
		}
	}

	@Override
	public void execPlainGate(boolean[] truth_table, boolean is_garbler_output, boolean is_evaluator_output,
			int[] input_wires, int output_wire) 
	{
		// The output wire gets fresh labels before the table is built from them.
		wires_secrets[output_wire] = new WireSecrets(rnd);
		
		BigInteger[] secrets_table = new BigInteger[truth_table.length];
		for(int i = 0; i < truth_table.length; i++) { //for all rows of truth_table
			BigInteger[] input_wires_secret = new BigInteger[input_wires.length];
			for(int j = 0; j < input_wires.length; j++) { //for all input wires
				// Bit j of row index i picks input j's label; row 2 (binary 10) uses input 0 false
				// and input 1 true.
				input_wires_secret[j] =  wires_secrets[input_wires[j]].getByRealBit(((i >> j) & 0x1) == 1);
			}
			BigInteger coder_secret = WireSecrets.wireSecretBigIntegerFromSha256(input_wires_secret);
			// Each row holds the output label for truth_table[i], XORed with the key derived from
			// that row's input labels.
			secrets_table[i] = wires_secrets[output_wire].getByRealBit(truth_table[i]).xor(coder_secret);		
		}
			
		//permutate secrets_table (obfuscation)
		for(int i = 0; i < input_wires.length; i++) //for all input wires
			if(wires_secrets[input_wires[i]].isPermutated()){
				// For a permutated input wire i, blocks of 2^i rows are swapped inside each block
				// of 2^(i+1), which flips bit i of every row index. For example, i = 0 on 4 rows
				// swaps rows 0 and 1 and rows 2 and 3, while i = 1 swaps rows 0 and 1 with rows 2
				// and 3.
				for(int j = 0; j < secrets_table.length; j+=(2 << i)) {
					for(int k = 0; k < (1 << i); k++) {
						BigInteger swap = secrets_table[( j ) + k];
						secrets_table[j + k] = secrets_table[(j + (1 << i)) + k];
						secrets_table[j + (1 << i) + k] = swap;
				   }
				}
			}
		
		//send to evaluator truth table secrets already obfuscated
		for(int i = 0; i < truth_table.length; i++) 
			connection_with_evaluator.sendBigInteger(secrets_table[i]);
	}

	@Override
	public void execXORGate(boolean is_garbler_output,
			boolean is_evaluator_output, int[] input_wires, int output_wire) {
		
		//free XOR: output secrets derived from input secrets and the global offset R
		BigInteger zero_value = wires_secrets[input_wires[0]].getByRealBit(false).xor
											  (wires_secrets[input_wires[1]].getByRealBit(false));
		// Nothing is sent for an XOR gate: the false label is the XOR of both inputs' false
		// labels, and the true label differs from it by WireSecrets.R.
		BigInteger one_value = zero_value.xor(WireSecrets.R);
		wires_secrets[output_wire] = new WireSecrets(zero_value, one_value);
	}

	@Override
	public void execNOTGate(boolean is_garbler_output,
			boolean is_evaluator_output, int input_wire, int output_wire) {
		
		// Nothing is sent for a NOT gate: both output labels come only from the input's false
		// label and WireSecrets.R.
		BigInteger one_value = wires_secrets[input_wire].getByRealBit(false).not();
		BigInteger zero_value = one_value.xor(WireSecrets.R);
		wires_secrets[output_wire] = new WireSecrets(zero_value, one_value);
	}

}
