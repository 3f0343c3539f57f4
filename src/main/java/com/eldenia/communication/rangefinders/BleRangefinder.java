/*
 * Singleton BLE GATT client that connects to a laser rangefinder, sets up notifications on
 * whichever of three known services the device offers, and forwards decoded measurements to
 * listeners. connectToBluetooth opens the GATT link. The connected-state callback starts service
 * discovery. onServicesDiscovered stores the handle and calls enumerateServices, which writes
 * start commands or indication descriptors. Those writes complete in onCharacteristicWrite and
 * onDescriptorWrite, which queue the next setup write, so setup runs as a chain of callbacks.
 * onCharacteristicChanged turns each notification into a little-endian float and passes it to the
 * survey or general RangefinderListener. mBluetoothGatt is shared by the public methods and every
 * callback.
 */
package com.eldenia.communication.rangefinders;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsRangefinder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

public class BleRangefinder implements UtilsRangefinder {

    /**
     * Receives connectedOK and connectedError. It is set only by connectToBluetooth, and the
     * callbacks call it during connection setup.
     */
    public DeviceConnectionListener _connectionListener = null;
    /**
     * Assigned by connectToBluetooth and replaced with the callback's gatt on successful
     * discovery. Callbacks that need it return early while it is null.
     */
    public BluetoothGatt mBluetoothGatt;
    /**
     * Created lazily by getInstance and cleared by freeInstance. Both are synchronized on the
     * class, so the two never interleave.
     */
    public static volatile BleRangefinder _instance = null;
    public BluetoothDevice _bluetoothDevice = null;
    /**
     * General consumer of LENGTH values. For the VALUE1 characteristic it is used only when no
     * survey listener is set.
     */
    public RangefinderListener _dataListener = null;
    /**
     * Survey consumer. It alone receives the VA and HA angle values, and it takes precedence over
     * _dataListener for VALUE1 lengths.
     */
    public RangefinderListener _dataListenerSurvey = null;
    public Context _context;

    public final static UUID LEICA_VALUE1_CHARACTERISTIC = UUID.fromString("3ab10101-f831-4395-b29d-570977d5bf94");
    public final static UUID LEICA_VALUE2_CHARACTERISTIC = UUID.fromString("3ab10102-f831-4395-b29d-570977d5bf94");
    public final static UUID LEICA_VALUE3_CHARACTERISTIC = UUID.fromString("3ab10103-f831-4395-b29d-570977d5bf94");
    public final static UUID LEICA_VALUE4_CHARACTERISTIC = UUID.fromString("3ab10104-f831-4395-b29d-570977d5bf94");
    public final static UUID LEICA_VALUE5_CHARACTERISTIC = UUID.fromString("3ab10105-f831-4395-b29d-570977d5bf94");
    public final static UUID LEICA_VALUE9_CHARACTERISTIC = UUID.fromString("3ab10109-f831-4395-b29d-570977d5bf94");
    public final static UUID LEICA_VALUE10_CHARACTERISTIC = UUID.fromString("3ab10109-f831-4395-b29d-570977d5bf94");

    public final static UUID LEICA_SERVICE = UUID.fromString("3ab10100-f831-4395-b29d-570977d5bf94");
    public final static UUID BOSCH_120_SERVICE = UUID.fromString("02A6C0D0-0451-4000-B000-FB3210111989");
    public final static UUID BOSCH_120_CHARACTERISTIC = UUID.fromString("02A6C0D1-0451-4000-B000-FB3210111989");

    public final static UUID BOSCH_100_SERVICE = UUID.fromString("00005301-0000-0041-5253-534F46540000");
    public final static UUID BOSCH_100_CHARACTERISTICRW = UUID.fromString("00004301-0000-0041-5253-534F46540000");
    public final static UUID BOSCH_100_CHARACTERISTICNF = UUID.fromString("00004302-0000-0041-5253-534F46540000");
    /**
     * Standard Client Characteristic Configuration Descriptor. Writing ENABLE_INDICATION_VALUE to
     * it makes the remote device send indications for the owning characteristic.
     */
    public final static UUID READ_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Unregisters from UtilsCommunication before tearing down the GATT link, so the next
     * getInstance builds and registers a fresh object.
     */
    public static synchronized void freeInstance() {
        UtilsCommunication.setRangefinder(null);
        if (_instance != null)
            _instance.disconnect();
        _instance = null;
    }

