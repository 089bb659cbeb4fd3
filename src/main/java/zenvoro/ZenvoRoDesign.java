package zenvoro;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implementation of Boolean Circuits design
 * two version provided : FreeXOR support combined with other gates and generic circuits which support only generic gates
 *
 */
public class ZenvoRoDesign {

    /**
     * Chosen once at construction. It selects between the XOR/AND decompositions and the single
     * multi-input truth-table gates in every builder below, and it steers how NOT gates are
     * removed in optimize().
     */
    private final CircuitType type;

    private ArrayList<Input> inputs_list;
    private ArrayList<Output> outputs_list;
    /**
     * Gates are appended in creation order. A gate can only be created once its input wires exist,
     * so this order is a valid evaluation order. test() and the exporters rely on that.
     */
    private ArrayList<LogicGate> gates_list;

    /**
     * Default constructor method
     */
    public ZenvoRoDesign() {
        // With no type given, the circuit is generic and uses no XOR-specific decompositions.
        this(CircuitType.GENERIC);
    }

    /**
     * Construction method
     * @param type
     */
    public ZenvoRoDesign(CircuitType type) {
        // The banner is printed on every construction, including through the default constructor.
        System.out.print("*******************************************************\n" +
                         "* GC code developed by Jane Doe - Example group,      *\n" +
                         "* Engineering Department, Example University          *\n" +
                         "* http://gc.example/index.php                         *\n" +
                         "*******************************************************\n");

        inputs_list = new ArrayList<Input>();
        outputs_list = new ArrayList<Output>();
        gates_list = new ArrayList<LogicGate>();
        this.type = type;
    }

    /**
     * Number of gates in the circuit
     * @return
     */
    public int numberOfGates() {
        return gates_list.size();
    }

    /**
     * Number of XOR gates in the circuit
     * @return
     */
    public int numberOfXORGates() {
        int xor_gates_number = 0;
        for (LogicGate gate : gates_list) {
            if (gate.isXOR()) {
                xor_gates_number++;
            }
        }

        return xor_gates_number;
    }

    /**
     * Number of NOT gates in the circuit
     * @return
     */
    public int numberOfNOTGates() {
        int not_gates_number = 0;
        for (LogicGate gate : gates_list) {
            if (gate.isNOT()) {
                not_gates_number++;
            }
        }

        return not_gates_number;
    }

    /**
     * Number of generic gates in the circuit
     * @return
     */
    public int numberOfGenericGates() {
        int generic_gates_number = 0;
        for (LogicGate gate : gates_list) {
            // A gate counts as generic when it is neither XOR nor NOT. In a FREEXOR circuit this
            // is the same figure toString() derives as total minus XOR minus NOT.
            if (!gate.isXOR() && !gate.isNOT()) {
                generic_gates_number++;
            }
        }

        return generic_gates_number;
    }

    /**
     * Evaluator input wires number
     * @return
     */
    public int numberOfEvaluatorInputBits() {
        int evaluator_input_bit_length = 0;
        for (Input input : inputs_list) {
            if (input.getOwner() == IOOwner.EVALUATOR) {
                // Bit lengths are summed over all inputs of this owner, so two 8-bit evaluator
                // inputs give 16.
                evaluator_input_bit_length += input.getBitLenght();
            }
        }

        return evaluator_input_bit_length;
    }

    /**
     * Garbler input wires number
     * @return
     */
    public int numberOfGarblerInputBits() {
        int garbler_input_bit_length = 0;
        for (Input input : inputs_list) {
            if (input.getOwner() == IOOwner.GARBLER) {
                garbler_input_bit_length += input.getBitLenght();
            }
        }

        return garbler_input_bit_length;
    }

    /**
     * Evaluator output wires number
     * @return
     */
    public int numberOfEvaluatorOutputBits() {
        int evaluator_output_bit_length = 0;
        for (Output output : outputs_list) {
            if (output.getOwner() == IOOwner.EVALUATOR) {
                evaluator_output_bit_length += output.getBitLenght();
            }
        }

        return evaluator_output_bit_length;
    }

    /**
     * Garbler output wires number
     * @return
     */
    public int numberOfGarblerOutputBits() {
        int garbler_output_bit_length = 0;
        for (Output output : outputs_list) {
            if (output.getOwner() == IOOwner.GARBLER) {
                garbler_output_bit_length += output.getBitLenght();
            }
        }

        return garbler_output_bit_length;
    }

    /**
     * Add a positive integer input to the circuit
     * @param input_name unique input name
     * @param bit_length
     * @param owner Input owner
     * @return the array of input Wire
     */
    public Wire[] addInput(String input_name, int bit_length, IOOwner owner) {
        // The false flag marks the input as unsigned. The returned wires are the ones gates should
        // be built on.
        Input new_input = new Input(input_name, bit_length, owner, false);
        inputs_list.add(new_input);

        return new_input.getOutputGates();
    }

    /**
     * Add a two complement integer input to the circuit
     * @param input_name unique input name
     * @param bit_length
     * @param owner Input owner
     * @return the array of input Wire
     */
    public Wire[] addInputc(String input_name, int bit_length, IOOwner owner) {
        // The true flag marks the input as two's complement. It changes only how values are read
        // and printed, not the wiring.
        Input new_input = new Input(input_name, bit_length, owner, true);
        inputs_list.add(new_input);

        return new_input.getOutputGates();
    }

    /**
     * Add a positive integer output to the circuit
     * @param output_name unique output name
     * @param output the Wire array of the port
     * @param owner Output owner
     */
    public void addOutput(String output_name, Wire[] output, IOOwner owner) {
        // The wire array is stored as given, with index 0 as the least significant bit.
        outputs_list.add(new Output(output_name, output, owner, false));
    }

        /**
     * Add a two complement integer output to the circuit
     * @param output_name unique output name
     * @param output the Wire array of the port
     * @param owner Output owner
     */
    public void addOutputc(String output_name, Wire[] output, IOOwner owner) {
        outputs_list.add(new Output(output_name, output, owner, true));
    }

    /**
     * 
     * @param input Wire array input
     * @param truth_table is the truth-Table boolean array of the new gate with two or more input bits
     * @return the output Wire
     */
    private Wire addGate(Wire[] input, boolean[] truth_table) {
        // the input wires order is inverted from this GC implementation to
        // the Fairplay equivalent

        // reverse inputs order
        Wire[] reverse_order_input = new Wire[input.length];
        for(int i=0; i<input.length; i++) {
            reverse_order_input[input.length-1-i] = input[i];
        }

        LogicGate new_logic_gate = new LogicGate(reverse_order_input, truth_table);
        gates_list.add(new_logic_gate);

        return new_logic_gate;
    }

    /**
     *
     * @param input Wire array input
     * @param truth_table the integer truth-Table of the new gate with two or more input bits
     * @return the output Wire
     */
    private Wire addGate(Wire[] input, int truth_table) {
        // A gate with n inputs has 2^n rows and so 2^(2^n) possible tables. For 2 inputs that is 4
        // rows, and the table must be below 16. For 3 inputs it is 8 rows, and the table must be
        // below 256.
        int table_rows = 1;
        table_rows <<= input.length;
        int max_truth_table_value = 1;
        max_truth_table_value <<= table_rows;

        if (truth_table >= max_truth_table_value) {
            throw new ZenvoRoException("truth table of " + input.length +
                    " input bits must be a value smaller than " + max_truth_table_value);
        }

        // Row i takes bit i of the integer, counting from the least significant bit. For "1110" =
        // 14, row 0 is false and rows 1 to 3 are true.
        boolean[] boolean_truth_table = new boolean[table_rows];
        for(int i=0; i<table_rows; i++) {
            boolean_truth_table[i] = ((truth_table >> i) & 0x01) == 1;
        }

        return addGate(input, boolean_truth_table);
    }

    /**
     *
     * @param input Wire array input
     * @param truth_table is the truth-Table string of the 1 and 0 of the new gate with two or more input bits
     * @return the output Wire
     */
    private Wire addGate(Wire[] input, String truth_table) {
        // The string is read most significant bit first. The rightmost character is therefore row
        // 0, and the string length must be 2^(number of inputs).
        return addGate(input, Integer.parseInt(truth_table, 2));
    }

    /**
     * Add an OR gate
     * @param input_A
     * @param input_B
     * @return the output Wire
     */
    private Wire addOR(Wire input_A, Wire input_B) {
        // Binary 1110: only row 0, where both inputs are 0, is false.
        return addGate(new Wire[] {input_A, input_B}, "1110");
    }

    /**
     * Add an AND gate
     * @param input_A
     * @param input_B
     * @return the output Wire
     */
    private Wire addAND(Wire input_A, Wire input_B) {
        // Binary 1000: only row 3, where both inputs are 1, is true.
        return addGate(new Wire[] {input_A, input_B}, "1000");
    }

    /**
     * Add an XOR gate
     * @param input_A
     * @param input_B
     * @return the output Wire
     */
    private Wire addXOR(Wire input_A, Wire input_B) {
        // Binary 0110: true where exactly one input is 1. isXOR() is expected to recognise this
        // table.
        return addGate(new Wire[] {input_A, input_B}, "0110");
    }

