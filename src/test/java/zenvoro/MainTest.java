/*
 * Runs Main in child processes on a seven-wire circuit file: the test role with inputs files and
 * with console input, and the two parties over a local port in each transfer mode. It also feeds
 * files the parser must reject before any connection, and wrong arguments. For the parties it
 * checks which outputs each one prints and that the byte counts of the two sides mirror each
 * other.
 */
package zenvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three roles of zenvoro.Main, each party in its own java process.
 */
public class MainTest {

	/** a is the garbler's, b the evaluator's: sum = (a0 AND b0) + 2 * NOT(a1 XOR b1), out = bit 1 of sum. */
	private static final String circuit =
			"7 2 3 2\n"
			+ "g u a 2 0 1\n"
			+ "e u \"b value\" 2 2 3\n"
			+ "p 2 0001 n 4 0 2\n"
			+ "x n 5 1 3\n"
			+ "n b 6 5\n"
			+ "e u sum 2 4 6\n"
			+ "g u out 1 6\n";

	/**
	 * Holds the circuit and inputs files written by each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes text to a file of that name in the test's folder and returns its path.
	 */
	private String file(String name, String text) throws Exception {
		return ChildJvm.writeFile(folder.getRoot(), name, text);
	}

	@Test
	public void testRoleReadsInputsFiles() throws Exception {
		String printed = ChildJvm.runMain("", "test", file("c.txt", circuit),
				file("e.txt", "% evaluator\n\n3\n"), file("g.txt", "3 % garbler\n"));
		// The header line, 2 inputs, 3 gates and 2 outputs make 8 preloaded commands.
		assertTrue(printed, printed.contains("Preloaded commands : 8"));
		// With a = 3 and b = 3: a0 AND b0 = 1 and a1 XOR b1 = 0, whose NOT is 1, so sum = 1 + 2 =
		// 3 and out = 1.
		assertTrue(printed, printed.contains(">sum:3\n"));
		assertTrue(printed, printed.contains(">out:1\n"));
	}

	@Test
	public void testRoleReadsConsoleForBothParties() throws Exception {
		// The console gives a = 2, then b value = 3; prompts end without a newline, so they run
		// into the first output. a0 AND b0 = 0 and NOT(1 XOR 1) = 1, so sum = 2 and out = 1.
		String printed = ChildJvm.runMain("2\n3\n", "test", file("c.txt", circuit));
		assertTrue(printed, printed.contains(">a:>b value:>sum:2\n"));
		assertTrue(printed, printed.contains(">out:1\n"));
	}

	private void runParties(String ot) throws Exception {
		String circuit_file = file("c.txt", circuit);
		int port;
		// Port 0 makes the system pick a free port, which is closed again and handed to the
		// garbler.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		ChildJvm garbler = new ChildJvm("zenvoro.Main", "garbler", circuit_file, "" + port, ot, file("g.txt", "2\n"));
		// The evaluator starts only once the garbler prints that it is listening.
		garbler.waitFor("Waiting for connection");
		// The evaluator types b = 3 and the garbler's file gives a = 2, so sum is 2 and out is 1,
		// as in the console test.
		String evaluator_printed = ChildJvm.runMain("3\n", "evaluator", circuit_file, "localhost", "" + port, ot);
		String garbler_printed = garbler.finish();

		assertTrue(garbler_printed, garbler_printed.contains(">out:1\n"));
		// Each party prints only its own outputs: sum belongs to the evaluator and out to the
		// garbler.
		assertFalse(garbler_printed, garbler_printed.contains(">sum"));
		assertTrue(evaluator_printed, evaluator_printed.contains(">b value:>sum:2\n"));
		assertFalse(evaluator_printed, evaluator_printed.contains(">out"));

		Pattern traffic = Pattern.compile("Sent bytes : (\\d+)  Received bytes : (\\d+)");
		Matcher garbler_traffic = traffic.matcher(garbler_printed);
		Matcher evaluator_traffic = traffic.matcher(evaluator_printed);
		assertTrue(garbler_printed, garbler_traffic.find());
		assertTrue(evaluator_printed, evaluator_traffic.find());
		// Bytes one side sent must equal bytes the other received, in both directions.
		assertEquals(garbler_traffic.group(1), evaluator_traffic.group(2));
		assertEquals(garbler_traffic.group(2), evaluator_traffic.group(1));
		assertTrue(Integer.parseInt(garbler_traffic.group(1)) > 0);
	}

	@Test
	public void partiesWithNaorPinkasTransfer() throws Exception {
		runParties("np");
	}

	@Test
	public void partiesWithPrecomputedTransfer() throws Exception {
		runParties("pc");
	}

	@Test
	public void permutationBitIsSetOnTheReturnedKey() {
		// Setting the permutation bit of 4 must give a key whose permutation bit reads back as
		// set.
		assertTrue(WireSecrets.getPermutationBit(WireSecrets.setPermutationBit(BigInteger.valueOf(4))));
	}

	@Test
	public void parserRefusesBadFilesBeforeAnyConnection() throws Exception {
		// An x in place of the first input's owner letter is refused by the parser.
		String printed = ChildJvm.runMain("", "test", file("bad.txt", circuit.replace("g u a", "x u a")));
		assertTrue(printed, printed.contains("Error : expected 'g' or 'e' instead of x"));

		// Cutting the file before the NOT gate leaves too few lines; the garbler, given port 0,
		// fails while parsing and never prints the waiting message.
		String truncated = file("short.txt", circuit.substring(0, circuit.indexOf("n b")));
		printed = ChildJvm.runMain("", "garbler", truncated, "0", "np");
		assertTrue(printed, printed.contains("Error : file " + truncated + " ended sooner than expected"));
		assertFalse(printed, printed.contains("Waiting for connection"));

		// A header wire count of 8 with the same body is reported as an inconsistency.
		printed = ChildJvm.runMain("", "test", file("counts.txt", circuit.replace("7 2 3 2", "8 2 3 2")));
		assertTrue(printed, printed.contains("Error : found inconsistance"));
	}

	@Test
	public void wrongArgumentsPrintUsage() throws Exception {
		// xx is neither np nor pc, so only the one usage line is printed and the file named is
		// never read.
		String printed = ChildJvm.runMain("", "evaluator", "c.txt", "localhost", "1234", "xx");
		assertTrue(printed, printed.startsWith("Usage : "));
		assertEquals(1, printed.split("\n").length);
	}
}
