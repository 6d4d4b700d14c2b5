/*
 * Drives the LuaEvent socket calls: TCP servers and clients known by integer handles, and UDP
 * broadcast announcements. Each call reads inputs from a LuaEngine table and answers a handle or
 * result there at once. Connection events arrive later as NativeNet calls in LuaEngine.calls(),
 * and received data as entries in LuaEngine.pluginCalls(). Socket work runs on other threads, so
 * tests poll with drain between checks.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.lanveria.net.BroadCastHelper;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import luaengine.LuaEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
	/**
	 * The socket is closed before the port is used; getLocalPort still returns the bound port
	 * after close.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		s.close();
		return s.getLocalPort();
	}

	private static int freeUdpPort() throws Exception {
		DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Up to 300 rounds of a drain plus a 10 ms sleep, about 3 seconds; a match needs name, handle
	 * and packet text all equal.
	 */
	private static boolean pluginCalled(String name, Object handle, String packet) throws Exception {
		for (int i = 0; i < 300; i++) {
			LuaTestSupport.drain();
			for (Object[] c : LuaEngine.pluginCalls()) {
				if (c[0].equals(name) && c[1].equals(handle) && c[2].toString().equals(packet)) return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/**
	 * -1 as the default tells an unset key from a real 0 answer.
	 */
	private static int call(String table, String key, Runnable job) {
		LuaTestSupport.onLua(job);
		return LuaEngine.getInt(table, key, -1);
	}

	@Test
	public void serverAndClientTalkBothWaysAndClose() throws Exception {
		LuaTestSupport.start();
		LuaEngine.set("NewServer", "port", freePort());
		// NewServer answers its handle at once; onServerOpen arrives later.
		int server = call("NewServer", "handle", () -> LuaEvent.NewServer());
		assertTrue(LuaTestSupport.awaitCall("NativeNet.onServerOpen", 3000));
		LuaEngine.set("NewClient", "ip", "127.0.0.1");
		LuaEngine.set("NewClient", "port", LuaEngine.getInt("NewServer", "port", 0));
		int client = call("NewClient", "handle", () -> LuaEvent.NewClient());
		assertTrue(LuaTestSupport.awaitCall("NativeNet.onServerAccept", 3000));
		assertTrue(LuaTestSupport.awaitCall("NativeNet.onClientConnect", 3000));
		// The accepted connection gets a handle of its own, different from the client handle.
		int accepted = LuaEngine.getInt("onServerAccept", "client", -1);

		LuaEngine.set("ClientSend", "handle", client);
		LuaEngine.set("ClientSend", "packet", "hello");
		assertEquals(1, call("ClientSend", "result", () -> LuaEvent.ClientSend()));
		// One send is reported twice, under the accepted connection's handle and under the server
		// handle.
		assertTrue(pluginCalled("Sock::onRecv", accepted, "hello"));
		assertTrue(pluginCalled("Sock::onRecv", server, "hello"));
		assertEquals(accepted, LuaEngine.getInt("onClientRecv", "handle", -1));
		assertEquals("hello", LuaEngine.getString("onClientRecv", "packet"));

		LuaEngine.set("ClientSend", "handle", accepted);
		// packet is still hello from the table above, so this send goes from the accepted side
		// back to the client.
		LuaEvent.ClientSend();
		assertTrue(pluginCalled("Sock::onRecv", client, "hello"));
		LuaTestSupport.drain();
		assertEquals(client, LuaEngine.getInt("onClientRecv", "handle", -1));

		LuaEngine.set("DelClient", "handle", client);
		assertEquals(1, call("DelClient", "result", () -> LuaEvent.DelClient()));
		// A second delete of the same handle answers 0.
		assertEquals(0, call("DelClient", "result", () -> LuaEvent.DelClient()));
		assertTrue(LuaTestSupport.awaitCall("NativeNet.onClientClose", 3000));
		LuaEngine.set("DelServer", "handle", server);
		assertEquals(1, call("DelServer", "result", () -> LuaEvent.DelServer()));
		assertEquals(0, call("DelServer", "result", () -> LuaEvent.DelServer()));
		assertTrue(LuaTestSupport.awaitCall("NativeNet.onServerClose", 3000));
	}

	@Test
	public void portZeroAndAClosedPortAreRefused() throws Exception {
		LuaTestSupport.start();
		LuaEngine.set("NewServer", "port", 0);
		// Port 0 is refused with result 0 instead of binding an ephemeral port.
		assertEquals(0, call("NewServer", "result", () -> LuaEvent.NewServer()));
		LuaEngine.set("NewClient", "ip", "127.0.0.1");
		// Nothing listens on a freshly freed port, so a handle is still returned but onClientError
		// reports error 1 for it and onClientConnect never comes.
		LuaEngine.set("NewClient", "port", freePort());
		int client = call("NewClient", "handle", () -> LuaEvent.NewClient());
		assertTrue(LuaTestSupport.awaitCall("NativeNet.onClientError", 3000));
		assertEquals(client, LuaEngine.getInt("onClientError", "handle", -1));
		assertEquals(1, LuaEngine.getInt("onClientError", "error", -1));
		assertFalse(LuaEngine.calls().contains("NativeNet.onClientConnect"));
	}

	@Test
	public void announcementReachesLuaUntilStopped() throws Exception {
		LuaTestSupport.start();
		// Sending to loopback lets the receiver in this test hear the announcement.
		BroadCastHelper.mBroadcastAddress = "127.0.0.1";
		int port = freeUdpPort(), castPort = freeUdpPort();
		LuaEngine.set("StartRecvBroadcast", "port", castPort);
		LuaEngine.set("StartBroadcast", "port", port);
		LuaEngine.set("StartBroadcast", "cast_port", castPort);
		LuaTestSupport.onLua(() -> LuaEvent.StartRecvBroadcast());
		LuaTestSupport.onLua(() -> LuaEvent.StartBroadcast());
		try {
			assertTrue(LuaTestSupport.awaitCall("NativeNet.onRecvBroadcast", 3000));
			// The packet is three lines: sender IP, device model, and the announced port.
			String text = "127.0.0.1\n" + Build.MODEL + "\n" + port;
			assertEquals(text, LuaEngine.getString("onRecvBroadcast", "packet"));
			// The first plugin call carries sender IP, port, model and port again.
			Object[] sock = LuaEngine.pluginCalls().get(0);
			assertEquals("[Sock::onBroadcast, 127.0.0.1, " + port + ", " + Build.MODEL + ", " + port + "]",
					Arrays.toString(sock));

			// The sender repeats every second: a silence of 1.5 s with the other side on shows a stop.
			LuaTestSupport.onLua(() -> LuaEvent.StopBroadcast());
			// The reset clears recorded calls so the wait below only sees announcements sent after
			// the stop.
			LuaEngine.reset();
			assertFalse(LuaTestSupport.awaitCall("NativeNet.onRecvBroadcast", 1500));
			LuaEngine.set("StartBroadcast", "port", port);
			LuaEngine.set("StartBroadcast", "cast_port", castPort);
			LuaTestSupport.onLua(() -> LuaEvent.StartBroadcast());
			assertTrue(LuaTestSupport.awaitCall("NativeNet.onRecvBroadcast", 3000));
			// Second phase: the sender runs again and only the receiver is stopped.
			LuaTestSupport.onLua(() -> LuaEvent.StopRecvBroadcast());
			LuaEngine.reset();
			assertFalse(LuaTestSupport.awaitCall("NativeNet.onRecvBroadcast", 1500));
		} finally {
			// Both stops run even when an assertion fails, so sockets do not carry into later
			// tests.
			LuaEvent.StopBroadcast();
			LuaEvent.StopRecvBroadcast();
		}
	}
}
