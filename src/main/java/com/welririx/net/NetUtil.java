/*
 * Sends HTTP requests through one lazily built, shared Apache client and returns response bodies
 * as strings; it also answers simple connectivity questions. post and get take a RequestObject
 * that supplies the URL, timeout, parameters, files and cookie flags, while getResponseString and
 * requestGet take a bare URL. Each request path gets the shared client, sets gzip acceptance and
 * optional cookies, executes, and on status 200 unzips the body if needed and reads it with
 * getResponseContent. Cookie stores set on the shared client stay in place for later calls, and
 * cookies returned by the server can be copied into CookieUtil's cache.
 */
package com.welririx.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welririx.manager.AppException;
import com.welririx.model.RequestObject;
import com.welririx.utils.CookieUtil;
import com.welririx.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetUtil {
	private static final String TAG = NetUtil.class.getSimpleName();

	private static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * Built once by getNewHttpClient and reused by every request method, so a cookie store set by
	 * one call stays in place until a later call replaces it.
	 */
	private static DefaultHttpClient customerHttpClient;

	public static String post(RequestObject ro) throws AppException {

		DefaultHttpClient client = getNewHttpClient(ro.getContext());
		// post请求
		String url = ro.getUrl();
		HttpPost post = new HttpPost(url);

		HttpParams params = new BasicHttpParams();
		// A timeout of 0 leaves these request params empty, so the client's own 5-second connect
		// and read defaults apply instead.
		if (ro.getTimeout() != 0) {
			HttpConnectionParams.setConnectionTimeout(params, ro.getTimeout());
			HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		}
		post.setParams(params);
		post.setHeader("Accept-Encoding", "gzip");
	
		
		
		System.out.println("net url=\n" + ro.getUrl());
		try {
			// 设置post请求参数
			MultipartEntity mpEntity = new MultipartEntity();
			// Each simple value is URL-encoded first and then sent as a UTF-8 text part, so the
			// server receives the encoded form inside the multipart body.
			if (ro.getSimpleParams() != null) {
				Map<String, String> paramsMap = ro.getSimpleParams();
				if (paramsMap != null && !paramsMap.isEmpty()) {
					for (Entry<String, String> entry : paramsMap.entrySet()) {
						mpEntity.addPart(entry.getKey(), new StringBody(
								URLEncoder.encode(entry.getValue()),
								Charset.forName(CHARSET_UTF8)));
					}
				}
			}

			// Files become parts named by their 1-based position: with two files, the parts are
			// "file1" and "file2". The file list must not be null, since its size is read
			// directly.
			if (ro.getFileLists().size() != 0) {
				for (int i = 0; i < ro.getFileLists().size(); i++) {
					FileBody fileBody = new FileBody(ro.getFileLists().get(i));
					String fpath = "file" + (i + 1);
					mpEntity.addPart(fpath, fileBody);
				}
			}
			post.setEntity(mpEntity);
			
			// 添加cookie
			if (ro.isWithCookie()) {
				// A fresh store holding only the status cookie replaces the shared client's store.
				// If no such cookie exists, the store set by an earlier call stays in use.
				CookieStore cookieStore = new BasicCookieStore();
				// 取得客户端cookie，并添加到cookiestore。
				BasicClientCookie cookie = CookieUtil
						.getCookieMopStatus(ro.getContext());
				if (cookie != null) {
					cookieStore.addCookie(cookie);
					client.setCookieStore(cookieStore);
				}
			}
			// 执行http

			HttpResponse response = client.execute(post);

			// 状态
			int nHttpCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes, is reported as an HTTP error;
			// its body is read off first so that the connection goes back to the pool.
			if (nHttpCode != HttpStatus.SC_OK) {
				consume(response);
				throw AppException.http(nHttpCode);
			} else if (nHttpCode == HttpStatus.SC_OK) {
				// 获取返回消息
				InputStream in = response.getEntity().getContent();
				// 判断是否压缩
				Header he = response.getFirstHeader("Content-Encoding");
				if (he != null && he.getValue().equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				}
				String json = getResponseContent(in);
				// 更新Cookie
				if (ro.isUpdateCookie()) {
					// Every cookie now in the client's store is cached under its name, which
					// includes any cookie this request sent as well as any the server set.
					List<Cookie> updateCookies = client.getCookieStore()
							.getCookies();
					if (updateCookies != null && !updateCookies.isEmpty()) {
						for (Cookie cookie : updateCookies) {
							CookieUtil.cacheCookie(cookie.getName(), cookie);
						}
					}
				}
				return json;
			}
		} catch (AppException e) {
			// Rethrown as is, so the HTTP status error above is not wrapped again by the generic
			// handlers below.
			throw e;
		} catch (UnsupportedEncodingException e) {
			throw AppException.network(new IOException());
		} catch (IOException e) {
			throw AppException.network(e);
		} catch (Exception e) {
			throw AppException.network(new IOException());
		}

		// Java does not treat the if/else-if pair as covering every case, so the method needs a
		// final statement here; a real status always takes one of the two branches.
		throw AppException.network(new IOException());

	}

	/**
	 * get方式发送
	 * 
	 * @param ro
	 * @return
	 * @throws AppException
	 */
	public static String get(RequestObject ro) throws AppException {
		DefaultHttpClient client = getNewHttpClient(ro.getContext());
		// get请求
		String url = ro.getUrl() + getRequestParams(ro);
		Log.i(TAG, "url:" + url);
		// 设置get请求参数
		HttpGet get = new HttpGet(url);

		HttpParams params = new BasicHttpParams();
		if (ro.getTimeout() != 0) {
			HttpConnectionParams.setConnectionTimeout(params, ro.getTimeout());
			HttpConnectionParams.setSoTimeout(params, ro.getTimeout());
		}
		get.setParams(params);
		get.setHeader("Accept-Encoding", "gzip");
		
		
		// 添加cookie
		if (ro.isWithCookie()) {
			CookieStore cookieStore = new BasicCookieStore();
			// 取得客户端cookie，并添加到cookiestore。
			BasicClientCookie cookie = CookieUtil.getCookieMopStatus(ro
					.getContext());
			if (cookie != null) {
				cookieStore.addCookie(cookie);
				client.setCookieStore(cookieStore);
			}
		}
		try {
			// 执行http，返回结果
			HttpResponse response = client.execute(get);
			// 状态
			int nHttpCode = response.getStatusLine().getStatusCode();
			if (nHttpCode != HttpStatus.SC_OK) {
				consume(response);
				throw AppException.http(nHttpCode);

			} else if (nHttpCode == HttpStatus.SC_OK) {
				// 获取返回消息
				InputStream in = response.getEntity().getContent();
				// 判断是否压缩
				Header he = response.getFirstHeader("Content-Encoding");
				if (he != null && he.getValue().equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				}

				String json = getResponseContent(in);
				// 更新Cookie
				if (ro.isUpdateCookie()) {
					List<Cookie> updateCookies = client.getCookieStore()
							.getCookies();
					if (updateCookies != null && !updateCookies.isEmpty()) {
						for (Cookie cookie : updateCookies) {
							CookieUtil.cacheCookie(cookie.getName(), cookie);
						}
					}
				}
				// Unlike post, a 200 response with an empty or blank body is reported as a network
				// error rather than returned.
				if (StringUtils.isBlank(json)) {
					throw AppException.network(new IOException());
				} else {
					return json;
				}
			}
		}  catch (IOException e) {
			e.printStackTrace();
			throw AppException.network(e);
		}
		throw AppException.network(new IOException());

	}

	/**
	 * Sends every cached cookie, uses fixed 5-second timeouts, and lets IOException and
	 * ClientProtocolException reach the caller unwrapped.
	 */
	public static String getResponseString(Context context,String url) throws AppException,
			ClientProtocolException, IOException {
		// 获取新的httpclient实例
		DefaultHttpClient client = getNewHttpClient(context);
		// 设置get请求
		HttpGet get = new HttpGet(url);
		// 设置get请求参数
		HttpParams params = new BasicHttpParams();
		// 5秒钟连接超时
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		// 5秒钟读取超时
		HttpConnectionParams.setSoTimeout(params, 5000);
		get.setParams(params);
		get.setHeader("Accept-Encoding", "gzip");
		// All cookies from CookieUtil's cache are loaded into a new store, which then becomes the
		// shared client's store for this and later calls.
		CookieStore cookieStore = new BasicCookieStore();
		// 取得客户端cookie，并添加到cookieStroe
		Map<String, Cookie> cookies = CookieUtil.getCookies();
		Set<String> keys = cookies.keySet();
		for (String key : keys) {
			Cookie cookie = cookies.get(key);
			cookieStore.addCookie(cookie);
		}
		client.setCookieStore(cookieStore);
		// 执行http，返回结果
		HttpResponse response = client.execute(get);
		// 状态
		int nHttpCode = response.getStatusLine().getStatusCode();
		if (nHttpCode != HttpStatus.SC_OK) {
			consume(response);
			throw AppException.http(nHttpCode);
		}

		String resultStr = null;
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// 获取返回消息
			InputStream in = response.getEntity().getContent();

			// 判断是否压缩
			Header he = response.getFirstHeader("Content-Encoding");
			if (he != null && he.getValue().equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			}
			resultStr = getResponseContent(in);
			// 更新Cookie
			List<Cookie> updateCookies = client.getCookieStore().getCookies();
			if (cookies != null && !updateCookies.isEmpty()) {
				for (Cookie cookie : updateCookies) {
					CookieUtil.cacheCookie(cookie.getName(), cookie);
				}
			}

		}
		return resultStr;
	}

	// 从服务器端返回的InputStream获取返回信息，用StringBuffer累积返回信息
	private static String getResponseContent(InputStream in) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(in, "utf-8"));

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					// Closing the reader also closes the wrapped gzip or entity stream beneath it.
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Has no status check: any non-200 response returns null, its body read off. No cookie store
	 * is set here, so the shared client's last store is used.
	 */
	public static String requestGet(Context context, String url)
			throws AppException, ClientProtocolException, IOException {
		// The params set below are empty, so the shared client's defaults decide the connect and
		// read timeouts.
		HttpClient client = getNewHttpClient(context);
		// get请求
		HttpGet get = new HttpGet(url);
		// 设置get请求参数
		HttpParams params = new BasicHttpParams();
		get.setParams(params);
		get.setHeader("Accept-Encoding", "gzip");

		// 执行http，返回结果
		HttpResponse response = null;
		String resultStr = null;
		response = client.execute(get);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// 获取返回消息
			InputStream in = response.getEntity().getContent();

			// 判断是否压缩
			Header he = response.getFirstHeader("Content-Encoding");
			if (he != null && he.getValue().equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			}

			// Any other status leaves resultStr null, so callers must treat null as an
			// unsuccessful request.
			resultStr = getResponseContent(in);
		} else {
			consume(response);
		}

		return resultStr;
	}

	/** Reads off the body of an answer that is not used, which frees its pooled connection. */
	private static void consume(HttpResponse response) throws IOException {
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
	}

	private static String getRequestParams(RequestObject vo) {
		StringBuilder sb = new StringBuilder();
		boolean isFirstParam = true;
		// 简单的键值对类型的参数
		Map<String, String> requestParams = vo.getSimpleParams();
		// The "?" is written only when at least one pair follows, so a request with no parameters
		// gets an empty suffix and the URL is left unchanged.
		if (requestParams != null && !requestParams.isEmpty()) {
			sb.append("?");
			isFirstParam = false;
			Set<String> requestKeys = requestParams.keySet();

			// Keys are appended as given and only values are encoded, so a key containing "&" or
			// "=" would change the query.
			for (String name : requestKeys) {
				sb.append(name).append("=").append(encode(requestParams.get(name)));
				sb.append("&");
			}
		}
		// 其他的请求参数队列/多个参数
		List<String[]> extraParams = vo.getExtraParams();
		if (extraParams != null && !extraParams.isEmpty()) {
			if (isFirstParam)
				sb.append("?");

			// Each array is read as a pair: index 0 is the name and index 1 is the value. This
			// allows the same name to appear more than once, for example two "id" entries.
			for (String[] extraParam : extraParams) {
				sb.append(extraParam[0]).append("=").append(encode(extraParam[1]));
				sb.append("&");
			}

		}

		// Every pair is written with a trailing "&", and the last character is dropped. For
		// example {a=1} plus extra [b,2] gives "?a=1&b=2&", which becomes "?a=1&b=2". Values are
		// URL-encoded as UTF-8.
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";

	}

	private static String encode(String value) {
		try {
			// String.valueOf turns a null value into the text "null". Spaces become "+" and "&"
			// becomes "%26", so "a b&c" encodes as "a+b%26c".
			return URLEncoder.encode(String.valueOf(value), CHARSET_UTF8);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this wrap turns a checked
			// exception that cannot occur into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one client. The context argument
	 * plays no part in building it.
	 */
	private static synchronized DefaultHttpClient getNewHttpClient(Context context) {
		if (customerHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET_UTF8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

			// 超时设置
			/* 从连接池中取连接的超时时间 */
			ConnManagerParams.setTimeout(params, 2000);
			/* 连接超时 */
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(params, 5000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, params);

		}
		return customerHttpClient;
	}

	public static boolean isWifiDataEnable(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 状态
		NetworkInfo networkInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True while Wi-Fi is connected or still connecting, even if no data can flow yet.
		bisConnFlag = networkInfo.isConnectedOrConnecting();
		return bisConnFlag;
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, and this method returns
		// false.
		return workinfo != null && workinfo.isAvailable();
	}

	public static NetworkInfo getActiveNetWork(Context ctx) {
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, so callers must check for it before use.
		return conn.getActiveNetworkInfo();
	}

}
