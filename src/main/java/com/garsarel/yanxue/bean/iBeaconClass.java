package com.garsarel.yanxue.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 解析 iBeacon 广播包。
 * <p>
 * An iBeacon advertisement carries a manufacturer-specific AD structure (type 0xFF) whose data
 * is: company id 0x004C (Apple, little endian: 0x4C 0x00), beacon type 0x02, length 0x15, then a
 * 16-byte proximity UUID, a 2-byte major and a 2-byte minor (both big endian) and a signed
 * 1-byte measured power (tx power at 1 m).
 */
public class iBeaconClass {

    public static class iBeacon {
        /**
         * Lower-case hex in the 8-4-4-4-12 form, e.g. "00000001-0001-0001-0001-000000000001".
         */
        public String proximityUuid;
        public int major;
        public int minor;
        public int txPower;
        public int rssi;
        public String bluetoothAddress;
    }

    /**
     * Returns the beacon advertised in scanData, or null when the packet holds no iBeacon.
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        if (scanData == null) {
            return null;
        }
        int pos = 0;
        while (pos < scanData.length) {
            int length = scanData[pos] & 0xff;
            // A zero length ends the significant part (the rest is padding); a structure running
            // past the end is malformed.
            if (length == 0 || pos + length >= scanData.length) {
                return null;
            }
            int type = scanData[pos + 1] & 0xff;
            // type, company id (2), beacon type, beacon length, UUID (16), major (2), minor (2),
            // tx power
            if (type == 0xff && length >= 26) {
                int data = pos + 2;
                if ((scanData[data] & 0xff) == 0x4c && (scanData[data + 1] & 0xff) == 0x00
                        && (scanData[data + 2] & 0xff) == 0x02 && (scanData[data + 3] & 0xff) == 0x15) {
                    iBeacon beacon = new iBeacon();
                    beacon.proximityUuid = uuid(scanData, data + 4);
                    beacon.major = ((scanData[data + 20] & 0xff) << 8) | (scanData[data + 21] & 0xff);
                    beacon.minor = ((scanData[data + 22] & 0xff) << 8) | (scanData[data + 23] & 0xff);
                    beacon.txPower = scanData[data + 24];
                    beacon.rssi = rssi;
                    if (device != null) {
                        beacon.bluetoothAddress = device.getAddress();
                    }
                    return beacon;
                }
            }
            pos += length + 1;
        }
        return null;
    }

    private static String uuid(byte[] bytes, int start) {
        StringBuilder sb = new StringBuilder(36);
        for (int i = 0; i < 16; i++) {
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                sb.append('-');
            }
            sb.append(String.format("%02x", bytes[start + i] & 0xff));
        }
        return sb.toString();
    }
}
