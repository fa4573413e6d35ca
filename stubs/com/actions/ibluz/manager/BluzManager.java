/*
 * Stand-in for the bulb's Bluetooth SDK (com.actions.ibluz), which no registry serves. It plays
 * the bulb: every command it gets is written to the log under the tag "BluzBulb", it keeps the
 * colour and the white-level/mode word that the light commands set and the volume, and answers the
 * status query and volume changes through the app's listeners.
 */
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.actions.ibluz.factory.IBluzDevice;

import java.util.Arrays;

public class BluzManager {
    private static final String TAG = "BluzBulb";
    private static final int TYPE_QUERY = 3;
    private static final int TYPE_SET = 4;
    private static final int COMMAND_STATUS = 0x82;
    private static final int COMMAND_LIGHT = 0x83;
    /** The high bits the bulb sets on a reply's command number. */
    private static final int REPLY_FLAGS = 0x4100;

    /** The bulb lights white in the custom mode (0x50) until told otherwise. */
    private int color = 0xFFFFFF;
    private int word = 0x50;
    private int volume;
    private BluzManagerData.OnGlobalUIChangedListener globalUIChangedListener;
    private BluzManagerData.OnCustomCommandListener customCommandListener;

    public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    public static int buildKey(int type, int command) {
        return type << 16 | command;
    }

    public void setSystemTime() {
        Log.i(TAG, "set system time " + System.currentTimeMillis());
    }

    public void setForeground(boolean foreground) {
        Log.i(TAG, "set foreground " + foreground);
    }

    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        globalUIChangedListener = listener;
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        customCommandListener = listener;
    }

    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        int type = key >>> 16;
        int command = key & 0xFFFF;
        Log.i(TAG, String.format("command type %d, 0x%02X: arg1 0x%06X, arg2 0x%04X, data %s",
                type, command, arg1, arg2, Arrays.toString(data)));
        if (type == TYPE_SET && command == COMMAND_LIGHT) {
            color = arg1;
            word = arg2;
        } else if (type == TYPE_QUERY && command == COMMAND_STATUS && customCommandListener != null) {
            customCommandListener.onReady(REPLY_FLAGS | COMMAND_STATUS, color, word, new byte[0]);
        }
    }

    public void setVolume(int volume) {
        Log.i(TAG, "set volume " + volume);
        this.volume = volume;
        if (globalUIChangedListener != null) {
            globalUIChangedListener.onVolumeChanged(this.volume, true);
        }
    }

    public void release() {
        Log.i(TAG, "release");
        globalUIChangedListener = null;
        customCommandListener = null;
    }
}
