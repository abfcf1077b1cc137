/*
 * Shows the signed-in user's profile and lets the user sign in for the day or log out. onResume
 * starts a background thread that fetches the profile and then the attendance data, and posts the
 * merged User to the handler. The handler runs on the thread that built the fragment, fills the
 * views and loads the avatar. The sign button posts the attendance request and reports the outcome
 * through the same handler by message code. The views must be bound in onCreateView before any
 * handler message arrives.
 */
package com.welririx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welririx.activity.LoginActivity;
import com.welririx.activity.R;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.PostResult;
import com.welririx.model.RequestObject;
import com.welririx.model.User;
import com.welririx.net.NetUtil;
import com.welririx.utils.ImageUtil;
import com.welririx.utils.SpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class UserInfoFragment extends Fragment {

	/**
	 * Written only by handler case 0; other code reads it after the first successful refresh.
	 */
	private User userData;

	private FrameLayout layoutLoading;
	private Button btnLogOut;
	private TextView textLoading;
	private TextView textUserMp;
	private TextView textUserCredit;
	private TextView textUserName;
	private TextView textUserAge;
	private TextView textUserSex;
	private TextView textUserGroup;
	private TextView textUserDayCount;
	private Button btnSign;
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Belongs to the host activity's layout, not this fragment's view, so the activity must
	 * contain this id.
	 */
	ImageView parentUserAvatarImageView;
	private TextView parentUserNameTextView;
	/**
	 * The user id is appended to this base in handler case 0 to form the avatar address.
	 */
	private final String getAvatarURL = "http://usercenter.example/avatar.php?uid=";
	private ImageView icoUserSex;

	public UserInfoFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty first element means no saved account, which is exactly what the logout button
		// stores, so after logout no request is made on resume.
		if (!SpUtils.getUserAccount(getActivity())[0].equals("")) {
			refreshUserInfo();
		}

	}

	/**
	 * Makes two GETs in a row on one worker thread and sends message 0 only when both succeed. If
	 * the first throws, message -1 is sent and the second is skipped because user stays null. If
	 * the context is gone or the parser yields null, nothing is sent and the loading layout stays
	 * visible.
	 */
	private void refreshUserInfo() {

		new Thread() {
			@Override
			public void run() {
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "home");
				params.put("do", "my");
				ro.setContext(getActivity());
				ro.setWithCookie(true);
				ro.setUrl(url);
				ro.setSimpleParams(params);
				// Filled here and handed to the main thread, which alone sets userData.
				User user = null;

				try {

					if (ro.getContext() != null) {
						user = MopJsonParser
								.jsonStringToObject(NetUtil.get(ro), User.class);
					}
				} catch (AppException e) {
					e.printStackTrace();

					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
				if (user != null) {

					Map<String, String> paramsGetDaycount = new HashMap<String, String>();
					paramsGetDaycount.put("mod", "home");
					paramsGetDaycount.put("do", "attendance_number");

					// The same RequestObject is reused: the URL and cookie setting carry over, and
					// only the params change to ask for the attendance count.
					ro.setContext(getActivity());
					ro.setWithCookie(true);
					ro.setSimpleParams(paramsGetDaycount);

					try {

						if (ro.getContext() != null) {
							User dayCountCache = MopJsonParser.jsonStringToObject(
									NetUtil.get(ro), User.class);

							// Only the day count and attendance flag are taken from the second
							// reply; every other field comes from the first.
							if (dayCountCache != null && user != null) {
								user.setDayCount(dayCountCache.getDayCount());
								user.setAlreadyAttendance(dayCountCache
										.getAlreadyAttendance());
								handler.obtainMessage(0, user).sendToTarget();
							}

						}
					} catch (AppException e) {
						e.printStackTrace();

						Message msg = new Message();
						msg.what = -1;
						msg.obj = e;
						handler.sendMessage(msg);
					}

				}
			}
		}.start();

	}

	/**
	 * Codes: 0 carries a User, 1 to 3 are sign-in outcomes with no payload, and any other code
	 * must carry an AppException in obj or the cast below fails.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An answer that comes after the fragment has left its activity is not shown.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case 0:
					userData = (User) msg.obj;
					layoutLoading.setVisibility(View.INVISIBLE);
					textUserName.setText(userData.getUserName());
					textUserCredit.setText(userData.getCredit());
					textUserMp.setText(userData.getMp());
					textUserGroup.setText(userData.getRank());

					// Gender "0" and "1" get their own label and icon; any other value, including
					// an empty one, falls to the third branch.
					if (userData.getGender().equals("0")) {
						textUserSex.setText("保密");
						icoUserSex.setImageResource(R.drawable.ico_usercenter_secret);
					} else if (userData.getGender().equals("1")) {
						textUserSex.setText("男");
						icoUserSex.setImageResource(R.drawable.ico_usercenter_male);
					} else {
						textUserSex.setText("女");
						icoUserSex.setImageResource(R.drawable.ico_usercenter_fmale);
					}
					parentUserNameTextView.setText(userData.getUserName());

					// Loads without a target view. Only a completed load changes the avatar, which
					// is rounded first. Failed or cancelled loads leave the previous image.
					imageLoader.loadImage(getAvatarURL + userData.getUserId(),
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
															  Bitmap loadedImage) {
									parentUserAvatarImageView.setImageBitmap(ImageUtil
											.toRoundBitmap(loadedImage));
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});

					textUserDayCount.setText(userData.getDayCount());
					// A birthday of "0" is shown as a dash instead of the raw value.
					textUserAge
							.setText(userData.getBirthday().equals("0") ? "-" : userData
									.getBirthday());

					// Only the exact value "yes" disables the button and turns it gray; anything
					// else re-enables it, so a later refresh can reset the button.
					if (userData.getAlreadyAttendance().equals("yes")) {
						btnSign.setText("已签到");
						btnSign.setEnabled(false);
						btnSign.setBackgroundResource(R.drawable.shape_gray);
					} else {
						btnSign.setText("签到");
						btnSign.setEnabled(true);
						btnSign.setBackgroundResource(R.drawable.shape_yellow);
					}
					break;
				case 1:
					Toast.makeText(getActivity(), "签到成功！", Toast.LENGTH_SHORT).show();
					// Refreshes so the button and day count show the new attendance state from the
					// server.
					refreshUserInfo();
					break;
				case 2:
					Toast.makeText(getActivity(), "您今天已经签到过了哦", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
					break;
				default:
					((AppException) msg.obj).makeToast(getActivity());
					// Clicking the loading text retries the whole two-step refresh. The listener
					// is replaced on each failure, not stacked.
					textLoading.setText("获取失败,点击刷新");
					textLoading.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							refreshUserInfo();
						}
					});
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View userInfoView = inflater.inflate(R.layout.usercenter_info, container,
				false);

		layoutLoading = (FrameLayout) userInfoView
				.findViewById(R.id.layout_userinfo_loading_content);
		textUserMp = (TextView) userInfoView.findViewById(R.id.text_userinfo_mp);
		textUserCredit = (TextView) userInfoView
				.findViewById(R.id.text_userinfo_credit);
		textUserName = (TextView) userInfoView
				.findViewById(R.id.text_userinfo_username);
		textUserAge = (TextView) userInfoView
				.findViewById(R.id.text_userinfo_userage);
		textUserSex = (TextView) userInfoView
				.findViewById(R.id.text_userinfo_usersex);
		textUserGroup = (TextView) userInfoView.findViewById(R.id.text_userinfo_group);
		textUserDayCount = (TextView) userInfoView
				.findViewById(R.id.text_userinfo_day_count);
		btnLogOut = (Button) userInfoView.findViewById(R.id.btn_userinfo_logout);
		btnSign = (Button) userInfoView.findViewById(R.id.btn_userinfo_sign);
		icoUserSex = (ImageView) userInfoView.findViewById(R.id.ico_userinfo_sex);

		// Each click starts a new thread. Clicks are not blocked while a request is running; only
		// a refresh showing attendance "yes" disables the button.
		btnSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						String url = "http://" + Commons.DOMAIN + Commons.PAGE;
						RequestObject ro = new RequestObject();
						ro.setWithCookie(true);
						ro.setContext(getActivity());
						ro.setUrl(url);
						Map<String, String> params = new HashMap<String, String>();
						params.put("mod", "home");
						params.put("do", "daily_attendance");
						ro.setSimpleParams(params);
						PostResult result;
						try {
							result = MopJsonParser.jsonStringToObject(
									NetUtil.post(ro), PostResult.class);
							// Success needs an exact match, while the two errors are found by
							// substring. Any other status sends no message, so the user sees
							// nothing.
							if (result.getStatus().equals("success")) {
								handler.sendEmptyMessage(1);
							} else if (result.getStatus().contains(
									"error:already attendance")) {
								handler.sendEmptyMessage(2);
							} else if (result.getStatus().contains(
									"error:not login")) {
								handler.sendEmptyMessage(3);
							}
						} catch (AppException e) {
							e.printStackTrace();

							Message msg = new Message();
							msg.what = -1;
							msg.obj = e;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		});

		imageLoader = ImageLoader.getInstance();
		// The avatar is cached in memory only, and one drawable serves for loading, empty and
		// failed states.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_top)
				.showImageForEmptyUri(R.drawable.img_top)
				.showImageOnFail(R.drawable.img_top).cacheInMemory(true)
				.cacheOnDisc(false).build();

		// Needs the fragment to be attached already. Both views are looked up in the activity, so
		// the header they update is outside this fragment.
		parentUserNameTextView = (TextView) getActivity().findViewById(
				R.id.text_usercenter_username);
		parentUserAvatarImageView = (ImageView) getActivity().findViewById(
				R.id.img_usercenter_avatar);

		textLoading = (TextView) userInfoView
				.findViewById(R.id.text_userinfo_loading_state);

		btnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the saved account with empty strings so the onResume check skips
				// refreshing. The login screen is then started through the activity, so the
				// activity, not this fragment, receives its result.
				SpUtils.setUserAccount(getActivity(), "", "", "");
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent,
						Commons.LOGIN_REQUESTCODE);

			}
		});

		return userInfoView;
	}
}
