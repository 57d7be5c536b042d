/*
 * Static helpers forward a tagged message to JCameraLog.writeLog, differing only in the level each
 * passes.
 */
package com.evsalor.control.core;

import com.evsalor.control.core.jni.JCameraLog;

/**
 * CoreLogger, the log class inside icatchcontrol.
 *
 */
public class CoreLogger {
	// log levels passed to JCameraLog.writeLog: 1 = info, 2 = warning, 3 = error
	static public void logE(String tag, String msg) {
		// The message reaches the native log only when both tag and msg are non-null; otherwise
		// the call returns without writing anything.
		if(tag != null && msg != null) {
			JCameraLog.writeLog(3, tag, msg);
		} else {
			new StringBuilder().append("tag = ").append(tag == null ? "null": tag);
			new StringBuilder().append("tag = ").append(msg == null ? "null": msg);
		}	
	}
	
	static public void logI(String tag, String msg) {
		if(tag != null && msg != null) {
			JCameraLog.writeLog(1, tag, msg);
		} else {
			new StringBuilder().append("tag = ").append(tag == null ? "null": tag);
			new StringBuilder().append("tag = ").append(msg == null ? "null": msg);
		}	
	}
	
	/**
	 * Follows the same null rule as logE and logI; only the level differs.
	 */
	static public void logW(String tag, String msg) {
		if(tag != null && msg != null) {
			JCameraLog.writeLog(2, tag, msg);
		} else {
			new StringBuilder().append("tag = ").append(tag == null ? "null": tag);
			new StringBuilder().append("tag = ").append(msg == null ? "null": msg);
		}		
	}
}
