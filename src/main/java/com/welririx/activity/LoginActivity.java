/*
 * Lets the user sign in with a name and password, or open a registration web page whose returned
 * user name is filled into the name field. A click on login checks that both fields are non-blank,
 * copies the trimmed values into fields, shows a progress dialog and posts them from a background
 * thread. The answer comes back to the handler on the main thread. On a "success" status the
 * account is saved, RESULT_OK is set and the screen closes; any other status only shows a toast.
 * Back closes with RESULT_CANCELED.
 */
package com.welririx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.LoginResponeInfo;
import com.welririx.model.PostResult;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.EncryptionUtil;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements
	View.OnClickListener {

	private TextView tvRegist;
	private Button btnLogin;
	private TextView ed_login_username, ed_login_password;

	/**
	 * Trimmed input copied in onClick before Login starts; the login thread posts these, and the
	 * handler saves them on success.
	 */
	private String username, password;
	private ProgressDialog pd;
	private LoginResponeInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		pd = new ProgressDialog(this);
		pd.setTitle("登录");
		pd.setMessage("正在登录，请稍候...");
		// Cancelable, so the user can dismiss the wait; the handler still dismisses it when an
		// answer arrives.
		pd.setCancelable(true);
		btnLogin = (Button) findViewById(R.id.btn_login_login);
		btnLogin.setOnClickListener(this);
		tvRegist = (TextView) findViewById(R.id.tv_regist);
		ed_login_username = (TextView) findViewById(R.id.ed_login_username);
		ed_login_password = (TextView) findViewById(R.id.ed_login_password);
		tvRegist.setOnClickListener(this);
		findViewById(R.id.btn_login_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_login_login:
			if (checkInput()) {
				// Read on the main thread here, so the login thread only touches these string
				// fields and never the views.
				username = ed_login_username.getText().toString().trim();
				password = ed_login_password.getText().toString().trim();
				pd.show();
				Login();
			}
			break;
		case R.id.tv_regist:
			Intent i=new Intent(this, WebViewActivity.class);
			i.putExtra("url", "http://register.example/mobile/html/register-app.html");
			startActivityForResult(i,Commons.REGISTERREQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == Commons.REGISTERREQUEST)
				&& (resultCode == RESULT_OK)) {
			// The returned name is URL-decoded with the one-argument decode, which uses the
			// platform default charset; a blank name leaves the field unchanged.
			String userName = data.getStringExtra("userName");
			if (StringUtils.isNotBlank(userName))
				ed_login_username.setText(URLDecoder
						.decode(userName));
		}
	}

	/**
	 * Checks the name first, then the password, so only one toast shows; both are judged after
	 * trimming, so spaces alone count as empty.
	 */
	public boolean checkInput() {
		boolean result = false;
		if (ed_login_username.getText().toString().trim().length() == 0) {
			Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT)
					.show();
		} else if (ed_login_password.getText().toString().trim().length() == 0) {
			Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}

		return result;
	}

	private void Login() {
		new Thread() {
			public void run() {
				super.run();
				try {
					RequestObject ro = new RequestObject();
					ro.setContext(LoginActivity.this);
					ro.setUrl("http://" + Commons.DOMAIN + Commons.PAGE
							+ "?mod=user&do=login");
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", username);
					params.put("password", password);
					ro.setSimpleParams(params);
					PostResult loginResult = MopJsonParser.jsonStringToObject(
							NetUtil.post(ro), PostResult.class);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = loginResult;
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(LoginActivity.this);
				pd.dismiss();
				break;
			case 0:
				try {
					pd.dismiss();
					// Status strings are compared exactly; anything other than "success" or the
					// wrong-credentials text, including a null status, falls to the generic
					// failure toast.
					if ("success".equals(((PostResult) msg.obj).getStatus())) {
						Toast.makeText(LoginActivity.this, "登录成功！",
								Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						// The saved account holds the user name, the password as encrypted by
						// EncryptionUtil.encrypt with the user name, and the uid from the answer;
						// LaunchActivity reads it back for its automatic login.
						SpUtils.setUserAccount(LoginActivity.this, username,
								EncryptionUtil.encrypt(username, password),
								((PostResult) msg.obj).getUid());
						finish();
					} else if ("error:user or password error"
							.equals(((PostResult) msg.obj).getStatus())) {
						Toast.makeText(LoginActivity.this, "用户名或密码错误",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, "登录失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
}
