/*
 * Stand-in for the runtime's Bluetooth LE library (BleManager2), written for this app from its
 * calls over Android's Bluetooth LE API. Events reach the app on the main thread:
 * <prefix>_statechanged, _devicefound, _connected, _disconnected, _writecomplete, _dataavailable.
 */
package anywheresoftware.b4a.objects;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.UUID;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

@SuppressWarnings({ "deprecation", "MissingPermission" })
public class BleManager2 {
	public static final int STATE_POWERED_OFF = BluetoothAdapter.STATE_OFF;
	public static final int STATE_POWERED_ON = BluetoothAdapter.STATE_ON;
	public static final int STATE_UNSUPPORTED = -1;
	/** The descriptor through which a peripheral is told to send indications. */
	private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BA ba;
	private String eventName;
	private BluetoothAdapter adapter;
	private volatile BluetoothGatt gatt;

	/** Raises the adapter's state on a later message, and again on each change of it. */
	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
		this.eventName = eventName.toLowerCase(BA.cul);
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			raise("_statechanged", STATE_UNSUPPORTED);
			return;
		}
		raise("_statechanged", adapter.isEnabled() ? STATE_POWERED_ON : STATE_POWERED_OFF);
		BA.applicationContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == STATE_POWERED_ON || state == STATE_POWERED_OFF)
					raise("_statechanged", state);
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	private void raise(String event, Object... params) {
		ba.raiseEventFromDifferentThread(this, null, 0, eventName + event, false, params);
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			Map advertisingData = new Map();
			advertisingData.Initialize();
			ScanRecord record = result.getScanRecord();
			// Before Android 13 the advertising map stays empty in this stub, while BleManager2
			// builds it from the raw scan record on any version.
			if (record != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				advertisingData.getObject().putAll(record.getAdvertisingDataMap());
			String name = device.getName();
			raise("_devicefound", name == null ? "" : name, device.getAddress(), advertisingData,
					(double) result.getRssi());
		}
	};

	/** Scans for devices offering one of the services listed; an uninitialized or empty list means any device. */
	public void Scan(List serviceUuids) {
		ArrayList<ScanFilter> filters = null;
		if (serviceUuids.getObject() != null && serviceUuids.getSize() > 0) {
			filters = new ArrayList<ScanFilter>();
			for (Object id : serviceUuids.getObject())
				filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString((String) id)).build());
		}
		adapter.getBluetoothLeScanner().startScan(filters, new ScanSettings.Builder().build(), scanCallback);
	}

	public void StopScan() {
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (scanner != null)
			scanner.stopScan(scanCallback);
	}

	/** Connects and discovers the services; then raises _connected with the list of service ids. */
	public void Connect(String deviceId) {
		gatt = adapter.getRemoteDevice(deviceId).connectGatt(BA.applicationContext, false, gattCallback);
	}

	public void Disconnect() {
		BluetoothGatt current = gatt;
		if (current == null)
			return;
		gatt = null;
		current.disconnect();
		current.close();
		raise("_disconnected");
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (g != gatt)
				return;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatt = null;
				g.close();
				raise("_disconnected");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			ArrayList<Object> ids = new ArrayList<Object>();
			for (BluetoothGattService s : g.getServices())
				ids.add(s.getUuid().toString());
			raise("_connected", AbsObjectWrapper.ConvertToWrapper(new List(), ids));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			raise("_writecomplete", characteristic.getUuid().toString(), status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			raiseData(characteristic);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			raiseData(characteristic);
		}
	};

	private void raiseData(BluetoothGattCharacteristic characteristic) {
		Map data = new Map();
		data.Initialize();
		data.Put(characteristic.getUuid().toString(), characteristic.getValue().clone());
		raise("_dataavailable", characteristic.getService().getUuid().toString(), data);
	}

	/** Asks for the characteristic's indications; true when Android enabled them. */
	public boolean SetIndication(String serviceId, String characteristicId, boolean notify) throws Exception {
		BluetoothGattCharacteristic characteristic = characteristic(serviceId, characteristicId);
		boolean enabled = gatt.setCharacteristicNotification(characteristic, notify);
		BluetoothGattDescriptor configuration = characteristic.getDescriptor(CLIENT_CONFIGURATION);
		if (enabled && configuration != null) {
			configuration.setValue(notify ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			enabled = gatt.writeDescriptor(configuration);
		}
		return enabled;
	}

	public void WriteData(String serviceId, String characteristicId, byte[] data) throws Exception {
		BluetoothGattCharacteristic characteristic = characteristic(serviceId, characteristicId);
		characteristic.setValue(data);
		if (!gatt.writeCharacteristic(characteristic))
			throw new Exception("Characteristic " + characteristicId + " could not be written.");
	}

	/** Reads each readable characteristic of the service; the values arrive as _dataavailable. */
	public void ReadData(String serviceId) throws Exception {
		for (BluetoothGattCharacteristic characteristic : service(serviceId).getCharacteristics()) {
			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
				gatt.readCharacteristic(characteristic);
		}
	}

	private BluetoothGattService service(String serviceId) throws Exception {
		BluetoothGatt current = gatt;
		BluetoothGattService service = current == null ? null : current.getService(UUID.fromString(serviceId));
		if (service == null)
			throw new Exception("Service " + serviceId + " not found.");
		return service;
	}

	private BluetoothGattCharacteristic characteristic(String serviceId, String characteristicId) throws Exception {
		BluetoothGattCharacteristic characteristic = service(serviceId)
				.getCharacteristic(UUID.fromString(characteristicId));
		if (characteristic == null)
			throw new Exception("Characteristic " + characteristicId + " not found.");
		return characteristic;
	}
}
