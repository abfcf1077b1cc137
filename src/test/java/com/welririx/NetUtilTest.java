/*
 * Calls NetUtil against the local server. my asks the home/my endpoint, with or without the login
 * cookie, and the tests compare the raw JSON answers. The error test turns each AppException into
 * its toast to check the message for a 404 and for a server that no longer answers.
 */
package com.welririx;

import static org.junit.Assert.*;

import com.welririx.data.Commons;
import com.welririx.manager.AppException;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class NetUtilTest extends AppTest {

	private String my(boolean withCookie) throws Exception {
		RequestObject ro = new RequestObject();
		ro.setContext(RuntimeEnvironment.getApplication());
		ro.setUrl("http://" + Commons.DOMAIN + Commons.PAGE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mod", "home");
		params.put("do", "my");
		ro.setSimpleParams(params);
		ro.setWithCookie(withCookie);
		return NetUtil.get(ro);
	}

	@Test
	public void theLoginCookieNamesTheUserAndAForgedOrMissingOneIsNotLoggedIn() throws Exception {
		atCityForum();
		assertEquals("{\"status\":\"error:not login\"}", my(false));
		// Logging in alice with id 2 pairs her name with another id, and the server treats that
		// cookie as not logged in.
		logIn("alice", "alice123", "2");
		assertEquals("{\"status\":\"error:not login\"}", my(true));
		logIn("alice", "alice123", "1");
		assertTrue(my(true).startsWith("{\"userId\":\"1\",\"userName\":\"alice\""));
	}

	@Test
	public void parameterValuesReachTheServerWhole() throws Exception {
		atCityForum();
		RequestObject ro = new RequestObject();
		ro.setUrl("http://" + Commons.DOMAIN + Commons.PAGE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mod", "activity");
		params.put("do", "getlist");
		// The space inside the keyword must arrive intact. With it no event matches and
		// page_number is 0, while the same words without the space find the event whose subject
		// contains them.
		params.put("key_word", "桌游 聚会");
		ro.setSimpleParams(params);
		assertTrue(NetUtil.get(ro).startsWith("{\"page_number\":0,"));
		params.put("key_word", "桌游聚会");
		assertTrue(NetUtil.get(ro).contains("\"subject\":\"周末桌游聚会\""));
	}

	@Test
	public void otherStatusesAndAFailedConnectionAreErrors() throws Exception {
		RequestObject ro = new RequestObject();
		ro.setUrl("http://" + Commons.DOMAIN + "/missing");
		// Each error answer frees its connection, so the pool never runs dry.
		for (int i = 0; i < 3; i++) {
			try {
				NetUtil.get(ro);
				fail();
			} catch (AppException e) {
				e.makeToast(RuntimeEnvironment.getApplication());
				assertEquals("服务器出错(404)，请稍后再试", lastToast());
			}
		}
		try {
			NetUtil.post(ro);
			fail();
		} catch (AppException e) {
			e.makeToast(RuntimeEnvironment.getApplication());
			assertEquals("服务器出错(404)，请稍后再试", lastToast());
		}
		// With the server stopped the request cannot connect, which gives the network-failure
		// message instead of a status one.
		server.stop();
		try {
			NetUtil.get(ro);
			fail();
		} catch (AppException e) {
			e.makeToast(RuntimeEnvironment.getApplication());
			assertEquals("网络连接失败，请检查网络", lastToast());
		}
	}
}
