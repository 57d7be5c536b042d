package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchEvent;

/**
 * Stands in for the camera SDK's event listener (see SimulatedCamera).
 */
public interface ICatchWificamListener {
    void eventNotify(ICatchEvent event);
}
