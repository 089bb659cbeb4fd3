/*
 * Prompts with ">name:" on standard input and reads each input as a decimal number. Each output is
 * printed as ">name:value". BooleansArrayTools does the bit conversions both ways.
 */
package zenvoro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class ConsoleIOHandler implements IOHandler {

	private BufferedReader console_input;

	public ConsoleIOHandler() {
		console_input = new BufferedReader(new InputStreamReader(System.in));
	}

	@Override
	public boolean[] handleInput( String input_name, int bitlenght,
			boolean twos_complement) {
		System.out.print(">" + input_name + ":");
		System.out.flush();
		String input_string = "";
		try {
			input_string = console_input.readLine();
			// readLine returns null at end of stream. Turning that into an IOException ends the
			// program through the same path as a read failure.
			if(input_string == null) throw new IOException();
		} catch (IOException e) {
			System.out.println("Error : can't data read from console");
			System.exit(0);
		}
		StringTokenizer st = new StringTokenizer(input_string);
		// Only the first whitespace-separated token is parsed, so trailing text is ignored. A
		// blank line makes nextToken throw NoSuchElementException.
		BigInteger input_value = new BigInteger(st.nextToken());
		return BooleansArrayTools.bigInteger2BooleanArray(input_value,
				bitlenght, twos_complement);
	}

	@Override
	public void handleOutput( String output_name, int bitlenght,
			boolean twos_complement, boolean[] output_value) {
		BigInteger output_value_big_integer = BooleansArrayTools
				.booleanArray2BigInteger(output_value, twos_complement);
		System.out.println(">" + output_name + ":"
				+ output_value_big_integer);
	}

}
