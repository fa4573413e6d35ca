/*
 * Stand-in for the bulb's Bluetooth SDK (com.actions.ibluz), which no registry serves: only the
 * members the app calls. BluzDeviceFactory gives an implementation on the phone's own Bluetooth.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    interface OnDiscoveryListener {
        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);

        void onConnectionStateChanged(BluetoothDevice device, int state);
    }

    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    boolean isEnabled();

    void enable();

    void startDiscovery();

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    void retry(BluetoothDevice device);

    BluetoothDevice getConnectedDevice();

    BluetoothDevice getConnectedA2dpDevice();

    void release();
}
