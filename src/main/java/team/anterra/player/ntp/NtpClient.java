/*
 * Gets network time from an SNTP server. query sends one client packet, reads the reply into the
 * same buffer, and stores the corrected time with the monotonic tick it belongs to. getTime adds
 * the ticks elapsed since then, so it keeps running without further queries. Before a successful
 * query, getTime returns only the device's elapsedRealtime.
 */
package team.anterra.player.ntp;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A small SNTP client (RFC 4330) over UDP. query() asks the server once; getTime() then gives the
 * network time, running on with the device's monotonic clock.
 */
public class NtpClient {
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    // Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /**
     * Network time at the last successful query and the elapsedRealtime tick it was taken at; both
     * are set together, and only on success.
     */
    private long ntpTime;
    private long ntpTimeReference;

    /**
     * host is a name or "name:port" (port 123 by default). False when the server can't be reached
     * in time or answers badly.
     */
    public boolean query(String host, int timeoutMs) {
        DatagramSocket socket = null;
        try {
            // Only a colon after the first character splits off a port, so "host:1234" gives port
            // 1234; a non-numeric port throws, and the query returns false.
            int colon = host.lastIndexOf(':');
            int port = colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : NTP_PORT;
            InetAddress address = InetAddress.getByName(colon > 0 ? host.substring(0, colon) : host);
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, port);
            // Leap indicator 0, version 3 in bits 3 to 5, and mode 3 (client) in the low three
            // bits.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTime = System.currentTimeMillis();
            // The wall-clock time is read once. The reply time is derived from the monotonic
            // ticks, so a clock change during the round trip does not skew it.
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_OFFSET, requestTime);
            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            long originateTime = readTimeStamp(buffer, ORIGINATE_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_OFFSET);
            // Following SNTP, only a server (4) or broadcast (5) reply with a stratum from 1 to 15
            // and a non-zero transmit time is used.
            if ((mode != 4 && mode != 5) || stratum == 0 || stratum > 15 || transmitTime == 0) {
                Log.w("NtpClient", "bad reply from " + host);
                return false;
            }

            // offset = ((T2 - T1) + (T3 - T4)) / 2
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            // Example: T1=1000, T2=1600, T3=1610, T4=1220 gives (600 + 390) / 2 = 495 ms, so
            // ntpTime becomes 1715.
            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            Log.w("NtpClient", "request failed: " + e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public long getTime() {
        return ntpTime + (SystemClock.elapsedRealtime() - ntpTimeReference);
    }

    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The 32-bit fraction is scaled to milliseconds by dividing by 2^32, so 0x80000000 gives
        // 500 ms. An all-zero stamp is kept as 0 so that query can reject it.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        // This is the reverse scaling: 250 ms gives 0x40000000. Only the top three bytes of the
        // fraction are written from it.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
