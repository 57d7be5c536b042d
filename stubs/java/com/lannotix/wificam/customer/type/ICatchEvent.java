package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's event: its id and the values that come with it (see SimulatedCamera).
 */
public class ICatchEvent {
    private final int eventId;
    private final int intValue1;
    private final double doubleValue1;

    public ICatchEvent(int eventId, int intValue1, double doubleValue1) {
        this.eventId = eventId;
        this.intValue1 = intValue1;
        this.doubleValue1 = doubleValue1;
    }

    public int getEventId() {
        return eventId;
    }

    public int getIntValue1() {
        return intValue1;
    }

    public double getDoubleValue1() {
        return doubleValue1;
    }
}
