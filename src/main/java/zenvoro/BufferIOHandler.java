/*
 * Keeps in-memory first-in first-out queues of BigInteger values. handleInput takes pushed inputs
 * in order and converts them to bits. Each handleOutput result is appended to the output queue,
 * where popOutput reads it. Input names are ignored, so inputs must be pushed in the order the
 * circuit requests them.
 */
package zenvoro;

import java.math.BigInteger;
import java.util.ArrayList;

public class BufferIOHandler implements IOHandler {

	private ArrayList<BigInteger> inputs_list;
	private ArrayList<BigInteger> outputs_list;
	
	public BufferIOHandler() {
		System.out.println("Get inputs from buffer");
		System.out.println("Put outputs into buffer");
		inputs_list = new ArrayList<BigInteger>();
		outputs_list = new ArrayList<BigInteger>();
	} 

	public BufferIOHandler( BigInteger[] inputs_list ) {
		this.inputs_list = new ArrayList<BigInteger>();
		for (BigInteger input : inputs_list)
			this.inputs_list.add(input);
		outputs_list = new ArrayList<BigInteger>();
	} 
	
	public BufferIOHandler( int[] inputs_list ) {
		this.inputs_list = new ArrayList<BigInteger>();
		for (int input : inputs_list)
			this.inputs_list.add(new BigInteger(input+""));
		outputs_list = new ArrayList<BigInteger>();
	} 
	
	
	public void pushInput(String input) {
		inputs_list.add(new BigInteger(input));
	}
	
	public void pushInput(int input) {
		inputs_list.add(new BigInteger(input+""));
	}
	
	public void pushInput(BigInteger input) {
		inputs_list.add(input);
	}
	
	/**
	 * Takes the oldest input. An empty queue ends the whole JVM with exit status 0 instead of
	 * throwing.
	 */
	private BigInteger popInput() {
		if (inputs_list.isEmpty()) {
			System.out.println("Error : inputs buffer empty");
			System.exit(0);
		}
		BigInteger input = inputs_list.get(0);
		inputs_list.remove(0);
		return input;
	}
	
	public boolean hasMoreOutput() {
		return !outputs_list.isEmpty();
	}
	
	public int getOutputsNumbers() {
		return outputs_list.size();
	}
	
	/**
	 * Follows the same empty-queue rule as popInput, so callers should check hasMoreOutput first
	 * to keep the process running.
	 */
	public BigInteger popOutput() {
		if (outputs_list.isEmpty()) {
			System.out.println("Error : outputs buffer empty");
			System.exit(0);
		}
		BigInteger output = outputs_list.get(0);
		outputs_list.remove(0);
		return output;
	}
	
	private void pushOutput(BigInteger output) {
		outputs_list.add(output);
	}
	
	@Override 
	public boolean[] handleInput(String input_name,int bitlenght,boolean twos_complement) {	
		BigInteger input_value = popInput();
		return BooleansArrayTools.bigInteger2BooleanArray(input_value, bitlenght, twos_complement);
	}
	
	@Override 
	public void handleOutput(String output_name,int bitlenght,boolean twos_complement,boolean[] output_value) {
		BigInteger output_value_big_integer = BooleansArrayTools.booleanArray2BigInteger(output_value, twos_complement);
		pushOutput(output_value_big_integer);
	}
}
