/*
 * Checks LuaEvent helpers that read inputs from a LuaEngine table and write answers back: a SHA-1
 * hex digest, unescaping of JSON unicode escapes, dispatch to an EventCenter processor, the push
 * client id, and analytics reports. Each test sets inputs with LuaEngine.set, runs the call on the
 * Lua thread through onLua, then reads the output table.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;

import analytics.Analytics;

import com.igexin.sdk.PushManager;
import com.lanveria.entity.common.EventCenter;

import java.util.ArrayList;
import java.util.List;

import luaengine.LuaEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaUtilitiesTest {
	@Before
	public void start() {
		LuaTestSupport.start();
	}

	@Test
	public void sha1AndDecodeJsonUnicodeAnswerLua() {
		LuaEngine.set("sha1", "input", "abc");
		LuaTestSupport.onLua(LuaEvent::sha1);
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", LuaEngine.getString("sha1", "output"));
		// The Java literal holds a real backslash, so the input carries a six-character escape
		// inside JSON text, and the result must hold the decoded character with the JSON around it
		// unchanged.
		LuaEngine.set("DecodeJsonUnicode", "str", "{\"a\":\"\\u4e2d\"}");
		LuaTestSupport.onLua(LuaEvent::DecodeJsonUnicode);
		assertEquals("{\"a\":\"中\"}", LuaEngine.getString("DecodeJsonUnicode", "result"));
	}

	@Test
	public void dispatchEventReachesTheRegisteredProcessor() {
		final List<String> seen = new ArrayList<String>();
		// The processor joins event and param with a colon, so one assertion shows both reached it
		// unchanged and only once.
		EventCenter.getInstance().registEvent("plugin", (event, param) -> seen.add(event + ":" + param));
		LuaEngine.set("DispatchEvent", "event", "plugin");
		LuaEngine.set("DispatchEvent", "param", "{\"x\":1}");
		LuaTestSupport.onLua(LuaEvent::dispatchEvent);
		assertEquals("[plugin:{\"x\":1}]", seen.toString());
	}

	@Test
	public void getClientIdGivesThePushClientIdOrEmpty() {
		// A null client id must come back as an empty string, not as null.
		PushManager.getInstance().setClientid(null);
		LuaTestSupport.onLua(LuaEvent::GetClientId);
		assertEquals("", LuaEngine.getString("GetuiPush", "clientid"));
		PushManager.getInstance().setClientid("cid-42");
		LuaTestSupport.onLua(LuaEvent::GetClientId);
		assertEquals("cid-42", LuaEngine.getString("GetuiPush", "clientid"));
	}

	@Test
	public void flurryEventsAndErrorsReachAnalytics() {
		LuaEngine.set("FlurryEvent", "eventName", "level_up");
		LuaEngine.set("FlurryError", "error", "boom");
		LuaTestSupport.onLua(LuaEvent::FlurryEvent);
		LuaTestSupport.onLua(LuaEvent::FlurryError);
		// Only the last two reports are compared, because the shared list may already hold reports
		// from startup; their order must match the order of the two calls.
		List<String> reports = Analytics.reports();
		assertEquals("[event:level_up, error:boom]", reports.subList(reports.size() - 2, reports.size()).toString());
	}
}
