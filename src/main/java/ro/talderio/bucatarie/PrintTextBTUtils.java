/*
 * Sends text to a paired Bluetooth printer over an RFCOMM socket, through calls that must come in
 * order. findBT picks the bonded device by name, openBT connects a socket to it and keeps the
 * socket's output stream, sendData writes and flushes the text, and closeBT closes the stream and
 * then the socket. The device, socket and stream fields are the state these calls share, so openBT
 * needs mmDevice set and sendData and closeBT need openBT to have run.
 */
package ro.talderio.bucatarie;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

// Prints text on a paired Bluetooth printer over the serial port profile.
public class PrintTextBTUtils {
    /**
     * The standard Serial Port Profile UUID, which openBT asks the device's service record for.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Context context;
    public BluetoothDevice mmDevice;
    public BluetoothSocket mmSocket;
    private OutputStream mmOutputStream;

    public PrintTextBTUtils(Context context) {
        this.context = context;
    }

    // sets mmDevice to the paired device called name; leaves it null when there is none
    public void findBT(String name) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) return;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // Calling equals on name means a bonded device with a null name never matches, but
            // name itself must not be null.
            if (name.equals(device.getName())) {
                mmDevice = device;
                return;
            }
        }
    }

    public void openBT() throws IOException {
        mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
        mmSocket.connect();
        mmOutputStream = mmSocket.getOutputStream();
    }

    public void sendData(String text) throws IOException {
        // getBytes encodes with the platform's default charset, so the printer gets those bytes.
        mmOutputStream.write(text.getBytes());
        mmOutputStream.flush();
    }

    public void closeBT() throws IOException {
        mmOutputStream.close();
        mmSocket.close();
    }
}
