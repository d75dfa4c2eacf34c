/* Stand-in for the maker's general utility plug-in (not available from any registry): runs an external
 * command and returns what it printed. */
package com.fenvavio.utils.general;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Runs a command line and collects its standard output.
 */
public class RunCommand
{
	/**
	 * Runs the command (split on white space), waits for it and returns its standard output.
	 *
	 * @param commandLine program and arguments
	 * @return the standard output, trimmed
	 * @throws Exception when the command cannot be started or exits with a non-zero code
	 */
	public String run(String commandLine) throws Exception
	{
		String[] command = commandLine.trim().split("\\s+"); //$NON-NLS-1$
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectError(ProcessBuilder.Redirect.DISCARD);
		Process process = builder.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			in.transferTo(out);
		}
		int exit = process.waitFor();
		if (exit != 0) {
			throw new Exception(Arrays.toString(command) + " exited with code " + exit); //$NON-NLS-1$
		}
		return out.toString().trim();
	}
}