    /**
     * Add an NOT gate
     * @param input_wire
     * @return the output Wire
     */
    private Wire addNOT(Wire input_wire) {
        // Binary 01: row 0 (input 0) gives 1 and row 1 gives 0.
        return addGate(new Wire[] {input_wire}, "01");
    }

    /**
     * Replace a LogicGate input connections
     * @param old_wire Wire to be replaced
     * @param new_wire Wire to connect
     */
    private void replaceLogicGatesInputElement(Wire old_wire, Wire new_wire) {
        // Every consumer of old_wire is re-pointed to new_wire. old_wire itself is left connected
        // to its own inputs, so callers still have to detach or delete it.
        for(Wire gate : old_wire.getElementsAttachedToOutput() ) {
            gate.replaceElementAtInput(old_wire, new_wire);
        }
    }

    /**
     * Reverse all LogicGates input connections
     * NOT(a) --> NOT(a) = a
     * XOR(NOT(a),b) --> XOR(NOT(a),b) = XOR(a,b)
     * @param output_gate Wire for the element to reverse
     */
    private void reverseAllInputConnectTo(Wire output_gate) {
        // Each consumer flips its own truth table for every input fed by output_gate. This absorbs
        // an inversion of that wire without adding a gate.
        for(Wire circuit_element : new HashSet<Wire>(output_gate.getElementsAttachedToOutput()) ) {
            for(int i=0; i<circuit_element.getInputsNumber(); i++) {
                if (circuit_element.getElementAttachedAtInput(i) == output_gate) {
                    circuit_element.reverseInput(i);
                }
            }
        }
    }
    

    /**
    * Count all XOR gates inputs connected to a gate and if this gate is a xor.
    * It is used before removing NOT.
    * @param output_gate the gate attached as output
    * @return the number of xor connected
    */
    private int countXORGateAttachedInOutputAndItSelf(Wire output_gate) {
        int xor_gate_connected_number = 0;
        for(Wire circuit_element : output_gate.getElementsAttachedToOutput() ) {
            // An exact class match is used, so subclasses of LogicGate are not counted.
            if (circuit_element.getClass() == LogicGate.class) {
                LogicGate gate = (LogicGate)circuit_element;
                if (gate.isXOR()) {
                    xor_gate_connected_number++;
                }
            }
        }
        // The gate itself counts too. A NOT whose input or output touches an XOR must stay in a
        // FREEXOR circuit.
        if (output_gate.getClass() == LogicGate.class) {
            LogicGate gate = (LogicGate)output_gate;
            if (gate.isXOR()) {
                xor_gate_connected_number++;
            }
        }
        return xor_gate_connected_number;
    }

    /**
     * Count al IO gates inputs connected to a gate. It is used before removing NOT.
     * @param output_gate Wire for the element to be checked
     * @return the number of IO gates connected
     */
    private int countIOGateAttachedInOutputAndItSelf(Wire output_gate) {
        int io_gate_connected_number = 0;
        for(Wire circuit_element : output_gate.getElementsAttachedToOutput() ) {
            // Circuit inputs and outputs cannot absorb an inverted truth table, so any such
            // neighbour blocks NOT removal.
            if ((circuit_element.getClass() == InputGate.class) || (circuit_element.getClass() == OutputGate.class)) {
                io_gate_connected_number++;
            }
        }
        if ((output_gate.getClass() == InputGate.class) || (output_gate.getClass() == OutputGate.class)) {
            io_gate_connected_number++;
        }
        return io_gate_connected_number;
    }

    /**
     * Deletes all gates without elements attached to their output.
     * The gates feeding a deleted gate are checked again in the next loop,
     * until no more useless gates are found.
     * @return the number of deleted gates
     */
    private int deleteUselessGates() {
        int deleted_gates_number = 0;
        boolean found_useless_gate = true;
        ArrayList<LogicGate> gates_to_be_deleted = new ArrayList<LogicGate>();
        // The first pass scans the real gate list. Deletions are only collected while iterating
        // and are removed after the loop, so the list is never modified while being iterated.
        ArrayList<LogicGate> gates_to_be_checked = gates_list;
        ArrayList<LogicGate> gates_to_be_checked_next_loop = new ArrayList<LogicGate>();

        // optimize useless gates
        while(found_useless_gate) {
            found_useless_gate = false;
            for(LogicGate gate : gates_to_be_checked) {
                // A gate with no consumers is useless. A circuit output counts as a consumer, so
                // gates that feed outputs survive.
                if (gate.getNumberofElementsAttachedToOutput() == 0) {
                    // useless gate
                    for(Wire circuit_element : gate.getElementsAttachedToInputs() ) {
                        if (circuit_element.getClass() == LogicGate.class) {
                            LogicGate gate_at_input = (LogicGate) circuit_element;
                            // Feeding gates are queued only once. Each one is rechecked in the
                            // next pass because losing this consumer may leave it with none.
                            if (!gates_to_be_checked_next_loop.contains(gate_at_input)) {
                                gates_to_be_checked_next_loop.add(gate_at_input);
                            }
                        }
                    }
                    // Detaching the inputs is what lowers the consumer count of the feeding gates
                    // for the next pass.
                    gate.removeAllInputs();
                    gates_to_be_deleted.add(gate);
                    deleted_gates_number++;
                    found_useless_gate = true;
                }
            }
            gates_list.removeAll(gates_to_be_deleted);
            // Gates that were both deleted and queued in this pass are dropped from the next pass.
            gates_to_be_checked_next_loop.removeAll(gates_to_be_deleted);
            gates_to_be_checked = gates_to_be_checked_next_loop;
            gates_to_be_checked_next_loop = new ArrayList<LogicGate>();
        }

        return deleted_gates_number;
    }

    /**
     * The ZERO or ONE gates are propagated if in input to a NOT, OR, XOR or AND.
     * If the gate is AND and one of the two inputs is ZERO,
     * the gate is always false. In the same way if the gate is OR and one of the two inputs is ONE, the gate is always true.
     * If one of the inputs of XOR is ZERO or if the NOT has a ZERO as input then they become identical, otherwise if  a ONE is present they are inverted.<br>
     * This function continues to work on all the other gates all at once, without ever halting,
     * until it does not find more gates that can be optimized.
     * @return the number of deleted gates
     */
    private int propagateConstantValues() {
        int deleted_gates_number = 0;
        boolean useless_loop = false;
        ArrayList<LogicGate> gates_to_be_deleted = new ArrayList<LogicGate>();
        ArrayList<LogicGate> gates_to_be_check = new ArrayList<LogicGate>();

        // delete constant outputs
        while (!useless_loop) {
            useless_loop = true;

            for(Wire circuit_element : InputGate.ZERO.getElementsAttachedToOutput() ) {
                if (circuit_element.getClass() == LogicGate.class) {
                    LogicGate gate = (LogicGate) circuit_element;
                    // With more than one input, the ZERO input is fixed at 0 and removed, which
                    // halves the table. A gate left with one input is then checked for being
                    // constant or a plain copy.
                    if (circuit_element.getInputsNumber() > 1) {
                        gate.removeInput(gate.getInputAtWhichElementIsAttached(InputGate.ZERO), false);
                        if (gate.getInputsNumber() == 1) {
                            gates_to_be_check.add(gate);
                        }
                        useless_loop = false;
                    } else { // all constant inputs
                        // NOT(0) = 1
                        if (gate.isNOT()) {
                            useless_loop = false;
                            this.replaceLogicGatesInputElement(gate, InputGate.ONE);
                            gate.removeAllInputs();
                            gates_to_be_deleted.add(gate);
                            deleted_gates_number++;
                        }
                    }
                }
            }

            for(Wire circuit_element : InputGate.ONE.getElementsAttachedToOutput() ) {
                if (circuit_element.getClass() == LogicGate.class) {
                    LogicGate gate = (LogicGate) circuit_element;
                    if (circuit_element.getInputsNumber() > 1) {
                        // Same folding as for ZERO, with the removed input fixed at 1.
                        gate.removeInput(gate.getInputAtWhichElementIsAttached(InputGate.ONE), true);
                        if (gate.getInputsNumber() == 1) {
                            gates_to_be_check.add(gate);
                        }
                        useless_loop = false;
                    } else { // all constant inputs
                        // NOT(1) = 0
                        if (gate.isNOT()) {
                            useless_loop = false;
                            this.replaceLogicGatesInputElement(gate, InputGate.ZERO);
                            gate.removeAllInputs();
                            gates_to_be_deleted.add(gate);
                            deleted_gates_number++;
                        }
                    }
                }
            }

            // Each gate is tested against all three cases in turn. After the first match its
            // inputs are already removed.
            for(LogicGate gate : gates_to_be_check) {
                if (gate.isAlwaysTrue()) {
                    this.replaceLogicGatesInputElement(gate, InputGate.ONE);
                    gate.removeAllInputs();
                    gates_to_be_deleted.add(gate);
                    deleted_gates_number++;
                }

                if (gate.isAlwaysFalse()) {
                    this.replaceLogicGatesInputElement(gate, InputGate.ZERO);
                    gate.removeAllInputs();
                    gates_to_be_deleted.add(gate);
                    deleted_gates_number++;
                }

                if (gate.isIdentity()) {
                    this.replaceLogicGatesInputElement(gate, gate.getElementAttachedAtInput(0));
                    gate.removeAllInputs();
                    gates_to_be_deleted.add(gate);
                    deleted_gates_number++;
                }
            }
            gates_to_be_check.clear();
        }

        // Folded gates are taken out of the list only here, after all passes are done.
        gates_list.removeAll(gates_to_be_deleted);

        // Constants that could not be folded away get a real 1-bit garbler input. That input is
        // appended after the others, so it takes the next wire numbers.
        if (InputGate.ZERO.getNumberofElementsAttachedToOutput() > 0) {
            System.out.println("WARNING! Some gates still have constant 0 as input. Added \"Constant 0\" 1 bit input");
            Wire[] input_constant_0 = this.addInput("Constant0", 1, IOOwner.GARBLER);
            for(Wire circuit_element : InputGate.ZERO.getElementsAttachedToOutput() ) {
                circuit_element.replaceElementAtInput(InputGate.ZERO,input_constant_0[0]);
            }
        }

        if (InputGate.ONE.getNumberofElementsAttachedToOutput() > 0) {
            System.out.println("WARNING! Some gates still have constant 1 as input. Added \"Constant 1\" 1 bit input");
            Wire[] input_constant_1 = this.addInput("Constant1", 1, IOOwner.GARBLER);
            for(Wire circuit_element : InputGate.ONE.getElementsAttachedToOutput() ) {
                circuit_element.replaceElementAtInput(InputGate.ONE,input_constant_1[0]);
            }
        }

        return deleted_gates_number;
    }

