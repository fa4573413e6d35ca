/*
 * Lists Bluetooth devices found through the IBluzDevice connector that MainActivity provides, and
 * lets the user connect to one or disconnect the connected one. A swipe or an adapter-on broadcast
 * starts a check chain: Bluetooth enabled, then location on and coarse location granted on Android
 * M and later, then a scan. Discovery callbacks, EventBus messages and the adapter state broadcast
 * all edit the shared mDeviceEntries list, and the list adapter is notified after each change.
 * onCreateView must run before onViewCreated, because it stores mainActivity, which the later
 * steps use.
 */
package com.jalbebex.smartbulb;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.actions.ibluz.factory.IBluzDevice;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These request codes tell the two system screens apart when their results come back in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_GPS = 102;
    private static final int REQUEST_BLUETOOTH_ON = 101;
    @BindView(R.id.connection_list)
    ListView connectionList;
    @BindView(R.id.connect_refresh)
    SwipeRefreshLayout connectRefresh;
    Unbinder unbinder;

    private IBluzDevice mBluzConnector;
    /**
     * Backs the list adapter, with at most one entry per device address. Entry states seen here: 3
     * for found, 1 and 11 for connected.
     */
    private List<DeviceEntry> mDeviceEntries = new ArrayList<>();
    private ScaleInAnimationAdapter adapter;
    private ProgressDialog progressDialog;

    private static final int MAX_RETRY_TIMES = 5;
    /**
     * Counts automatic reconnect attempts. startDiscovery resets it, and retry resets it once the
     * limit is reached.
     */
    private int mConnectRetryTimes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View connectView = inflater.inflate(R.layout.fragment_connect, container, false);
        unbinder = ButterKnife.bind(this, connectView);
        mainActivity = (MainActivity) getActivity();
        return connectView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        connectRefresh.setColorSchemeColors(Color.parseColor("#95D60A"));
        connectRefresh.setOnRefreshListener(this);
        BluetoothAdapter listAdapter = new BluetoothAdapter(mDeviceEntries);
        adapter = new ScaleInAnimationAdapter(listAdapter);
        adapter.setAbsListView(connectionList);
        connectionList.setAdapter(adapter);
        connectionList.setOnItemClickListener(mOnItemClickListener);
        EventBus.getDefault().register(this);
        mBluzConnector = mainActivity.getBluzConnector();
        mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        // The adapter's STATE_CHANGED broadcast drives mReceiver: turning Bluetooth back on
        // restarts the check chain.
        IntentFilter mBTStateFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        mainActivity.registerReceiver(mReceiver, mBTStateFilter);
        // A scan starts only when MainActivity has no connected manager. Otherwise the list is
        // filled by the connected-device paths.
        if (MainActivity.mBluzManager == null) {
            startDiscoverBluetooth();
        }
    }

    /**
     * Returns true while fewer than five retries have been made. Counts 0 to 4 trigger a retry and
     * step up to 5; at 5 the count resets to 0 and false tells the caller to report the failure.
     */
    private boolean retry(BluetoothDevice device) {
        boolean retried = false;
        if (mConnectRetryTimes < MAX_RETRY_TIMES) {
            mBluzConnector.retry(device);
            ++mConnectRetryTimes;
            retried = true;
        } else {
            mConnectRetryTimes = 0;
        }
        return retried;
    }

    /**
     * Matches by address string and returns null when no entry matches. Callers use a null result
     * to avoid adding a device twice.
     */
    private synchronized DeviceEntry findEntry(BluetoothDevice device) {
        // This method is used for keeping uniqueness of list entries
        DeviceEntry deviceEntry = null;
        for (DeviceEntry entry : mDeviceEntries) {
            if (entry.device.getAddress().equals(device.getAddress())) {
                deviceEntry = entry;
                break;
            }
        }
        return deviceEntry;
    }

    /**
     * Rebuilds the list so that it holds only the currently connected device, if any. A full
     * connection gets 11 by default and an A2DP-only connection gets 1.
     */
    private void initEntry() {
        mDeviceEntries.clear();

        int state = 3;
        BluetoothDevice device = mBluzConnector.getConnectedDevice();
        if (device != null) {
            state = getEntryState(device, 11);
        } else {
            device = mBluzConnector.getConnectedA2dpDevice();
            if (device != null) {
                state = getEntryState(device, 1);
            }
        }

        if (device != null) {
            if (findEntry(device) == null) {
                mDeviceEntries.add(new DeviceEntry(device, state));
            }
        }

        // Called after every rebuild, including when the list is left empty, so the screen never
        // shows stale rows.
        adapter.notifyDataSetChanged();
    }

    private final boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        // 获取GPS信息
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
        return gps | network;
        // 返回值:true 表示开启
    }

    /**
     * Returns the state of the entry equal to the device, or defState when no entry matches.
     */
    private int getEntryState(BluetoothDevice device, int defState) {
        int deviceState = defState;
        for (DeviceEntry entry : mDeviceEntries) {
            if (entry.device.equals(device)) {
                deviceState = entry.state;
                break;
            }
        }
        return deviceState;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeviceEntry deviceEntry = (DeviceEntry) parent.getItemAtPosition(position);
            // 11 is the state given to the connected device (see initEntry and
            // BluetoothConnected). Such an entry offers a disconnect instead of a connect.
            if (deviceEntry.state != 11) {
                progressDialog = new ProgressDialog(mainActivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.con_ing_text));
                progressDialog.show();
                connectRefresh.setRefreshing(false);
                mBluzConnector.connect(deviceEntry.device);
            } else {
                new MaterialDialog.Builder(mainActivity).title(getString(R.string.hint_text)).content(getString(R.string.sure_text))
                        .positiveText(getString(R.string.ok_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mBluzConnector.disconnect(mBluzConnector.getConnectedDevice());
                    }
                }).negativeText(getString(R.string.cancel_text)).show();
            }

        }
    };

    /**
     * Each branch ends either by asking the user for something or by calling refresh(true). A
     * result or broadcast that comes back later re-enters this method.
     */
    private void startDiscoverBluetooth() {
        if (!mBluzConnector.isEnabled()) {
            // Starts the system enable prompt without waiting for a result. The STATE_ON broadcast
            // handled in mReceiver restarts this method afterwards.
            final Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivity(enableBtIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isGpsEnable()) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_ENABLE_GPS);
                } else {
                    int permission = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // The answer comes back through the activity. A PermissionIsOk bus message
                        // then calls refresh(true).
                        ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MainActivity.REQUEST_EXTERNAL_STORAGE);
                    } else if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        refresh(true);
                    }
                }
            } else {
                refresh(true);
            }
        }
    }

    /**
     * With resetDisplay set and nothing listed, an empty result is rate-limited. The first call
     * only stamps refreshTime; a repeat 2 to 5 seconds later shows the settings hint; a repeat
     * within 2 seconds does nothing; after 5 seconds the time is stamped again without a hint.
     */
    public void refresh(boolean resetDisplay) {
        if (mBluzConnector.isEnabled()) {
            if (resetDisplay && mDeviceEntries.size() == 0) {
                long sinceLastRefresh = System.currentTimeMillis() - refreshTime;
                if (sinceLastRefresh > 2000) {
                    refreshTime = System.currentTimeMillis();
                    if (sinceLastRefresh < 5000) {
                        showSetting();
                    }
                }
            }
            startDiscovery();
        } else {
            // On this model the adapter is switched on directly and scanned at once, without the
            // system prompt.
            if (Build.MODEL.contains("SM-N9006")) {
                mBluzConnector.enable();
                startDiscovery();
            } else {
                // The list is emptied before the enable prompt, and REQUEST_BLUETOOTH_ON routes
                // the answer to onActivityResult.
                mDeviceEntries.clear();
                adapter.notifyDataSetChanged();
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                startActivityForResult(intent, REQUEST_BLUETOOTH_ON);
            }
        }
    }

    /**
     * Time in milliseconds of the last refresh that passed the 2-second gate. It starts at 0, so
     * the first gap is always large.
     */
    private long refreshTime = 0;


    /**
     * Resets the retry count, relists the connected device, then scans. Found devices are appended
     * after it.
     */
    private void startDiscovery() {
        mConnectRetryTimes = 0;
        initEntry();
        mBluzConnector.startDiscovery();
    }

    /**
     * Closes any connecting spinner first, then shows a dialog that cannot be dismissed by tapping
     * outside. The dialog offers the system Bluetooth settings screen.
     */
    private void showSetting() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
        new MaterialDialog.Builder(mainActivity).title(getString(R.string.hint_text)).content(getString(R.string.auto_connection_error))
                .positiveText(getString(R.string.ok_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).negativeText(getString(R.string.cancel_text)).cancelable(false).show();
    }

    private MainActivity mainActivity;

    @Override
    public void onRefresh() {
        if (MainActivity.mBluzManager != null) {
            connectRefresh.setRefreshing(false);
            Toast.makeText(mainActivity, getString(R.string.notice_device_connected), Toast.LENGTH_SHORT).show();
        } else {
            startDiscoverBluetooth();
        }
    }

    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {

        @Override
        public void onDiscoveryStarted() {
            connectRefresh.setRefreshing(true);
            initEntry();
        }

        @Override
        public void onDiscoveryFinished() {
            connectRefresh.setRefreshing(false);
        }

        @Override
        public void onFound(BluetoothDevice device) {
            // Skips null devices, devices already listed by address, and devices without a name.
            if (device == null || (findEntry(device) != null || device.getName() == null))
                return;
            else {
                // The spinner stops on the first device listed.
                connectRefresh.setRefreshing(false);
                mDeviceEntries.add(new DeviceEntry(device, 3));
                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            if (device != null) {
                DeviceEntry entry = findEntry(device);
                // A null name passes this test, so only an empty name keeps an unknown device out
                // of the list.
                if (entry == null && !"".equals(device.getName())) {
                    entry = new DeviceEntry(device, state);
                    mDeviceEntries.add(entry);
                }
                // State 4 is shown as found (3) and state 14 as connected (1). Each one triggers a
                // retry until the limit is reached; only 4 then opens the settings dialog. Other
                // states are stored as they arrive.
                if (state == 4) {
                    state = 3;

                    if (!retry(device)) {
                        Toast.makeText(mainActivity, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                        showSetting();
                    }
                } else if (state == 14) {
                    state = 1;
                    if (!retry(device)) {
                        Toast.makeText(mainActivity, getString(R.string.conn_error_hint), Toast.LENGTH_SHORT).show();
                    }
                }
                // A device with an empty name is not listed, so it has no entry to update.
                if (entry != null)
                    entry.state = state;
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * BluetoothConnected closes the connecting UI and adds the connected device as 11.
     * BluetoothDisConnect empties the list. PermissionIsOk runs a fresh refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        if (busMessage.getMessageCode() == BusMessage.BluetoothConnected) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            connectRefresh.setRefreshing(false);
            // Adds the device only if its address is not yet listed, so a device already found by
            // the scan keeps its existing entry and state.
            if (mBluzConnector.getConnectedDevice() != null && findEntry(mBluzConnector.getConnectedDevice()) == null) {
                if (mBluzConnector.getConnectedDevice().getName() != null) {
                    DeviceEntry entry = new DeviceEntry(mBluzConnector.getConnectedDevice(), 11);
                    mDeviceEntries.add(entry);
                    adapter.notifyDataSetChanged();
                }

            }
        } else if (busMessage.getMessageCode() == BusMessage.BluetoothDisConnect) {
            mDeviceEntries.clear();
            adapter.notifyDataSetChanged();
        } else if (busMessage.getMessageCode() == BusMessage.PermissionIsOk) {
            refresh(true);
        }
    }


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Integer.MIN_VALUE is the fallback when the extra is missing, and it matches neither
            // branch.
            if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                if (state == android.bluetooth.BluetoothAdapter.STATE_OFF) {
                    // The list is cleared only while the activity is showing, and the connect tab
                    // is selected so the user sees the emptied list.
                    if (mainActivity.isActivityShowing()) {
                        mainActivity.radioGroup.check(R.id.main_connect);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        mDeviceEntries.clear();
                        adapter.notifyDataSetChanged();
                        connectRefresh.setRefreshing(false);
                    }

                } else if (state == android.bluetooth.BluetoothAdapter.STATE_ON) {
                    connectRefresh.setRefreshing(true);
                    startDiscoverBluetooth();
                }
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BLUETOOTH_ON) {
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is on now, so the chain continues at the location checks.
                startDiscoverBluetooth();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On refusal, a dialog offers the system Bluetooth settings screen instead.
                new MaterialDialog.Builder(mainActivity).title(getString(R.string.hint_text)).content(getString(R.string.please_open_ble))
                        .positiveText(getString(R.string.ok_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                    }
                }).negativeText(getString(R.string.cancel_text)).show();
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            // The location settings screen never returns RESULT_OK, so what counts is whether
            // location is on now.
            if (!isGpsEnable()) {
                new MaterialDialog.Builder(mainActivity).title(getString(R.string.hint_text)).content(getString(R.string.reject_error_text))
                        .positiveText(getString(R.string.ok_text)).show();
            } else {
                startDiscoverBluetooth();
            }
        }
    }

    @Override
    public void onDestroyView() {
        connectRefresh.setRefreshing(false);
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        mBluzConnector.setOnDiscoveryListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The receiver is registered on the activity in onViewCreated, so it has to be
        // unregistered from the activity.
        mainActivity.unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Closes the connecting spinner so it does not remain on screen after the fragment is
        // paused.
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        // Redraws the rows, because the list may have changed while the fragment was paused.
        super.onResume();
        adapter.notifyDataSetChanged();
    }
}
