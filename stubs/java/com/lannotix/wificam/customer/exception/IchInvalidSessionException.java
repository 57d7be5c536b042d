package com.lannotix.wificam.customer.exception;

/**
 * Stands in for the camera SDK's exception of the same name (see SimulatedCamera).
 */
public class IchInvalidSessionException extends Exception {
    public IchInvalidSessionException(String message) {
        super(message);
    }
}
