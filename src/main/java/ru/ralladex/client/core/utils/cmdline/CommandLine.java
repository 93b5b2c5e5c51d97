package ru.ralladex.client.core.utils.cmdline;

import java.util.HashMap;
import java.util.Map;

/**
 * Class provides utility functions to parse and validate command line
 */
public class CommandLine {

	/**
	 * Checks arguments in command line and fill their values.
	 * 
	 * @param args
	 *            the command line arguments, must be not <code>null</code>
	 * 
	 * @param bSkipUnknown
	 *            whether unknown arguments must be skipped
	 * 
	 * @param arguments
	 *            the command line arguments descriptions, can be empty or
	 *            <code>null</code>
	 * 
	 * @throws CommandLineException
	 *             if an argument requiring a value has no value or unknown
	 *             argument is presented in command line
	 */
	public static void fillArguments(String[] args, boolean bSkipUnknown,
			Argument... arguments) throws CommandLineException {
		// With no descriptions, args is never read, so unknown tokens do not throw even when
		// bSkipUnknown is false.
		if (arguments != null && arguments.length > 0) {
			Map<String, Argument> mapArgs = new HashMap<String, Argument>();
			for (Argument a : arguments) {
				// Descriptions with the same key replace earlier ones, so only the last of them is
				// filled.
				mapArgs.put(a.getKey(), a);
			}
			for (int i = 0; i < args.length; i++) {
				Argument a = mapArgs.get(args[i]);
				if (a != null) {
					if (a.isSingle()) {
						a.setValue(Boolean.TRUE.toString());
					} else {
						if ((i + 1) >= args.length) {
							throw new CommandLineException(
									"Command line argument does not have value: "
											+ args[i]);
						}
						// The pre-increment takes the next token as the value even when it is
						// itself a key, e.g. "-a -b" gives -a the value "-b".
						a.setValue(args[++i]);
					}
				} else if (!bSkipUnknown) {
					throw new CommandLineException(
							"Unknown command line argument: " + args[i]);
				}
			}
		}
	}
}
