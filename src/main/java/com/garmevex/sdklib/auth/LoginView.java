/*
 * Shows the account login dialog and hands a UserInfo to the presenter by one of three routes:
 * password login, one-tap quick registration, or picking a saved account from a dropdown list.
 * bindData finds the views, wires every click to onClick and prefills the form through
 * fillLastAccount. refresh later reloads the newest stored account when the dropdown arrow is
 * hidden. The shared password string holds either a 32-character stored hash or nothing, and
 * doLogin hashes the typed text only when it holds nothing usable. A successful login replaces
 * that username's row in AccountStore and is reported as "view_login" or "view_quick_login".
 */
package com.garmevex.sdklib.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevex.sdklib.database.AccountStore;
import com.garmevex.sdklib.comm.compat.DeviceCompat;
import com.garmevex.sdklib.comm.compat.file.FileCompat;
import com.garmevex.sdklib.common.helper.PermissionChecker;
import com.garmevex.sdklib.common.helper.ResponseParser;
import com.garmevex.sdklib.common.TextWatcherAdapter;
import com.garmevex.sdklib.common.api.ApiClient;
import com.garmevex.sdklib.common.api.ReqCallbackAbs;
import com.garmevex.sdklib.common.api.SDKConfig;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.open.respinfo.QuickResp;
import com.garmevex.sdklib.utils.DensityUtils;
import com.garmevex.sdklib.utils.EncryptUtils;
import com.garmevex.sdklib.utils.FileUtils;
import com.garmevex.sdklib.utils.NetworkUtils;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ToastUtils;
import com.garmevex.sdklib.utils.VerifyUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.utils.network.callback.StringCallback;
import com.garmevex.sdklib.utils.network.request.Call;
import com.garmevex.sdklib.utils.network.request.Request;
import com.garmevex.sdklib.view.BaseDialogView;
import com.garmevex.sdklib.view.Callback;
import com.garmevex.sdklib.view.DialogManager;

import java.util.List;

public class LoginView extends BaseDialogView<UserInfo> implements AdapterView.OnItemClickListener
{

	EditText					usernameEdit;
	EditText					passwordEdit;
	RelativeLayout				accountListLayout;
	/**
	 * The adapter's row count and onItemClick positions both index this list, so list rows match
	 * the accounts only while it stays unchanged between loads.
	 */
	List<UserInfo>				accounts;
	private ListView			accountList;
	private RelativeLayout		otherAccountFooter;
	private ImageView			dropdownArrow;
	private RelativeLayout		passwordRow;
	private ImageView			closeIcon;
	private TextView			forgetPwdView;
    /**
     * Value sent as p= on login: a 32-character hash taken from a stored or just-registered
     * account, or empty until doLogin hashes what was typed. The password box's watcher clears it
     * once the box is edited.
     */
    String password = "";

	private AccountAdapter		accountAdapter;

	public LoginView(Activity context, Callback<UserInfo> callback)
	{
		super(context, callback);
	}
	
	/**
	 * 设置界面右侧图标：符号v和符号x的状态
	 * @param drop 是否显示符号v
	 */
	void setArrowState(boolean drop){
		// The two icons are mutually exclusive; refresh reads the arrow's visibility to decide
		// whether saved accounts still need loading.
		dropdownArrow.setVisibility(drop ? View.VISIBLE : View.GONE);
		closeIcon.setVisibility(drop ? View.GONE : View.VISIBLE);
		if(!drop){
			usernameEdit.requestFocus();
		}
	}
	
	/**
	 * 填充最近登陆的账号
	 */
	private void fillLastAccount(){
        // Reset first so a hash from an earlier account is not sent along with freshly filled
        // fields.
        password = "";

        // Sources in priority order: the temporary user from a just-finished registration, a blank
        // form on first login, otherwise the first entry returned by AccountStore.
        if(SDKLibBridge.get().isRegisterLogin()){
            setArrowState(false);

            UserInfo userinfo = SDKLibBridge.get().getTempRegisterUser();
            if (userinfo != null) {
                usernameEdit.setText(userinfo.getUsername());
                password = userinfo.getPassword();
                passwordEdit.setText(userinfo.getPassword());
            }
        }else if(SDKLibBridge.get().isFirstLogin()){
			setArrowState(false);

			clearInputs();
		}else{
			accounts = AccountStore.getInstance(getActivity()).getAllUsers();

			if (accounts != null && accounts.size()>0) {
				UserInfo userinfo = accounts.get(0);
				if (userinfo != null) {
					usernameEdit.setText(userinfo.getUsername());
					String pwd = userinfo.getPassword();
                    // A stored row may carry no password; it becomes "" so doLogin hashes whatever
                    // the user types instead.
                    if(StringUtils.isEmpty(pwd)){
                        pwd = "";
                    }
                    password = pwd;
					passwordEdit.setText(StringUtils.isEmpty(pwd) ? "" : pwd);

					// The arrow is shown only when a stored account was filled; returning here
					// skips the clearing below.
					setArrowState(true);
					return;
				}
			}
			setArrowState(false);

			clearInputs();
		}
	}
	
