/*
 * Shows a launch screen while background threads fetch the app config and, if needed, the city
 * list, then always moves on to the main screen. getAppConfig's thread posts its result to the
 * handler after 2 seconds. Case 1 stores the config and either starts getCityList or opens main,
 * and case 0 fills each city's initial, replaces the stored cities and opens main. Any
 * AppException reaches case -1, which shows a toast and still opens main. autoLogin runs alongside
 * and only clears the saved account when the server's login answer has an empty uid.
 */
package com.welririx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welririx.data.Commons;
import com.welririx.database.MopDataBaseServer;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.AppConfig;
import com.welririx.model.City;
import com.welririx.model.LoginResponeInfo;
import com.welririx.model.PostResult;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.EncryptionUtil;
import com.welririx.utils.MopUtils;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchActivity extends BaseActivity {
	private static final String TAG="LaunchActivity";
	/**
	 * Written by the getCityList thread just before it sends message 0, and read by the handler's
	 * case 0 on the main thread.
	 */
	private List<City> cityList=new ArrayList<City>();
	/**
	 * Assigned at the end of onCreate, after the config thread has started; the handler's cases 1
	 * and 0 read it.
	 */
	private MopDataBaseServer boardServer;
	private LoginResponeInfo userInfo;
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both fetch threads route their AppException here, so a network or parse error still
			// leads on to the main screen.
			case -1:
				((AppException)msg.obj).makeToast(LaunchActivity.this);
				startMainActivity();
				break;
			case 0:
				List<City> tempList=new ArrayList<City>();
				try{
					for(int i=0;i<cityList.size();i++){
						City city=cityList.get(i);
						// The initial is the upper-cased first letter of the domain, e.g. domain
						// "abc" gives "A"; a blank domain gives an empty initial.
						if (!StringUtils.isBlank(city.getDomain())) {
							city.setInitial(city.getDomain().substring(0, 1).toUpperCase());
						} else {
							city.setInitial("");
						}
						tempList.add(city);
					}
					// Stored cities are cleared before the new list is inserted, so the table
					// holds only the latest download; an exception in any step still opens main.
					boardServer.deleteAllCities();
					boardServer.insertCityList(tempList);
					startMainActivity();
				}catch (Exception e) {
					startMainActivity();
				}
				break;
			case 1:
				SpUtils.setAppConfig(LaunchActivity.this, (AppConfig)msg.obj);
				// Reads the cities already stored, used below to tell whether the table is empty.
				List<City> cityLists = boardServer.getCityList("SELECT * FROM citytable");
				// Reload the city list when the server reports a change or nothing is stored yet
				if("1".equals(((AppConfig)msg.obj).getCitylist_change()) || cityLists.size() == 0){
					getCityList();
				}else{
					startMainActivity();
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// Starts the config request first; its answer drives the rest of the launch flow through
		// the handler.
		getAppConfig();
		autoLogin();
		MopUtils.SetAppInfo(this);
		boardServer=MopDataBaseServer.Instance();
	}

	private void autoLogin() {
		new Thread(){
			public void run() {
				super.run();
				try{
					String userName = SpUtils.getUserAccount(LaunchActivity.this)[1];
					String ecodePwd = SpUtils.getUserAccount(LaunchActivity.this)[2];
					String pwd = EncryptionUtil.decrypt(userName, ecodePwd);
					// An empty saved user name means no account is stored, so no login request is
					// sent.
					if(!"".equals(userName)){
						RequestObject ro = new RequestObject();
						ro.setContext(LaunchActivity.this);
						ro.setUrl("http://" + Commons.DOMAIN + Commons.PAGE + "?mod=user&do=login");
						Map<String, String> params = new HashMap<String, String>();
						params.put("username", userName);
						params.put("password", pwd);
						ro.setSimpleParams(params);
						PostResult loginResult=MopJsonParser.jsonStringToObject(
								NetUtil.post(ro), PostResult.class);
						// Only an empty uid in the answer clears the saved account; any exception
						// leaves it as it is.
						if("".equals(loginResult.getUid()))
							SpUtils.setUserAccount(LaunchActivity.this, "", "", "");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void startMainActivity() {
		Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
		startActivity(intent);
		// finish removes the launch screen, so going back from main does not return to it.
		finish();
	}

	private void getAppConfig() {
		new Thread(){
			public void run() {
				super.run();
				String url="http://" + Commons.DEMOCITY + Commons.PAGE;
				RequestObject ro=new RequestObject();
				ro.setContext(LaunchActivity.this);
				ro.setUrl(url);
				Map<String, String> params=new HashMap<String, String>();
				params.put("mod", "version");
				ro.setSimpleParams(params);
				try {
					AppConfig config=MopJsonParser.jsonStringToObject(
							NetUtil.get(ro), AppConfig.class);
					if(config!=null){
						Message msg=new Message();
						msg.what=1;
						msg.obj=config;
						// The 2000 ms delay keeps the launch screen visible for at least two
						// seconds even when the answer comes quickly.
						handler.sendMessageDelayed(msg, 2000);
					}else{
						// An answer with no config is told as one that can't be read; main still opens.
						throw AppException.json(null);
					}
				} catch (AppException e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=-1;
					msg.obj=e;
					handler.sendMessageDelayed(msg, 2000);
				}
			};
		}.start();
	}

	private void getCityList() {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String url = "http://" + Commons.DEMOCITY+"/app_wap.php?mod=citylist";
				try {
					RequestObject ro=new RequestObject();
					ro.setUrl(url);
					cityList = MopJsonParser.jsonStringToArrayList(
							NetUtil.get(ro), City.class);
					// Sent without delay, since the launch screen has already shown for two
					// seconds before case 1 started this request.
					handler.sendEmptyMessage(0);
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessageDelayed(msg, 2000);
				}
			}
		}.start();
	}
}
