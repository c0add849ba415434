package com.renravio.stream;

/**
 * Envelope exception to be thrown and caught by clients,
 */
public class StreamException extends Exception {

    /**
     * Carries only a message. No cause is attached.
     */
    public StreamException(String message) {
        super(message);
    }
}
