package zenvoro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a class of target/classes in its own java process, for the parties (one static
 * MessageDigest each) and for the paths that end in System.exit.
 */
class ChildJvm {
	private final Process process;
	private final BufferedReader output;
	private final StringBuilder printed = new StringBuilder();

	ChildJvm(String main_class, String... args) throws IOException {
		// Uses the running JVM's java and the relative target/classes path, so tests must run from
		// the project root after compiling.
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", new File("target/classes").getAbsolutePath(), main_class));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so error messages are captured and one
		// reader drains the single pipe.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
	}

	/** Runs zenvoro.Main with the given standard input and returns all it printed. */
	static String runMain(String standard_input, String... args) throws Exception {
		ChildJvm child = new ChildJvm("zenvoro.Main", args);
		child.type(standard_input);
		return child.finish();
	}

	void type(String text) throws IOException {
		OutputStream input = process.getOutputStream();
		input.write(text.getBytes(StandardCharsets.UTF_8));
		// Closing standard input gives a child reading the console end of input instead of a wait.
		// runMain closes it even when the text is empty.
		input.close();
	}

	/** Reads until a line holding text has been printed. */
	void waitFor(String text) throws IOException {
		String line;
		while ((line = output.readLine()) != null) {
			printed.append(line).append('\n');
			// Lines read here stay in printed, so finish() still returns them.
			if (line.contains(text)) return;
		}
		throw new IOException("process ended before printing " + text + ":\n" + printed);
	}

	String finish() throws Exception {
		String line;
		while ((line = output.readLine()) != null) printed.append(line).append('\n');
		// Output is drained before waiting, so a child that fills the pipe cannot block its own
		// exit.
		process.waitFor();
		return printed.toString();
	}

	static String writeFile(File folder, String name, String text) throws IOException {
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}
}
