/*
 * Clears static app state that would carry into the next test: the city-switch flag, the simulated
 * location and NetUtil's kept HTTP client. Tests then drive activities through helpers that run
 * the main looper until a condition holds, act as a user would (taps, pulls, scrolls, popup rows,
 * WebView interface calls) and read back views, toasts and evaluated scripts. After each test,
 * stopServer waits for app threads to end before the server goes down.
 */
package com.welririx;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welririx.activity.CityListActivity;
import com.welririx.activity.LaunchActivity;
import com.welririx.activity.MainActivity;
import com.welririx.activity.R;
import com.welririx.data.Commons;
import com.welririx.net.NetUtil;
import com.welririx.stub.ForumServer;
import com.welririx.utils.EncryptionUtil;
import com.welririx.utils.SpUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh stub forum server on a free port, which
 * Commons.DOMAIN and Commons.DEMOCITY point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Started anew before each test and stopped after it; tests build host-named addresses from it
	 * with address(...) and compare them with Commons.DOMAIN.
	 */
	protected ForumServer server;
	/** The main screen that startApp opened. */
	protected ActivityController<MainActivity> mainController;

	@Before
	public void startServer() throws Exception {
		// Port 0 leaves the choice of port to the system, so repeated runs do not collide on a
		// fixed port.
		server = ForumServer.start(0);
		Commons.DOMAIN = server.address("local.example");
		Commons.DEMOCITY = server.address("trial.example");
		MainActivity.isSwitchCity = false;
		LocationClient.setSimulatedLocation(null);
		// NetUtil keeps its client in a private static field; nulling it by reflection keeps a
		// client from an earlier test, tied to an old server, from staying in place.
		Field client = NetUtil.class.getDeclaredField("customerHttpClient");
		client.setAccessible(true);
		client.set(null, null);
	}

	@After
	public void stopServer() throws InterruptedException {
		// A request still running would answer into the next test, so it ends first.
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to ten seconds; if an app thread is still busy after that, the
		// server is stopped anyway so the run does not hang.
		while (appThreadRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		server.stop();
		ImageLoader.getInstance().destroy();
	}

	/**
	 * Any other thread with a stack frame in com.welririx but outside com.welririx.stub counts as
	 * app work still running. The calling thread is skipped because its own stack always holds
	 * com.welririx test frames and would always match.
	 */
	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.welririx.")
						&& !frame.getClassName().startsWith("com.welririx.stub.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main thread's work, including delayed messages, until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Each round moves the main looper's clock 100 ms ahead, so posted and delayed
			// messages run without real waiting. The short real sleep lets background request
			// threads progress, and the deadline is about 15 seconds of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Points the app at the first city's forum, as the main screen does for the stored city. */
	protected void atCityForum() {
		Commons.DOMAIN = server.address("nanning.forum.example");
	}

	/** Points the app at a port of the host where nothing listens, so that its requests fail. */
	protected static void unreachable(String host) {
		// Only the port changes from the forum address, so a later atCityForum() call brings back
		// the working one.
		Commons.DOMAIN = host + ":1";
	}

	/** Pulls the list down and lets go, as a user's pull to refresh does. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected static PullToRefreshBase<?> pullToRefresh(ListView list) throws Exception {
		View view = list;
		// Climbs the parents from the list up to the PullToRefreshBase that wraps it. If there is
		// no such ancestor, this ends in a ClassCastException or a NullPointerException.
		while (!(view instanceof PullToRefreshBase)) {
			view = (View) view.getParent();
		}
		PullToRefreshBase pull = (PullToRefreshBase) view;
		pull.setRefreshing(false);
		// The refresh listener sits in the private field mOnRefreshListener and is called here
		// directly, so the refresh runs once and right away.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) listener.get(pull)).onRefresh(pull);
		return pull;
	}

	/** What the server answers at the first city's forum for the path. */
	protected byte[] serverGet(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://"
				+ server.address("nanning.forum.example") + path).openConnection();
		// Reads the whole body. For an error status, getInputStream throws an IOException, which
		// fails the calling test.
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The server's JSON answer to an API query, e.g. "mod=forum&do=comments&tid=101". */
	protected String serverJson(String query) throws Exception {
		return new String(serverGet("/app_wap.php?" + query), StandardCharsets.UTF_8);
	}

	/** A picture file of the given size in external storage: a server picture, padded. */
	protected File picture(String name, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// The name may contain directories, so the parent folders are created first.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			byte[] png = serverGet("/img/" + name + ".png");
			out.write(png);
			// The file is padded with zero bytes up to size. For example, a 100-byte PNG with size
			// 1000 gets 900 zeros, while a size below the PNG's length leaves the file at the
			// PNG's own length.
			out.write(new byte[Math.max(0, size - png.length)]);
		}
		return file;
	}

	/** Runs the main thread's pending work. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's requests in flight come back and their answers run, for a second. */
	protected void settle() {
		long end = System.currentTimeMillis() + 1000;
		// The condition depends on time, so the looper keeps running for the whole second instead
		// of stopping once the queue is empty.
		waitFor("a second", () -> System.currentTimeMillis() > end);
	}

	/** Starts the app at LaunchActivity and opens the main screen it starts, once its boards are in. */
	protected MainActivity startApp() {
		final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The lambda stores what it polls into next[0] because getNextStartedActivity removes the
		// intent from the queue, so the first non-null read must be kept.
		waitFor("the main screen to be started", () -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
		mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		final MainActivity main = mainController.get();
		// The list can exist before any board has loaded, so the adapter count is checked as well.
		waitFor("the menu boards", () -> main.findViewById(R.id.left_menu_list) != null
				&& ((ListView) main.findViewById(R.id.left_menu_list)).getAdapter().getCount() > 0);
		return main;
	}

	/** Chooses the city of the row in the city list that the main screen's title opens. */
	protected void chooseCity(MainActivity main, int row) {
		main.findViewById(R.id.tv_titlebar_city).performClick();
		// The city list is started for a result, so its intent comes from the for-result queue,
		// and its result is handed back to main with receiveResult.
		Intent cities = shadowOf(main).getNextStartedActivityForResult().intent;
		CityListActivity list = open(cities, CityListActivity.class);
		((ListView) list.findViewById(R.id.lv_city_list)).performItemClick(null, row, row);
		shadowOf(main).receiveResult(cities, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Scrolls the list to its end and tells its scroll listener, as a fling to the end does. */
	protected static void scrollToEnd(ListView list) {
		// The selection is set and idle() runs before the scroll listener hears that scrolling
		// stopped, so a listener that checks visible positions sees the list's last position,
		// footer included.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Calls a method of the page's "jsObj" interface, as the page's script does. */
	protected static void callPage(WebView webView, String method, String... args) throws Exception {
		Object jsObj = shadowOf(webView).getJavascriptInterface("jsObj");
		// Matches on name only and calls the first public method with that name. Every argument
		// goes in as a String, and an argument-count mismatch throws IllegalArgumentException.
		for (Method m : jsObj.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(jsObj, (Object[]) args);
				return;
			}
		}
		fail("no " + method);
	}

	protected static String lastUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	protected static String lastScript(WebView webView) {
		// String.valueOf turns a missing script into the text "null", so callers can call
		// startsWith before any script has run.
		return String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
	}

	/** The arguments of the page's last script, a call of the function with JSON values. */
	protected static JSONArray lastCall(WebView webView, String function) throws Exception {
		String script = lastScript(webView);
		assertTrue(script, script.startsWith(function + "(") && script.endsWith(")"));
		// The text between the outer parentheses is wrapped in brackets so the comma-separated
		// JSON arguments parse as one array. For example, exportAll("x","2") gives ["x","2"], and
		// getString(1) on it returns "2".
		return new JSONArray("[" + script.substring(function.length() + 1, script.length() - 1) + "]");
	}

	protected <T extends Activity> T open(Intent intent, Class<T> type) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Stores an account as a successful login does. */
	protected void logIn(String name, String password, String uid) throws Exception {
		// Name, encrypted password and uid go to the preferences through SpUtils, so screens
		// opened afterwards find an account without the login screen.
		SpUtils.setUserAccount(RuntimeEnvironment.getApplication(), name, EncryptionUtil.encrypt(name, password), uid);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a list between its headers and footers, each as its texts joined by "|". */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Positions run from the first item after the headers up to, but not including, the first
		// footer. Each row view is built anew by getView with no recycled view.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	/** Taps a row of the selection list that the last popup shows. */
	protected static void chooseInPopup(int row) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.posting_selection_list);
		// Clicks the row's own view rather than calling performItemClick, so the click reaches
		// listeners set on the row views.
		list.getAdapter().getView(row, null, list).performClick();
		idle();
	}

	/** The texts of the TextViews under a view, in tree order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A TextView subclass such as Button or EditText is a leaf: its text is taken and nothing
		// under it is searched. Views that are neither add nothing.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
