/*
 * Checks the SDK's screens end to end. Each test starts from startLogIn, bindAccount or bindPhone,
 * opens each started screen with open(), and fills and clicks views by resource name. It then
 * checks the entries in calls, dialog texts, whether screens are finishing, and values kept by
 * SharedPreferencesUtils. Accounts that must exist beforehand are made with server() or member()
 * under unique names, so tests do not collide on the server.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenranix.auth.activity.BindGuestActivity;
import com.fenranix.auth.activity.BindPhoneActivity;
import com.fenranix.auth.activity.GuestLoginPromptActivity;
import com.fenranix.auth.activity.LoginChannelActivity;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.activity.UnBindPhoneActivity;
import com.fenranix.auth.activity.WecanLogInActivity;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.fragment.AccountLogInFragment;
import com.fenranix.auth.fragment.AccountRegistFragment;
import com.fenranix.auth.fragment.PhoneLogInFragment;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

import example.StandIns;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The SDK's screens, reached as the player reaches them from startLogIn, bindAccount and bindPhone. */
public class LoginScreensTest extends AuthTesting {

	/**
	 * startLogIn must start LoginChannelActivity; open() fails on any other screen.
	 */
	private LoginChannelActivity channel() {
		sdk.startLogIn(login);
		return open(LoginChannelActivity.class);
	}

	/** The page of the login tabs, shown. */
	private View page(WecanLogInActivity screen, int position, Class<? extends Fragment> type) {
		((ViewPager) view(screen, "viewpager_main")).setCurrentItem(position, false);
		// Idling lets the ViewPager attach the page's fragment; the fragment is then found by
		// type, not by tab position.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no page " + type);
	}