    /**
     * Re-registers the instance with UtilsCommunication on every call, not only when it is
     * created.
     */
    public static synchronized BleRangefinder getInstance() {
        if (_instance == null) {
            _instance = new BleRangefinder();
        }
        UtilsCommunication.setRangefinder(_instance);
        return _instance;
    }

    @Override
    public void setRangefinderDataListener(RangefinderListener listener) {
        _dataListener = listener;
    }

    public void setRangefinderDataListenerSurvey(RangefinderListener listener) {
        _dataListenerSurvey = listener;
    }

    /**
     * Drives the whole setup and data flow. Each handler reacts to one GATT event and may start
     * the next write.
     */
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Only the connected state is handled; other states are ignored. Discovery goes
            // through the stored handle, so an event that arrives while mBluetoothGatt is null
            // does nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mBluetoothGatt == null)
                    return;
                Log.i("BLE", "Connected to GATT server.");
                Log.i("BLE", "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor,
                                     int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        // Checks LEICA_SERVICE, then BOSCH_120_SERVICE, then BOSCH_100_SERVICE, and configures
        // only the first one present. If none is present, it disconnects and reports an error.
        public void enumerateServices() {
            if (mBluetoothGatt == null)
                return;
            mBluetoothGatt.getServices();
            BluetoothGattService myService = mBluetoothGatt.getService(
                    LEICA_SERVICE);
            BluetoothGattService myService2 = mBluetoothGatt.getService(
                    BOSCH_120_SERVICE);
            BluetoothGattService myService3 = mBluetoothGatt.getService(
                    BOSCH_100_SERVICE);

            // Enables VALUE1 notifications locally, then writes its indication descriptor. When
            // that write completes, onDescriptorWrite continues through VALUE2 to VALUE5.
            if (myService != null) {
                BluetoothGattCharacteristic myChar = myService.getCharacteristic(LEICA_VALUE1_CHARACTERISTIC);
                if (myChar != null) {
                    mBluetoothGatt.setCharacteristicNotification(myChar, true);

                    BluetoothGattDescriptor descriptor = myChar.getDescriptor(READ_DESCRIPTOR);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    } else {
                        mBluetoothGatt.disconnect();
                        _connectionListener.connectedError(new IOException("Disconnected"));
                    }
                } else {
                    mBluetoothGatt.disconnect();
                    _connectionListener.connectedError(new IOException("Disconnected"));
                }
                // Logs every characteristic UUID of the service, for diagnosis only.
                List<BluetoothGattCharacteristic> characteristics = myService.getCharacteristics();
                for (int i = 0; i < characteristics.size(); i++) {
                    BluetoothGattCharacteristic characteristic = characteristics.get(i);
                    Log.i("BLE", "Characteristic:" + characteristic.getUuid());
                }
            } else if (myService2 != null) {
                // Enables notifications and writes a fixed six-byte command. The descriptor for
                // this characteristic is enabled later, in onCharacteristicWrite, once this write
                // completes.
                BluetoothGattCharacteristic myChar = myService2.getCharacteristic(BOSCH_120_CHARACTERISTIC);
                if (myChar != null) {
                    mBluetoothGatt.setCharacteristicNotification(myChar, true);
                    myChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    byte[] value = new byte[6];
                    value[0] = (byte) 0xC0;
                    value[1] = 0x55;
                    value[2] = 0x02;
                    value[3] = 1;
                    value[4] = 0x00;
                    value[5] = 0x1A;
                    myChar.setValue(value);
                    mBluetoothGatt.writeCharacteristic(myChar);
                    mBluetoothGatt.writeCharacteristic(myChar);
                } else {
                    mBluetoothGatt.disconnect();
                    _connectionListener.connectedError(new IOException("Disconnected"));
                }

            } else if (myService3 != null) {
                // Prepares two fixed commands, a six-byte one and a seven-byte one. The device
                // name decides which is sent.
                BluetoothGattCharacteristic myChar = myService3.getCharacteristic(BOSCH_100_CHARACTERISTICRW);
                if (myChar != null) {
                    byte[] value = new byte[6];
                    byte[] value2 = new byte[7];
                    value[0] = (byte) 0xC0;
                    value[1] = 0x55;
                    value[2] = 0x02;
                    value[3] = 1;
                    value[4] = 0x00;
                    value[5] = 0x1A;
                    value2[0] = (byte) 0x10;
                    value2[1] = (byte) 0xC0;
                    value2[2] = 0x50;
                    value2[3] = 0x02;
                    value2[4] = 0x40;
                    value2[5] = 0x00;
                    value2[6] = 0x2E;

                    myChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    // Uses _bluetoothDevice stored by connectToBluetooth. If the name contains the
                    // checked substring, the seven-byte command is sent without enabling local
                    // notification on the RW characteristic. Otherwise, the six-byte command is
                    // sent with notification enabled.
                    if (_bluetoothDevice.getName().contains("GLM100C")) {
                        myChar.setValue(value2);
                    } else {
                        myChar.setValue(value);
                        mBluetoothGatt.setCharacteristicNotification(myChar, true);
                    }

                    mBluetoothGatt.writeCharacteristic(myChar);
                    mBluetoothGatt.writeCharacteristic(myChar);
                } else {
                    mBluetoothGatt.disconnect();
                    _connectionListener.connectedError(new IOException("Disconnected"));
                }
                // Enables notifications and indications on the NF characteristic as well. Its
                // values are decoded separately in onCharacteristicChanged.
                myChar = myService3.getCharacteristic(BOSCH_100_CHARACTERISTICNF);
                if (myChar != null) {
                    mBluetoothGatt.setCharacteristicNotification(myChar, true);
                    BluetoothGattDescriptor descriptor = myChar.getDescriptor(READ_DESCRIPTOR);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    }
                }

            } else {
                mBluetoothGatt.disconnect();
                _connectionListener.connectedError(new IOException("Disconnected"));
            }
            if (_connectionListener != null)
                _connectionListener.connectedOK((BluetoothSocket) null);
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Runs setup only when discovery succeeded, and first adopts the gatt delivered by the
            // callback as the shared handle.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBluetoothGatt = gatt;
                enumerateServices();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The BOSCH_120 and RW payloads keep the distance in bytes 7 to 10, so these payloads
            // must be at least 11 bytes long or the copy throws.
            if (characteristic.getUuid().equals(BOSCH_120_CHARACTERISTIC)) {
                byte[] arrival = characteristic.getValue();
                float fValue;
                byte[] newval = new byte[4];
                for (int i = 0; i < 4; i++) {
                    newval[i] = arrival[i + 7];
                }
                ByteBuffer wrap = ByteBuffer.wrap(newval);
                // Decodes as a little-endian IEEE float. For example, bytes 00 00 80 3F give 1.0.
                // A zero result is dropped rather than reported.
                fValue = wrap.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                if ((_dataListener != null) && (fValue != 0))
                    _dataListener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, fValue);
            } else if (characteristic.getUuid().equals(BOSCH_100_CHARACTERISTICRW)) {
                byte[] arrival = characteristic.getValue();
                float fValue;
                byte[] newval = new byte[4];
                for (int i = 0; i < 4; i++) {
                    newval[i] = arrival[i + 7];
                }
                ByteBuffer wrap = ByteBuffer.wrap(newval);
                fValue = wrap.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                if ((_dataListener != null) && (fValue != 0))
                    _dataListener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, fValue);
            } else if (characteristic.getUuid().equals(BOSCH_100_CHARACTERISTICNF)) {
                byte[] arrival = characteristic.getValue();
                float fValue;
                // NF payloads of 20 bytes or more are not decoded; they are answered with a fixed
                // three-byte write to the RW characteristic. The write needs the current handle,
                // service and characteristic, and silently stops if any is missing.
                if (arrival.length >= 20) {
                    if (mBluetoothGatt != null) {
                        byte[] ackDouble = new byte[3];
                        ackDouble[0] = (byte) 0xff;
                        ackDouble[1] = (byte) 0x11;
                        ackDouble[2] = (byte) 0x00;

                        BluetoothGattService myService3 = mBluetoothGatt.getService(
                                BOSCH_100_SERVICE);
                        if (myService3 == null)
                            return;
                        BluetoothGattCharacteristic myChar = myService3.getCharacteristic(BOSCH_100_CHARACTERISTICRW);
                        if (myChar == null)
                            return;
                        myChar.setValue(ackDouble);
                        myChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        mBluetoothGatt.writeCharacteristic(myChar);
                    }
                    return;
                }
                // Only 19-byte payloads carry a value, read from bytes 1 to 4. Any other length
                // below 20 is ignored.
                if (characteristic.getValue().length != 19)
                    return;
                byte[] newval = new byte[4];
                for (int i = 0; i < 4; i++) {
                    newval[i] = arrival[i + 1];
                }
                ByteBuffer wrap = ByteBuffer.wrap(newval);
                fValue = wrap.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                if ((_dataListener != null) && (fValue != 0))
                    _dataListener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, fValue);

            } else if (characteristic.getUuid().equals(LEICA_VALUE1_CHARACTERISTIC)) {
                // The VALUE1 payload starts with the float at byte 0, and zero is not filtered. It
                // goes to the survey listener if one exists; otherwise it goes to the general
                // listener.
                ByteBuffer wrap = ByteBuffer.wrap(characteristic.getValue());
                float f = wrap.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                Log.i("BLE", "Received value:" + f);
                if (_dataListenerSurvey != null)
                    _dataListenerSurvey.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, f);
                else if (_dataListener != null)
                    _dataListener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, f);
            } else if (characteristic.getUuid().equals(LEICA_VALUE3_CHARACTERISTIC)) {
                // The VALUE3 float is passed through DEG2RAD.Rad2Deg and reported as VA, only to
                // the survey listener.
                ByteBuffer wrap = ByteBuffer.wrap(characteristic.getValue());
                float f = wrap.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                Log.i("BLE", "Received value:" + f);
                if (_dataListenerSurvey != null)
                    _dataListenerSurvey.arrivedNewData(RangefinderListener.DATATYPE.VA, (float) DEG2RAD.Rad2Deg(f));
            } else if (characteristic.getUuid().equals(LEICA_VALUE5_CHARACTERISTIC)) {
                // The VALUE5 float is handled like VALUE3 but reported as HA, again only to the
                // survey listener.
                ByteBuffer wrap = ByteBuffer.wrap(characteristic.getValue());
                float f = wrap.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                Log.i("BLE", "Received value:" + f);
                if (_dataListenerSurvey != null)
                    _dataListenerSurvey.arrivedNewData(RangefinderListener.DATATYPE.HA, (float) DEG2RAD.Rad2Deg(f));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Runs after a command write completes, then enables indications on the same
            // characteristic. This keeps the descriptor write after the command write instead of
            // alongside it. The status argument is not checked.
            if (characteristic.getUuid().equals(BOSCH_120_CHARACTERISTIC)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(READ_DESCRIPTOR);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    // Without the descriptor, this characteristic cannot deliver data, so the link
                    // is dropped and the error reported.
                    gatt.disconnect();
                    _connectionListener.connectedError(new IOException("Disconnected"));
                }
            }
            // A missing descriptor on the RW characteristic is tolerated: nothing is written and
            // the link stays up.
            if (characteristic.getUuid().equals(BOSCH_100_CHARACTERISTICRW)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(READ_DESCRIPTOR);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (mBluetoothGatt == null)
                return;

            // Leica descriptors are enabled one after another, each write triggering the next
            BluetoothGattCharacteristic myChar;
            BluetoothGattDescriptor descriptor2;
            // Each branch picks the descriptor of the next characteristic in the VALUE1 to VALUE5
            // sequence. The lookups assume LEICA_SERVICE and those characteristics exist, which
            // holds because the chain is started only from the LEICA branch of enumerateServices.
            if (descriptor.getCharacteristic().getUuid().equals(LEICA_VALUE1_CHARACTERISTIC)) {
                descriptor2 = mBluetoothGatt.
                        getService(LEICA_SERVICE).getCharacteristic(LEICA_VALUE2_CHARACTERISTIC).
                        getDescriptor(READ_DESCRIPTOR);
                if (descriptor2 == null)
                    return;
                descriptor2.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else if (descriptor.getCharacteristic().getUuid().equals(LEICA_VALUE2_CHARACTERISTIC)) {
                // Local notification is switched on only for VALUE3 and VALUE5, the
                // characteristics whose values onCharacteristicChanged turns into angles. VALUE2
                // and VALUE4 only get their descriptor written.
                myChar = mBluetoothGatt.getService(LEICA_SERVICE).
                        getCharacteristic
                                (LEICA_VALUE3_CHARACTERISTIC);
                mBluetoothGatt.setCharacteristicNotification(myChar, true);

                descriptor2 = myChar.getDescriptor(READ_DESCRIPTOR);
                if (descriptor2 == null)
                    return;
                descriptor2.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else if (descriptor.getCharacteristic().getUuid().equals(LEICA_VALUE3_CHARACTERISTIC)) {
                descriptor2 = mBluetoothGatt.getService(LEICA_SERVICE).
                        getCharacteristic(LEICA_VALUE4_CHARACTERISTIC).
                        getDescriptor(READ_DESCRIPTOR);
                if (descriptor2 == null)
                    return;
                descriptor2.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else if (descriptor.getCharacteristic().getUuid().equals(LEICA_VALUE4_CHARACTERISTIC)) {
                myChar = mBluetoothGatt.getService(LEICA_SERVICE).
                        getCharacteristic
                                (LEICA_VALUE5_CHARACTERISTIC);
                mBluetoothGatt.setCharacteristicNotification(myChar, true);

                descriptor2 = myChar.getDescriptor(READ_DESCRIPTOR);
                if (descriptor2 == null)
                    return;
                descriptor2.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else
                return;
            // Every continuing branch funnels into this single write, whose completion re-enters
            // this method for the next step.
            mBluetoothGatt.writeDescriptor(descriptor2);
        }

        // Only logs the UUID of a successful read; nothing is forwarded to listeners.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            UUID myUuid;
            byte[] arrival;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                myUuid = characteristic.getUuid();
                arrival = characteristic.getValue();
                Log.i("BLE", myUuid.toString());
            }

        }
    };

    /**
     * Stores the listener, device and context for the callbacks, then releases any earlier GATT
     * client before opening a new one.
     */
    @SuppressLint("MissingPermission")
    public boolean connectToBluetooth(Context context, BluetoothDevice address, DeviceConnectionListener listener) {
        _connectionListener = listener;
        _bluetoothDevice = address;
        _context = context;
        disconnect();

        // Connects with autoConnect set to true over the LE transport. The callback chain
        // continues once the link comes up.
        mBluetoothGatt = address.connectGatt(context, true, mGattCallback, BluetoothDevice.TRANSPORT_LE);

        // Reports connectedOK as soon as a handle exists, before the link is up. enumerateServices
        // reports connectedOK again after discovery. The method returns true in every case;
        // failure is signalled only through the listener.
        if (mBluetoothGatt != null) {
            if (_connectionListener != null)
                _connectionListener.connectedOK((BluetoothSocket) null);
        } else {
            if (_connectionListener != null)
                _connectionListener.connectedError(new IOException("Can't connect"));
        }
        return true;
    }


    /**
     * Closes the link first and then releases the client. The field is left holding the closed
     * handle.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    /**
     * Uses the same file name as BoschGLMCRangefinder, so both classes read and write the same
     * saved address.
     */
    public File settingsFile() {
        File settingsFolder = FileFunctions.getSettingsFolder();
        return new File(settingsFolder, "Rangerfinder.ini");
    }

    public String getAddress() {
        File f = settingsFile();

        IniFile ini = new IniFile();
        ini.readIniFile(f);
        // Returns an empty string when the file or the General/Address key is missing.
        String resultAddress = ini.extractIniValue("General", "Address", "");
        return resultAddress;
    }

    public boolean setAddressAndName(String address, String name) {
        File f = settingsFile();
        // Replaces the whole file with one General section. For example, address "X" and name "Y"
        // produce "[General]\nAddress=X\nName=Y\n\n". The values are written unescaped.
        String result = "[General]\nAddress=" + address + "\nName=" + name + "\n\n";
        return TextFile.saveTextFile(f, result);
    }

    @SuppressLint("MissingPermission")
    public boolean sendCommand(UUID uuid, byte[] value) {
        // Only the VALUE9 characteristic is accepted; any other UUID returns false without
        // touching the link.
        if (!uuid.equals(LEICA_VALUE9_CHARACTERISTIC))
            return false;

        BluetoothGattService myService = null;
        if (mBluetoothGatt != null)
            myService = mBluetoothGatt.getService(LEICA_SERVICE);
        // Returns false when there is no handle, no LEICA_SERVICE, or no such characteristic.
        // Otherwise it writes without response and returns the result of the last
        // writeCharacteristic call.
        if (myService != null) {
            BluetoothGattCharacteristic myChar = myService.getCharacteristic(uuid);
            if (myChar != null) {
                myChar.setValue(value);
                myChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mBluetoothGatt.writeCharacteristic(myChar);

                return mBluetoothGatt.writeCharacteristic(myChar);
            }
        }
        return false;
    }
}
