package com.lannotix.wificam.customer.exception;

/**
 * Stands in for the camera SDK's exception of the same name (see SimulatedCamera).
 */
public class IchInvalidPasswdException extends Exception {
    public IchInvalidPasswdException(String message) {
        super(message);
    }
}
