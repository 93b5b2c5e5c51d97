/*
 * Appends a device description to a header built by the server logging base class: OS version with
 * its incremental build, API level, device, model and product. A screen resolution line follows
 * only when a game activity instance exists. Lines are joined with CRLF, with no separator after
 * the last one.
 */
package ru.ralladex.client.android.logger;

import android.os.Build;
import android.view.Display;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.core.utils.logger.modules.ServerLoggingModule;

public class AndroidServerLoggingModule extends ServerLoggingModule {

	public AndroidServerLoggingModule() {
		super();
	}

	@Override
	protected void fillHeader(StringBuilder builder) {
		// A separator is added only when the builder already holds text, so the header never
		// starts with a blank line.
		if(builder.length() > 0) {
			builder.append("\r\n");
		}

		// Operating system
        builder.append("OS Version: ");
        builder.append(System.getProperty("os.version"));
        builder.append('(').append(Build.VERSION.INCREMENTAL).append(')');
        builder.append("\r\n");

        // API Level
        builder.append("API Level: ");
        builder.append(Build.VERSION.SDK_INT);
        builder.append("\r\n");

        // Device
        builder.append("Device: ");
        builder.append(Build.DEVICE);
        builder.append("\r\n");

        // Model
        builder.append("Model: ");
        builder.append(Build.MODEL);
        builder.append("\r\n");

        // Product
        builder.append("Product: ");
        builder.append(Build.PRODUCT);

        // With no game activity instance, the resolution line is left out and the header ends with
        // the product line.
        GameActivity game = GameActivity.getInstance();
        if(null != game) {
        	Display display = game.getWindowManager().getDefaultDisplay();
        	builder.append("\r\n");
        	builder.append("Resolution: ");
        	// Written as width x height in pixels of the default display, for example 1280x720.
        	builder.append(display.getWidth()).append('x').append(display.getHeight());
        }
	}

}
