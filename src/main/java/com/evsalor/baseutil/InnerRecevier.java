/*
 * Turns system broadcasts into key callbacks. A close-system-dialogs broadcast is sorted by its
 * "reason" extra into home-key or recent-apps events, and a screen-off broadcast becomes a
 * screen-off event. Each event is logged under tag and passed to the one listener set through
 * setKeyEventListener, if any; with no listener the receiver only logs. Screen-on is logged but
 * has no callback.
 */
package com.evsalor.baseutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import logging.Logger;

public class InnerRecevier extends BroadcastReceiver {
    String tag;

    // 创建广播接受者,监听系统Home键,多任务菜单键,电源键(这里没监听电源键)
    private KeyEventListener listener;

    /**
     * Replaces any earlier listener; passing null stops the callbacks while the log lines still
     * get written.
     */
    public void setKeyEventListener(KeyEventListener listener) {
        this.listener = listener;
    }

    /**
     * 广播接受者,由于监听不到电源键,所以只能通过 android.intent.action.CLOSE_SYSTEM_DIALOGS
     * 监听到电源键以外的系统键区
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))// 是否是系统关闭
        {
            // The reason extra tells home, recent apps and lock apart; a missing reason gives no
            // callback.
            String reason = intent.getStringExtra("reason");
            if (reason != null) {
                if (reason.equals("homekey")) {
                    Logger.log(tag, "Home键被监听");
                    // Home键被监听处理方法
                    if (null != listener) {
                        listener.onHomeKey();
                    }
                } else if (reason.equals("recentapps")) {
                    Logger.log(tag, "多任务键被监听");
                    // 多任务键被监听处理方法
                    if (null != listener) {
                        listener.onRecentApps();
                    }
                } else if (reason.equals("lock")) {
                    // 电源键被监听到屏幕熄灭处理方法
                }
            }
        }

        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Logger.log(tag, "开屏键被监听---");
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Logger.log(tag, "锁屏键被监听---");
            if (null != listener) {
                listener.onScreenOff();
            }
        }
    }


    public interface KeyEventListener {
        public void onHomeKey();

        public void onScreenOff();

        public void onRecentApps();
    }


}
