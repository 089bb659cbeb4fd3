package zenvoro;

/**
 * Callbacks for running a circuit description. execHead gives the wire, input, gate and output
 * counts. Then each input, output and gate is passed with the wire indices it reads or writes,
 * plus flags marking whether a gate's output belongs to the garbler or the evaluator.
 */
public interface CircuitExecuter {
	
	public void execHead(int wires_number,int inputs_number,int gates_number,int outputs_number);
	
	public void execInput(IOOwner owner,String input_name,boolean twos_complement,int[] input_wires);

	public void execOutput(IOOwner owner,String output_name,boolean twos_complement,int[] output_wires);

	public void execPlainGate(boolean[] truth_table,boolean is_garbler_output,boolean is_evaluator_output,int[] input_wires,int output_wire);

	public void execXORGate(boolean is_garbler_output,boolean is_evaluator_output,int[] input_wires,int output_wire);
	
	public void execNOTGate(boolean is_garbler_output,boolean is_evaluator_output,int input_wire,int output_wire);
	
}
