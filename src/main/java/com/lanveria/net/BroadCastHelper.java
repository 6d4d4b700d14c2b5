/*
 * Sends a repeating UDP announcement of this device from a chosen port until stopped, with one
 * announcement running at a time. startBroadcast closes any earlier socket, builds the payload and
 * target once, and hands the socket to a sender thread. stopBroadcast closes the shared socket, so
 * the thread's next send throws and the thread ends.
 */
package com.lanveria.net;

import android.os.Build;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Announces this device on the LAN: from UDP port `port` to mBroadcastAddress:castPort, at once and
 * then every second until stopped. The announcement is two lines of UTF-8 text, the title (the
 * device's model name) and the message (the port it is sent from).
 */
public class BroadCastHelper {
	/** Where announcements go: the LAN broadcast address unless a run points it elsewhere. */
	public static String mBroadcastAddress = "255.255.255.255";
	private static DatagramSocket sSocket;

	/** A new announcement replaces the one running. */
	public static synchronized void startBroadcast(int port, final int castPort) {
		// Frees the previous socket first, so the same port can be bound again just below.
		stopBroadcast();
		try {
			final DatagramSocket socket = new DatagramSocket(port);
			socket.setBroadcast(true);
			final byte[] text = (Build.MODEL + "\n" + port).getBytes("UTF-8");
			final InetAddress to = InetAddress.getByName(mBroadcastAddress);
			sSocket = socket;
			new Thread() {
				public void run() {
					try {
						while (true) {
							socket.send(new DatagramPacket(text, text.length, to, castPort));
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						// Ends here once stopBroadcast has closed the socket
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void stopBroadcast() {
		if (sSocket != null) sSocket.close();
		sSocket = null;
	}
}
