/*
 * Listens for UDP announcements on one port at a time. startRecv closes any earlier socket, binds
 * a new one and starts a reader thread that splits each datagram at its first newline before
 * telling both listeners. stopRecv closes the shared socket, which ends the thread's blocking
 * receive.
 */
package com.lanveria.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Receives BroadCastHelper's announcements on a UDP port, on a thread of its own, until stopRecv.
 * Each is told to the ReceviceBroadListener as sender ip, sender port, title and message, and to
 * the BroadcastListener as one packet: the sender ip, a newline, then the announcement as sent.
 * Datagrams that are not two lines are ignored.
 */
public class Broadcast {
	private static DatagramSocket sSocket;
	private static BroadcastListener sListener;

	/** The listener the next startRecv tells besides its own. */
	public static void setBroadcastListener(BroadcastListener listener) {
		sListener = listener;
	}

	/** A new receiver replaces the one running. */
	public static synchronized void startRecv(int port, final ReceviceBroadListener listener) {
		stopRecv();
		// Read once here, so a later setBroadcastListener does not change a receiver that is
		// already running.
		final BroadcastListener broadcastListener = sListener;
		try {
			final DatagramSocket socket = new DatagramSocket(port);
			sSocket = socket;
			new Thread() {
				public void run() {
					// The buffer is reused for every packet, and a datagram longer than 1024 bytes
					// is cut to that length.
					byte[] buf = new byte[1024];
					try {
						while (true) {
							DatagramPacket dp = new DatagramPacket(buf, buf.length);
							socket.receive(dp);
							String text = new String(dp.getData(), 0, dp.getLength(), "UTF-8");
							String ip = dp.getAddress().getHostAddress();
							// Only the first newline splits the text: for "Pixel\n5000\nx" the
							// title is "Pixel" and the message is "5000\nx".
							int i = text.indexOf('\n');
							if (i < 0) continue;
							listener.onRecevice(ip, dp.getPort(), text.substring(0, i), text.substring(i + 1));
							broadcastListener.receive(new Packet(ip + "\n" + text));
						}
					} catch (Exception e) {
						// Ends here once stopRecv has closed the socket
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void stopRecv() {
		if (sSocket != null) sSocket.close();
		sSocket = null;
	}

	public static interface BroadcastListener {
		void receive(Packet packet);
	}
}
