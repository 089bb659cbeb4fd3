/*
 * Records the calls a circuit description makes on a CircuitExecuter as small command objects,
 * then replays them in the recorded order into any other CircuitExecuter. execHead must come
 * first: it sizes the array to exactly one head plus the declared inputs, gates and outputs, and
 * resets the write position. Any other exec call before it fails on the null array, and any call
 * beyond the declared count overflows the array. runCircuit leaves the recorded commands in place,
 * so one recording can be replayed into several executers.
 */
package zenvoro;

//class to preloads commands
//crate internal list of functions and difere the call to implemented objects
public class PreloaderCircuitExecuter implements CircuitExecuter {
  /**
   * Empty common type that lets all recorded commands share one array; runCircuit tells them apart
   * by exact class.
   */
  private class CommandRepresentation { };
  /**
   * Keeps the four counts of the head so that replay passes the same sizes to the target executer.
   */
  private class HeadCommandRepresentation extends CommandRepresentation {
    public int wires_number;
    public int inputs_number;
    public int gates_number;
    public int outputs_number;
    public HeadCommandRepresentation(final int wires_number, final int inputs_number, final int gates_number, final int outputs_number){
      this.wires_number = wires_number;
      this.inputs_number = inputs_number;
      this.gates_number = gates_number;
      this.outputs_number = outputs_number;
    }
  };
  private class InputCommandRepresentation extends CommandRepresentation {
    public IOOwner owner;
    public String input_name;
    public boolean twos_complement;
    /**
     * Holds the caller's wire array as given, so changes made to it after recording show up on
     * replay.
     */
    public int[] input_wires;
    public InputCommandRepresentation(final IOOwner owner, final String input_name, final boolean twos_complement, final int[] input_wires){
      this.owner = owner;
      this.input_name = input_name;
      this.twos_complement = twos_complement;
      this.input_wires = input_wires;
    }
  };

  private class OutputCommandRepresentation extends CommandRepresentation {
    public IOOwner owner;
    public String output_name;
    public boolean twos_complement;
    public int[] output_wires;
    public OutputCommandRepresentation(final IOOwner owner, final String output_name, final boolean twos_complement, final int[] output_wires){
      this.owner = owner;
      this.output_name = output_name;
      this.twos_complement = twos_complement;
      this.output_wires = output_wires;
    }
  };

  /**
   * Holds a gate with an explicit truth table, plus flags marking its output as a garbler or
   * evaluator output.
   */
  private class PlainGateCommandRepresentation extends CommandRepresentation {
    public boolean[] truth_table;
    public boolean is_garbler_output;
    public boolean is_evaluator_output;
    public int[] input_wires;
    public int output_wire;
    public PlainGateCommandRepresentation(final boolean[] truth_table, final boolean is_garbler_output, final boolean is_evaluator_output, final int[] input_wires, final int output_wire){
      this.truth_table = truth_table;
      this.is_garbler_output = is_garbler_output;
      this.is_evaluator_output = is_evaluator_output;
      this.input_wires = input_wires;
      this.output_wire = output_wire;
    }
  };

  /**
   * Same shape as the plain gate but without a truth table, since the replayed call is execXORGate
   * itself.
   */
  private class XORGateCommandRepresentation extends CommandRepresentation {
    public boolean is_garbler_output;
    public boolean is_evaluator_output;
    public int[] input_wires;
    public int output_wire;
    public XORGateCommandRepresentation(final boolean is_garbler_output, final boolean is_evaluator_output, final int[] input_wires, final int output_wire){
      this.is_garbler_output = is_garbler_output;
      this.is_evaluator_output = is_evaluator_output;
      this.input_wires = input_wires;
      this.output_wire = output_wire;
    }
  };

  /**
   * Single-input gate, so it stores one input wire instead of an array.
   */
  private class NOTGateCommandRepresentation extends CommandRepresentation {
    public boolean is_garbler_output;
    public boolean is_evaluator_output;
    public int input_wire;
    public int output_wire;
    public NOTGateCommandRepresentation(final boolean is_garbler_output, final boolean is_evaluator_output, final int input_wire, final int output_wire){
      this.is_garbler_output = is_garbler_output;
      this.is_evaluator_output = is_evaluator_output;
      this.input_wire = input_wire;
      this.output_wire = output_wire;
    }
  };

  
  /**
   * Sized by execHead, and null until the first head call.
   */
  private CommandRepresentation[] commands_queue = null;
  /**
   * Index of the next slot to fill, which also counts the commands recorded so far and bounds the
   * replay loop.
   */
  private int next_free = 0;
  