    /**
     * This function consists of several optimization steps for gates reduction.<br>
     * This function deletes all NOT gates
     * NOT(a) = 1-a; if a = NOT(b) then NOT(NOT(b)) = 1-(1-b) = b;<br>
     * a = NOT(b) --> if is this operation is the only one "a" is involved, and the only involvement of b is b --> a
     * <br> this can be done because the xor@{NOT,x} = {XOR,NOT}@x
     * @return the number of deleted gates
     */
    private int deleteNOTGates() {
        int deleted_NOT_gates_number = 0;
        ArrayList<LogicGate> gates_to_be_deleted = new ArrayList<LogicGate>();

        if (type == CircuitType.FREEXOR) {
            for(LogicGate gate : gates_list) {
                if (gate.isNOT()) {
                    // Free-XOR case: a NOT can be absorbed by its consumers only when none of
                    // them, nor the NOT itself, is an XOR or an IO gate.
                    if ((this.countXORGateAttachedInOutputAndItSelf(gate) == 0) &&
                        (this.countIOGateAttachedInOutputAndItSelf(gate) == 0)) {
                        // The consumers are inverted before they are re-pointed. Doing it in the
                        // other order would look up the attachment of a wire that is no longer
                        // connected.
                        this.reverseAllInputConnectTo(gate);
                        this.replaceLogicGatesInputElement(gate, gate.getElementAttachedAtInput(0));
                        gates_to_be_deleted.add(gate);
                        deleted_NOT_gates_number++;
                        continue;
                    }
                    // Otherwise the inversion is pushed back into the gate driving the NOT. All of
                    // that gate's other consumers are inverted as well, so their behaviour stays
                    // the same.
                    if ((this.countXORGateAttachedInOutputAndItSelf(gate.getElementAttachedAtInput(0)) == 0) &&
                        (this.countIOGateAttachedInOutputAndItSelf(gate.getElementAttachedAtInput(0)) == 0)) {
                        this.reverseAllInputConnectTo(gate.getElementAttachedAtInput(0));
                        Wire circuit_element = gate.getElementAttachedAtInput(0);
                        // After reversing its output, the driver produces the NOT's value
                        // directly, and the NOT can be bypassed.
                        circuit_element.reverseOutput();
                        this.replaceLogicGatesInputElement(gate, gate.getElementAttachedAtInput(0));
                        gates_to_be_deleted.add(gate);
                        deleted_NOT_gates_number++;
                    }
                }
            }
        }
        else {
            for(LogicGate gate : gates_list) {
                if (gate.isNOT()) {
                    // In a generic circuit every gate is a truth table, so only IO neighbours
                    // block NOT removal.
                    if (this.countIOGateAttachedInOutputAndItSelf(gate) == 0) {
                        this.reverseAllInputConnectTo(gate);
                        this.replaceLogicGatesInputElement(gate, gate.getElementAttachedAtInput(0));
                        gates_to_be_deleted.add(gate);
                        deleted_NOT_gates_number++;
                        continue;
                    }
                    if (this.countIOGateAttachedInOutputAndItSelf(gate.getElementAttachedAtInput(0)) == 0) {
                        this.reverseAllInputConnectTo(gate.getElementAttachedAtInput(0));
                        Wire circuit_element = gate.getElementAttachedAtInput(0);
                        circuit_element.reverseOutput();
                        this.replaceLogicGatesInputElement(gate, gate.getElementAttachedAtInput(0));
                        gates_to_be_deleted.add(gate);
                        deleted_NOT_gates_number++;
                    }
                }
            }
        }
        
        // Gates reduced to copying their single input are bypassed in a separate sweep after the
        // NOT removal.
        for(LogicGate gate : gates_list) {
            if (gate.isIdentity()) {
                this.replaceLogicGatesInputElement(gate, gate.getElementAttachedAtInput(0));
                gate.removeAllInputs();
                if (!gates_to_be_deleted.contains(gate)) deleted_NOT_gates_number++;
                gates_to_be_deleted.add(gate);
            }
        }
        gates_list.removeAll(gates_to_be_deleted);

        return deleted_NOT_gates_number;
    }

    /**
     * This function does all three types of optimization
     * @return number of gates removed by the optimization
     */
    public int optimize() {
        int gates_deleted = 0;
        gates_deleted += this.deleteUselessGates();
        gates_deleted += this.propagateConstantValues();
        gates_deleted += this.deleteNOTGates();
        return gates_deleted;
    }

    /**
     * With this function simulates the circuit implementation providing at your input the IOHandler in the role of both Garbler and Evaluator
     * @param evaluator_io_handler
     * @param garbler_io_handler
     */
    public void test(IOHandler evaluator_io_handler, IOHandler garbler_io_handler) {
        // Every input must receive a value before any gate is evaluated.
        for(Input input : inputs_list) {
            if (input.getOwner() == IOOwner.EVALUATOR) {
                input.setValue( evaluator_io_handler.handleInput(input.getName(), input.getBitLenght(), input.isTwoComplement()));
            } else {
                input.setValue( garbler_io_handler.handleInput(input.getName(), input.getBitLenght(), input.isTwoComplement()));
            }
        }

        // A single pass in list order is enough only because every gate's inputs come earlier in
        // the list, as described at gates_list.
        for(LogicGate gate : gates_list) {
            gate.updateValue();
        }

        for(Output output : outputs_list) {
            if (output.getOwner() == IOOwner.EVALUATOR) {
                evaluator_io_handler.handleOutput(output.getName(), output.getBitLenght(), output.isTwoComplement(), output.getValue());
            } else {
                garbler_io_handler.handleOutput(output.getName(), output.getBitLenght(), output.isTwoComplement(), output.getValue());
            }
        }
    }

     /**
     * Assign a number to each Wire.
     * Different gates cannot have the same number.
     * Only the input gates and the output of the gates are associated.
     * OutputGate(s) are ignored.
     * @return the number of wires assigned
     */
    private int assignWires() {
        // Wire numbers are consecutive from 0. All input bits come first, then one number per gate
        // output in list order. OutputGates get no number of their own.
        int next_free_wire = 0;

        for(Input input : inputs_list) {
            next_free_wire = input.setWires(next_free_wire);
        }

        for(LogicGate gate : gates_list) {
            next_free_wire = gate.setWire(next_free_wire);
        }

        return next_free_wire;
    }

    /**
     * Export in a string format the circuit initialized
     * @return custom string format of the circuit
     */
    @Override
    public String toString() {
        // Numbering is recomputed on every export, so it reflects gates removed by optimize().
        int wires_number = assignWires();

        String print_out = "";

        print_out += ((type == CircuitType.FREEXOR) ? "FreeXor circuit" : "Generic circuit") + "\n";
        print_out += "Wires " + wires_number + "\n";
        print_out += "Input" + ((inputs_list.size() > 1) ? "s" : "") + " " + inputs_list.size() + "\n";
        for(Input input : inputs_list) {
            print_out += "\t" + input + "\n";
        }
        print_out += "Output" + ((outputs_list.size() > 1) ? "s" : "") + " " + outputs_list.size() + "\n";
        for(Output output : outputs_list) {
            print_out += "\t" + output + "\n";
        }

        if (type == CircuitType.FREEXOR) {
            // The generic count is derived here as total minus XOR minus NOT.
            print_out += "Gates " + gates_list.size() + " (generic: " +
                    (gates_list.size() - this.numberOfXORGates() - this.numberOfNOTGates()) + "\t xor: " +
                    this.numberOfXORGates() + "\t not: " +
                    this.numberOfNOTGates() + ")\n";
        } else {
            print_out += "Gates " + gates_list.size() + "\n";
        }

        for(LogicGate gate : gates_list) {
            print_out += "\t" + gate  + "\n";
        }

        return print_out;
    }

