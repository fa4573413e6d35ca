/*
 * Stand-in for the bulb's Bluetooth SDK (com.actions.ibluz), which no registry serves. The device
 * it gives works on the phone's own BluetoothAdapter: discovery goes to it and its broadcasts reach
 * the discovery listener. Connecting only reports the states the app knows (12 connecting, then 11
 * connected); no data link to a real bulb is made.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

public class BluzDeviceFactory {

    public static IBluzDevice getDevice(Context context) {
        return new BluzDevice(context.getApplicationContext());
    }

    private static class BluzDevice extends BroadcastReceiver implements IBluzDevice {
        private final Context context;
        private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnConnectionListener connectionListener;
        private OnDiscoveryListener discoveryListener;
        private BluetoothDevice connected;

        BluzDevice(Context context) {
            this.context = context;
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (discoveryListener == null) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                discoveryListener.onDiscoveryStarted();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                discoveryListener.onFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                discoveryListener.onDiscoveryFinished();
            }
        }

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            connectionListener = listener;
        }

        @Override
        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
            discoveryListener = listener;
        }

        @Override
        public boolean isEnabled() {
            return adapter != null && adapter.isEnabled();
        }

        @Override
        public void enable() {
            adapter.enable();
        }

        @Override
        public void startDiscovery() {
            adapter.startDiscovery();
        }

        @Override
        public void connect(final BluetoothDevice device) {
            reportState(device, 12);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = device;
                    reportState(device, 11);
                    if (connectionListener != null) {
                        connectionListener.onConnected(device);
                    }
                }
            });
        }

        @Override
        public void disconnect(BluetoothDevice device) {
            connected = null;
            reportState(device, 3);
            if (connectionListener != null) {
                connectionListener.onDisconnected(device);
            }
        }

        @Override
        public void retry(BluetoothDevice device) {
            connect(device);
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            return connected;
        }

        @Override
        public BluetoothDevice getConnectedA2dpDevice() {
            return connected;
        }

        @Override
        public void release() {
            connectionListener = null;
            discoveryListener = null;
            context.unregisterReceiver(this);
        }

        private void reportState(BluetoothDevice device, int state) {
            if (discoveryListener != null) {
                discoveryListener.onConnectionStateChanged(device, state);
            }
        }
    }
}
