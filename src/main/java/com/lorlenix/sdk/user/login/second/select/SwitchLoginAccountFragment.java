/*
 * Shows the selected stored account and lets the user pick or delete another from a dropdown
 * popup, then logs in with it through an AccountSelectPresenter. The starting account comes from
 * the arguments in onCreate. The first tap on the switch bar asks the presenter to load the
 * accounts, showAccountPopup then builds and shows the popup, and later taps only toggle it. Each
 * row reports taps through an ItemActionListener that updates currentAccount, rebuilds the rows
 * and passes deletions to the presenter. Login hides this fragment and posts loginRunnable.
 * openRealName and openBindPhone stack a new fragment in wy_base_fragment with the account in its
 * arguments.
 */
package com.lorlenix.sdk.user.login.second.select;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.first.FirstLoginFragment;
import com.lorlenix.sdk.user.login.first.FirstLoginModel;
import com.lorlenix.sdk.user.login.first.FirstLoginPresenterImpl;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.ImageLoader;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

import java.util.List;

public class SwitchLoginAccountFragment extends BaseFragment implements AccountSelectView, View.OnClickListener {
	// 账号切换栏，点击展开账号列表
	private LinearLayout switchAccountLayout;
	// 已有账号布局
	private LinearLayout existingAccountLayout;
	// logo图片
	private ImageView logoImage;
	// logo文字
	private TextView titleText;
	// 账号名称
	private TextView accountText;
	// 登录账号类型图标
	private ImageView accountTypeIcon;
	// 切换登录方式文字按钮
	private TextView otherLoginWayText;
	// 登录按钮
	private Button loginButton;

	// 帐号列表Popup弹窗
	private PopupWindow popupWindow;
	// 当前选中的账户
	private UserInfo currentAccount;

	// 帐号信息
	private List<UserInfo> accountList;

	// 帐号列表弹窗的内容布局
	private LinearLayout popupContentLayout;

	/**
	 * Null until setPresenter is called. The paths that reach the presenter call checkPresenter
	 * first.
	 */
	private AccountSelectPresenter presenter;

	/**
	 * Positions are indices into accountList at the moment the rows were built. Every deletion
	 * rebuilds the rows, so the indices stay in line with the list.
	 */
	private interface ItemActionListener {
		void onDelete(int position);

		void onSelect(int position);
	}

	/**
	 * Picks the icon by comparing the login type with string resources. A type matching none of
	 * the four leaves the icon unchanged, unlike createAccountItem, which falls back to the phone
	 * icon. A null currentAccount changes nothing.
	 */
	private void updateAccountIcon() {
		if (currentAccount != null) {
			accountText.setText(currentAccount.getAccount());
			String accountType = currentAccount.getLoginType();
			if (SdkUtils
					.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"))
					.equals(accountType)) {
				accountTypeIcon.setImageResource(
						SdkUtils.getResourceId("wy_iv_visitor_login", "drawable"));
			} else if (SdkUtils
					.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string"))
					.equals(accountType)) {
				accountTypeIcon.setImageResource(
						SdkUtils.getResourceId("wy_iv_account_login", "drawable"));
			} else if (SdkUtils
					.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string"))
					.equals(accountType)) {
				accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_wx_login", "drawable"));
			} else if (SdkUtils
					.getStringById(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string"))
					.equals(accountType)) {
				accountTypeIcon.setImageResource(
						SdkUtils.getResourceId("wy_iv_phone_login", "drawable"));
			}
		}
	}

	/**
	 * Rebuilds every row from accountList. It does nothing until showAccountPopup has created
	 * popupContentLayout. Dividers go only between rows, so three accounts give three rows and two
	 * dividers.
	 */
	private void refreshAccountList() {
		if (popupContentLayout != null) {
			popupContentLayout.removeAllViews();
			for (int i = 0; i < accountList.size(); i++) {
				View itemView = createAccountItem(accountList.get(i), i, new ItemActionListener() {
					@Override
					public void onDelete(int position) {
						if (!checkPresenter()) {
							return;
						}
						// The account is read before the removal because remove shifts every later
						// index down by one.
						UserInfo user = accountList.get(position);
						accountList.remove(position);
						refreshAccountList(); // 刷新列表
						// Deleting the selected account selects the new first account. Deleting any
						// other row leaves currentAccount as it was.
						if (currentAccount != null && TextUtils.equals(user.getUid(), currentAccount.getUid()) && accountList.size() > 0) {
							currentAccount = accountList.get(0); // 默认选中第一个
							updateAccountIcon();
						}

						// Storage is changed only after the list and the rows are updated. If the
						// presenter is missing, the early return above leaves the list untouched.
						presenter.deleteAccount(user.getUid());
					}

					@Override
					public void onSelect(int position) {
						// Selecting only changes the shown account and closes the popup. Login
						// waits for the login button.
						currentAccount = accountList.get(position);
						updateAccountIcon();
						dismissPopup();
					}
				}, accountList.size());
				LinearLayout.LayoutParams params =
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupContentLayout.addView(itemView, params);
				if (i < accountList.size() - 1) {
					// 添加分割线
					View line = new View(SdkUtils.getAppContext());
					LinearLayout.LayoutParams lineParams =
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 1);
					line.setBackgroundColor(0xFFDDDDDD);
					popupContentLayout.addView(line, lineParams);
				}
			}
		}
	}