    /**
     * Gives more information about the crated Garbled Circuit
     * @return state information
     */
    public String stats() {
        int wires_number = assignWires();

        String print_out = "";

        print_out += ((type == CircuitType.FREEXOR) ? "FreeXor circuit" : "Generic circuit") + "\n";
        print_out += "Wires " + wires_number + "\n";
        print_out += "Input" + ((inputs_list.size() > 1) ? "s" : "") + " " + inputs_list.size() + "\n";
        print_out += "Output" + ((outputs_list.size() > 1) ? "s" : "") + " " + outputs_list.size() + "\n";

        if (type == CircuitType.FREEXOR) {
            print_out += "Gates " + gates_list.size() + " (generic: " +
                    (gates_list.size() - this.numberOfXORGates() - this.numberOfNOTGates()) + "\t xor: " +
                    this.numberOfXORGates() + "\t not: " +
                    this.numberOfNOTGates() + ")\n";
        } else {
            print_out += "Gates " + gates_list.size() + "\n";
        }

        return print_out;
    }

    /**
     * Generates the code used in the definition of the circuit in Fairplay environment<br>
     * Fairplay code used in both circuit description files (.cir and .txt)
     * @return string format
     */
    public String generateFairplayCodeCircuit() {
        // Only the side effect of numbering the wires is needed here. The returned count is
        // discarded.
        assignWires();

        String fairplay_code = "";


        for(Input input : inputs_list) {
            fairplay_code += input.generateFairplayCodeCircuit();
        }

        for(LogicGate gate : gates_list) {
            fairplay_code += gate.generateFairplayCodeCircuit();
        }

        return fairplay_code;
    }

    /**
     * Generates the code used in input to Fairplay to generate the Circuit<br>
     * Fairplay code used only in format file (.fmt)
     * @return string format
     */
    public String generateFairplayCodeFmt() {
        assignWires();

        String fairplay_code = "";

        for(Input input : inputs_list) {
            fairplay_code += input.generateFairplayCodeFmt();
        }
        for(Output output : outputs_list) {
            fairplay_code += output.generateFairplayCodeFmt();
        }

        return fairplay_code;
    }

    /**
     * The header line reads wires, inputs, gates, outputs, in that order. It is followed by the
     * inputs, the gates and then the outputs, each in list order.
     */
    public String generateGCCode() {
        int wires_number = assignWires();

        StringBuilder gc_code = new StringBuilder();

        // header generation
        gc_code.append(wires_number + " ");
        gc_code.append(inputs_list.size() + " ");
        gc_code.append(gates_list.size() + " ");
        gc_code.append(outputs_list.size() + "\n");

        for (int i=0; i<inputs_list.size(); i++) {
            gc_code.append(inputs_list.get(i).generateGCCode());
        }

        for (int i=0; i<gates_list.size(); i++) {
            gc_code.append(gates_list.get(i).generateGCCode());
        }

        for (int i=0; i<outputs_list.size(); i++) {
            gc_code.append(outputs_list.get(i).generateGCCode());
        }

        return gc_code.toString();
    }

    /////////////////////////////////////////////////
    // Wire array functions
    /////////////////////////////////////////////////

    /**
     * Takes two Wire arrays and combine them to a Wire array according to the endianness presented in the documentation
     * @param head_wires = MSB
     * @param tail_wires = LSB
     * @return
     */
    public Wire[] concatenateWires(Wire[] head_wires, Wire[] tail_wires) {
        // Index 0 is the LSB, so tail_wires fill the low positions. Head [h0] with tail [t0,t1]
        // gives [t0,t1,h0].
        Wire[] concatenate = new Wire[head_wires.length+tail_wires.length];

        int j=0;
        for(int i=0; i<tail_wires.length; i++) {
            concatenate[j++] = tail_wires[i];
        }

        for(int i=0; i<head_wires.length; i++) {
            concatenate[j++] = head_wires[i];
        }

        return concatenate;
    }

    /**
     * Takes a Wire array and select the Wire of a subarray
     * @param wires
     * @param from_index starting at extreme LSB [0]. Negative values count back from the extreme MSB.
     * To chose all Wire array values the indices are set as 0,-1.
     * To choose only the MSB bit, the indices are set as -1,-1.
     * The order of the arrays is always from the extreme LSB to the extreme MSB
     * @param to_index ending index. The selected subarray includes the Wire(s) with this index.
     * @return the new Wire array
     */
    public Wire[] selectWires(Wire[] wires, int from_index, int to_index) {
        // Negative indices count from the end. With 8 wires, -1 becomes 7, so (0,-1) selects all 8
        // and (-1,-1) selects only bit 7.
        if (to_index < 0) {
            to_index = wires.length+to_index;
        }
        if (from_index < 0) {
            from_index = wires.length+from_index;
        }

        // Only an inverted range is checked here.
        if (from_index > to_index) {
            throw new ZenvoRoException("wires selection index out of boundaries ( "+from_index+">"+to_index+" )");
        }

        Wire[] selected_wires = new Wire[to_index-from_index+1];
        for(int i=0; i<(to_index-from_index+1); i++) {
            selected_wires[i] = wires[from_index+i];
        }
        return selected_wires;
    }

    /**
     * Takes a Wire array and reverse the Wire order
     * @param wires
     * @return
     */
    public Wire[] reverseWireOrder(Wire[] wires) {
        Wire[] reversed_order_wires = new Wire[wires.length];

        int i=wires.length-1;
        for(Wire wire : wires) {
            reversed_order_wires[i--] = wire;
        }

        return reversed_order_wires;
    }

    /**
     * Takes a single Wire and replicate it on a Wire array
     * @param wire a single Wire
     * @param bit_lenght
     * @return the new Wire string
     */
    public Wire[] replicateWire(Wire[] wire, int bit_lenght) {
        // Only a single wire can be replicated. It is copied by reference into every position, so
        // all positions share one wire.
        if (wire.length != 1)
            throw new ZenvoRoException("replicateWire input must have bitlengh = 1 not " + wire.length);

        Wire[] wires = new Wire[bit_lenght];
        for(int i=0; i<bit_lenght; i++) {
            wires[i] = wire[0];
        }
        return wires;
    }

    /**
     * Create an array of 0s at the size of the given bit_lenght
     * @param bit_lenght
     * @return the Wire array
     */
    public Wire[] addZeroes(int bit_lenght) {
        Wire[] zero_wires = new Wire[bit_lenght];
        for(int i=0; i<bit_lenght; i++) {
            // Every position references the shared ZERO gate, so these wires can be folded by
            // propagateConstantValues().
            zero_wires[i] = InputGate.ZERO;
        }
        return zero_wires;
    }

    /**
     * Create an array of 1s at the size of the given bit_lenght
     * @param bit_lenght
     * @return th Wire array
     */
    public Wire[] addOnes(int bit_lenght) {
        Wire[] one = new Wire[bit_lenght];
        for(int i=0; i<bit_lenght; i++) {
            one[i] = InputGate.ONE;
        }
        return one;
    }

    /**
     * Gives an array of Wires equal to a const_value at the size of the given bit_lenght
     * @param const_value
     * @return th Wire array
     */
    public Wire[] addConst(boolean[] constant_value) {
        Wire[] constants_wires = new Wire[constant_value.length];
        for(int i=0; i<constants_wires.length; i++) {
            // Element i of the boolean array becomes bit i, with index 0 as the LSB.
            constants_wires[i] = (constant_value[i])?InputGate.ONE:InputGate.ZERO;
        }
        return constants_wires;

    }

    /**
     * Gives an array of Wires equal to a const_value
     * @param const_value
     * @param bit_length
     * @return th Wire array
     */
    public Wire[] addConst(int constant_value, int bit_length) {
        return this.addConst(BooleansArrayTools.integer2BooleanArray(constant_value,
                                                                     bit_length, false));
    }

        /**
     * Gives an array of Wires equal to a const_value
     * @param const_value
     * @param bit_length
     * @return th Wire array
     */
    public Wire[] addConstc(int constant_value, int bit_length) {
        return this.addConst(BooleansArrayTools.integer2BooleanArray(constant_value,
                                                                     bit_length, true));
    }

    /**
     * Gives an array of Wires equal to a const_value bitlenght as the bitlenght of const_value
     * @param const_value
     * @return th Wire array
     */
    public Wire[] addConst(int constant_value) {
        // The value gets the minimal unsigned width, which is at least 1 bit. 0 gives 1 bit, 5
        // gives 3 bits and 8 gives 4 bits.
        if (constant_value < 0) {
            throw new ZenvoRoException("addConst can't handle negative values like "+constant_value);
        }
        int bits_number = 1;

        while(constant_value >= (1<<bits_number)) {
            bits_number++;
        }

        return this.addConst(constant_value, bits_number);
    }

    /**
     * Gives an array of Wires equal to a const_value bitlenght as the bitlenght of const_value
     * @param const_value
     * @return th Wire array
     */
    public Wire[] addConstc(int constant_value) {
        boolean positive_value = true;
        if (constant_value < 0) {
            positive_value = false;
            // The width is computed on the magnitude, and one sign bit is added afterwards. -5 has
            // magnitude 5, which needs 3 bits, so 4 bits are used; 5 also gets 4 bits.
            constant_value = -constant_value;
        }
        int bits_number = 1;

        while(constant_value >= (1<<bits_number)) {
            bits_number++;
        }

        bits_number++;

        if (!positive_value) {
            constant_value = -constant_value;
        }

        return this.addConstc(constant_value, bits_number);
    }

