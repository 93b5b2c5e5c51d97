/*
 * Shows log entries to the player. Warnings appear as a toast in the GAME category and as a dialog
 * in any other category. Errors and critical entries open a dialog whose cancel closes the game.
 * Other levels and every entry in the DEBUG category are ignored.
 */
package ru.ralladex.client.android.logger;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.utils.Toasts;
import ru.ralladex.client.android.view.IDialogBuilder;
import ru.ralladex.client.core.utils.logger.AbstractLoggingModule;
import ru.ralladex.client.core.utils.logger.LogEntry;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class UILoggingModule extends AbstractLoggingModule {

	@Override
	public void log(LogEntry entry) {
        // this logging module must not do something with DEBUGs
        if( entry.getCategory() != LoggerCategories.DEBUG ) {
            switch (entry.getLevel()) {
	            case WARNING:
	                if( LoggerCategories.GAME.equals(entry.getCategory())) {
	                    // The toast shows the raw message, while the dialogs show the formatted
	                    // message built with false.
	                    Toasts.show( entry.getMessage() );
	                } else {
	                	showDialog(entry.getSingleFormattedMessage(false), null);
	                }
	                break;
	            case ERROR:
	            case CRITICAL:
                	// Cancelling this dialog looks up the game activity at that moment and closes
                	// the game.
                	showDialog(entry.getSingleFormattedMessage(false), new IDialogBuilder.OnCancelListener() {

						@Override
						public void onCancel() {
							// close the game
		                	GameActivity.getInstance().closeGame();
						}
					});
	            	break;
            }
        }
	}

	private void showDialog(String msg, IDialogBuilder.OnCancelListener listener) {
		GameActivity gameInstance = GameActivity.getInstance();
		// Without a game activity instance the message is dropped; otherwise only the text and
		// cancel listener are passed, with every other argument null or 0.
		if (null != gameInstance)
			gameInstance.showDialog(null, null, null, msg, null, null, null, null, null, null, null, listener, 0);
	}

}
