/*
 * Wraps exactly one source wire as an output bit and reports its source's wire number and value,
 * optionally inverted by a flag that each reverseInput call toggles.
 */
package zenvoro;

//represent a generic Wire belonging to the output
//value is getted from connected object
public class OutputGate extends Wire {
  
  private boolean reversed = false;
  private IOOwner owner;
  
  public OutputGate(final Wire input,final IOOwner owner){
    super(new Wire[]{input});
    this.owner = owner;
  }
  
  public boolean isReversed(){
    return reversed;
  }
  
  public void reverseInput(final int input_number){
    super.reverseInput(input_number);
    reversed=!reversed;
  }
  
  /**
   * Two reverseInput calls cancel out and restore the source value.
   */
  public boolean getValue(){
    return getElementAttachedAtInput(0).getValue()^reversed;
  }
  
  public IOOwner getOwner(){
    return owner;
  }
  
  /**
   * Always throws, because the wire number comes from the source element instead.
   */
  public int setWire(){
	 throw new ZenvoRoException("can't assign wire to OuputGate");
  }
  
  @Override
  public int getWire(){
    return getElementAttachedAtInput(0).getWire();
  }
  
  @Override
  public String toString(){
  return "[ " + getWire() + " ] =>";
}
}
