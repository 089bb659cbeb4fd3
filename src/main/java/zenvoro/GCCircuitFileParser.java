/*
 * Reads a text circuit description line by line and turns each line into a call on a
 * CircuitExecuter, checking the syntax of every token as it goes. The first line gives four
 * counts, which set counters that the per-line parsers decrement. Input lines are read first, then
 * gate lines, then output lines, each section ending when its counter reaches zero. Between inputs
 * and gates the wire total is checked against input bits plus gates. Any format error, early end
 * of file or I/O failure prints a message and ends the process with System.exit(0), so no error is
 * ever returned to the caller.
 */
package zenvoro;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class GCCircuitFileParser {
	private String circuit_file_name;
	
	/**
	 * Remaining-line counters for each section, set by parseHead and counted down by the parse
	 * methods; the read loops in parseCircuit stop when they reach zero.
	 */
	private int inputs_to_be_parsed = 0;
	private int gates_to_be_parsed = 0;
	private int outputs_to_be_parsed = 0;
	private int total_wires_number = 0;
	/**
	 * Sum of the wire counts of all input lines read so far, e.g. two 8-bit inputs give 16.
	 */
	private int total_inputs_bits = 0; //used to verify input bit wires count and gates count  
	
	public GCCircuitFileParser(String circuit_file_name) {
		this.circuit_file_name = circuit_file_name;	
	}
	
	/**
	 * Drives the whole parse in a fixed order: head, inputs, consistency check, gates, outputs.
	 * Lines after the last expected output are never read.
	 */
	public void parseCircuit(CircuitExecuter circuit_executer) {
		FileReader file_reader = null;
		BufferedReader input_stream = null;
		try {
			file_reader = new FileReader(circuit_file_name);
			input_stream = new BufferedReader(file_reader);
		} catch (FileNotFoundException e) {
			System.out.println("Error : can't find file " + circuit_file_name);
			System.out.println(e);
			// Exiting here also keeps the null reader from being used below.
			System.exit(0);
		}

		String head_line = "";
		try {
			head_line = input_stream.readLine();
			// readLine returns null at end of file, so it is turned into an IOException so that
			// one catch block handles both an early end of file and a real read error.
			if(head_line == null) throw new IOException();
		} catch (IOException e) {
			System.out.println("Error : file " + circuit_file_name + " ended sooner than expected");
			System.exit(0);
		}
		parseHead(circuit_executer, head_line);
		
		// Each parseInput call consumes exactly one line and decrements inputs_to_be_parsed, which
		// ends this loop; a blank line has no tokens and is rejected as a format error.
		while(inputs_to_be_parsed > 0) {
			String input_line = "";
			try {
				input_line = input_stream.readLine();
				if(input_line == null) throw new IOException();
			} catch (IOException e) {
				System.out.println("Error : file " + circuit_file_name + " ended sooner than expected");
				System.exit(0);
			}
			parseInput(circuit_executer, input_line);
		 }
		
		// Runs only after all inputs, because total_inputs_bits is complete only then. Example:
		// head "5 2 3 1" with two 1-bit inputs gives 5 - 2 = 3, so exactly 3 gates are expected.
		if(gates_to_be_parsed != total_wires_number - total_inputs_bits) {
			System.out.println("Error : found inconsistance. number of wires <> ( inputs bits number + gates number )");
			System.exit(0);
		}
		
		while(gates_to_be_parsed > 0) {
			String gate_line = "";
			try {
				gate_line = input_stream.readLine();
				if(gate_line == null) throw new IOException();
			} catch (IOException e) {
				System.out.println("Error : file " + circuit_file_name + " ended sooner than expected");
				System.exit(0);
			}
			parseGate(circuit_executer, gate_line);
		}
		
		// Outputs are read only after every gate, so every gate call has been made before the
		// first execOutput.
		while(outputs_to_be_parsed > 0) {
			String output_line = "";
			try {
				output_line = input_stream.readLine();
				if(output_line == null) throw new IOException();
			} catch (IOException e) {
				System.out.println("Error : file " + circuit_file_name + " ended sooner than expected");
				System.exit(0);
			}
			parseOutput(circuit_executer, output_line);
		 }
		
		try {
			input_stream.close();
		} catch (IOException e) {
			System.out.println("Error : can't close input stream of " + circuit_file_name);
			System.out.println(e);
			System.exit(0);
		}

		try {
			file_reader.close();
		} catch (IOException e) {
			System.out.println("Error : can't close filereader of " + circuit_file_name);
			System.out.println(e);
			System.exit(0);
		}
	}
	
	/**
	 * Accepts exactly four integer tokens in the order wires, inputs, gates, outputs; a fifth
	 * token is rejected. A non-numeric token makes Integer.parseInt throw NumberFormatException,
	 * which is not caught here.
	 */
	private void parseHead(CircuitExecuter circuit_executer, String head_line) {
		StringTokenizer head_tokens = new StringTokenizer(head_line);	
		String error = "Error : line format must be \"<wires_number> <inputs_number> <gates_number> <outputs_number>\"";
		 
		int wires_number = 0;		
		if(!head_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		wires_number = Integer.parseInt(head_tokens.nextToken());
		
		int inputs_number = 0;
		if(!head_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		inputs_number = Integer.parseInt(head_tokens.nextToken());
		
		int gates_number = 0;
		if(!head_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		gates_number = Integer.parseInt(head_tokens.nextToken());
		
		int outputs_number = 0;
		if(!head_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		outputs_number = Integer.parseInt(head_tokens.nextToken());
		
		if(head_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		
		inputs_to_be_parsed = inputs_number;
		gates_to_be_parsed = gates_number;
		outputs_to_be_parsed = outputs_number;
		total_wires_number = wires_number;
		// Reset so that a second parseCircuit call on the same parser starts its bit count from
		// zero.
		total_inputs_bits = 0;
		
		// The executer is told the sizes only after the whole line has been validated.
		circuit_executer.execHead(wires_number, inputs_number, gates_number, outputs_number);
	}
	
	/**
	 * Parses "<e|g> <u|s> <name> <count> <wire>..." where the name may be a quoted string
	 * containing spaces. Tokens must match exactly, so "E" or "signed" are rejected.
	 */
	private void parseInput(CircuitExecuter circuit_executer, String input_line) {
		String error = "Error : line format must be \"<Garbler's/Evaluator's> <Signed/Unsigned> <wires number> <wire of bit 0> <wire of bit 1> ...\"";
		
		StringTokenizer input_tokens = new StringTokenizer(input_line);
		
		IOOwner input_owner = IOOwner.EVALUATOR;
		if(!input_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		String token = input_tokens.nextToken();
		if( token.equals("e") ) {
			input_owner = IOOwner.EVALUATOR;
		} else if( token.equals("g") ) {
			input_owner = IOOwner.GARBLER;
		} else {
			System.out.println("Error : expected 'g' or 'e' instead of " + token);
			System.exit(0);
		}
		
		boolean twos_complement = false;
		if(!input_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		token = input_tokens.nextToken();
		if( token.equals("u") ) {
			twos_complement = false;
		} else if( token.equals("s") ) {
			twos_complement = true;
		} else {
			System.out.println("Error : expected 'u' or 's' instead of " + token);
			System.exit(0);
		}
		
		// The name sits between the sign flag and the wire count, so parseIOName must consume all
		// of a quoted name's tokens before the count is read.
		String input_name = parseIOName(input_tokens);
		
		if(!input_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		int input_wires_number = Integer.parseInt(input_tokens.nextToken());
		
		int[] input_wires = new int[input_wires_number];
		// input_wires[i] holds the wire number of bit i, in the order the wires appear on the
		// line.
		for(int i = 0; i < input_wires_number; i++) {
			if(!input_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
			else input_wires[i] = Integer.parseInt(input_tokens.nextToken());
		}
		
		if(input_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		
		// The counters are updated only after the executer has handled the input.
		circuit_executer.execInput(input_owner, input_name, twos_complement, input_wires);
		inputs_to_be_parsed--;
		// Feeds the wire-count check in parseCircuit.
		total_inputs_bits += input_wires_number;
	}
	
	/**
	 * Same line format and flag rules as parseInput, but output widths are not added to
	 * total_inputs_bits.
	 */
	private void parseOutput(CircuitExecuter circuit_executer, String output_line) {
		String error = "Error : line format must be \"<Garbler's/Evaluator's> <Signed/Unsigned> <wires number> <wire of bit 0> <wire of bit 1> ...\"";
		
		StringTokenizer output_tokens = new StringTokenizer(output_line);
		
		IOOwner output_owner = IOOwner.EVALUATOR;
		if(!output_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		String token = output_tokens.nextToken();
		if( token.equals("e") ) {
			output_owner = IOOwner.EVALUATOR;
		} else if( token.equals("g") ) {
			output_owner = IOOwner.GARBLER;
		} else {
			System.out.println("Error : expected 'g' or 'e' instead of " + token);
			System.exit(0);
		}
		
		boolean twos_complement = false;
		if(!output_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		token = output_tokens.nextToken();
		if( token.equals("u") ) {
			twos_complement = false;
		} else if( token.equals("s") ) {
			twos_complement = true;
		} else {
			System.out.println("Error : expected 'u' or 's' instead of " + token);
			System.exit(0);
		}
		
		String output_name = parseIOName(output_tokens);
		
		if(!output_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		int output_wires_number = Integer.parseInt(output_tokens.nextToken());
		
		int[] output_wires = new int[output_wires_number];
		for(int i = 0; i < output_wires_number; i++) {
			if(!output_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
			else output_wires[i] = Integer.parseInt(output_tokens.nextToken());
		}
		
		if(output_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		
		circuit_executer.execOutput(output_owner, output_name, twos_complement, output_wires);
		outputs_to_be_parsed--;
	}
	
	/**
	 * Dispatches on the first token; the chosen sub-parser receives the tokenizer positioned after
	 * it and is responsible for decrementing gates_to_be_parsed.
	 */
	private void parseGate(CircuitExecuter circuit_executer, String gate_line) {
		StringTokenizer gate_tokens = new StringTokenizer(gate_line);
			
		if(!gate_tokens.hasMoreTokens()) { System.out.println("Error : line format must be \"<Plain/Xor/Not> ...\"    "); System.exit(0); }
		String token = gate_tokens.nextToken();
		if( token.equals("p") ) { //plain gate
			parsePlainGate(circuit_executer, gate_tokens);
		} else if( token.equals("x") ) { //xor gate
			parseXORGate(circuit_executer, gate_tokens);
		} else if( token.equals("n") ) { //not gate
			parseNOTGate(circuit_executer, gate_tokens);
		} else {
			System.out.println("Error : expected 'p', 'x' or 'n'  instead of " + token);
			System.exit(0);
		}
	
	}

	/**
	 * Parses "p <n> <table> <n|g|e|b> <output_wire> <input_0> ... <input_n-1>".
	 */
	private void parsePlainGate(CircuitExecuter circuit_executer, StringTokenizer gate_tokens){
		String error = "Error : line format must be \"p <input_wires_number> <truth_table> <Output/Internal> <output_wire> <input_wire_0> <input_wire_1> ...\"";
		
		//get input wires number
		int input_wires_number = 0;		
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		input_wires_number = Integer.parseInt(gate_tokens.nextToken());
		
		//get truth table
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		String truth_table_string = gate_tokens.nextToken(); 
		//converts truth table to boolean[] (optional but simplify management)
		if(truth_table_string.length() != (1L << input_wires_number)) {
			System.out.println("Error : truth table lenght and input wires number don't match(?)");
			System.exit(0);
		}
		// Row i maps to the combination whose bit j gives input j, as the garbler reads it. So
		// "0001" is true only at row 3 (both inputs true), which is AND.
		boolean[] truth_table_boolean = new boolean[truth_table_string.length()];
		for(int i = 0; i < truth_table_string.length(); i++) {
			if(truth_table_string.charAt(i) == '0') truth_table_boolean[i] = false;
			else if(truth_table_string.charAt(i) == '1') truth_table_boolean[i] = true;
			else {
				System.out.println("Error : truth table MUST contains only 1 0 characters");
				System.exit(0);
			}
		}
		
		//get if gate result is output wire
		boolean is_garbler_output = false;
		boolean is_evaluator_output = false;
		// The flag token sets two booleans: 'n' neither, 'g' garbler, 'e' evaluator, 'b' both.
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		String token = gate_tokens.nextToken();
		if( token.equals("n") ) {
			is_garbler_output = false; is_evaluator_output = false;
		} else if( token.equals("g") ) {
			is_garbler_output = true; is_evaluator_output = false;
		} else if( token.equals("e") ) {
			is_garbler_output = false; is_evaluator_output = true;
		} else if( token.equals("b") ) {
			is_garbler_output = true; is_evaluator_output = true;
		} else {
			System.out.println("Error : expected 'n', 'g', 'e' or 'b' instead of " + token);
			System.exit(0);
		}	
		
		//get output wire
		int output_wire = 0;		
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		// The output wire comes before the input wires on the line.
		output_wire = Integer.parseInt(gate_tokens.nextToken());
		
		//get input wires
		int[] input_wires = new int[input_wires_number];
		for(int i = 0; i < input_wires_number; i++) {
			if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
			else input_wires[i] = Integer.parseInt(gate_tokens.nextToken());
		}
		
		//verify line end 
		if( gate_tokens.hasMoreTokens() ) { System.out.println(error); System.exit(0); }
		
		
		circuit_executer.execPlainGate(truth_table_boolean, is_garbler_output, is_evaluator_output, input_wires, output_wire);
		gates_to_be_parsed--;
	}
	
	
	/**
	 * Parses "x <n|g|e|b> <output_wire> <input_wire_A> <input_wire_B>"; the flag token is read
	 * before the output wire.
	 */
	private void parseXORGate(CircuitExecuter circuit_executer, StringTokenizer gate_tokens) {
		String error = "Error : line format must be \"x <output_wire> <input_wire_A> <input_wire_B>\"";
		
		//get if gate result is output wire
		boolean is_garbler_output = false;
		boolean is_evaluator_output = false;
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		String token = gate_tokens.nextToken();
		if( token.equals("n") ) {
			is_garbler_output = false; is_evaluator_output = false;
		} else if( token.equals("g") ) {
			is_garbler_output = true; is_evaluator_output = false;
		} else if( token.equals("e") ) {
			is_garbler_output = false; is_evaluator_output = true;
		} else if( token.equals("b") ) {
			is_garbler_output = true; is_evaluator_output = true;
		} else {
			System.out.println("Error : expected 'n', 'g', 'e' or 'b' instead of " + token);
			System.exit(0);
		}	
		
		//get output wire
		int output_wire = 0;		
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		output_wire = Integer.parseInt(gate_tokens.nextToken());
		
		//get input wires
		//A
		int input_wire_A = 0;		
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		input_wire_A = Integer.parseInt(gate_tokens.nextToken());
		//B
		int input_wire_B = 0;		
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		input_wire_B = Integer.parseInt(gate_tokens.nextToken());
		
		//verify line end 
		if( gate_tokens.hasMoreTokens() ) { System.out.println(error); System.exit(0); }
		
		
		// The two inputs are passed as a two-element array, A first, to match the executer's array
		// form.
		circuit_executer.execXORGate(is_garbler_output, is_evaluator_output, new int[]{ input_wire_A, input_wire_B }, output_wire);
		gates_to_be_parsed--;
	}

	
	/**
	 * Parses "n <n|g|e|b> <output_wire> <input_wire>", with the flag token read first.
	 */
	private void parseNOTGate(CircuitExecuter circuit_executer, StringTokenizer gate_tokens) {
		String error = "Error : line format must be \"n <output_wire> <input_wire>\"";
		
		//get if gate result is output wire
		boolean is_garbler_output = false;
		boolean is_evaluator_output = false;
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		String token = gate_tokens.nextToken();
		if( token.equals("n") ) {
			is_garbler_output = false; is_evaluator_output = false;
		} else if( token.equals("g") ) {
			is_garbler_output = true; is_evaluator_output = false;
		} else if( token.equals("e") ) {
			is_garbler_output = false; is_evaluator_output = true;
		} else if( token.equals("b") ) {
			is_garbler_output = true; is_evaluator_output = true;
		} else {
			System.out.println("Error : expected 'n', 'g', 'e' or 'b' instead of " + token);
			System.exit(0);
		}	
		
		//get output wire
		int output_wire = 0;		
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		output_wire = Integer.parseInt(gate_tokens.nextToken());
		
		//get input wire 
		int input_wire = 0;		
		if(!gate_tokens.hasMoreTokens()) { System.out.println(error); System.exit(0); }
		input_wire = Integer.parseInt(gate_tokens.nextToken());

		//verify line end 
		if( gate_tokens.hasMoreTokens() ) { System.out.println(error); System.exit(0); }
		
		circuit_executer.execNOTGate(is_garbler_output, is_evaluator_output, input_wire, output_wire);
		gates_to_be_parsed--;
	}
	

	/**
	 * Returns the first token as-is unless it starts with a double quote. In that case it keeps
	 * joining following tokens with single spaces until the text ends with a quote, then strips
	 * both quotes. Example: tokens "\"my" and "input\"" give my input. Repeated spaces inside
	 * quotes collapse to one, because the tokenizer drops them.
	 */
	private String parseIOName(StringTokenizer name_tokens) {
		String IOName = "";
		String error = "Error: expecting \"<string> or <string>";
		if(!name_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
		IOName = name_tokens.nextToken();
		
		if(!IOName.startsWith("\"")) return IOName; //return only first string token if string not beggin with "
		
		//need to concatenate all strings until string ends with "
		error = "Error: expecting <string>\"";
		// A single token '"' only opens the name, so the next tokens are joined to it.
		while(IOName.length() == 1 || !IOName.endsWith("\"")) {
			if(!name_tokens.hasMoreTokens()) {System.out.println(error); System.exit(0);}
			IOName += " " + name_tokens.nextToken(); //add space between strings
		}

		// Drops the opening and closing quote characters; "\"a\"" becomes a.
		return IOName.substring(1, IOName.length()-1); //remove quotes
	}


}