    /**
     * Gives an array of Wires equal to a const_value bitlenght as the bitlenght of const_value
     * @param const_value
     * @return th Wire array
     */
    public Wire[] addConst(String costant) {
        BigInteger big_integer = new BigInteger(costant);
        // The width is exactly the bit length of the BigInteger.
        return this.addConst(BooleansArrayTools.bigInteger2BooleanArray(big_integer, big_integer.bitLength(), false));
    }

    /**
     * Gives an array of Wires equal to a const_value bitlenght as the bitlenght of const_value
     * @param const_value
     * @return th Wire array
     */
    public Wire[] addConstc(String costant) {
        BigInteger big_integer = new BigInteger(costant);
        // One bit more than the bit length makes room for the sign.
        return this.addConst(BooleansArrayTools.bigInteger2BooleanArray(big_integer, big_integer.bitLength()+1, true));
    }
    /////////////////////////////////////////////////
    // Logic gates arrays functions
    /////////////////////////////////////////////////

    /**
     * Add AND logic gate (array version)
     * <br> If one of the inputs has a length equal to 1 the gate is replicated for each input before generating the logical AND. Same for Or, Xor, Mux and X.
     * <br> Returns an N-bit equivalent output, it is conventional the MSB is the leftmost and the LSB the rightmost 
     * @param input_A
     * @param input_B
     * @return the output Wire array
     */
    public Wire[] addAND(Wire[] input_A, Wire[] input_B) {
        // A 1-bit operand is broadcast, so AND([x],[a,b,c]) pairs x with each bit. Any other
        // length mismatch throws below.
        if ((input_A.length == 1) & (input_B.length != 1)) {
            input_A = this.replicateWire(input_A, input_B.length);
        }

        if ((input_B.length == 1) & (input_A.length != 1)) {
            input_B = this.replicateWire(input_B, input_A.length);
        }

        if (input_A.length != input_B.length) {
            throw new ZenvoRoException("AND works only for bitlenghts AND(<n>,<n>) " +
                    "AND(<1>,<n>) AND(<n>,<1>)");
        }

        Wire[] output = new Wire[input_A.length];

        for(int i=0; i<input_A.length; i++) {
            output[i] = this.addAND(input_A[i], input_B[i]);
        }

        return output;
    }

    /**
     * Add OR logic gate (array version)
     * <br> If one of the inputs has a length equal to 1 the gate is replicated for each input before generating the logical OR. Same for And, Xor, Mux and X.
     * <br> Returns an N-bit equivalent output, it is conventional the MSB is the leftmost and the LSB the rightmost 
     * @param input_A
     * @param input_B
     * @return the output Wire array
     */
    public Wire[] addOR(Wire[] input_A, Wire[] input_B) {
        if ((input_A.length == 1) & (input_B.length != 1)) {
            input_A = this.replicateWire(input_A, input_B.length);
        }

        if ((input_B.length == 1) & (input_A.length != 1)) {
            input_B = this.replicateWire(input_B, input_A.length);
        }

        if (input_A.length != input_B.length) {
            throw new ZenvoRoException("OR works only for bitlenghts OR(<n>,<n>) " +
                    "OR(<1>,<n>) OR(<n>,<1>)");
        }

        Wire[] output = new Wire[input_A.length];

        for(int i=0; i<input_A.length; i++) {
            output[i] = this.addOR(input_A[i], input_B[i]);
        }

        return output;
    }

    /**
     * Add XOR logic gate (array version)
     * <br> If one of the inputs has a length equal to 1 the gate is replicated for each input before generating the logical XOR. Same for And, Or, Mux and X.
     * <br> Returns an N-bit equivalent output, it is conventional the MSB is the leftmost and the LSB the rightmost 
     * @param input_A
     * @param input_B
     * @return the output Wire array
     */
    public Wire[] addXOR(Wire[] input_A, Wire[] input_B) {
        if ((input_A.length == 1) & (input_B.length != 1)) {
            input_A = this.replicateWire(input_A, input_B.length);
        }

        if ((input_B.length == 1) & (input_A.length != 1)) {
            input_B = this.replicateWire(input_B, input_A.length);
        }

        if (input_A.length != input_B.length) {
            throw new ZenvoRoException("XOR works only for bitlenghts XOR(<n>,<n>) " +
                    "XOR(<1>,<n>) XOR(<n>,<1>)");
        }

        Wire[] output = new Wire[input_A.length];

        for(int i=0; i<input_A.length; i++) {
            output[i] = this.addXOR(input_A[i], input_B[i]);
        }

        return output;
    }

    /**
     * Add NOT logic gate (array version)
     * @param input
     * @return the output Wire array
     */
    public Wire[] addNOT(Wire[] input) {
        Wire[] output = new Wire[input.length];

        for(int i=0; i<input.length; i++) {
            output[i] = this.addNOT(input[i]);
        }

        return output;
    }
    
    /////////////////////////////////////////////////
    // Basic circuit elements
    /////////////////////////////////////////////////

    /**
     * Build a MUX element with the gate in truth table
     * @param input_0
     * @param input_1
     * @param selection_wire
     * @return a selected Wire
     */
    private Wire addMUX(Wire input_0, Wire input_1, Wire selection_wire) {
        if (type == CircuitType.FREEXOR) {
            // Free-XOR form ((a^b)&s)^a. With s=0 it gives a, with s=1 it gives b, and it costs
            // one non-XOR gate.
            return this.addXOR(this.addAND(this.addXOR(input_0, input_1), selection_wire), input_0);
        }
        // Generic form: a single 3-input gate.
        return this.addGate(new Wire[] {input_0, input_1, selection_wire}, "11011000");
    }

    /**
     * Build a CMP element with the gate in truth table
     * @param input_A
     * @param input_B
     * @param carry
     * @return the new carry Wire
     */
    private Wire addCMP(Wire input_A, Wire input_B, Wire carry) {
        if (type == CircuitType.FREEXOR) {
            // Free-XOR form a^((a^c)&(b^c)) uses one AND per bit. The carry becomes 1 when a > b
            // considering this bit and the lower ones.
            return this.addXOR(input_A, this.addAND(this.addXOR(input_A, carry), this.addXOR(input_B, carry)));
        }
        return this.addGate(new Wire[] {input_A, input_B, carry}, "10110010");
    }

    /**
     * Add X Element
     * @param input_0
     * @param input_1
     * @param selection_wire
     * @return the two sorted Wires
     */
    private Wire[] addX(Wire input_0, Wire input_1, Wire selection_wire) {
        Wire[] result = new Wire[2];
        // The shared term (a^b)&s is reused for both outputs. s=0 leaves the pair unchanged and
        // s=1 swaps it.
        Wire swap_mask = this.addAND(this.addXOR(input_0, input_1), selection_wire);
        result[0] = this.addXOR(swap_mask, input_0);
        result[1] = this.addXOR(swap_mask, input_1);
        return result;
    }

    /**
     * Build a MUX output Wire array
     * Multiplexer output:
     *   output = out_0[] if select = 0
     *   output = out_1[] if select = 1 (integer)
     * <br> The shorter input is extended with zeroes on the MSB side
     * @param input_0
     * @param input_1
     * @param selection_wires (1 bit expected)
     * @return the output Wire array
     */
    public Wire[] addMUX(Wire[] input_0, Wire[] input_1, Wire[] selection_wires) {
        if (selection_wires.length != 1) {
            throw new ZenvoRoException("MUX selection wires must have bitlengh = 1" +
                    " not " + selection_wires.length);
        }

        // The shorter operand is zero-padded on the MSB side, so the MUX result is as long as the
        // longer operand.
        if (input_0.length > input_1.length) {
            input_1 = this.concatenateWires(this.addZeroes(input_0.length - input_1.length), input_1);
        } else if (input_0.length < input_1.length) {
            input_0 = this.concatenateWires(this.addZeroes(input_1.length - input_0.length), input_0);
        }

        Wire[] output = new Wire[input_0.length];

        for(int i=0; i<input_0.length; i++) {
            output[i] = this.addMUX(input_0[i], input_1[i], selection_wires[0]);
        }

        return output;
    }

    /**
     * Compare two Logic Gate output and gives a true (1) Wire if input_A is greater.
     * The comparison considers only positive values
     * @param input_A
     * @param input_B
     * @return the CMP output Wire array
     */
    public Wire[] addCMP(Wire[] input_A, Wire[] input_B) {
        if (input_A.length > input_B.length) {
            input_B = this.concatenateWires(this.addZeroes(input_A.length - input_B.length),input_B);
        } else if (input_A.length < input_B.length) {
            input_A = this.concatenateWires(this.addZeroes(input_B.length - input_A.length),input_A);
        }

        // Bits are scanned from the LSB to the MSB, so higher bits decide last and take
        // precedence. 2 > 1 gives 1, and equal values give 0.
        Wire carry = InputGate.ZERO;
        for(int i=0; i<input_A.length; i++) {
            carry = this.addCMP(input_A[i], input_B[i], carry);
        }

        return new Wire[] {carry};
    }

