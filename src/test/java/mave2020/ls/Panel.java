/*
 * Sets up a remote device in Robolectric's Bluetooth adapter with a name, a scan result and one
 * service holding one characteristic. accept wraps the phone's GATT callback so every write is
 * recorded in received before the phone sees it, and send raises indications on the phone
 * directly. connectPaired and connectNew chain launch, the location answer and accept into the two
 * start paths the tests use. A Panel belongs to one address, and gatt always means the latest
 * connection to it.
 */
package mave2020.ls;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static mave2020.ls.StartApp.answer;
import static mave2020.ls.StartApp.bluetooth;
import static mave2020.ls.StartApp.idle;
import static mave2020.ls.StartApp.launch;
import static mave2020.ls.StartApp.pair;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.android.controller.ActivityController;

/**
 * The leveling panel, played with Robolectric's Bluetooth shadows: it advertises, accepts the
 * phone's connection, records what the phone writes and sends its answers as indications.
 */
class Panel {
	static final String NAME = "Example Leveling System";
	static final String ID = "DE:AD:BE:AF:BE:AF";
	/**
	 * Matches the form the app generates: fourteen digits and 00 inside angle brackets.
	 */
	static final String CODE = "<1234567890123400>";
	static final UUID SERVICE = UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc");
	final BluetoothDevice device;
	final BluetoothGattService service;
	final BluetoothGattCharacteristic characteristic;
	final ArrayList<String> received = new ArrayList<String>();
	/**
	 * The app's own GATT callback, captured by accept. It stays null until then, so send must
	 * follow accept.
	 */
	BluetoothGattCallback phone;

	Panel(String name, String id, UUID serviceId, int properties) {
		// Every panel switches the adapter on, so building one also enables Bluetooth for the
		// test.
		bluetooth(true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(id);
		shadowOf(device).setName(name);
		// Added at construction, so any scan started later reports this device; -60 is passed as
		// the RSSI.
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
		service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(UUID.fromString("e7add780-b042-4876-aae1-112855353cc1"),
				properties, 0);
		service.addCharacteristic(characteristic);
	}

	Panel() {
		// The default panel offers write, indicate and read on the expected service, enough for
		// the whole command exchange.
		this(NAME, ID, SERVICE, PROPERTY_WRITE | PROPERTY_INDICATE | PROPERTY_READ);
	}

	BluetoothGatt gatt() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		// Null before the phone connects; if there are several connections, the latest one is
		// used.
		return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
	}

	/** Accepts the phone's connection, offers the service and lets the phone enable its indications. */
	void accept() {
		// accept must come after the phone's connection attempt, because it takes the phone's
		// callback from that connection.
		phone = shadowOf(gatt()).getGattCallback();
		// Only these four callbacks are forwarded. Indications bypass this wrapper, because send
		// calls phone directly.
		shadowOf(gatt()).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				phone.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				phone.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
				// Recorded before forwarding and whatever the status, so received also holds
				// writes reported as failed.
				received.add(new String(c.getValue(), UTF_8));
				phone.onCharacteristicWrite(gatt, c, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
				phone.onCharacteristicRead(gatt, c, status);
			}
		});
		// The service and the indication permission are set before the connection notice, so the
		// discovery and indication set-up that follow can succeed.
		shadowOf(gatt()).addDiscoverableService(service);
		shadowOf(gatt()).allowCharacteristicNotification(characteristic);
		shadowOf(gatt()).notifyConnection(device.getAddress());
		idle(10);
	}

	/** Sends text as one indication. */
	void send(String text) {
		characteristic.setValue(text.getBytes(UTF_8));
		phone.onCharacteristicChanged(gatt(), characteristic);
		idle(10);
	}

	String last() {
		return received.isEmpty() ? null : received.get(received.size() - 1);
	}

	/** Starts the app paired with this panel and lets it scan, connect and enable the indication. */
	ActivityController<blue> connectPaired() throws Exception {
		pair(ID, CODE);
		ActivityController<blue> screen = launch();
		answer(screen.get(), true);
		accept();
		// Two seconds covers the indication step; for a paired start, BLE follows about 2 s after
		// this returns.
		idle(2000);
		return screen;
	}

	/** Starts the app without a pairing and connects with Connect; the association question stays open. */
	ActivityController<blue> connectNew() {
		ActivityController<blue> screen = launch();
		screen.get()._btnscanconn.getObject().performClick();
		answer(screen.get(), true);
		accept();
		idle(2000);
		return screen;
	}
}
