/*
 * Supplies program inputs by reading whitespace-separated decimal integers from a text file, one
 * token per handleInput call, and reports outputs by printing them to standard output. The open
 * reader and a tokenizer over the current line are shared state. getNextToken draws from that
 * tokenizer and refills it line by line through getNextLineStringTokenizer, which ends the program
 * once the file runs out. Tokens are consumed strictly in call order, so the file must list values
 * in the order the inputs are requested.
 */
package zenvoro;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * Read/write program's inputs/outputs from file using tokens
 * '%' on begin means comment followed by all reminding words are ignored 
 * 
 * 
 */
public class InputFromFileIOHandler implements IOHandler
{
  private BufferedReader          file_inputs;
  private StringTokenizer         inputs_file_tokens;
  
  /**
   * Reading past the end of the file is a read failure.
   */
  private StringTokenizer getNextLineStringTokenizer (BufferedReader file_input)
  {
    String inputs_string = "";
    
    try
    {
      inputs_string = file_input.readLine();
      // readLine returns null at end of file; turning that into an IOException sends it down the
      // same exit path as a read error.
      if(inputs_string == null) throw new IOException();
    }
    catch (IOException e)
    {
       System.out.println("Error : can't data read from console"); 
       System.exit(0);
    } 
    
    return (new StringTokenizer(inputs_string));
  }
  
  private String getNextToken ()
  {
    // A blank line yields no tokens, so lines are read until one has some.
    while (inputs_file_tokens.hasMoreTokens() == false)
      inputs_file_tokens = getNextLineStringTokenizer (file_inputs);
    
    // string that doesn't start with '%' is the token to return
    String string_token = inputs_file_tokens.nextToken();
    
    // A token starting with % drops the rest of its line; for example, the lines "% a 5" and "7"
    // yield 7.
    while (string_token.startsWith("%"))
    {
      inputs_file_tokens = getNextLineStringTokenizer (file_inputs);
      while (inputs_file_tokens.hasMoreTokens() == false)
        inputs_file_tokens = getNextLineStringTokenizer (file_inputs);
      string_token = inputs_file_tokens.nextToken();
    }
    
    return (string_token);
  }
  
  public InputFromFileIOHandler (String inputs_file_name)
  {
    System.out.println("Get inputs from file "+inputs_file_name);
    try
    {
      file_inputs = new BufferedReader(new FileReader(inputs_file_name));
    }
    catch (FileNotFoundException e)
    {
      System.out.println("Error : can't find file "+inputs_file_name);
      System.exit(0);
    }
    // Loads the first line so the tokenizer is never null when getNextToken first runs.
    inputs_file_tokens = getNextLineStringTokenizer (file_inputs);
  }
  
  @Override
  public boolean[] handleInput(String input_name, int bitlenght, boolean twos_complement) 
  {
    String input_string = getNextToken();
    System.out.println(">"+input_name+":"+input_string); 
    // BigInteger parses the token as a signed decimal and throws NumberFormatException on anything
    // else.
    BigInteger input_value = new BigInteger(input_string);
    return BooleansArrayTools.bigInteger2BooleanArray(input_value, bitlenght, twos_complement);
  }

  @Override
  public void handleOutput(String output_name, int bitlenght, boolean twos_complement, boolean[] output_value)
  {
    BigInteger output_value_big_integer = BooleansArrayTools.booleanArray2BigInteger(output_value, twos_complement);
    System.out.println(">"+output_name+":"+output_value_big_integer); 
  }
}
