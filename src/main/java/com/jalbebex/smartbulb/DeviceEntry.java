package com.jalbebex.smartbulb;

import android.bluetooth.BluetoothDevice;

/**
 * A found device and its connection-state code, one row of the connect list.
 */
public class DeviceEntry {
    public BluetoothDevice device;
    public int state;

    public DeviceEntry(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}
