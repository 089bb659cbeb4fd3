package zenvoro;

/**
 * InputGate is the glue to pass boolean values into program and to make 
 * gate NOT removal
 * 
 * value is the actual output value.
 * 
 * reversed indicate that output must be inverted in realation to value
 * 
 * constant = true indicate that value can't be changed [ example InputGate.ZERO or 
 * InputGate.ONE ]. Due to recursively optimization removing back input gate becase 
 * set constant values as InputGate.ZERO or InputGate.ONE, any out put of gate is
 * tranformed into direct link with input of forward gate 
 * 
 * 
 */
public class InputGate extends Wire
{
  private boolean           reversed;
  private boolean           value;
  private boolean           constant;

  /**
   * Shared constants: setValue and reverseOutput throw on them.
   */
  public static final InputGate ZERO = new InputGate (false);
  public static final InputGate ONE =  new InputGate (true);
  
  public InputGate()
  {
    super();
    value = false;
    reversed = false;
    constant = false;
  }

  private InputGate(boolean constant_value)
  {
    super();
    value = constant_value;
    reversed = false;
    constant = true;
  }
  
  public boolean isReversed()
  {
    return reversed;
  }

  @Override
  public void reverseOutput()
  {
    if (constant)
      throw (new ZenvoRoException("can't reverse constant Output"));
    // Toggling twice restores the original output, so pushing NOT gates into inputs can be undone.
    reversed = !reversed;
  }
  
  @Override
  public boolean getValue()
  {
    // The stored value is kept apart from the inversion, so setValue never has to know about
    // reversed.
    return value ^ reversed;
  }
  
  public void setValue(boolean value)
  {
    if (constant)
      throw (new ZenvoRoException("can't set constant value"));
    this.value = value;
  }
  
  @Override
  public String toString ()
  {
    return(" => [ "+getWire()+" ]");
  }
  
}
