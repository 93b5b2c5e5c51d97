/*
 * Static Android helpers: convert between pixels and density-independent units using the display's
 * dpi, detect an emulator from the build fingerprint, keep a per-install identifier in a file
 * under the app's files directory, and read image dimensions without decoding pixels. The emulator
 * flag and the identifier are cached in static fields that synchronized methods fill lazily.
 * getIdentification consults isEmulatorRunning first and, after one successful read or write,
 * never touches the file again in that process.
 */
package ru.ralladex.client.android.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import ru.ralladex.client.core.utils.Point;

public class AndroidUtils {

    private static Boolean isEmulator = null;
    private static String  deviceId = null;

    public static float convertPixelsToDips(Context context, int pixels) {
        // Scale is dpi over the 160 dpi baseline; at 320 dpi the scale is 2, so 100 pixels become
        // 50 dips.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return pixels / scale;
    }

    public static int convertDipsToPixels(Context context, float dips) {
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        // The cast truncates: 10.7 dips at scale 1.5 gives 16.05, returned as 16.
        return (int)(dips * scale);
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static synchronized boolean isEmulatorRunning() {
        if (isEmulator == null)
            isEmulator = Build.FINGERPRINT != null
                    && Build.FINGERPRINT.contains("generic");
        return isEmulator;
    }

    public static synchronized String getIdentification(Context context) {
        // null means "not yet determined"; if reading or writing fails the field stays null and
        // the next call tries again.
        if (deviceId == null) {
            if (isEmulatorRunning()) {
                deviceId = "";
            } else {
                File deviceIdFile = new File(context.getFilesDir(), "device.id");
                try {
                    if (deviceIdFile.exists()) {
                        deviceId = readDeviceId(deviceIdFile);
                    } else {
                        deviceId = writeDeviceId(deviceIdFile);
                    }
                } catch (Exception e) {
                    // I/O failures are rethrown unchecked, so callers see a RuntimeException
                    // rather than a checked exception.
                    throw new RuntimeException(e);
                }
            }
        }

        return deviceId;
    }

    private static String readDeviceId(File deviceIdFile) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(deviceIdFile, "r");
        // The whole file is read into one buffer sized from its length, and the bytes are decoded
        // with the platform default charset, matching how writeDeviceId encodes them.
        byte[] bytes = new byte[(int) raf.length()];
        raf.readFully(bytes);
        raf.close();
        return new String(bytes);
    }

    private static String writeDeviceId(File deviceIdFile) throws IOException {
        String deviceId = UUID.randomUUID().toString();
        FileOutputStream fos = new FileOutputStream(deviceIdFile);
        try {
            fos.write(deviceId.getBytes());
        } finally {
            fos.close();
        }
        return deviceId;
    }

    public static Point getImageSize(Context context, int picture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is allocated; width and height come back
        // through the options object.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), picture, options);
        return new Point(options.outWidth, options.outHeight);
    }

    public static Point getImageSize(Context context, byte[] image) {
        return getImageSize(context, image, 0, image.length);
    }

    public static Point getImageSize(Context context, byte[] image, int offset, int length) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, offset, length, options);
        return new Point(options.outWidth, options.outHeight);
    }

}