	/**
	 * 刷新账号列表
	 */
	final void refreshAccountList(){
		// The first call creates the adapter, which reads accounts directly; later calls only
		// redraw the rows and scroll back to the top.
		if(accountAdapter == null){
			accountAdapter = new AccountAdapter(getActivity());
			accountList.setAdapter(accountAdapter);
		}else{
			accountAdapter.notifyDataSetChanged();

			if(accountAdapter.getCount()>0){
				accountList.setSelection(0);
			}
		}
	}
	
	/**
	 * 添加其他账号底部view
	 */
	private void addOtherAccountFooter(){
		// Built only once per view, so the footer is not duplicated.
		if(otherAccountFooter == null){
			otherAccountFooter = new RelativeLayout(getActivity());
			// Same 46dp height as the account rows built in AccountAdapter.
			otherAccountFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getActivity(), 46)));
			
			TextView otherAccountView = new TextView(getActivity());
			otherAccountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			otherAccountView.setTextColor(Color.argb(255, 235, 149, 0));
			RelativeLayout.LayoutParams otherAccountViewParams = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			otherAccountViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			otherAccountView.setGravity(Gravity.CENTER);
			otherAccountView.setLayoutParams(otherAccountViewParams);
			otherAccountView.setText(getString("zsdk_login_other_account"));
			otherAccountFooter.addView(otherAccountView);

			if(accountList.getFooterViewsCount()>0){
				accountList.removeFooterView(otherAccountFooter);
			}
			// bindData calls this before refreshAccountList sets the adapter; older Android
			// versions only accept footers added before setAdapter.
			accountList.addFooterView(otherAccountFooter);
			
			otherAccountFooter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Choosing another account drops the stored hash and blanks both fields, so
					// the next login hashes freshly typed credentials.
					password = "";
					clearInputs();
					
					// 隐藏列表
					accountListLayout.setVisibility(View.GONE);

					// 箭头变
					setArrowState(false);
				}
			});
		}
	}
	
	/**
	 * 清空账号和密码输入框
	 */
	final void clearInputs(){
		// Setting the password text also fires the password watcher, which drops a 32-character
		// hash because the box no longer matches it.
		passwordEdit.setText("");
		usernameEdit.setText("");
	}

	
	private void doLogin(){
		final String account = usernameEdit.getText().toString().trim();
		// Any value that is not exactly 32 characters, the length of an MD5 hex digest, counts as
		// not yet hashed: the trimmed typed text plus a fixed suffix is hashed and both fields are
		// checked. A 32-character value is sent as is, so only the username is checked.
		if(StringUtils.isEmpty(password) || password.length() != 32){
			password = EncryptUtils.md5Encryption(passwordEdit.getText().toString().trim() + "garmevex@zsdk");
			if (!VerifyUtils.verifyInputText(getActivity(), new EditText[]{usernameEdit, passwordEdit})) {
				return;
			}
		}else{
			if (!VerifyUtils.verifyInputText(getActivity(), new EditText[]{usernameEdit})) {
				return;
			}
		}
		// Sends the body a=<account>&p=<hash>.
		SDKBridge.get().commLogin(getActivity(), new StringBuilder().append("a=").append(account).append("&p=").append(password), new ReqCallbackAbs(getActivity()) {
			
			@Override
			public void onError(boolean toast) {
				// Code 99 is the client-side failure code used throughout this view for network
				// and parse failures.
				if (presenter != null) {
					presenter.onErrorDetail("view_login", 99, getString("zsdk_login_failed"));
				}

			}

			@Override
			public void onResponse(String response) {
				if (presenter != null)
				{
					UserInfo user = SDKBridge.get().parseLogin(response);
					ZLog.e(TAG, "login response received");

					if (user == null) {
						presenter.onErrorDetail("view_login", 99, getString("zsdk_login_failed"));
					} else {
						ZLog.e(TAG, "UserInfo code:" + user.getCode());
								// 1是成功，其它都是失败
								if (user.getCode() == 1)
								{
									// The typed account and the hash just sent are attached to the
									// user, so the stored row can later prefill and resend them.
									user.setUsername(account);
                                    user.setPassword(password);

									// Delete-then-insert keeps a single row per username.
									boolean result = AccountStore.getInstance(getActivity()).hasUser(user.getUsername());
									if(result){
										AccountStore.getInstance(getActivity()).deleteUser(user.getUsername());
									}
									AccountStore.getInstance(getActivity()).insertUser(user);
									// A floating flag of 1 turns the floating display on; any
									// other value turns it off.
									SDKBridge.get().setFloatingShow(user.getFloating() == 1);

									SDKLibBridge.get().saveLoginUser(user);

									presenter.onSuccess("view_login", user);
								} else
								{
									presenter.onErrorDetail("view_login", user.getCode(), user.getMsg());
								}
						

					}
				}

			}
		});
	}
	
	/**
	 * 快速注册
	 */
	private void doQuickRegister(){
		// Checked before any request, so no progress dialog appears while offline.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), getString("zsdk_net_error"));
			return;
		}

		String deviceId = DeviceCompat.getDeviceIdMD5(getActivity());
		String appUrl = PermissionChecker.getInstance().buildQuickRegisterUrl(getActivity(), deviceId);
		ApiClient.get().quickRegister(appUrl, new StringCallback() {

			@Override
			public void onBefore(Request request) {
				DialogManager.showProgress(getActivity());
			}

			@Override
			public void onAfter() {
				// Dismisses the progress dialog by its tag after the request completes.
				DialogManager.exitDialog(getActivity(), "dialog_progress");
				
			}

			@Override
			public void onError(Call call, Exception e) {

				if(presenter!=null){
					presenter.onErrorDetail("view_login", 99, getString("zsdk_quick_register_failed"));
				}
			}

			@Override
			public void onResponse(String response) {
				if (presenter != null)
				{
					QuickResp q = ResponseParser.parseQuickResp(response);
					ZLog.e(tag, "quick register response code:" + (q == null ? "null" : String.valueOf(q.getCode())));

						if (q == null) {
							presenter.onErrorDetail("view_login", 99, getString("zsdk_quick_register_failed"));
						} else {
								if (q.getCode() == 1)
								{
									QuickResp.QuickData data = q.getData();
									// Only a code of 1 continues to filling the form; any other
									// code is shown to the presenter with the server's message.
									fillQuickAccount(data);
								} else
								{
									presenter.onErrorDetail("view_login", q.getCode(), q.getMsg());
								}
							
						}
					
				}
		}
		});
	}
	
	/**
	 * 填充快速注册账号信息
	 */
	private void fillQuickAccount(QuickResp.QuickData data){
		// The generated password (getOrigin) is shown as plain text so the screenshot taken next
		// captures readable credentials.
		usernameEdit.setText(data.getAccount());
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		passwordEdit.setText(data.getOrigin());

		// If capturing fails, login proceeds at once; otherwise it resumes from
		// ScreenshotSaveCallback after the save. The file is named ZSDK_<account>.png.
		Bitmap shotBitmap = FileUtils.screenshotsView(contentView);
		if(shotBitmap!=null){
			saveScreenshot(getActivity(), "ZSDK_"+data.getAccount()+".png", shotBitmap, data);
		}else{
			loginWithQuickAccount(data);
		}
	}

	private void saveScreenshot(Context context, String title, Bitmap image, QuickResp.QuickData data) {
		FileCompat.saveImage(context, image, title, "sdk一键注册截图", new ScreenshotSaveCallback(this, data));
	}

	void loginWithQuickAccount(QuickResp.QuickData data){
		// Stores the new account, replacing any row with the same name, so it appears among saved
		// accounts.
		UserInfo user = new UserInfo(data.getAccount(), data.getPassword(), data.getUid(), data.getToken());
		boolean storeResult = AccountStore.getInstance(getActivity()).hasUser(user.getUsername());
		if(storeResult){
			AccountStore.getInstance(getActivity()).deleteUser(user.getUsername());
		}

		AccountStore.getInstance(getActivity()).insertUser(user);

		AuthAccessToken accessToken = SDKBridge.get().getAccess();
		SDKBridge.get().setFloatingShow(data.getFloating() == 1);

		// Only when an access token exists are the first-login and register flags reset and the
		// user attached to it. The password is blanked only after insertUser has run.
		if (accessToken != null)
		{
			accessToken.setLogged(true);
			SDKLibBridge.get().setIsFirstLogin(false);
			SDKLibBridge.get().setIsRegisterLogin(false);
			SDKLibBridge.get().setTempRegisterUser(null);
            user.setPassword("");
			accessToken.setUserInfo(user);
		}
		// Reported regardless of whether a token was found.
		presenter.onSuccess("view_quick_login", user);
	}
	
	@Override
	protected int getHeightDp()
	{
		return 300;
	}

	@Override
	protected View createContentView()
	{
		return View.inflate(getActivity(), ResourceUtils.getLayoutByName(getActivity(), "zsdk_login_view"), null);
	}

	@Override
	protected void bindData()
	{
		initializing = true;

		TextView tv = (TextView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_dialog_tv"));
		tv.setText(getString("zsdk_account_login"));
		
		Button loginBtn = (Button) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_login_btn"));
		Button registerBtn = (Button) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_register_btn"));
		Button quickRegisterBtn = (Button) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_quick_register_btn"));
		accountListLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_list_rl"));
		forgetPwdView = (TextView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_forget_pwd_btn"));
		TextView noticeTxt = (TextView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_notice_tv"));
		String notice = SDKConfig.getInstance().getNotice();
		// An empty or missing notice shows as blank text.
		noticeTxt.setText(StringUtils.isEmpty(notice) ? "" : notice);

		// 设置子控件
		accountList = (ListView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_user_list"));
		
		// The footer is added before the adapter exists, which refreshAccountList relies on.
		addOtherAccountFooter();
		
		passwordRow = (RelativeLayout) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_password_et_rl"));
		dropdownArrow = (ImageView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_down_iv"));
		closeIcon = (ImageView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv"));
		
		usernameEdit = (EditText) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_username_et"));
		passwordEdit = (EditText) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_password_et"));
		// The form is blanked and the arrow hidden first, so fillLastAccount starts from an empty
		// state and may then fill it and show the arrow.
		clearInputs();
		setArrowState(false);
		fillLastAccount();

		// 设置事件
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		quickRegisterBtn.setOnClickListener(this);
		forgetPwdView.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
		dropdownArrow.setOnClickListener(this);
		accountListLayout.setOnClickListener(this);
		accountList.setOnItemClickListener(this);

		usernameEdit.addTextChangedListener(new TextWatcherAdapter() {

			@Override
			public void afterTextChanged(Editable s) {
				// Moves the cursor to the length of the trimmed text, e.g. "ab " (3 chars) puts it
				// at 2, just before the trailing space.
				if(usernameEdit != null && usernameEdit.getText().toString().length() > 0){
					usernameEdit.setSelection(usernameEdit.getText().toString().trim().length());
				}
			}
		});

        passwordEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that leaves the box different from a 32-character hash discards the
                // hash. For example, deleting one character of a filled hash leaves 31 characters,
                // so password is cleared and doLogin hashes the new text.
                if(!StringUtils.isEmpty(password) && password.length() == 32 && s != null && !password.contentEquals(s)){
                    password = "";
                }
                // A value of 16 characters or fewer cannot be a hash, so it is dropped too.
                if(!StringUtils.isEmpty(password) && password.length() <= 16){
                    password = "";
                }
            }
        });
	}

	@Override
	protected void refresh() {
		super.refresh();
		
		// 下拉图标隐藏时，重新加载已保存的账号
		if(dropdownArrow.getVisibility() == View.GONE && !SDKLibBridge.get().isRegisterLogin() && !SDKLibBridge.get().isFirstLogin()){
			// Runs only when no saved account was showing and neither the register nor the
			// first-login flow is active; with no stored accounts it leaves the form as it is.
			accounts = AccountStore.getInstance(getActivity()).getAllUsers();

			if(accounts==null || accounts.size()==0){
				return;
			}
			
			setArrowState(true);

			UserInfo userinfo = accounts.get(0);
			if (userinfo != null) {
				usernameEdit.setText(userinfo.getUsername());
                password = userinfo.getPassword();
				passwordEdit.setText(userinfo.getPassword());
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);

		int id = view.getId();

		// Ids are looked up by name at each click because this view has no compiled resource ids.
		if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_login_btn"))
		{
			doLogin();
		} else if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_register_btn"))
		{
			if (presenter != null)
			{
				// Register and forgot-password are not handled here; a DialogManager handle code
				// is passed to the presenter through onError.
				presenter.onError("view_login", DialogManager.HANDLE_REGISTER);
			}
		} else if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_quick_register_btn"))
		{
			doQuickRegister();
		} else if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_forget_pwd_btn"))
		{
			if (presenter != null)
			{
				presenter.onError("view_login", DialogManager.HANDLE_VERIFY_CHANGE);
			}
		} else if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_down_iv")){
			// The arrow toggles the list, and rows are rebuilt only when the list opens.
			if(accountListLayout.getVisibility() == View.GONE){
				// 显示列表
				accountListLayout.setVisibility(View.VISIBLE);
				
				refreshAccountList();
			}else{
				// 隐藏列表
				accountListLayout.setVisibility(View.GONE);
			}
		}else if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_list_rl")){
			// Tapping the list's own background closes it.
			if(accountListLayout.getVisibility() == View.VISIBLE){
				accountListLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(accounts!=null && accounts.size()>0){
			// Inputs are cleared before filling, so a hash from the previous choice is dropped
			// before the new one is set.
			clearInputs();
			// 隐藏列表
			accountListLayout.setVisibility(View.GONE);
			
			// 填充内容
			UserInfo userinfo = accounts.get(position);
			if (userinfo != null) {
				usernameEdit.setText(userinfo.getUsername());
				String pwd = userinfo.getPassword();
				// The chosen account's stored hash is kept so doLogin can send it without
				// rehashing.
				password = StringUtils.isEmpty(pwd) ? "" : pwd;
				passwordEdit.setText(StringUtils.isEmpty(pwd) ? "" : pwd);
			}
		}
		
	}
	
	/**
	 * Row views are built in code and reused through a ViewHolder kept in each view's tag.
	 */
	class AccountAdapter extends BaseAdapter{

		private Context context;
		final LoginView loginView = LoginView.this;
		
		AccountAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count follows accounts directly and is 0 when it was never loaded.
			return accounts == null ? 0 : accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null){
				vh = new ViewHolder();
				
				RelativeLayout rl = new RelativeLayout(context);
				rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 46)));
				rl.setPadding(DensityUtils.dp2px(context, 10) , 0, DensityUtils.dp2px(context, 15) , 0);
				
				vh.deleteIcon = new ImageView(context);
				RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 24), DensityUtils.dp2px(context, 24));
				imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
				vh.deleteIcon.setImageResource(ResourceUtils.getDrawableByName(context, "zsdk_ic_delete"));
				vh.deleteIcon.setLayoutParams(imageViewParams);
				
				vh.nameText = new TextView(context);
				vh.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				vh.nameText.setTextColor(Color.argb(255, 20, 20, 20));
				RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 46));
				textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
				vh.nameText.setGravity(Gravity.CENTER_VERTICAL);
				vh.nameText.setLayoutParams(textViewParams);
				
				// 删除图标上的文字
				TextView deleteWord = new TextView(context);
				deleteWord.setText("删除");
				deleteWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				deleteWord.setTextColor(Color.WHITE);
				deleteWord.setGravity(Gravity.CENTER);
				// The label copies the icon's layout params so it sits over the delete icon.
				deleteWord.setLayoutParams(new RelativeLayout.LayoutParams(imageViewParams));
				
				rl.addView(vh.deleteIcon);
				rl.addView(deleteWord);
				rl.addView(vh.nameText);
				
				// rl is not attached yet, so getRootView returns rl itself.
				convertView = rl.getRootView();
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			UserInfo userinfo = accounts.get(position);
			if (userinfo != null) {
				vh.nameText.setText(userinfo.getUsername());
			}
			
			// A new listener is set on every bind so a reused row deletes its current position,
			// not the one it was first built for.
			vh.deleteIcon.setOnClickListener(new DeleteClickListener(this, position));
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView deleteIcon;
			TextView nameText;
		}
		
	}
}
