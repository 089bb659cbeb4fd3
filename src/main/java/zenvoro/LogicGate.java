/*
 * Stores a gate as a truth table indexed by its input bits and evaluates it from the current
 * values of the elements attached at its inputs. When an input or the output is inverted, or an
 * input is fixed to a constant, it rewrites that table in place. It reads its links through the
 * superclass accessors, and reverseInput and removeInput call the superclass version before
 * adjusting the table. Whether an OutputGate is attached, and who owns it, selects the flags
 * written by generateGCCode and generateFairplayCodeCircuit. updateValue must run after the input
 * elements hold current values; getValue only returns the cached result.
 */
package zenvoro;

/**
 * 
 * A logic gate resolves a truth table of 1,2,3.. inputs into 1 output.
 * 
 * Contains method to check condition like isEvaluatorOutput, isAlwaysFalse ect ect...
 * 
 * Truth table store the gate output for every input configuration k, where is the 
 * number of input of gate ( 2^k entries). To calculate truth table entry position 
 * for every input b is used the formule : lookup = Sum from i=0 to k{ b[i]*(2^i) } 
 * Example :  
 * truth_table[0] = output bit when (a AND b = 0 AND 0) 
 * truth_table[1] = output bit when (a AND b = 1 AND 0)
 * truth_table[2] = output bit when (a AND b = 0 AND 1)
 * truth_table[3] = output bit when (a AND b = 1 AND 1)
 * 
 * 
 */
public class LogicGate extends Wire
{
  /**
   * Stored without copying, so in-place edits by reverseOutput and reverseInput also change the
   * caller's array; the length stays 2^inputs, since the constructor checks it and removeInput
   * halves both sides together.
   */
  private boolean truth_table[];
  /**
   * Result of the last updateValue; false until the first call.
   */
  private boolean output_value;
  
  public LogicGate(Wire input_wires[], boolean truth_table[])
  {
    super(input_wires);
    
    if ((truth_table.length == 0) | (input_wires.length == 0))
      throw(new ZenvoRoException("LogicPort must be al least 1 input"));
    
    this.truth_table = truth_table;
    int table_rows = 1;
    // For example, 3 inputs need 8 rows; 2 inputs with a 3-entry table are rejected.
    table_rows <<=input_wires.length;  // 2^number_of_inputs
    if (truth_table.length != table_rows)
      throw(new ZenvoRoException("table rows ( "+truth_table.length+" ) don't match with input wires number ( "+input_wires.length+" ) in "+this));
  
    this.output_value = false;
  }

  private String truthTableDescription ()
  {
    String print_out = "";
    // Highest index first, so AND prints 1000, while the GC form prints 0001 and the Fairplay form
    // prints 0 0 0 1.
    for (int i= truth_table.length-1; i >= 0; i--)
    {
      print_out += truth_table[i] ? "1" : "0";
    }
    return (print_out);
  }
  
  private String truthTableDescriptionGC ()
  {
    String print_out = "";
    for (int i= 0; i < truth_table.length; i++)
    {
      print_out += truth_table[i] ? "1" : "0";
    }
    return (print_out);
  }
  
  private String truthTableDescriptionFairPlay ()
  {
    String print_out = "";
    for (int i= 0; i < truth_table.length; i++)
    {
      print_out += truth_table[i] ? "1 " : "0 ";
    }
    return (print_out);
  }
  
  
  public boolean isXOR()
  {
    if (truth_table.length != 4)
      return (false);
    
    // In index order the table must read 0110, which is exclusive-or of two inputs.
    if ((truth_table[0] == false) & (truth_table[1] == true) & (truth_table[2] == true) & (truth_table[3] == false))
      return (true);
    
    return (false);
  }
  
  public boolean isNOT()
  {
    if (truth_table.length != 2)
      return (false);
    
    // One input with table [1,0]; isIdentity below checks [0,1].
    if ((truth_table[0] == true) & (truth_table[1] == false))
      return (true);
    
    return (false);
  }
  
  public boolean isIdentity()
  {
    if (truth_table.length != 2)
      return (false);
    
    if ((truth_table[0] == false) & (truth_table[1] == true))
      return (true);
    
    return (false);
  }
  
  public boolean isAlwaysTrue()
  {
    for (int i= 0; i < truth_table.length; i++)
    {
      if (truth_table[i] == false)
        return (false);
    }
    return (true);
  }
  
  public boolean isAlwaysFalse()
  {
    for (int i= 0; i < truth_table.length; i++)
    {
      if (truth_table[i] == true)
        return (false);
    }
    return (true);
  }
  
  public boolean isOutput()
  {
    // Compares the exact class, so only OutputGate instances themselves count, not subclasses.
    for (Wire circuit_element : getElementsAttachedToOutput())
    {
      if (circuit_element.getClass() == OutputGate.class)
      {
        return (true);
      }
    }
    return (false);
  }
  
  public boolean isGarblerOutput()
  {
    for (Wire circuit_element : getElementsAttachedToOutput())
    {
      if (circuit_element.getClass() == OutputGate.class)
      {
        OutputGate output_gate = (OutputGate)circuit_element;
        if (output_gate.getOwner() == IOOwner.GARBLER)
          return (true);
      }
    }
    return (false);
  }
  
