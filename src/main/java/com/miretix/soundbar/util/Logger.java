package com.miretix.soundbar.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.MissingFormatArgumentException;
import java.util.UnknownFormatConversionException;

/**
 * Logging utility class.
 */
@SuppressWarnings("unused")
public class Logger {

    /**
     * Checked by the debug, verbose, throwable and exception methods; when false, they skip all
     * formatting.
     */
    public static boolean enabled = true;

    /**
     * Warning messages are currently not logged.
     *
     * @param tag     String to use as the tag.
     * @param message String containing the message.
     * @param args    Object to format into the message.
     */
    public static void logWarning(String tag, String message, Object... args) {
    }

    /**
     * Log a debug message.
     *
     * @param tag     String to use as the tag.
     * @param message String containing the message.
     * @param args    Object to format into the message.
     */
    public static void logDebug(String tag, String message, Object... args) {
        if (enabled) {
            // The message is formatted first, so a bad format string falls back to joined text
            // instead of throwing.
            Crashlytics.log(Log.DEBUG, tag, formatMessage(message, args));
        }
    }

    /**
     * Verbose messages are currently not logged.
     *
     * @param tag     String to use as the tag.
     * @param message String containing the message.
     * @param args    Object to format into the message.
     */
    public static void logVerbose(String tag, String message, Object... args) {
        if (enabled) {
        }
    }

    /**
     * Convenience method for logging throwables.
     *
     * @param tag          String to use as the tag.
     * @param message      String containing the user message.
     * @param throwable    Throwable to be logged.
     * @param messageParms Object to format into the message.
     */
    public static void logThrowable(String tag, String message, Throwable throwable, Object... messageParms) {
        if (enabled) {
            // A null throwable yields the text "cause was null." in place of its message.
            message = formatMessage(message, messageParms) + " (" + (throwable != null ? throwable.getMessage() : "cause was null.") + ")";
        }
    }

    /**
     * Convenience method for logging exceptions.
     *
     * @param tag          String to use for tag.
     * @param message      String associated with the exception.
     * @param messageParms Object to format into the message.
     */
    public static void logException(String tag, String message, Throwable exception, Object... messageParms) {
        if (enabled) {
            // A null exception yields the text "cause was null." in place of its message.
            message = formatMessage(message, messageParms) + " (" + (exception != null ? exception.getMessage() : "cause was null.") + ")";
        }
    }

    /**
     * Handles formatted message and gracefully handles when
     * someone messes up the format string.
     *
     * @param message The message with a potentially mismatched "format string".
     * @return Fully formatted message.
     */
    private static String formatMessage(String message, Object... messageParms) {
        // An unknown conversion or too few arguments falls back to appending the arguments
        // comma-separated, so "x=%q" with 1 gives "x=%q, 1". Other format errors, such as a type
        // mismatch, still propagate.
        try {
            return String.format(message, messageParms);
        } catch (UnknownFormatConversionException | MissingFormatArgumentException | NullPointerException e) {
            final StringBuilder messageBuilder = new StringBuilder(message);
            for (final Object param : messageParms) {
                messageBuilder.append(", ").append(param);
            }

            return messageBuilder.toString();
        }
    }
}
