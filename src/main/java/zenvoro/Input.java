/*
 * Holds one named program input as an array of InputGate objects, one per bit, with its bit
 * length, owner and sign mode fixed at construction. Bit values arrive through setValue, where
 * element i of the caller's array goes to gate i. setWires assigns wire numbers by passing a
 * counter through the gates in index order. toString and the three generate methods print whatever
 * wire each gate holds, so their output shows setWires' numbering only after it has run.
 */
package zenvoro;

import java.util.Iterator;

/**
 * Generate the Garbled Circuit Input Gates from bit array 
 * 
 * 
 */
public class Input
{
  private String               name;
  /**
   * One gate per bit; index 0 takes element 0 of setValue's array and is printed last by toString,
   * which lists bits from the highest index down.
   */
  private InputGate[]          input_gates_to_circuit;
  
  private boolean              twos_complement;
  private IOOwner               owner;
  
  public Input(String name, int bit_lenght, IOOwner owner, boolean is_twos_complement)
  {
    // A zero or negative length is rejected before any gate is built, so every Input has at least
    // one gate.
    if (bit_lenght <= 0)
       throw(new ZenvoRoException("Input "+name+" must be al least 1 bit"));
    
    this.name = name;
    
    this.input_gates_to_circuit = new InputGate[bit_lenght];
    for (int i = 0; i < bit_lenght; i++)
      input_gates_to_circuit[i] = new InputGate();
    
    this.twos_complement = is_twos_complement;
    this.owner = owner;
    
  }
  
  public Wire[] getOutputGates ()
  {
    // Returns a copy of the array, so callers cannot swap gates in or out of this input, though
    // the gate objects themselves are shared.
    return(input_gates_to_circuit.clone());
  }

  public String getName()
  {
    return name;
  }
  
  public int getBitLenght ()
  {
    return input_gates_to_circuit.length;
  }

  public boolean isTwoComplement ()
  {
    return (twos_complement);
  }
  
  public IOOwner getOwner ()
  {
    return (owner);
  }
  
  public void setValue (boolean[] booleans_input_value)
  {
    if (booleans_input_value.length != input_gates_to_circuit.length)
    {
      throw(new ZenvoRoException("input "+name+" is " +input_gates_to_circuit.length+" bits, not "+booleans_input_value.length+" bits"));
    }
    for (int i = 0; i < input_gates_to_circuit.length; i++)
    {
      input_gates_to_circuit[i].setValue(booleans_input_value[i]);
    }
  }
  
  public int setWires (int next_free_wire)
  {
    for (int i = 0; i < input_gates_to_circuit.length; i++)
    {
      // Each gate gets the counter and returns the next free number, which is handed to the
      // following gate; the value left after the last gate is returned to the caller for the next
      // input.
      next_free_wire = input_gates_to_circuit[i].setWire(next_free_wire);
    }
    return (next_free_wire);
  }
  
  public String toString()
  {
    String description = "";
    description += name + " " + (owner==IOOwner.EVALUATOR ? "E" : "G")+" ";
    description += input_gates_to_circuit.length +"  Wires [ "; 
    for (int i= input_gates_to_circuit.length-1; i >= 0; i--)
    {
      description += input_gates_to_circuit[i].getWire() + " ";
    }
    description += "]  Warning [ ";
    // For each bit, lists in parentheses the wire of every OutputGate attached directly to that
    // input gate, or a single '.' when none is attached.
    for (int i= input_gates_to_circuit.length-1; i >= 0; i--)
    {
      boolean output_is_connected_directly = false;
      Iterator<Wire> it = input_gates_to_circuit[i].getElementsAttachedToOutput().iterator();
      while (it.hasNext())
      {
         Wire og = it.next();
         if (og.getClass() == OutputGate.class)
         {
           output_is_connected_directly = true;
           description += "("+og.getWire()+")";
         }
      }
      if (output_is_connected_directly == false)
        description += ".";
      description += " ";
    }
    
    description += "]  Value [ ";
    for (int i= input_gates_to_circuit.length-1; i >= 0; i--)
    {
      description += (input_gates_to_circuit[i].getValue() ? "1 " : "0 ");
    }
    description += "] ";
    return (description);
  }
  
  
  public String generateFairplayCodeCircuit ()
  {
    String fairplay_code = "";
    for (int i = 0; i < input_gates_to_circuit.length; i++)
    {
      fairplay_code += input_gates_to_circuit[i].getWire() + " input\n"; 
    }
    return (fairplay_code);
  }
  
  public String generateFairplayCodeFmt ()
  {
    String fairplay_code = "";
    // GARBLER maps to Bob; any other owner, including null, maps to Alice.
    if (owner == IOOwner.GARBLER)
      fairplay_code += "Bob";
    else
      fairplay_code += "Alice";
    
    fairplay_code += " input integer \"" + name + "\" [ ";
    
    for (int i = 0; i < input_gates_to_circuit.length; i++)
    {
      fairplay_code += input_gates_to_circuit[i].getWire() + " ";
    }
    fairplay_code += "]\n";
    return (fairplay_code);
  }

  /**
   * Line format is the owner flag g or e, the sign flag s or u, the quoted name, the bit count,
   * then each gate's wire in index order; for example, a 3-bit unsigned evaluator input x on wires
   * 5, 6, 7 gives e u "x" 3 5 6 7.
   */
  public StringBuilder generateGCCode ()
  {
    StringBuilder gc_code = new StringBuilder();
    
    if (owner == IOOwner.GARBLER)
      gc_code.append("g ");
    else
      gc_code.append("e ");
    
    if (twos_complement)
      gc_code.append("s ");
    else
      gc_code.append("u ");
    
    gc_code.append("\""+name+"\" ");
    gc_code.append(input_gates_to_circuit.length);
    for (int i = 0; i < input_gates_to_circuit.length; i++)
      gc_code.append(' ').append(input_gates_to_circuit[i].getWire());
    
    gc_code.append('\n');
    
    return (gc_code);
  }
  
}
