/*
 * Supplies a named input's bits and takes a named output's decoded bits, one boolean per wire.
 */
package zenvoro;

public interface IOHandler {
    public boolean[] handleInput(String input_name, int input_wires_number, boolean twos_complement);
    public void handleOutput(String output_name, int output_wires_number, boolean twos_complement, boolean[] output);
}
