/*
 * Starts a process in the given folder, drains its standard output to the end, then waits for the
 * exit code.
 */
package com.ralsavio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command and collects what it prints.
 */
public class ShellCommandRunner {

	/**
	 * Runs the command in workingDir and returns its standard output. A command that cannot start
	 * or exits with an error throws.
	 */
	public String run(String[] command, String workingDir) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).directory(new File(workingDir)).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of stream; draining before waitFor keeps a full output pipe
			// from stalling the process.
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		}
		int exit = process.waitFor();
		if (exit != 0) {
			throw new IOException(command[0] + " exited with " + exit);
		}
		// Decoded with the platform default charset.
		return out.toString();
	}
}