  public boolean isEvaluatorOutput()
  {
    for (Wire circuit_element : getElementsAttachedToOutput())
    {
      if (circuit_element.getClass() == OutputGate.class)
      {
        OutputGate  output_gate = (OutputGate)circuit_element;
        if (output_gate.getOwner() == IOOwner.EVALUATOR)
          return (true);
      }
    }
    return (false);
  }
  
  public boolean updateValue ()
  {
    int output_index = 0;
    
    for (int i= 0; i < getInputsNumber(); i++)
    {
      // Input i sets bit i of the index; for example, input 0 true and input 1 false gives index
      // 1.
      if ((getElementAttachedAtInput(i).getValue() == true))
        output_index += (1<<i);
    }
    
    output_value = truth_table[output_index];
    
    return (output_value);
  }
          
  public boolean getValue ()
  {
    return (output_value);
  }
  
  @Override
  public void reverseOutput()
  {
    // Negating every entry negates the output with no extra gate; AND 0001 becomes 1110.
    for (int i= 0; i < truth_table.length; i++)
    {
      truth_table[i] = !truth_table[i];
    }
  }
  
  @Override
  public void reverseInput (int input_number)
  {
    super.reverseInput (input_number);
    
    // Rows come in blocks of 2<<n, with the removed input 0 in the lower half and 1 in the upper;
    // swapping the halves flips that input. For input 1 of two, entries 0 and 2 swap, as do 1 and
    // 3.
    for (int i= 0; i < truth_table.length; i+= (2<<input_number))
    {
      for (int j= 0; j < (1<<input_number); j++)
      {
        boolean swap = truth_table[i+j];
        truth_table[i+j] = truth_table[i + (1<<input_number) + j];
        truth_table[i + (1<<input_number) + j] = swap;
      }
    }
  }
  
  public void removeInput (int input_number, boolean constant_value)
  {
    super.removeInput (input_number);
    
    // Keeps only the rows where the removed input equals constant_value, in order, so higher
    // inputs shift down one bit; AND 0001 with input 1 fixed true keeps entries 2 and 3, giving
    // 01, the identity.
    boolean new_trouth_table[] = new boolean [truth_table.length/2];
    int k = 0;
    
    for (int i= 0; i < truth_table.length; i+= (2<<input_number))
    {
      for (int j= 0; j < (1<<input_number); j++)
      {
        if (constant_value)
          new_trouth_table[k++] = truth_table[i + (1<<input_number) + j];
        else
          new_trouth_table[k++] = truth_table[i+j];
      }
    }
    
    truth_table = new_trouth_table;
  }
  
  @Override
  public String toString ()
  {
    String description = "";
    description += getInputsNumber() + " [ ";
    for (int i= getInputsNumber()-1; i >= 0; i--)
    {
      description += getElementAttachedAtInput(i).getWire() + " "; 
    }
    description += "] ( "+truthTableDescription()+" ) [ "+getWire()+" ] ";
    
    description += isXOR() == true ? " XOR " : "";
    description += isNOT() == true ? " NOT " : "";
    
    description += "\t\t" + (getValue() ? "1 " : "0 ");
      
    return (description);
  }
  
  public String generateFairplayCodeCircuit ()
  {
    String fairplay_code = getWire() + " ";
    
    if (isOutput()==true)
      fairplay_code += "output ";
    fairplay_code += "gate arity " + getInputsNumber();
    fairplay_code += " table [ " + truthTableDescriptionFairPlay() +"]";
    fairplay_code += " inputs [ ";
    
    for (int i= 0; i < getInputsNumber(); i++)
    {
      fairplay_code += getElementAttachedAtInput(i).getWire() + " "; 
    }
    fairplay_code += "]\n";
    return (fairplay_code);
  }
  
  public StringBuilder generateGCCode ()
  {
    StringBuilder gc_code = new StringBuilder();
    
    // The GC line starts with x, n, or p followed by the arity and table, then one of the flags n
    // (no output), b (both owners), g or e, then the gate's wire and its input wires in index
    // order. For example, a 2-input AND on wire 7 from wires 3 and 4 gives p 2 0001 n 7 3 4.
    if (isXOR())
        gc_code.append('x');
      else
        if (isNOT())
          gc_code.append('n');
        else
        {
          gc_code.append('p');
          gc_code.append(" " + getInputsNumber());
          gc_code.append(" " + truthTableDescriptionGC());
        }
    
    if (isOutput() == false)
      gc_code.append(" n");
    else if (isGarblerOutput() && isEvaluatorOutput())
      gc_code.append(" b");
    else if (isGarblerOutput())
      gc_code.append(" g");
    else
      gc_code.append(" e");
    
    gc_code.append(" " + getWire());
    for (int i= 0; i < getInputsNumber(); i++)
    {
      gc_code.append(" " + getElementAttachedAtInput(i).getWire());
    }
    gc_code.append('\n');
    return (gc_code);
  }
}