	private static void pickCountry(View root, int position) {
		click(root, "tv_country");
		// The country list appears in a popup window; the test picks an item by position, e.g. 0
		// shows "台灣/886" and 4 shows "馬來西亞/60".
		AdapterView<?> list = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, position, position);
	}

	@Test
	public void googleLoginSignsInThenLogsInOnTheServerAndReportsOnTheMainThread() {
		LoginChannelActivity channel = channel();
		click(channel, "googlelogin");
		signIn(channel);
		// matches() needs the whole string, so the " (off the main thread)" suffix would fail this
		// check.
		assertTrue(calls(1).get(0).matches("login type=0 account=google_\\d+ guest=0"));
		// A successful login closes the channel screen and turns on auto login.
		assertTrue(channel.isFinishing());
		assertTrue(new SharedPreferencesUtils(channel).isAutoLogin());
	}

	@Test
	public void facebookLoginSignsInThenLogsInOnTheServer() {
		LoginChannelActivity channel = channel();
		click(channel, "FBlogin");
		signIn(channel);
		assertTrue(calls(1).get(0).matches("login type=1 account=fb_\\d+ guest=0"));
		// The login type reported to the game (1) is also the one stored.
		assertEquals(1, new SharedPreferencesUtils(channel).getLoginType());
	}

	@Test
	public void theFirstGuestLoginGoesThroughThePrompt() {
		// Guest tests first wait for WecanUtil.GoogleAAID, the value
		// bindingTheGuestMakesItAnAccount sends as "uuid".
		await(() -> WecanUtil.GoogleAAID != null);
		LoginChannelActivity channel = channel();
		click(channel, "guestlogin");
		GuestLoginPromptActivity prompt = open(GuestLoginPromptActivity.class);
		click(prompt, "btn_ok");
		// A guest login reports type 4 and guest=1 with a "guest" account name.
		assertTrue(calls(1).get(0).matches("login type=4 account=guest\\d+ guest=1"));
		assertTrue(prompt.isFinishing());
		// Passing the prompt clears the first-login flag, so the next guest login skips the
		// prompt.
		assertFalse(new SharedPreferencesUtils(prompt).isFirstLogin());
	}

	@Test
	public void aGuestLoggingInAgainFromTheChannelScreenKeepsTheAccount() {
		await(() -> WecanUtil.GoogleAAID != null);
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
		// With first login already done, the guest button shows a dialog instead of the prompt
		// screen, and its btn_cancel continues the login.
		prefs.setIsFirstLogin(false);
		click(channel(), "guestlogin");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_cancel");
		// The account taken from the call entry must equal the one kept in preferences.
		assertEquals(calls(1).get(0).replaceAll(".* account=(\\S+) .*", "$1"), prefs.getAccount());
	}

	@Test
	public void theGuestPromptHandsOverToTheAccountScreen() {
		click(channel(), "guestlogin");
		GuestLoginPromptActivity prompt = open(GuestLoginPromptActivity.class);
		click(prompt, "accountregist");
		open(WecanLogInActivity.class);
		// The prompt closes once it has opened the account screen.
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void accountLoginChecksTheFormThenPassesOnTheServersAnswer() {
		String account = unique("acct");
		server("regbind", "account", account, "password", "right-pw");
		LoginChannelActivity channel = channel();
		click(channel, "wecanlogin");
		WecanLogInActivity tabs = open(WecanLogInActivity.class);
		View page = page(tabs, 0, AccountLogInFragment.class);
		click(page, "btn_login");
		// An empty form is stopped by a dialog before any server call, and no callback is
		// recorded.
		assertTrue(dialog().contains("帳號不可為空白"));
		// Dismissed so that the next dialog() reads the answer to the next click.
		ShadowDialog.getLatestDialog().dismiss();

		type(page, "et_account", account);
		type(page, "et_pwd", "wrong-pw");
		click(page, "btn_login");
		// The list must hold only the one failure, with the server's message passed on as it is.
		assertEquals(Collections.singletonList("fail 帳號或密碼錯誤"), calls(1));
		assertTrue(dialog().contains("帳號或密碼錯誤"));

		type(page, "et_pwd", "right-pw");
		((CheckBox) view(page, "checkBox")).setChecked(true);
		click(page, "btn_login");
		// The success is the second entry, after the earlier failure.
		assertEquals("login type=2 account=" + account + " guest=0", calls(2).get(1));
		assertTrue(tabs.isFinishing());
		assertTrue(new SharedPreferencesUtils(tabs).isAutoLogin());
	}

	@Test
	public void registerNeedsTheTermsThenLogsTheNewAccountIn() {
		String account = unique("newb");
		WecanLogInActivity tabs = open(channelThenTabs());
		// Tab position 2; registering without the terms checkbox only shows a dialog.
		View page = page(tabs, 2, AccountRegistFragment.class);
		type(page, "et_account", account);
		type(page, "et_pwd", "pass1234");
		type(page, "et_pwd2", "pass1234");
		click(page, "btnregister");
		assertTrue(dialog().contains("必須勾選同意服務條款"));
		((CheckBox) view(page, "checkBox")).setChecked(true);
		click(page, "btnregister");
		assertEquals(Collections.singletonList("login type=2 account=" + account + " guest=0"), calls(1));
		// An instanceof LoginResponse result shows the new account exists with that password; a
		// failure would be a String.
		assertTrue(server("login", "account", account, "password", "pass1234") instanceof LoginResponse);
	}

	@Test
	public void aLoginWithoutAutoLoginKeepsNoPassword() {
		String account = unique("once");
		server("regbind", "account", account, "password", "pw1357");
		View page = page(open(channelThenTabs()), 0, AccountLogInFragment.class);
		type(page, "et_account", account);
		type(page, "et_pwd", "pw1357");
		click(page, "btn_login");
		assertEquals(Collections.singletonList("login type=2 account=" + account + " guest=0"), calls(1));
		// Without the checkbox, the stored password is left as "".
		assertEquals("", new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).getPassword());
	}

	/**
	 * Clicks through the channel screen and returns the class for open() to check.
	 */
	private Class<WecanLogInActivity> channelThenTabs() {
		click(channel(), "wecanlogin");
		return WecanLogInActivity.class;
	}

	@Test
	public void phoneLoginNeedsACountryThenLogsInWithTheBoundNumber() {
		String account = unique("tel");
		// The number is "966" plus the unique part after "tel", e.g. "tel543213" gives
		// "966543213".
		String mobile = "966" + account.substring(3);
		// member() binds the number under country 886, so the login must pick that country.
		member(account, "pw5678", mobile);
		WecanLogInActivity tabs = open(channelThenTabs());
		View page = page(tabs, 1, PhoneLogInFragment.class);
		type(page, "telenumber", mobile);
		type(page, "pwd", "pw5678");
		click(page, "btn_login");
		// Without a country, the login is stopped with a dialog.
		assertTrue(dialog().contains("必須選擇國碼"));
		ShadowDialog.getLatestDialog().dismiss();
		pickCountry(page, 0);
		assertEquals("台灣/886", ((TextView) view(page, "tv_country")).getText().toString());
		click(page, "btn_login");
		assertEquals(Collections.singletonList("login type=3 account=" + account + " guest=0"), calls(1));
		assertEquals("886", new SharedPreferencesUtils(tabs).getCountryCode());
		// isPhoneVerify becomes true only after the login answer, so it is awaited.
		await(() -> sdk.isPhoneVerify());
		assertTrue(sdk.isPhoneVerify());
	}

	@Test
	public void bindingTheGuestMakesItAnAccount() {
		await(() -> WecanUtil.GoogleAAID != null);
		// A new AAID gives this device its own guest account, created by the server login below.
		WecanUtil.GoogleAAID = unique("device-");
		server("login", "uuid", WecanUtil.GoogleAAID);
		sdk.bindAccount(login);
		BindGuestActivity bind = open(BindGuestActivity.class);
		String account = unique("bound");
		type(bind.getWindow().getDecorView(), "et_account", account);
		type(bind.getWindow().getDecorView(), "et_pwd", "secret88");
		type(bind.getWindow().getDecorView(), "et_pwd2", "secret99");
		click(bind, "btnregister");
		// Mismatched passwords stop the bind with a dialog, and no callback is recorded.
		assertTrue(dialog().contains("密碼與確認密碼為不同"));
		type(bind.getWindow().getDecorView(), "et_pwd2", "secret88");
		click(bind, "btnregister");
		assertEquals(Collections.singletonList("bind 0 綁定成功"), calls(1));
		assertTrue(bind.isFinishing());
		LoginResponse member = (LoginResponse) server("login", "account", account, "password", "secret88");
		// The server reports the bound account as no longer a guest.
		assertEquals(0, member.getInfoData().getIsGuest());
	}

	@Test
	public void theRulesTheHiddenPasswordAndTheCountryListOnTheForms() {
		sdk.bindAccount(login);
		BindGuestActivity bind = open(BindGuestActivity.class);
		click(bind, "questionicon");
		// The question icon's dialog shows the "alertMessage" string resource, looked up by name.
		assertTrue(dialog().contains(bind.getString(bind.getResources().getIdentifier("alertMessage", "string", bind.getPackageName()))));
		EditText password = view(bind, "et_pwd");
		View eye = view(bind, "eyea2");
		// Pressing the eye shows the password, and releasing it hides the password again.
		eye.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		eye.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		sdk.bindPhone(phone);
		UnBindPhoneActivity unbound = open(UnBindPhoneActivity.class);
		pickCountry(unbound.getWindow().getDecorView(), 4);
		TextView country = view(unbound, "tv_country");
		assertEquals("馬來西亞/60", country.getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable, set once a country is
		// picked.
		assertNotNull(country.getCompoundDrawables()[2]);
	}

	@Test
	public void bindingAPhoneTakesTheSmsCodeThenShowsTheBoundNumber() {
		String account = unique("ph");
		String mobile = "977" + account.substring(2);
		server("regbind", "account", account, "password", "pw0000");
		// The new account becomes the SDK's stored account, which bindPhone then works on.
		new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setAccount(account);
		sdk.bindPhone(phone);
		UnBindPhoneActivity screen = open(UnBindPhoneActivity.class);
		pickCountry(screen.getWindow().getDecorView(), 0);
		type(screen.getWindow().getDecorView(), "telenumber", mobile);
		click(screen, "btn_send_verification_code");
		// The code can be read only after the SMS for this number has been sent.
		await(() -> StandIns.smsCode(mobile) != null);
		type(screen.getWindow().getDecorView(), "edt_verification_code", StandIns.smsCode(mobile));
		click(screen, "btn_ok");
		assertEquals(Collections.singletonList("phone ok"), calls(1));
		await(() -> sdk.isPhoneVerify());
		assertTrue(sdk.isPhoneVerify());

		// Once the number is bound, bindPhone opens BindPhoneActivity, which shows the bound
		// number.
		sdk.bindPhone(phone);
		BindPhoneActivity bound = open(BindPhoneActivity.class);
		assertEquals(mobile, ((TextView) view(bound, "phone_number")).getText().toString());
	}

	@Test
	public void theTermsPageShowsItsAddressAndCloses() {
		LoginChannelActivity channel = channel();
		click(channel, "article");
		MemberArticleActivity page = open(MemberArticleActivity.class);
		// The terms page loads its fixed page into the "memberwebview" WebView.
		assertEquals("https://www.sdk-vendor.example/copyright.html", shadowOf((android.webkit.WebView) view(page, "memberwebview")).getLastLoadedUrl());
		click(page, "iv_close");
		assertTrue(page.isFinishing());
	}

	@Test
	public void anAccountLoginOnTheLandscapeScreens() {
		String account = unique("land");
		server("regbind", "account", account, "password", "pw2468");
		// Changes the orientation before any screen opens; the same account login must still
		// succeed.
		sdk.setOrientation(0);
		View page = page(open(channelThenTabs()), 0, AccountLogInFragment.class);
		type(page, "et_account", account);
		type(page, "et_pwd", "pw2468");
		click(page, "btn_login");
		assertEquals(Collections.singletonList("login type=2 account=" + account + " guest=0"), calls(1));
	}
}
