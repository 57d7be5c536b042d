package com.lannotix.wificam.customer.exception;

/**
 * Stands in for the camera SDK's exception of the same name (see SimulatedCamera).
 */
public class IchPtpInitFailedException extends Exception {
    public IchPtpInitFailedException(String message) {
        super(message);
    }
}
