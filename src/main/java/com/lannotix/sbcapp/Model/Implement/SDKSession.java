/*
 * Wraps one SDK session. prepareSession creates a fresh session object and records whether it
 * opened, isSessionOK reports that flag, and destroySession clears the flag and closes the
 * session. The address of the most recent prepare is shared by all instances through a static
 * field.
 */
package com.lannotix.sbcapp.Model.Implement;

import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidPasswdException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchPtpInitFailedException;

/**
 * One camera's SDK session. The SDK's exceptions come back as false.
 */
public class SDKSession {
    // The form without an address connects to the camera last asked for.
    private static String lastIp;
    private ICatchWificamSession session;
    private boolean sessionPrepared;

    public boolean prepareSession(String ip) {
        lastIp = ip;
        // Every prepare replaces any earlier session object, and this class then holds no
        // reference to the earlier one.
        session = new ICatchWificamSession();
        try {
            sessionPrepared = session.prepareSession(ip, "anonymous", "anonymous@camera.example");
        } catch (IchInvalidPasswdException | IchPtpInitFailedException e) {
            e.printStackTrace();
            sessionPrepared = false;
        }
        return sessionPrepared;
    }

    public boolean prepareSession() {
        return prepareSession(lastIp);
    }

    public boolean checkWifiConnection() {
        return session != null && session.checkConnection();
    }

    public boolean isSessionOK() {
        return sessionPrepared;
    }

    public boolean destroySession() {
        if (session == null) {
            return false;
        }
        // Cleared before the close is tried, so isSessionOK reads false even when closing fails.
        sessionPrepared = false;
        try {
            return session.destroySession();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
            return false;
        }
    }

    public ICatchWificamSession getSDKSession() {
        return session;
    }
}
