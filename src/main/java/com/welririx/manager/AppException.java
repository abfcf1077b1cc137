/*
 * Wraps request failures in one checked exception tagged with a kind. The static factories are the
 * only way to build one, and makeToast turns the kind into a short message.
 */
package com.welririx.manager;

import android.content.Context;
import android.widget.Toast;

/**
 * A failed request: the answer could not be parsed (json), the server answered with another
 * status than 200 (http), or the network failed (network).
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_JSON = 1;
	public static final int TYPE_HTTP = 2;
	public static final int TYPE_NETWORK = 3;

	private final int type;
	/**
	 * The HTTP status for TYPE_HTTP, else 0.
	 */
	private final int code;

	private AppException(int type, int code, Exception cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	public static AppException http(int statusCode) {
		// There is no cause, only the status. For example, 404 shows as "(404)" in the toast.
		return new AppException(TYPE_HTTP, statusCode, null);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	/**
	 * Tells the user which of the three went wrong.
	 */
	public void makeToast(Context context) {
		String text;
		switch (type) {
		case TYPE_JSON:
			text = "数据解析错误";
			break;
		case TYPE_HTTP:
			text = "服务器出错(" + code + ")，请稍后再试";
			break;
		// The network kind and any unknown type share this message.
		default:
			text = "网络连接失败，请检查网络";
			break;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
