/*
 * Stand-in for the bulb's Bluetooth SDK (com.actions.ibluz), which no registry serves: the
 * listener interfaces the app implements.
 */
package com.actions.ibluz.manager;

public class BluzManagerData {

    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface OnGlobalUIChangedListener {
        void onModeChanged(int mode);

        void onVolumeChanged(int current, boolean changed);

        void onBatteryChanged(int battery, boolean charge);

        void onEQChanged(int EQ);
    }

    public interface OnCustomCommandListener {
        void onReady(int command, int arg1, int arg2, byte[] buffer);
    }
}
