package ru.ralladex.client.core.utils.cmdline;

/**
 * Thrown when the command line does not match the argument descriptions.
 */
public class CommandLineException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandLineException(String message) {
		super(message);
	}
}
