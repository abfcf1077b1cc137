/*
 * Drives LoginActivity through Robolectric. type fills the user name and password fields and taps
 * the login button. The tests then read the toast, the activity's finishing state and result, and
 * the account SpUtils stored. The registration test moves into WebViewActivity, posts the sign-up
 * form straight to the local server and hands the redirect back to the page's client, so the
 * registered name returns to the login form.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welririx.activity.LoginActivity;
import com.welririx.activity.R;
import com.welririx.activity.WebViewActivity;
import com.welririx.utils.EncryptionUtil;
import com.welririx.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginTest extends AppTest {

	private LoginActivity openLogin() {
		return open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), LoginActivity.class);
	}

	/**
	 * Both fields are set before the click, so each call replaces whatever the previous call
	 * typed.
	 */
	private static void type(LoginActivity login, String name, String password) {
		((TextView) login.findViewById(R.id.ed_login_username)).setText(name);
		((TextView) login.findViewById(R.id.ed_login_password)).setText(password);
		login.findViewById(R.id.btn_login_login).performClick();
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreToldAndASuccessStoresTheAccount() throws Exception {
		LoginActivity login = openLogin();
		type(login, "", "alice123");
		assertEquals("请输入用户名", lastToast());
		// A password made only of a space still gets the prompt to enter a password.
		type(login, "alice", " ");
		assertEquals("请输入密码", lastToast());
		type(login, "alice", "nope");
		// The server answers the wrong password, so the test waits for its toast rather than
		// reading it at once, and the activity must stay open afterwards.
		waitFor("the answer", () -> "用户名或密码错误".equals(lastToast()));
		assertFalse(login.isFinishing());

		type(login, "alice", "alice123");
		waitFor("the login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The stored account comes back as an array: index 0 holds the user id, 1 the name and 2
		// the password. The password is kept encrypted and decrypts again with the user name as
		// the key.
		String[] account = SpUtils.getUserAccount(login);
		assertEquals("1", account[0]);
		assertEquals("alice", account[1]);
		assertNotEquals("alice123", account[2]);
		assertEquals("alice123", EncryptionUtil.decrypt("alice", account[2]));
	}

	@Test
	public void theRegisteredNameReturnsToTheFormAndCanLogIn() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_regist).performClick();
		Intent register = nextStarted(login);
		assertEquals(WebViewActivity.class.getName(), register.getComponent().getClassName());
		WebViewActivity web = open(register, WebViewActivity.class);
		WebView page = (WebView) web.findViewById(R.id.wv_webview);
		assertEquals("http://register.example/mobile/html/register-app.html", lastUrl(page));

		// The form goes straight to the local server behind register.example rather than through
		// the WebView. Redirects are off so the 302 and its Location header stay readable.
		HttpURLConnection form = (HttpURLConnection) new URL("http://" + server.address("register.example")
				+ "/mobile/html/register-app.html").openConnection();
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			out.write("username=dave&password=dave000".getBytes("UTF-8"));
		}
		assertEquals(302, form.getResponseCode());
		String end = form.getHeaderField("Location");
		// Handing the redirect target to the page's client ends registration: the WebViewActivity
		// must be finishing. Its result is then passed back to the login screen, which fills in
		// the new name.
		shadowOf(page).getWebViewClient().onLoadResource(page, end);
		assertTrue(web.isFinishing());
		shadowOf(login).receiveResult(register, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("dave", ((TextView) login.findViewById(R.id.ed_login_username)).getText().toString());

		type(login, "dave", "dave000");
		waitFor("the login", login::isFinishing);
		assertEquals("dave", SpUtils.getUserAccount(login)[1]);
	}
}
