/*
 * Collects a real name and an ID-card number, checks them locally and reports them to the server,
 * then closes the login view when the server accepts them. onCreateView reads the account from the
 * arguments and wires the views. The finish button runs verifyAndSubmit, which calls
 * submitRealName only for input that passes the local checks. The response observer reports the
 * outcome to the static WySDK real-name callback when one is set. On success it also runs the
 * fusion action, shows a toast and calls closeLogin. While the fragment is resumed the back key is
 * consumed.
 */
package com.lorlenix.sdk.user.login.realname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.RealNameInfo;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.ImageLoader;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

public class RealNameFragment extends BaseFragment implements View.OnClickListener {
	private ImageView closeButton;
	private EditText nameEdit;
	private EditText idCardEdit;
	private LinearLayout realNameLayout;
	private LinearLayout backgroundLayout;
	private ImageView backgroundImage;
	private Button finishButton;
	/**
	 * Account handed over in the arguments. It stays null when there are no arguments, and it is
	 * passed on unchanged to the request and to closeLogin.
	 */
	private UserInfo accountInfo;

	private void initViews(View view) {
		this.realNameLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_real_name_ll", "id"));

		this.nameEdit = (EditText) view.findViewById(SdkUtils.getResourceId("wy_real_name_et", "id"));
		this.idCardEdit = (EditText) view.findViewById(SdkUtils.getResourceId("wy_real_id_card_et", "id"));
		this.finishButton = (Button) view.findViewById(SdkUtils.getResourceId("wy_finish_btn", "id"));
		this.closeButton = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_close_real_name_btn", "id"));
		this.backgroundLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_real_name_bg_ll", "id"));
		this.backgroundImage = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_real_name_bg_iv", "id"));
		// A non-empty background URL shows the background block and loads the image. An empty URL
		// hides it. Visibility is changed only when it differs from the wanted state.
		if (!TextUtils.isEmpty(SdkConfig.backgroundImageUrl)) {
			if (this.backgroundLayout.getVisibility() == View.GONE) {
				this.backgroundLayout.setVisibility(View.VISIBLE);
			}
			ImageLoader.loadImage(SdkConfig.backgroundImageUrl, this.backgroundImage);
		} else if (this.backgroundLayout.getVisibility() == View.VISIBLE) {
			this.backgroundLayout.setVisibility(View.GONE);
		}
		// When the configured login action contains the mandatory flag, the close button is
		// hidden, so the finish button is the form's only remaining control.
		if (SdkConfig.loginActionType.contains("real_name_must")) {
			this.closeButton.setVisibility(View.GONE);
		}
		MarqueTextView.hideInputOnFocusLost(this.idCardEdit);

		this.finishButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);

		ViewUtil.adaptLayout(realNameLayout);
		ViewUtil.adaptView(this.finishButton);
	}

	/**
	 * Both inputs are trimmed first, and the empty checks run before SdkUtils.isIdCard. For
	 * example, a name of three spaces trims to "" and only shows the toast, with no request sent.
	 */
	private void verifyAndSubmit(UserInfo userInfo) {
		String idCard = getIdCard();
		String realName = getRealName();
		if ((!TextUtils.isEmpty(idCard)) && (!TextUtils.isEmpty(realName))
				&& (SdkUtils.isIdCard(idCard))) {
			submitRealName(idCard, realName, userInfo);
		} else {
			showMsg(
					SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_identification_info", "string")));
		}
	}

	private void showMsg(String string) {
		ToastUtils.showLongToast(string);
	}

	/**
	 * The close button also calls this with isSuccess true and an empty message, the same values a
	 * successful submission passes.
	 */
	public void closeLogin(boolean isSuccess, UserInfo accountInfo, String msg) {
		WyMiddle.removeLoginView(isSuccess, accountInfo, msg);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Ids are resolved by name at run time through SdkUtils, so they are compared with if/else
		// rather than a switch on constants.
		if (view.getId() == SdkUtils.getResourceId("wy_close_real_name_btn", "id")) {
			closeLogin(true, this.accountInfo, "");
		} else if (view.getId() == SdkUtils.getResourceId("wy_finish_btn", "id")) {
			verifyAndSubmit(this.accountInfo);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_real_name", "layout"), container, false);
		rootView.setOnTouchListener(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The key comes from a string resource. SwitchLoginAccountFragment.openRealName stores
			// the account under this same key.
			this.accountInfo = bundle
					.getParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")));
		}
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable in touch mode and hold focus, otherwise the key listener
		// set below receives no key events.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 屏蔽返回键
				if ((KeyEvent.ACTION_UP == event.getAction()) && (KeyEvent.KEYCODE_BACK == keyCode)) {
					// Only the up event of BACK is consumed. The down event and every other key
					// fall through with false.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Sends the name, the ID and the account through RequestFactory and ApiClient. The result is
	 * handled only inside the observer below, so this method returns before the server answers.
	 */
	public void submitRealName(String idCard, String realName, UserInfo userInfo) {
		ApiClient.getInstance().reportRealName(RequestFactory.getInstance().buildRealNameRequest(realName, idCard, userInfo),
				new WyObserver<ResponseBody>("") {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
					}

					@Override
					public void onNext(@NonNull ResponseBody responseBody) {
						// getBody is read only after super.onNext has received the response body.
						super.onNext(responseBody);
						try {
							ResultRealNameBody
									resultRealNameBody = getBody(ResultRealNameBody.class);

							if (resultRealNameBody != null) {
								// A null status throws at this equals call and ends in the catch
								// block, which reports failure to the callback.
								if (resultRealNameBody.getStatus().equals("ok")) {
									// The success info is built from the locally entered values,
									// not from anything in the response.
									RealNameInfo realNameInfo = new RealNameInfo(realName, idCard);
									if (WySDK.sCallBackListenerRealName != null) {
										WySDK.sCallBackListenerRealName.onSuccess(realNameInfo);
									}
									FusionUtil.getInstance().fusionRealNameAction("");
									showMsg(SdkUtils.getStringById(
											SdkUtils.getResourceId("wy_real_name_success", "string")));
									closeLogin(true, accountInfo, "");
									// Passing 0 and 0 turns off the activity transition animation
									// that follows closing the login view.
									getActivity().overridePendingTransition(0, 0);
								} else {
									if (WySDK.sCallBackListenerRealName != null) {
										WySDK.sCallBackListenerRealName.onFail(resultRealNameBody.getErrmsg());
									}
									LogUtil.logWarn(resultRealNameBody.getErrmsg());
									showMsg(resultRealNameBody.getErrmsg());
								}
							} else {
								if (WySDK.sCallBackListenerRealName != null) {
									WySDK.sCallBackListenerRealName.onFail(
											SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string"))
													+ ",msg:resultRealNameBody is null");
								}
								showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string")));
							}
						} catch (Exception e) {
							if (WySDK.sCallBackListenerRealName != null) {
								WySDK.sCallBackListenerRealName.onFail(
										SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string"))
												+ ",msg:" + e);
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onComplete() {
						super.onComplete();
					}

					@Override
					public void onError(@NonNull Throwable e) {
						super.onError(e);
						if (WySDK.sCallBackListenerRealName != null) {
							WySDK.sCallBackListenerRealName
									.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"))
											+ ",msg:" + e);
						}
						LogUtil.logError("实名认证错误，请检查");
					}
				});
	}

	/**
	 * The ID text is trimmed, so leading or trailing spaces never reach isIdCard or the request.
	 */
	public String getIdCard() {
		return this.idCardEdit.getText().toString().trim();
	}

	public String getRealName() {
		return this.nameEdit.getText().toString().trim();
	}
}