	/**
	 * The row is inflated with a null parent, so its layout params come from the caller's addView.
	 * Any login type other than visitor, account or WeChat gets the phone icon.
	 */
	private View createAccountItem(UserInfo user, final int position, final ItemActionListener listener,
								   int accountListSize) {
		View itemView =
				LayoutInflater.from(SdkUtils.getAppContext())
						.inflate(SdkUtils.getResourceId("wy_item_login_account", "layout"), null);
		ImageView icon = itemView.findViewById(SdkUtils.getResourceId("wy_account_type_icon_iv", "id"));
		TextView accountName = itemView.findViewById(SdkUtils.getResourceId("wy_existing_account_tv", "id"));
		Button deleteAccount = itemView.findViewById(SdkUtils.getResourceId("wy_clear_btn", "id"));
		accountName.setText(user.getAccount());
		String loginType = user.getLoginType();
		icon.setImageResource(
				SdkUtils.getResourceId(
						SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"))
								.equals(loginType)
								? "wy_iv_visitor_login"
								: (SdkUtils
								.getStringById(
										SdkUtils.getResourceId("wy_login_type_wk_account", "string"))
								.equals(loginType)
								? "wy_iv_account_login"
								: (SdkUtils
								.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string"))
								.equals(loginType)
								? "wy_iv_wx_login"
								: "wy_iv_phone_login")),
						"drawable"));
		ViewUtil.adaptView(icon);
		itemView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onSelect(position);
					}
				});
		deleteAccount.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onDelete(position);
					}
				});

		// With a single row the delete button is hidden. Deleting down to one account rebuilds the
		// rows with a size of 1, so the popup can never empty the list.
		if (accountListSize == 1) {
			deleteAccount.setVisibility(View.GONE);
		}

		return itemView;
	}

	private void initViews(View view) {
		switchAccountLayout =
				view.findViewById(SdkUtils.getResourceId("wy_switch_account_ll", "id"));
		accountText = view.findViewById(SdkUtils.getResourceId("xx_account_tv", "id"));
		accountTypeIcon = view.findViewById(SdkUtils.getResourceId("wy_account_type_icon_iv", "id"));
		otherLoginWayText =
				view.findViewById(SdkUtils.getResourceId("wy_other_login_way_iv", "id"));
		loginButton = view.findViewById(SdkUtils.getResourceId("wy_login_btn", "id"));
		existingAccountLayout =
				view.findViewById(
						SdkUtils.getResourceId("wy_fragment_switch_existing_account_ly", "id"));
		logoImage = view.findViewById(SdkUtils.getResourceId("wy_logo_iv", "id"));
		titleText = view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));

		switchAccountLayout.setOnClickListener(this);
		otherLoginWayText.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		titleText.setText(DeviceUtils.getAppName());

		// A non-empty SdkConfig default beats the stored wyLogoImUrl. Either a logo image or the
		// app-name title is shown, never both.
		String logoUrl = getConfigString("wyLogoImUrl", SdkConfig.defaultLogoUrl);
		if (!TextUtils.isEmpty(logoUrl)) {
			logoImage.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			ImageLoader.loadImage(logoUrl, logoImage);
		} else {
			logoImage.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			ViewUtil.adaptView(titleText);
		}

		ViewUtil.adaptLayout(existingAccountLayout);
		ViewUtil.adaptView(accountTypeIcon);
		ViewUtil.adaptView(loginButton);
		ViewUtil.adaptView(otherLoginWayText);
	}

	/**
	 * Returns defaultValue unchanged when it is non-empty. Otherwise it returns the stored value for
	 * configKey, or an empty string when that is empty too.
	 */
	private String getConfigString(String configKey, String defaultValue) {
		if (TextUtils.isEmpty(defaultValue)) {
			if (!TextUtils.isEmpty(SpUtil.getInstance().getString(configKey))) {
				defaultValue = SpUtil.getInstance().getString(configKey);
			} else {
				defaultValue = "";
			}
		}
		return defaultValue;
	}

	/**
	 * 开始登录
	 */
	private void startLogin() {
		// The fragment is hidden before the login is queued. loginRunnable's failure path calls
		// resetView, which shows it again.
		if (checkPresenter()) {
			hideFragment();
			// The zero delay queues the login on the handler instead of running it inside the
			// click.
			handler.postDelayed(loginRunnable, 0);
		}
	}

	/**
	 * The activity and the account are checked again when the runnable runs, because the fragment
	 * may have been detached or left without an account since the click.
	 */
	private Runnable loginRunnable =
			new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null && currentAccount != null) {
						presenter.loginWithAccount(currentAccount);
					} else {
						showMsg(
								SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")));
						resetView();
					}
				}
			};

	/**
	 * A missing presenter is both logged and shown as a long toast. The message ends with this
	 * class name, for example "...,msg :SwitchLoginAccountFragment mPresenter is null".
	 */
	private boolean checkPresenter() {
		boolean result = true;
		if (presenter == null) {
			result = false;
			String msg =
					SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string"))
							+ ",msg :"
							+ SwitchLoginAccountFragment.class.getSimpleName()
							+ " mPresenter is null";
			LogUtil.logError(msg);
			ToastUtils.showLongToast(msg);
		}
		return result;
	}

	/**
	 * A null popup means the accounts were never loaded, so this asks the presenter to load them.
	 * Once the popup exists it is only shown or dismissed, and the list is not loaded again.
	 */
	private void togglePopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(
						switchAccountLayout,
						0,
						(int)
								SdkUtils.getDimension(
										SdkUtils.getResourceId("wy_switch_account_down_interval", "dimen")));
			}
		} else {
			if (checkPresenter()) {
				presenter.loadAccountList();
			}
		}
	}

	/**
	 * 创建 SwitchLoginAccountFragment对象
	 *
	 * @return SwitchLoginAccountFragment
	 */
	public static SwitchLoginAccountFragment newInstance() {
		return new SwitchLoginAccountFragment();
	}

	@Override
	public void openRealName(UserInfo accountInfo) {
		// The account is stored under the same string-resource key that
		// RealNameFragment.onCreateView reads.
		RealNameFragment realNameFragment = new RealNameFragment();
		Bundle data = new Bundle();
		data.putParcelable(
				SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")),
				accountInfo);
		realNameFragment.setArguments(data);

		FragmentUtil.addFragment(
				getFragmentManager(),
				realNameFragment,
				SdkUtils.getResourceId("wy_base_fragment", "id"));
	}

	@Override
	public void setPresenter(AccountSelectPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showAccountPopup(final List<UserInfo> accountList) {
		// The field holds the list the caller passed in, so removals in onDelete change that same
		// list object.
		this.accountList = accountList;
		ScrollView scrollView = new ScrollView(SdkUtils.getAppContext());
		scrollView.setBackgroundResource(
				SdkUtils.getResourceId("wy_shape_popup_window", "drawable"));
		scrollView.setFillViewport(true); // 填充视图

		// 创建一个内部布局用于包含多个账号项
		popupContentLayout = new LinearLayout(SdkUtils.getAppContext());
		popupContentLayout.setOrientation(LinearLayout.VERTICAL);
		popupContentLayout.setBackgroundResource(
				SdkUtils.getResourceId("wy_shape_popup_window", "drawable"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, // 匹配父视图宽度
				ViewGroup.LayoutParams.WRAP_CONTENT   // 根据内容高度包裹
		);
		popupContentLayout.setLayoutParams(params);
		int padding = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen"));
		popupContentLayout.setPadding(padding, padding, padding, padding);

		scrollView.addView(popupContentLayout);

		for (int i = 0; i < accountList.size(); i++) {
			View itemView = createAccountItem(accountList.get(i), i, new ItemActionListener() {
				@Override
				public void onDelete(int position) {
					if (!checkPresenter()) {
						return;
					}
					// Here accountList is the final parameter, the same object as the field, so
					// these removals match what refreshAccountList later iterates.
					UserInfo user = accountList.get(position);
					accountList.remove(position);
					refreshAccountList(); // 刷新列表
					if (currentAccount != null && TextUtils.equals(user.getUid(), currentAccount.getUid()) && accountList.size() > 0) {
						currentAccount = accountList.get(0); // 默认选中第一个
						updateAccountIcon();
					}
					presenter.deleteAccount(user.getUid());
				}

				@Override
				public void onSelect(int position) {
					currentAccount = accountList.get(position);
					updateAccountIcon();
					dismissPopup();
				}
			}, accountList.size());

			// 设置布局参数
			LinearLayout.LayoutParams itemParams =
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupContentLayout.addView(itemView, itemParams);

			// 添加分割线（除最后一项外）
			if (i < accountList.size() - 1) {
				View divider = new View(SdkUtils.getAppContext());
				LinearLayout.LayoutParams dividerParams =
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 1); // 分割线高度设为 1px
				divider.setBackgroundColor(0xFFDDDDDD); // 设置分割线颜色
				popupContentLayout.addView(divider, dividerParams);
			}
		}

		// The popup width is the switch bar's width at this moment, so the list lines up under the
		// bar it drops down from.
		popupWindow = new PopupWindow(scrollView, switchAccountLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAsDropDown(
				switchAccountLayout,
				0,
				(int)
						SdkUtils.getDimension(
								SdkUtils.getResourceId("wy_switch_account_down_interval", "dimen")));
	}

	@Override
	public void closeLogin(boolean isLoginSuccess, UserInfo accountInfo, String msg) {
		WyMiddle.removeLoginView(isLoginSuccess, accountInfo, msg);
	}

	@Override
	public void openBindPhone(UserInfo accountInfo) {
		AskBindPhoneFragment askBindPhone = new AskBindPhoneFragment();
		Bundle data = new Bundle();
		data.putParcelable(
				SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")),
				accountInfo);
		askBindPhone.setArguments(data);

		FragmentUtil.addFragment(
				getFragmentManager(),
				askBindPhone,
				SdkUtils.getResourceId("wy_base_fragment", "id"));
	}

	@Override
	public void resetView() {
		showFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreate has read currentAccount and onCreateView has bound the views, so
		// both the text and the icon can be set.
		updateAccountIcon();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == SdkUtils.getResourceId("wy_switch_account_ll", "id")) {
			togglePopup();
		} else if (view.getId() == SdkUtils.getResourceId("wy_other_login_way_iv", "id")) {
			openFirstLogin();
		} else if (view.getId() == SdkUtils.getResourceId("wy_login_btn", "id")) {
			startLogin();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the arguments in onCreate sets currentAccount before any view code uses it.
		Bundle bundle = getArguments();
		if (bundle != null) {
			currentAccount =
					bundle.getParcelable(
							SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView =
				inflater.inflate(
						SdkUtils.getResourceId("wy_dialog_switch_account", "layout"), container, false);
		rootView.setOnTouchListener(this);
		initViews(rootView);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The popup is anchored to a view of this fragment, so it is dismissed when that view
		// hierarchy is torn down.
		dismissPopup();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void openFirstLogin() {
		FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance();
		Bundle bundle = new Bundle();
		// The flag marks this FirstLoginFragment as opened from account switching. The presenter
		// is created with the fragment and the model and is not kept here.
		bundle.putBoolean("isSwitchAccount", true);
		firstLoginFragment.setArguments(bundle);
		FirstLoginModel model = new FirstLoginModel();
		new FirstLoginPresenterImpl(firstLoginFragment, model);

		FragmentUtil.addFragment(
				getFragmentManager(),
				firstLoginFragment,
				SdkUtils.getResourceId("wy_base_fragment", "id"));
	}

	@Override
	public void showMsg(String msg) {
		ToastUtils.showLongToast(msg);
	}

	/**
	 * Does nothing when the popup has not been built yet or is already hidden.
	 */
	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
