/* Stand-in for CDT's org.eclipse.cdt.core.CommandLauncher (CDT is not served by any registry): really
 * starts the program with ProcessBuilder and copies its output; only the members SwvHostStringsBuilder calls. */
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CommandLauncher
{
	public final static int OK = 0;
	public final static int COMMAND_CANCELED = 1;

	private Process fProcess;
	private String fErrorMessage;
	private String fCommandLine;

	/**
	 * Starts the command in the working directory.
	 *
	 * @param env
	 *            "NAME=value" entries replacing the environment, or null to inherit this one's
	 * @return the process, or null when it cannot be started (see {@link #getErrorMessage()})
	 */
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory, IProgressMonitor monitor)
	{
		List<String> command = new ArrayList<>();
		command.add(commandPath.toOSString());
		command.addAll(Arrays.asList(args));
		fCommandLine = String.join(" ", command); //$NON-NLS-1$
		ProcessBuilder builder = new ProcessBuilder(command).directory(workingDirectory.toFile());
		if (env != null)
		{
			builder.environment().clear();
			for (String entry : env)
			{
				int eq = entry.indexOf('=');
				builder.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
			}
		}
		try
		{
			fProcess = builder.start();
		} catch (IOException e)
		{
			fErrorMessage = e.getMessage();
			fProcess = null;
		}
		return fProcess;
	}

	/**
	 * Copies the process's stdout and stderr into the streams until it exits. A cancelled monitor
	 * destroys the process.
	 *
	 * @return {@link #OK}, or {@link #COMMAND_CANCELED}
	 */
	public int waitAndRead(OutputStream output, OutputStream err, IProgressMonitor monitor)
	{
		Thread outCopier = copy(fProcess.getInputStream(), output);
		Thread errCopier = copy(fProcess.getErrorStream(), err);
		int state = OK;
		try
		{
			while (!fProcess.waitFor(100, TimeUnit.MILLISECONDS))
			{
				if (monitor.isCanceled())
				{
					// children (e.g. of a script) would keep the output pipes open
					fProcess.descendants().forEach(ProcessHandle::destroy);
					fProcess.destroy();
					fProcess.waitFor();
					fErrorMessage = "Command canceled"; //$NON-NLS-1$
					state = COMMAND_CANCELED;
				}
			}
			outCopier.join();
			errCopier.join();
		} catch (InterruptedException e)
		{
			fProcess.destroy();
			fErrorMessage = "Command canceled"; //$NON-NLS-1$
			state = COMMAND_CANCELED;
			Thread.currentThread().interrupt();
		}
		return state;
	}

	private static Thread copy(InputStream in, OutputStream out)
	{
		Thread copier = new Thread(() -> {
			try (in)
			{
				in.transferTo(out);
			} catch (IOException e)
			{
				// the stream closes when the process is destroyed
			}
		}, "CommandLauncher output"); //$NON-NLS-1$
		copier.setDaemon(true);
		copier.start();
		return copier;
	}

	public String getErrorMessage()
	{
		return fErrorMessage;
	}

	public String getCommandLine()
	{
		return fCommandLine;
	}
}
