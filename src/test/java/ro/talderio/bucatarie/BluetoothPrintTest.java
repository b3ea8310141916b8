/*
 * Checks that the bridge's report printing writes its text to a socket on the bonded device with
 * the given name, and opens no socket when no bonded device has that name. A BluetoothDevice
 * shadow records the last RFCOMM socket it creates in a static field. pairPrinter resets that
 * field, starts the app and bonds one named printer to the activity's adapter before each test.
 */
package ro.talderio.bucatarie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

@Config(shadows = BluetoothPrintTest.SocketKeepingDevice.class)
public class BluetoothPrintTest extends AppTest {
    // Robolectric hands out sockets without keeping them: this keeps the printer's
    @Implements(BluetoothDevice.class)
    public static class SocketKeepingDevice extends ShadowBluetoothDevice {
        /**
         * Static, so it outlives each test and is shared by every device.
         */
        static BluetoothSocket socket;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return socket = super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    @Before
    public void pairPrinter() {
        // Cleared before start so that a socket left over from an earlier test can't make this one
        // pass or fail.
        SocketKeepingDevice.socket = null;
        start();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("POS-58");
        shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter())
                .setBondedDevices(Collections.singleton(printer));
    }

    @Test
    public void printsTheReportOnThePairedPrinter() throws Exception {
        String report = "Masa 4\n2 x Ciorba\n";
        bridge("tiparesteRaportText", "POS-58", report);
        // The shadow socket's sink gives back, as an input stream, the bytes written to its output
        // stream.
        InputStream printed = shadowOf(SocketKeepingDevice.socket).getOutputStreamSink();
        byte[] bytes = new byte[printed.available()];
        // available counts every byte written, and read has to return all of them in one call.
        assertEquals(bytes.length, printed.read(bytes));
        assertEquals(report, new String(bytes));
    }

    @Test
    public void unpairedPrinterGetsNothing() throws Exception {
        bridge("tiparesteRaportText", "POS-80", "Masa 4\n");
        // Still null means no RFCOMM socket was ever created for a name that no bonded device has.
        assertNull(SocketKeepingDevice.socket);
    }
}