     /**
     * Add X Element
     * @param input_0
     * @param input_1
     * @param selection_wires
     * @return the two sorted Wires
     */
    public Wire[] addX(Wire[] input_0, Wire[] input_1, Wire[] selection_wires) {
        if (selection_wires.length != 1) {
            throw new ZenvoRoException("MUX selection wires must have bitlengh = 1" +
                    " not " + selection_wires.length);
        }

        if (input_0.length > input_1.length) {
            input_1 = this.concatenateWires(this.addZeroes(input_0.length - input_1.length), input_1);
        } else if (input_0.length < input_1.length) {
            input_0 = this.concatenateWires(this.addZeroes(input_1.length - input_0.length), input_0);
        }

        Wire[] output0 = new Wire[input_0.length];
        Wire[] output1 = new Wire[input_0.length];

        for(int i=0; i<input_0.length; i++) {
            Wire[] swapped_bits = this.addX(input_0[i], input_1[i], selection_wires[0]);
            output0[i] = swapped_bits[0];
            output1[i] = swapped_bits[1];
        }

        // The result is output0 in the low half followed by output1 in the high half. Each half
        // has the padded length.
        return this.concatenateWires(output1, output0);
    }

    /**
     * Add two Wire array building a full adder structure
     * The addition considers only positive values, in case of complementary representation, check or use addADDc
     * @param input_A
     * @param input_B
     * @return the sum Wire array
     */
    public Wire[] addADD(Wire[] input_A, Wire[] input_B) {
        return this.addADD(input_A, input_B, new Wire[]{InputGate.ZERO});
    }

    /**
     * Add two Wire array building a full adder structure
     * The addition considers only positive values, in case of complementary representation, check or use addADDSUBc
     * @param input_A
     * @param input_B
     * @param carry_0 initial carry (1 bit expected)
     * @return the sum Wire array
     */
    public Wire[] addADD(Wire[] input_A, Wire[] input_B, Wire[] carry_0) {
        if (carry_0.length != 1) {
            throw new ZenvoRoException("carry_0 must have bitlengh = 1 not " + carry_0.length);
        }

        if (input_A.length > input_B.length) {
            input_B = this.concatenateWires(this.addZeroes(input_A.length - input_B.length),input_B);
            // Addition is commutative, so the operands are simply swapped after padding.
            Wire[] swap = input_A;
            input_A = input_B;
            input_B = swap;
        } else if (input_A.length < input_B.length) {
            input_A = this.concatenateWires(this.addZeroes(input_B.length - input_A.length),input_A);
        }

        // The sum has one bit more than the padded operands. The final carry becomes the MSB, so
        // 3-bit 7+7 gives 4-bit 14.
        Wire[] sum = new Wire[input_A.length+1];

        Wire carry = carry_0[0];
        if (type == CircuitType.FREEXOR) {
            for(int i=0; i<input_A.length; i++) {
                // Free-XOR full adder: sum = a^b^c, and carry = ((a^c)&(b^c))^c, which is the
                // majority of a, b and c, using a single AND.
                Wire xc = this.addXOR(input_A[i], carry);
                Wire yc = this.addXOR(input_B[i], carry);
                sum[i] = this.addXOR(input_A[i], yc);
                carry = this.addXOR(this.addAND(xc, yc), carry);
            }
        } else {
            for(int i=0; i<input_A.length; i++) {
                // Truth table 10010110 is the 3-input parity, i.e. the sum bit.
                sum[i] = this.addGate(new Wire[] {input_A[i], input_B[i], carry},	"10010110");
                // Truth table 11101000 is true when at least two of the three inputs are 1, i.e.
                // the carry.
                carry = this.addGate(new Wire[] {input_A[i], input_B[i], carry},	"11101000");
            }
        }
        sum[input_A.length] = carry;

        return sum;
    }

    /**
     * Add two Wire string building a full adder structure.
     * The addition considers complementary representation
     * @param input_A
     * @param input_B
     * @return the sum Wire array
     */
    public Wire[] addADDc(Wire[] input_A, Wire[] input_B) {
        //This function requires the sign extension of the shorter
        if (input_A.length > input_B.length) {
            // The shorter operand is sign-extended by repeating its MSB. Zero-padding would turn a
            // negative value into a large positive one.
            input_B = this.concatenateWires(this.replicateWire(this.selectWires(input_B, -1, -1),
                    input_A.length - input_B.length), input_B);
            Wire[] swap = input_A;
            input_A = input_B;
            input_B = swap;
        } else if (input_A.length < input_B.length) {
            input_A = this.concatenateWires(this.replicateWire(this.selectWires(input_A, -1, -1),
                    input_B.length - input_A.length), input_A);
        }

        //saving the needed sign extension for the addition
        input_A = this.concatenateWires(this.selectWires(input_A, -1, -1), input_A);
        // One extra sign bit on each operand lets the n+1 bit result hold any sum. For 4-bit -8 +
        // -8 the result is 5-bit -16. The final carry is dropped.
        input_B = this.concatenateWires(this.selectWires(input_B, -1, -1), input_B);
        Wire[] sum = new Wire[input_A.length];
        Wire carry = InputGate.ZERO;
        if (type == CircuitType.FREEXOR) {
            for(int i=0; i<input_A.length; i++) {
                Wire xc = this.addXOR(input_A[i], carry);
                Wire yc = this.addXOR(input_B[i], carry);
                sum[i] = this.addXOR(input_A[i], yc);
                carry = this.addXOR(this.addAND(xc, yc), carry);
            }
        } else {
            for(int i=0; i<input_A.length; i++) {
                sum[i] = this.addGate(new Wire[] {input_A[i], input_B[i], carry},	"10010110");
                carry = this.addGate(new Wire[] {input_A[i], input_B[i], carry},	"11101000");
            }
        }


        return sum;
    }

    /**
     * Subtracts two integer wire arrays using a subtractor system
     * The subtraction considers only positive values, in case of complementary representation, check or use addSUBc
     * @param input_A
     * @param input_B   
     * @return the difference Wire array
     */
    public Wire[] addSUB(Wire[] input_A, Wire[] input_B) {

        if (input_A.length > input_B.length) {
            input_B = this.concatenateWires(this.addZeroes(input_A.length - input_B.length),input_B);
        } else if (input_A.length < input_B.length) {
            input_A = this.concatenateWires(this.addZeroes(input_B.length - input_A.length),input_A);
        }
        // The difference has one bit more than the padded operands. The top bit marks whether a
        // borrow occurred.
        Wire[] difference = new Wire[input_A.length+1];

        //The carry is initialized to 1.
        Wire carry = InputGate.ONE;
        if (type == CircuitType.FREEXOR) {
            for(int i=0; i<input_A.length; i++) {
                // To calculate subtraction only carry need the change. 
                Wire xc = this.addXOR(input_A[i], carry);
                Wire yc = this.addXOR(input_B[i], carry);
                difference[i] = this.addNOT(this.addXOR(input_A[i], yc));
                carry = this.addXOR(input_A[i], this.addAND(xc, yc));
            }
            // The top bit is the inverted final carry, i.e. 1 when A < B. addDIVd1 reads this bit
            // as the sign of the comparison.
            difference[input_A.length] = this.addNOT(carry);
        } else {
            for(int i=0; i<input_A.length; i++) {
                difference[i] = this.addGate(new Wire[] {input_A[i], input_B[i], carry},
                                                      "01101001");
                // The carry after the last bit is not computed. The top bit below is taken
                // directly from the last operand bits and the last carry.
                if (i < input_A.length-1) {
                    carry = this.addGate(new Wire[] {input_A[i], input_B[i], carry},
                                                  "10110010");
                }
            }
            difference[input_A.length] = this.addGate(new Wire[] {input_A[input_A.length-1],
                                                                  input_B[input_A.length-1], carry},
                                                               "01001101");
        }

        
        return difference;
    }

    /**
     * Subtracts two integer wire arrays using a subtractor system with complementary representation
     * @param input_A
     * @param input_B
     * @return the difference Wire array
     */
    public Wire[] addSUBc(Wire[] input_A, Wire[] input_B) {
        if (input_A.length > input_B.length) {
            input_B = this.concatenateWires(this.replicateWire(this.selectWires(input_B, -1, -1),
                    input_A.length - input_B.length), input_B);
        } else if (input_A.length < input_B.length) {
            input_A = this.concatenateWires(this.replicateWire(this.selectWires(input_A, -1, -1),
                    input_B.length - input_A.length), input_A);
        }

        // As in addADDc, both operands get one extra sign bit so the difference cannot overflow.
        // The result has the padded length plus one.
        input_A = this.concatenateWires(this.selectWires(input_A, -1, -1), input_A);
        input_B = this.concatenateWires(this.selectWires(input_B, -1, -1), input_B);

        Wire[] difference = new Wire[input_A.length];

        Wire carry = InputGate.ONE;
        if (type == CircuitType.FREEXOR) {
            for(int i=0; i<input_A.length; i++) {
                Wire xc = this.addXOR(input_A[i], carry);
                Wire yc = this.addXOR(input_B[i], carry);
                difference[i] = this.addNOT(this.addXOR(input_A[i], yc));
                carry = this.addXOR(input_A[i], this.addAND(xc, yc));
            }
        } else {
            for(int i=0; i<input_A.length; i++) {
                difference[i] = this.addGate(new Wire[] {input_A[i], input_B[i], carry},
                                                      "01101001");
                if (i < input_A.length-1) {
                    carry = this.addGate(new Wire[] {input_A[i], input_B[i], carry},
                                                  "10110010");
                }
            }
        }
        return difference;
    }

