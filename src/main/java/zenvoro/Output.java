/*
 * Groups the output gates that carry one named, multi-bit circuit result. It reads their bits back
 * as a boolean array ordered from the least significant bit, and renders the result as a text line
 * for dumps, a Fairplay-style listing or the gc circuit format. Each bit is an OutputGate wrapping
 * a source wire, so rewiring through replaceInputElement and value reads both go through those
 * gates.
 */
package zenvoro;

//Simple class whit one or more bit attached
public class Output {
  private String name;
  private OutputGate[] output_gates_from_circuit;	//output gates assigned to circuit, from less significant bit
  private boolean twos_complement;
  private IOOwner owner;
  
  //input gates ordered by from less significant bit
  public Output(final String name, final Wire[] input_gates, final IOOwner owner, final boolean is_twos_complement){
    // An empty wire array is rejected with a ZenvoRoException before any field is set.
    if (input_gates.length <= 0) throw new ZenvoRoException("Output "+name+ " must be al least 1 bit");  //need at least 1 bit
    
    this.name = name;
    
    //builds list of Outputgate
    output_gates_from_circuit = new OutputGate[input_gates.length];
    for (int i = 0; i < output_gates_from_circuit.length; i++){
      // Each bit gets its own OutputGate with the same owner, so index i of input_gates stays bit
      // i of the result.
      output_gates_from_circuit[i] = new OutputGate(input_gates[i],owner);
    }

    this.twos_complement = is_twos_complement;
    this.owner = owner;
  }
  
  /**
   * Passes the swap to every gate, and each gate's replaceElementAtInput decides whether its input
   * matches old_element.
   */
  public void replaceInputElement(final Wire old_element,final Wire new_element){
    for (int i = 0; i < output_gates_from_circuit.length; i++){
      output_gates_from_circuit[i].replaceElementAtInput(old_element,new_element);
    }
  }
  
  public String getName(){
    return name;
  }
  
  public int getBitLenght(){
    return output_gates_from_circuit.length;
  }
  
  public boolean isTwoComplement(){
    return twos_complement;
  }
  
  public IOOwner getOwner(){
    return owner;
  }
  
  /**
   * Index 0 of the returned array is the least significant bit, and each entry already includes
   * that gate's reversal flag, since OutputGate.getValue applies it.
   */
  public boolean[] getValue(){
    boolean[] booleans_output_value = new boolean[output_gates_from_circuit.length];
    for (int i = 0; i < output_gates_from_circuit.length; i++){
      booleans_output_value[i] = output_gates_from_circuit[i].getValue();
    }
    return booleans_output_value;
  }
  /**
   * Prints bits from the most significant down. The Warning section marks each bit fed straight by
   * an InputGate: 0 or 1 for the two constant gates, the input's wire in parentheses otherwise,
   * and a dot for any other source.
   */
  public String toString(){
    String description = "";
    description += name + " ";
    description += (owner == IOOwner.EVALUATOR) ? "E" : "G";
    description += " ";
    description += output_gates_from_circuit.length+"  Wires [ ";
    for (int i = output_gates_from_circuit.length -1; i >=0 ; i--) description +=  output_gates_from_circuit[i].getWire()+" ";
    description += "]  Warning [ ";
    for (int i = output_gates_from_circuit.length -1; i >=0 ; i--) {
      if (output_gates_from_circuit[i].getElementAttachedAtInput(0).getClass() == InputGate.class){
        InputGate ig = (InputGate)output_gates_from_circuit[i].getElementAttachedAtInput(0);
        if (ig == InputGate.ZERO) description +="0 ";
        else
          if (ig == InputGate.ONE) description +="1 ";
        else
          description +="(" + ig.getWire() + ") ";
      }
      else
        description +=". ";
    }
    description += "]  Value [ ";
    for (int i = output_gates_from_circuit.length -1; i >=0 ; i--) {
      if (output_gates_from_circuit[i].getValue()^output_gates_from_circuit[i].isReversed()) description +="1 ";
      else description +="0 ";
    }
    description += "] ";
    return description;
  }
  
  /**
   * Garbler outputs are labelled Bob and every other owner Alice. For an evaluator output named
   * sum on wires 5 and 7 this yields: Alice output integer "sum" [ 5 7 ] followed by a newline.
   */
  public String generateFairplayCodeFmt(){
    String fairplay_code = "";
    if (owner == IOOwner.GARBLER) fairplay_code += "Bob"; else fairplay_code += "Alice";
    
    fairplay_code += " output integer \"" + name + "\" [ ";
    for (int i = 0; i < output_gates_from_circuit.length; i++){
      fairplay_code += output_gates_from_circuit[i].getWire() + " ";
    }
    fairplay_code += "]" + '\n';
    return fairplay_code;
  }
  
  /**
   * Emits the owner (g or e), the signedness (s for two's complement, u otherwise), the quoted
   * name, the bit count and the wires from the least significant bit. An unsigned evaluator output
   * sum on wires 5 and 7 becomes: e u "sum" 2 5 7.
   */
  public StringBuilder generateGCCode(){
    StringBuilder gc_code = new StringBuilder();

    if (owner == IOOwner.GARBLER) gc_code.append("g "); else gc_code.append("e ");
    if (twos_complement) gc_code.append("s "); else gc_code.append("u ");
    gc_code.append("\""+name+"\" ");
    gc_code.append(output_gates_from_circuit.length);
    
    for (int i = 0; i < output_gates_from_circuit.length; i++){
      gc_code.append(" "+output_gates_from_circuit[i].getWire());
    }
    gc_code.append('\n');    
    return gc_code;
  }
}
