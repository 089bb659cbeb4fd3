package zenvoro;

/**
 * A circuit executer for testing
 */
public class TestCircuitExecuter implements CircuitExecuter {

    /**
     * One handler per party; execInput and execOutput pick between them by IOOwner.
     */
    private IOHandler evaluator_io_handler;
    private IOHandler garbler_io_handler;

    /**
     * Indexed by wire number; sized in execHead, so every other exec method needs execHead to have
     * run first.
     */
    private boolean[] wires_values;
    private boolean[] wires_values_is_assigned; //to check whether wire value has been instantiated

    /**
     * Get the current value assigned to the specified wire
     *
     * @param wire the wire we want to find the value
     * @return the value of the wire
     */
    private boolean getWireValue(int wire) {
        // Only the upper bound is checked here; an unassigned wire below it still stops the run at
        // the next check.
        if (wire >= wires_values.length) {
            System.out.println("Error: This circuit only has " + wires_values.length + " wires");
            System.exit(0);
        }
        // Reading a wire before any gate or input has written it ends the process, so gates must
        // arrive in an order where every input wire is already set.
        if (!wires_values_is_assigned[wire]) {
            System.out.println("Error: None value is assigned at wire " + wire);
            System.exit(0);
        }
        return wires_values[wire];
    }

    /**
     * Assign a value to the specified wire
     *
     * @param wire  the wire to be assigned the value
     * @param value the value to be assigned to the wire
     */
    private void setWireValue(int wire, boolean value) {
        // The process exits rather than throwing, so no caller can recover from an out-of-range
        // wire.
        if (wire >= wires_values.length) {
            System.out.println("Error: This circuit only has " + wires_values.length + " wires");
            System.exit(0);
        }
        // Writing again to an assigned wire silently overwrites it.
        wires_values[wire] = value;
        wires_values_is_assigned[wire] = true;
    }

    /**
     * Create a test executer
     *
     * @param evaluator_io_handler the IO Handler for the items that belong to the evaluator
     * @param garbler_io_handler   the IO Handler for the items that belong to the garbler
     */
    public TestCircuitExecuter(IOHandler evaluator_io_handler, IOHandler garbler_io_handler) {
        this.evaluator_io_handler = evaluator_io_handler;
        this.garbler_io_handler = garbler_io_handler;
    }

    /**
     * Basic information about the circuit
     *
     * @param inputs_number the number of the circuit inputs
     * @param gates_number  the number of the circuit gates
     */
    @Override
    public void execHead(int wires_number, int inputs_number, int gates_number, int outputs_number) {
        if (wires_number <= 0) {
            System.out.println("Error : wires number ( " + wires_number + " ) must be positive");
            System.exit(0);
        }
        // New arrays on every call, so a second execHead drops all values from a previous circuit.
        wires_values = new boolean[wires_number];
        wires_values_is_assigned = new boolean[wires_number];
        for (int i = 0; i < wires_number; i++) { //nobody holds a value at this point
            wires_values_is_assigned[i] = false;
        }
    }

    /**
     * Execute an input value assignment gate
     *
     * @param owner           whether the input belongs to the evaluator or the garbler
     * @param input_name      just in case we need the variable name
     * @param twos_complement whether the value is in two's complement
     * @param input_wires     the input wires the value is distributed in
     */
    @Override
    public void execInput(IOOwner owner, String input_name, boolean twos_complement, int[] input_wires) {
        boolean[] input_value_boolean;
        // Any owner other than EVALUATOR, including null, goes to the garbler's handler.
        if (owner == IOOwner.EVALUATOR)
            input_value_boolean = evaluator_io_handler.handleInput(input_name, input_wires.length, twos_complement);
        else
            input_value_boolean = garbler_io_handler.handleInput(input_name, input_wires.length, twos_complement);

        // Bit i of the handler's array goes to input_wires[i]; the handler must return at least
        // input_wires.length values.
        for (int i = 0; i < input_wires.length; i++) { //assign the respective values to input wires
            setWireValue(input_wires[i], input_value_boolean[i]);
        }
    }

    /**
     * Execute an output value assignment gate
     *
     * @param owner           whether the output belongs to the evaluator or the garbler
     * @param output_name     just in case we need the variable name
     * @param twos_complement whether the value is in two's complement
     * @param output_wires    the output wires we need to publish
     */
    @Override
    public void execOutput(IOOwner owner, String output_name, boolean twos_complement, int[] output_wires) {
        // All wires are read before the handler is called, so an unassigned wire ends the run
        // before any part of this output is published.
        boolean[] output_value = new boolean[output_wires.length];
        for (int i = 0; i < output_wires.length; i++) {
            output_value[i] = getWireValue(output_wires[i]);
        }

        if (owner == IOOwner.EVALUATOR)
            evaluator_io_handler.handleOutput(output_name, output_wires.length, twos_complement, output_value);
        else
            garbler_io_handler.handleOutput(output_name, output_wires.length, twos_complement, output_value);
    }

    /**
     * Execute a plain gate
     *
     * @param truth_table         the plain truth table
     * @param is_garbler_output   whether the garbler knows the gate value
     * @param is_evaluator_output whether the evaluator knows the gate value
     * @param input_wires         the inputs to the gate
     * @param output_wire         the output wire
     */
    @Override
    public void execPlainGate(boolean[] truth_table, boolean is_garbler_output, boolean is_evaluator_output, int[] input_wires, int output_wire) {
        // A gate with n inputs needs 2^n entries, e.g. 2 inputs need 4 and 3 need 8; the long
        // shift keeps the comparison in long arithmetic.
        if (truth_table.length != 1L << input_wires.length) { //just to check
            System.out.println("Error : truth table lenght and inputs number don't match (?)");
            System.exit(0);
        }
        // Input i sets bit i of the index, so input_wires[0] is the least significant bit; with
        // inputs (true, false) the index is 1, with (false, true) it is 2.
        int output_index = 0;
        for (int i = 0; i < input_wires.length; i++) {
            if (getWireValue(input_wires[i])) //bit = 1
                output_index += (1 << i);
        }
        setWireValue(output_wire, truth_table[output_index]);
    }

    /**
     * Execute a XOR gate
     *
     * @param is_garbler_output   whether the garbler knows the gate value
     * @param is_evaluator_output whether the evaluator knows the gate value
     * @param input_wires         the 2 inputs to the gate
     * @param output_wire         the output wire
     */
    @Override
    public void execXORGate(boolean is_garbler_output, boolean is_evaluator_output, int[] input_wires, int output_wire) {
        // The ownership flags are ignored here; this executer evaluates in the clear.
        if (input_wires.length != 2) {
            System.out.println("Error : XOR gates MUST have 2 inputs not" + input_wires.length);
            System.exit(0);
        }
        setWireValue(output_wire, getWireValue(input_wires[0]) ^ getWireValue(input_wires[1]));
    }

    /**
     * Execute a NOT gate
     *
     * @param is_garbler_output   whether the garbler knows the gate value
     * @param is_evaluator_output whether the evaluator knows the gate value
     * @param input_wire          the input to the gate
     * @param output_wire         the output wire
     */
    @Override
    public void execNOTGate(boolean is_garbler_output, boolean is_evaluator_output, int input_wire, int output_wire) {
        setWireValue(output_wire, !getWireValue(input_wire));
    }
}