    /**
     * Multiply two integers represented by two Wire arrays implementing school multiplication method.
     * The multiply considers only positive values, in case of complementary representation, check or use addMULc
     * @param input_A
     * @param input_B
     * @return the product Wire array
     */
    public Wire[] addMUL(Wire[] input_A, Wire[] input_B) {
        // Long multiplication starting from the MSB of A. On each step the partial product is
        // shifted left by one and B AND the next lower bit of A is added.
        Wire[] product = this.addAND(input_B, this.selectWires(input_A, -1, -1));
        for(int i=input_A.length-2; i>=0; i--) {
            Wire[] BitAnd = this.addAND(input_B, this.selectWires(input_A, i, i));
            // The zero is appended on the LSB side, which doubles the partial product before the
            // addition.
            product = this.addADD(BitAnd, this.concatenateWires(product, this.addZeroes(1)));
        }
        // The result is truncated to len(A)+len(B) bits, which always holds the product of two
        // unsigned values.
        return this.selectWires(product, 0, input_A.length+input_B.length-1);
    }

    /**
     * Multiply two integers represented by two Wire arrays implementing school multiplication method.
     * The multiply considers complementary representation
     * @param input_A
     * @param input_B
     * @return the product Wire array
     */
    public Wire[] addMULc(Wire[] input_A, Wire[] input_B) {

        int product_bitlenght = input_A.length+input_B.length;

        //Sign Extension:
        input_A = this.concatenateWires(this.replicateWire(this.selectWires(input_A, -1, -1),
                product_bitlenght - input_A.length), input_A);
        input_B = this.concatenateWires(this.replicateWire(this.selectWires(input_B, -1, -1),
                product_bitlenght - input_B.length), input_B);
        Wire[] product = this.addAND(input_B, this.selectWires(input_A, -1, -1));
        for(int i=input_A.length-2; i>=0; i--) {
            Wire[] BitAnd = this.addAND(input_B, this.selectWires(input_A, i, i));
            product = this.addADD(BitAnd, this.concatenateWires(product, this.addZeroes(1)));
        }
        return this.selectWires(product, 0, product_bitlenght-1);
    }

    /**
     * SHL Command
     * Takes into input a string Wire and perform a shift to the left
     * @param input
     * @param shift_bits bits that determine the shift size
     * @return the output Wire array
     */
    public Wire[] addSHL(Wire[] input, Wire[] shift_bits) {
        Wire[] output = input;
        //If the selector is made up of only one wire the shift is either 0 or 1
        for(int i=0; i<shift_bits.length; i++) {
            // Stage i shifts by 2^i when shift bit i is 1. The output widens by 2^i at each stage,
            // so a 4-bit input with 2 shift bits gives 4+1+2 = 7 bits.
            Wire[] shifted_output = this.selectWires(this.concatenateWires(output,this.addZeroes(1<<i)), 0, output.length-1+(1<<i));
            // The MUX pads the unshifted operand with zeroes on the MSB side to match the width.
            output = this.addMUX(output, shifted_output, this.selectWires(shift_bits, i, i));
        }
        return output;
    }

    /**
     * SHR Command
     * Takes into input a string Wire and perform a shift to the right
     * @param input
     * @param shift_bits bits that determine the shift size
     * @return the output Wire array
     */
    public Wire[] addSHR(Wire[] input, Wire[] shift_bits) {
        Wire[] output = input;
        //If the selector is made up of only one wire the shift is either 0 or 1
        for(int i=0; i<shift_bits.length; i++) {
            // Here the width stays at input.length. The low 2^i bits fall off and zeroes enter at
            // the MSB.
            Wire[] shifted_output = this.selectWires(this.concatenateWires(this.addZeroes(1<<i),output), -input.length, -1);
            output = this.addMUX(output, shifted_output, this.selectWires(shift_bits, i, i));
        }
        return output;
    }

    /**
     * Addition between a Wire array matrix.
     * The operands are added in pairs; with an odd number of operands the last one is carried to the next round.
     * The addition considers only positive values, in case of complementary representation, check or use addMultipleADDc
     * @param inputs_wires
     * @return addition
     */
    public Wire[] addMultipleADD(Wire [][] inputs_wires) {
        // A single operand is returned unchanged.
        if (inputs_wires.length == 1) {
            return inputs_wires[0];
        } else if (inputs_wires.length == 2) {
            return this.addADD(inputs_wires[0],inputs_wires[1]);
        }

        //Initially all operands are sorted by ascending bit length
        boolean useless_loop = false;
        // The caller's array is reordered in place. Pairing operands of similar length keeps the
        // intermediate adders narrow.
        while (!useless_loop) {
            useless_loop = true;
            for(int i=0; i<(inputs_wires.length-1); i++) {
                if (inputs_wires[i].length > inputs_wires[i+1].length) {
                    useless_loop = false;
                    Wire[] swap = inputs_wires[i];
                    inputs_wires[i] = inputs_wires[i+1];
                    inputs_wires[i+1] = swap;
                }
            }
        }

        //This marker indicate to the successive adder operations that there is an input remaining
        boolean odd_number_of_inputs = false;
        if ((inputs_wires.length % 2) == 1) {
            odd_number_of_inputs = true;
        }

        //New matrix, if it had an odd number of elements it is increased by one more
        Wire [][] new_inputs_wire = new Wire [(inputs_wires.length / 2) + (odd_number_of_inputs?1:0)][];
        //In the new arrays the addition of the two inputs is executed
        for(int i=0; i<(inputs_wires.length / 2); i++) {
            new_inputs_wire[i] = this.addADD(inputs_wires[i*2], inputs_wires[i*2+1]);
        }

        //The last operand is put in the last free space
        if (odd_number_of_inputs) {
            new_inputs_wire[inputs_wires.length/2] = inputs_wires[inputs_wires.length-1];
        }

        return this.addMultipleADD(new_inputs_wire);
    }

    /**
     * Addition between a Wire array matrix.
     * The operands are added in pairs; with an odd number of operands the last one is carried to the next round.
     * The addition considers complementary representation
     * @param inputs_wires
     * @return addition
     */
    public Wire[] addMultipleADDc(Wire [][] inputs_wires) {
        // Same pairing scheme as addMultipleADD, but with sign-extending adders.
        if (inputs_wires.length == 1) {
            return inputs_wires[0]; 
        } else if (inputs_wires.length == 2) {
            return this.addADDc(inputs_wires[0],inputs_wires[1]);
        }

        //Initially all operands are sorted by ascending bit length
        boolean useless_loop = false;
        while (!useless_loop) {
            useless_loop = true;
            for(int i=0; i<(inputs_wires.length-1); i++) {
                if (inputs_wires[i].length > inputs_wires[i+1].length) {
                    useless_loop = false;
                    Wire[] swap = inputs_wires[i];
                    inputs_wires[i] = inputs_wires[i+1];
                    inputs_wires[i+1] = swap;
                }
            }
        }

        //This marker indicate to the successive adder operations that there is an input remaining
        boolean odd_number_of_inputs = false;
        if ((inputs_wires.length % 2) == 1) {
            odd_number_of_inputs = true;
        }

        //New matrix, if it had an odd number of elements it is increased by one more
        Wire [][] new_inputs_wire = new Wire [(inputs_wires.length / 2) +
                                              (odd_number_of_inputs?1:0)][];
        //In the new arrays the addition of the two inputs is executed
        for(int i=0; i<(inputs_wires.length / 2); i++) {
            new_inputs_wire[i] = this.addADDc(inputs_wires[i*2], inputs_wires[i*2+1]);
        }

        //The last operand is put in the last free space
        if (odd_number_of_inputs) {
            new_inputs_wire[inputs_wires.length/2] = inputs_wires[inputs_wires.length-1];
        }

        return this.addMultipleADDc(new_inputs_wire);
    }