  public PreloaderCircuitExecuter(){
  }

  @Override
  public void execHead(final int wires_number, final int inputs_number, final int gates_number, final int outputs_number) {
    next_free = 0;
    //exact number of commands
    commands_queue = new CommandRepresentation[1 + inputs_number + gates_number + outputs_number];
    commands_queue[next_free] = new HeadCommandRepresentation(wires_number,inputs_number,gates_number,outputs_number); 
    next_free++;
  }

  @Override
  public void execInput(final IOOwner owner, final String input_name, final boolean twos_complement, final int[] input_wires) {
    commands_queue[next_free] = new InputCommandRepresentation(owner,input_name,twos_complement,input_wires); 
    next_free++;
  }

  @Override
  public void execOutput(final IOOwner owner, final String output_name, final boolean twos_complement, final int[] output_wires) {
    commands_queue[next_free] = new OutputCommandRepresentation(owner,output_name,twos_complement,output_wires); 
    next_free++;
  }

  @Override
  public void execPlainGate(final boolean[] truth_table, final boolean is_garbler_output, final boolean is_evaluator_output, final int[] input_wires, final int output_wire) {
    commands_queue[next_free] = new PlainGateCommandRepresentation(truth_table,is_garbler_output,is_evaluator_output,input_wires,output_wire); 
    next_free++;    
  }

  @Override
  public void execXORGate(final boolean is_garbler_output, final boolean is_evaluator_output, final int[] input_wires, final int output_wire) {
    commands_queue[next_free] = new XORGateCommandRepresentation(is_garbler_output,is_evaluator_output,input_wires,output_wire); 
    next_free++;    
  }

  @Override
  public void execNOTGate(final boolean is_garbler_output, final boolean is_evaluator_output, final int input_wire, final int output_wire) {
    commands_queue[next_free] = new NOTGateCommandRepresentation(is_garbler_output,is_evaluator_output,input_wire,output_wire); 
    next_free++;
  }
  
  /**
   * Returns the slot count declared by the last head, not next_free, so it matches the number
   * actually recorded only once every declared command has arrived. Before any head call it throws
   * NullPointerException.
   */
  public int getNumberOfPreloadedCommands(){
    return commands_queue.length;
  }
  
  public void runCircuit(final CircuitExecuter circuit_executer){
    // Only slots filled so far are replayed, so a partly filled queue replays its prefix without
    // touching null slots.
    for (int i = 0; i < next_free; i++){

      // Uses exact class comparison, not instanceof. Each branch casts and forwards the stored
      // fields unchanged to the call of the same name.
      if (commands_queue[i].getClass() == HeadCommandRepresentation.class){
        final HeadCommandRepresentation command = (HeadCommandRepresentation)commands_queue[i];
        circuit_executer.execHead(command.wires_number, command.inputs_number, command.gates_number, command.outputs_number);
      }
      else
      if (commands_queue[i].getClass() == InputCommandRepresentation.class){
        final InputCommandRepresentation command = (InputCommandRepresentation)commands_queue[i];
        circuit_executer.execInput(command.owner, command.input_name, command.twos_complement, command.input_wires);
      }
      else 
      if (commands_queue[i].getClass() == NOTGateCommandRepresentation.class){
        final NOTGateCommandRepresentation command = (NOTGateCommandRepresentation)commands_queue[i];
        circuit_executer.execNOTGate(command.is_garbler_output,command.is_evaluator_output,command.input_wire,command.output_wire);
      }
      else
      if (commands_queue[i].getClass() == OutputCommandRepresentation.class){
        final OutputCommandRepresentation command = (OutputCommandRepresentation)commands_queue[i];
        circuit_executer.execOutput(command.owner, command.output_name, command.twos_complement, command.output_wires);
      }
      else
      if (commands_queue[i].getClass() == PlainGateCommandRepresentation.class){
        final PlainGateCommandRepresentation command = (PlainGateCommandRepresentation)commands_queue[i];
        circuit_executer.execPlainGate(command.truth_table, command.is_garbler_output, command.is_evaluator_output, command.input_wires, command.output_wire);
      }
      else
      if (commands_queue[i].getClass() == XORGateCommandRepresentation.class){
        final XORGateCommandRepresentation command = (XORGateCommandRepresentation)commands_queue[i];
        circuit_executer.execXORGate(command.is_garbler_output, command.is_evaluator_output, command.input_wires, command.output_wire);
      }
      else {
        // Any slot holding an unrecognised command type prints an error and ends the process.
        System.out.println("Error: Preloader can't recognize command");
        System.exit(0);
      }

    }
  }
}