    /**
     * The first argument is the value to be added or subtracted, the second argument is the value to be sub or add.
     * The select Wire must be set at 0 for addition, 1 for subtraction.
     * @param input_A
     * @param input_B
     * @param select
     * @return addition or subtruction of two complementary
     */
    public Wire[] addADDSUBc(Wire[] input_A, Wire[] input_B, Wire[] select) {

        if (select.length != 1) {
            throw new ZenvoRoException("ADDSUBc selection wires must " +
                    "have bitlengh = 1 not " + select.length);
        }

        // Both operands are sign-extended to equal length, and then each gets one extra sign bit
        // so the result cannot overflow.
        if (input_A.length > input_B.length) {
            input_B = this.concatenateWires(this.replicateWire(this.selectWires(input_B, -1, -1),
                    input_A.length - input_B.length), input_B);
        } else if (input_A.length < input_B.length) {
            input_A = this.concatenateWires(this.replicateWire(this.selectWires(input_A, -1, -1),
                    input_B.length - input_A.length), input_A);
        }

        input_A = this.concatenateWires(this.selectWires(input_A, -1, -1), input_A);
        input_B = this.concatenateWires(this.selectWires(input_B, -1, -1), input_B);
        //The XOR with Select allows you to transform the second argument into its complement 2 when needed
        input_B = this.addXOR(input_B, select);

        //And initializes the carry with select.
        Wire[] result = new Wire[input_A.length];
        // A carry-in of select supplies the +1 of the two's complement. With select 0 this is a
        // plain addition.
        Wire carry = select[0];
        if (type == CircuitType.FREEXOR) {
            for(int i=0; i<input_A.length; i++) {
                Wire xc = this.addXOR(input_A[i], carry);
                Wire yc = this.addXOR(input_B[i], carry);
                result[i] = this.addXOR(input_A[i], yc);
                carry = this.addXOR(this.addAND(xc, yc), carry);
            }
        } else {
            for(int i=0; i<input_A.length; i++) {
                result[i] = this.addGate(new Wire[] {input_A[i], input_B[i], carry},
                                                      "10010110");
                carry = this.addGate(new Wire[] {input_A[i], input_B[i], carry},
                                              "11101000");
            }
        }

        return result;
    }

    /**
     * Counts how many input bits are set to one.
     * @param input
     * @return number of ones
     */
    public Wire[] addOnesCounter(Wire[] input) {

        // A 1-bit input is its own count.
        if (input.length == 1) {
            return input;
        } else {
            //The input is zero-extended to a length of the form 2^m-1,
            //so that it can be split into a carry-in bit and two halves of length 2^(m-1)-1

            double bits = input.length; 
            //extbits is the smallest value of the form 2^m-1 greater than input.length
            double extbits = Math.pow(2,Math.floor(Math.log(bits)/Math.log(2))+1)-1;
            if (bits != extbits) {
                input = this.concatenateWires(this.addZeroes((int) (extbits-bits)),input);
            }
            // Three bits make one full adder with input[0] as the carry-in. The 2-bit result is at
            // most 3.
            if (extbits == 3) {
                //Base case: a single full adder computes input[1]+input[2]+input[0]
                return this.selectWires(this.addADD(new Wire[]{input[1]},
                                                    new Wire[]{input[2]},
                                                    new Wire[]{input[0]}),
                                        0, 1);
            } else {
                //Do the one count for the first half and for the second half then add up
                Wire [] k1 = this.addOnesCounter(this.selectWires(input, 1, (input.length+1)/2-1));
                Wire [] k2 = this.addOnesCounter(this.selectWires(input, (input.length+1)/2, -1));
                return this.addADD(k1, k2, new Wire[]{input[0]});
            }
        }
    }

    /**
     * Restoring division: one subtraction and one MUX for each quotient bit.
     * @param num_sign
     * @param num_mod
     * @param den_sign
     * @param den_mod
     * @return division
     */
    public Wire[] addDIVd1(Wire[] num_sign, Wire[] num_mod, Wire[] den_sign,
                                                       Wire[] den_mod) {

        //The sign is the XOR of the two signals signs
        Wire[] res_sign = this.addXOR(num_sign, den_sign);
        //Result as long as num -den + 1
        Wire[] res_mod = new Wire[num_mod.length-den_mod.length+1];
        // The top len(den) bits of the numerator, with a leading 0 added so that addSUB can signal
        // a borrow.
        Wire[] opA = this.concatenateWires(this.addZeroes(1),
                                           this.selectWires(num_mod, -den_mod.length, -1));
        Wire[] opB = this.concatenateWires(this.addZeroes(1), den_mod);
        for(int i=num_mod.length-den_mod.length; i>=0; i--) {
            //This iteration compares the two values
            Wire[] diff = this.addSUB(opA, opB);
            //The sign is the carry
            Wire[] carry = this.selectWires(diff, -1, -1);
            // A quotient bit is 1 when no borrow occurred, i.e. when the current remainder is at
            // least the denominator.
            res_mod[i] = this.addNOT(carry[0]);
            if (i > 0) {
                // On a borrow the old remainder is kept. Otherwise the difference is kept without
                // its borrow bit and top bit. The next numerator bit is then brought in as the
                // LSB.
                Wire [] selection = this.addMUX(this.selectWires(diff, 0, -3),
                                                this.selectWires(opA, 0, -2), carry);
                opA = this.concatenateWires(selection,
                                            this.selectWires(num_mod, i-1, i-1));
            }
        }
        Wire[] result = this.concatenateWires(res_sign, res_mod);
        return result;
    }

    /**
     * Divides two numbers, first shifting out the leading zeroes of the denominator
     * @param num_sign
     * @param num_mod
     * @param den_sign
     * @param den_mod
     * @return division
     */
    public Wire[] addDIV(Wire[] num_sign, Wire[] num_mod, Wire[] den_sign,
                         Wire[] den_mod) {
        //k is the number of leading zeroes of the denominator
        //Output: den_mod = den_mod * 2^k; num_mod = num_mod * 2^k
        Wire[] a = new Wire[den_mod.length];
        // a[i] is the OR of den bits i and above. After the NOT, a[i] is 1 exactly at the
        // leading-zero positions, so counting the ones gives k.
        a[den_mod.length-1] = den_mod[den_mod.length-1];
        for(int i=den_mod.length-2; i>=0; i--) {
            a[i] = this.addOR(a[i+1], den_mod[i]);
        }
        a = this.addNOT(a);
        Wire[] k = this.addOnesCounter(a);

        //Shift denominator and numerator by k
        int ld = den_mod.length;
        int ln = num_mod.length;
        for(int i=0; i<k.length; i++) {
            // The denominator is shifted left by 2^i when bit i of k is set and truncated to its
            // original width. Only leading zeroes are shifted out.
            den_mod = this.addMUX(den_mod,
                                  this.selectWires(this.concatenateWires(den_mod,
                                                                         this.addZeroes(1<<i)),
                                                 0, ld-1),
                                  this.selectWires(k, i, i));
            // The numerator is shifted by the same amount. The unshifted choice is zero-padded at
            // the MSB so both MUX inputs have equal width.
            num_mod = this.addMUX(this.concatenateWires(this.addZeroes(1<<i), num_mod),
                                  this.concatenateWires(num_mod, this.addZeroes(1<<i)),
                                  this.selectWires(k, i, i));
        }
        //Main division
        num_mod = this.selectWires(num_mod, 0, ln+a.length-1);
        return this.addDIVd1(num_sign, num_mod, den_sign, den_mod);
    }

    /**
     * Divides like addDIV and returns the quotient in two's complement representation
     * @param num_sign
     * @param num_mod
     * @param den_sign
     * @param den_mod
     * @return division
     */
    public Wire[] addDIVc2(Wire[] num_sign, Wire[] num_mod, Wire[] den_sign,
                                                     Wire[] den_mod) {
        Wire[] quot = this.addDIV(num_sign, num_mod, den_sign, den_mod);
        // Computes 0 + q or 0 - q, with the quotient's sign bit as select. This turns sign and
        // magnitude into two's complement.
        return this.addADDSUBc(this.addZeroes(quot.length-1), this.selectWires(quot, 0, -2), this.selectWires(quot, -1, -1 ));
    }

    /**
     * Non-restoring division
     * @param num_sign array of bits signed numerator
     * @param num_mod array of bits modul numerator
     * @param den_sign array of bits signed denominator
     * @param den_mod array of bits array modul denominator
     * @return division
     */
    
    public Wire[] addDIVnr(Wire[] num_sign, Wire[] num_mod, Wire[] den_sign,
                                                     Wire[] den_mod) {
        //The sign is the XOR of the two signs
        Wire[] res_sign = this.addXOR(num_sign, den_sign);
        int ld = den_mod.length;
        int ln = num_mod.length;
        Wire[] res = new Wire[ln];
        // The partial remainder register: ld+1 zero bits above the numerator.
        Wire[] p = this.concatenateWires(this.addZeroes(ld+1), num_mod);
        // sel is 1 while the remainder's top bit is 0, i.e. while it is non-negative. In that case
        // the denominator is subtracted; otherwise it is added.
        Wire[] sel = this.addNOT(this.selectWires(p,-1,-1));
        for(int i=0; i<ln; i++) {
            // Shifting left by one brings the next numerator bit up to the remainder part.
            p = this.concatenateWires(p, this.addZeroes(1));
            Wire[] pl = this.selectWires(p, 0, ln-1);
            Wire[] ph = this.selectWires(p, ln, ln+ld);
            // Only the low ld+1 bits of the addition or subtraction are kept, so the remainder
            // width stays fixed.
            ph = this.selectWires(this.addADDSUBc(ph,
                                                  this.concatenateWires(this.addZeroes(1),den_mod),
                                                  sel), 0, ld);
            p = this.concatenateWires(ph, pl);
            sel = this.addNOT(this.selectWires(p, -1, -1));
            // Quotient bits come out MSB first. Each one is 1 when the new remainder is
            // non-negative.
            res[ln-i-1] = sel[0];
        }
        //prepend the sign
        return this.concatenateWires(res_sign,res);
    }

    
}
