/*
 * Tests the account screens against the content server: login, the login choice, registration, the
 * activation and find-password screens, the account page with logout, and the first Weibo bind
 * guide. Each check fills EditTexts, clicks the screen's button, then reads the latest toast, the
 * request log, the started intent or a dialog. Client-side rule failures toast at once and send
 * nothing, while server answers are awaited with waitFor.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;

import contentserver.ContentServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

	private static final String SEED = "test@example.com";
	/**
	 * P16 has 16 letters, the longest password and user name the rules accept; P16 plus q is one
	 * character too long.
	 */
	private static final String P16 = "abcdefghijklmnop";

	private SharedPreferencesUtil util() {
		return SharedPreferencesUtil.getInstance(app);
	}

	/**
	 * Fills the fields in order from values, which needs at least as many entries as fields, then
	 * clicks. It returns whatever toast is latest, so it is read only for rules that toast during
	 * the click.
	 */
	private String toastAfter(Activity screen, int button, int[] fields, String... values) {
		for (int i = 0; i < fields.length; i++)
			((EditText) screen.findViewById(fields[i])).setText(values[i]);
		click(screen.findViewById(button));
		return ShadowToast.getTextOfLatestToast();
	}

	private String serverToast(Activity screen, int button, int[] fields, String... values) {
		// Resetting toasts first makes the wait end only on a toast raised after this click, not
		// on an earlier one.
		ShadowToast.reset();
		toastAfter(screen, button, fields, values);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** serverToast with the server out of reach: requests go through a proxy port nobody listens on. */
	private String unreachableToast(Activity screen, int button, int[] fields, String... values) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			return serverToast(screen, button, fields, values);
		} finally {
			// The proxy settings are cleared in finally so that later requests in the same JVM go
			// direct again.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/**
	 * Asserts that a next started activity exists and has the given type, and returns its intent
	 * for extra checks. Each call consumes one started intent.
	 */
	private Intent opened(Class<?> type) {
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static final int[] LOGIN = { R.id.login_user_name_edit, R.id.login_password_edit };

	@Test
	public void loginStoresTheUserReportsItAndOpensTheAccount() {
		SettingLogin login = start(SettingLogin.class);
		// An empty password is refused on the client, before any request.
		assertEquals("密码不能为空", toastAfter(login, R.id.setting_login, LOGIN, SEED, ""));
		// A valid pair goes to user_login.php. Success stores the uid and name, reports them to
		// save_user.php without the password, and opens the account screen.
		toastAfter(login, R.id.setting_login, LOGIN, SEED, "secret12");
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);

		assertEquals(SettingAccount.class.getName(), next[0].getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("10001", util().getUID());
		assertEquals("tester", util().getUsername());
		ContentServer.Request post = asked("user_login.php").get(0);
		assertEquals("POST", post.method);
		assertEquals(SEED, post.params.get("username"));
		assertEquals("secret12", post.params.get("password"));
		ContentServer.Request report = asked("save_user.php").get(0);
		assertEquals("10001", report.params.get("uid"));
		assertEquals("tester", report.params.get("name"));
		assertNull(report.params.get("password"));
	}

	@Test
	public void loginRulesAndServerRefusal() {
		SettingLogin login = start(SettingLogin.class);
		assertEquals("请输入注册邮箱", toastAfter(login, R.id.setting_login, LOGIN, "", "secret12"));
		// Addresses with a one-letter last part or with no @ fail the format check.
		assertEquals("邮箱格式不正确", toastAfter(login, R.id.setting_login, LOGIN, "a@b.c", "secret12"));
		assertEquals("邮箱格式不正确", toastAfter(login, R.id.setting_login, LOGIN, "abcdefg", "secret12"));
		// Passwords of 5 and 17 characters fail, while 6 and 16 reach the server below, so the
		// accepted length runs from 6 to 16.
		assertEquals("密码输入不符合要求", toastAfter(login, R.id.setting_login, LOGIN, "a@b.cn", "12345"));
		assertEquals("密码输入不符合要求", toastAfter(login, R.id.setting_login, LOGIN, SEED, P16 + "q"));
		assertTrue(asked("user_login.php").isEmpty());

		assertEquals("邮箱或密码错误", serverToast(login, R.id.setting_login, LOGIN, SEED, "secret"));
		assertEquals("邮箱或密码错误", serverToast(login, R.id.setting_login, LOGIN, SEED, P16));
		// The 16-character password went out unchanged in the last request.
		assertEquals(P16, ContentServer.requests().get(ContentServer.requests().size() - 1).params.get("password"));
		// With the server unreachable, the toast carries the connection error text.
		assertTrue(unreachableToast(login, R.id.setting_login, LOGIN, SEED, "secret12").contains("refused"));
		// After all these failures no uid is stored and no screen was started.
		assertEquals("", util().getUID());
		assertNull(nextStarted());
	}

	@Test
	public void loginFromTheCameraGoesToTheProtocolFirstThenTheCameraList() {
		// fromwhere true marks a login that starts from the camera side.
		Intent fromCamera = new Intent(app, SettingLogin.class).putExtra("fromwhere", true);
		toastAfter(start(SettingLogin.class, fromCamera), R.id.setting_login, LOGIN, SEED, "secret12");
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(ProtocolActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("caixinlogin", false));

		// Once the first submit is recorded as done, the same login skips the protocol screen.
		util().saveFirstSubmit(false);
		toastAfter(start(SettingLogin.class, fromCamera), R.id.setting_login, LOGIN, SEED, "secret12");
		// The slot is cleared so that the wait picks up a fresh intent.
		next[0] = null;
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(CameraListActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("caixinlogin", false));
	}

	@Test
	public void loginChoiceTriesWeiboThenOpensOwnLoginAndRegister() {
		SettingLoginList choice = start(SettingLoginList.class,
				new Intent(app, SettingLoginList.class).putExtra("fromwhere", true));
		// Threads alive before the click are noted so that the sign-in thread started by the share
		// library can be found and awaited.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		click(choice.findViewById(R.id.sina_login));
		Thread signIn = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith("cn.sharesdk"))
				signIn = t;
		Thread answer = signIn;
		// If no such thread started, answer is null and the wait ends at once.
		waitFor(() -> answer == null || !answer.isAlive());
		idle();
		// After the attempt the choice screen is still open, nothing was started, and neither a
		// Weibo login nor a uid was stored.
		assertFalse(choice.isFinishing());
		assertNull(nextStarted());
		assertFalse(util().getIfSinaLogin());
		assertEquals("", util().getUID());

		// Register opens without finishing the choice screen, while own login passes fromwhere on
		// and finishes it.
		click(choice.findViewById(R.id.mail_register));
		opened(SettingRegisterView.class);
		click(choice.findViewById(R.id.zenmenix_login));
		assertTrue(opened(SettingLogin.class).getBooleanExtra("fromwhere", false));
		assertTrue(choice.isFinishing());
	}

	private static final int[] REGISTER = { R.id.inputEmail, R.id.inputUserName, R.id.inputPassword,
			R.id.inputAgainPassword };

	@Test
	public void registerSendsTheUserAndOffersActivation() {
		SettingRegisterView register = start(SettingRegisterView.class);
		String email = "reader@example.org";
		// Mismatched passwords are caught on the client.
		assertEquals("两次密码不一致", toastAfter(register, R.id.setting_register, REGISTER, email, "新读者", "secret34", "secret43"));
		// A password containing a space and an ampersand must arrive intact in the POST
		// parameters.
		toastAfter(register, R.id.setting_register, REGISTER, email, "新读者", "sec ret&34", "sec ret&34");
		// The activation dialog, found by its title, appears once the server accepts the
		// registration.
		waitFor(() -> "注册邮箱激活".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		ContentServer.Request sent = asked("user_register.php").get(0);
		assertEquals("POST", sent.method);
		assertEquals("新读者", sent.params.get("username"));
		assertEquals(email, sent.params.get("email"));
		assertEquals("sec ret&34", sent.params.get("password"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button opens the activation screen with the email and closes registration.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(email, opened(SettingSendMail.class).getStringExtra("email"));
		assertTrue(register.isFinishing());

		// The new account can log in, and the stored name is the one given at registration.
		toastAfter(start(SettingLogin.class), R.id.setting_login, LOGIN, email, "sec ret&34");
		waitFor(() -> nextStarted() != null);
		assertEquals("新读者", util().getUsername());
	}

	@Test
	public void registerRulesAndTakenEmail() {
		SettingRegisterView r = start(SettingRegisterView.class);
		int go = R.id.setting_register;
		// Each case breaks only the rule it targets, in checking order: empty email, empty name,
		// empty password, email format, name length 3 to 16 (2 and 17 fail), password length 6 to
		// 16, then the match.
		assertEquals("请输入注册邮箱", toastAfter(r, go, REGISTER, "", "abc", "secret", "secret"));
		assertEquals("请输入用户名", toastAfter(r, go, REGISTER, SEED, "", "secret", "secret"));
		assertEquals("密码有误，请重新输入", toastAfter(r, go, REGISTER, SEED, "abc", "", ""));
		assertEquals("注册邮箱格式不正确", toastAfter(r, go, REGISTER, "a@b.c", "abc", "secret", "secret"));
		String badName = "用户名不合法，请输入3-16位汉字，字母，数字";
		assertEquals(badName, toastAfter(r, go, REGISTER, "a@b.cn", "ab", "secret", "secret"));
		assertEquals(badName, toastAfter(r, go, REGISTER, SEED, P16 + "q", "secret", "secret"));
		assertEquals("密码有误，请重新输入", toastAfter(r, go, REGISTER, SEED, "abc", "12345", "12345"));
		assertEquals("密码有误，请重新输入", toastAfter(r, go, REGISTER, SEED, P16, P16 + "q", P16 + "q"));
		// Only the first password is length-checked, so a five-character confirmation produces
		// just the mismatch toast.
		assertEquals("两次密码不一致", toastAfter(r, go, REGISTER, SEED, P16, "123456", "12345"));
		assertEquals("两次密码不一致", toastAfter(r, go, REGISTER, SEED, "abc", P16, "123456"));
		assertTrue(asked("user_register.php").isEmpty());

		// SEED is already registered on the server, so registering it again is refused.
		assertEquals("该邮箱已被注册", serverToast(r, go, REGISTER, SEED, "abc", "secret", "secret"));
		assertEquals("网络连接失败", unreachableToast(r, go, REGISTER, "new@example.org", "abc", "secret", "secret"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void activationScreenShowsTheAddressAndOpensItsMailSite() {
		SettingSendMail mail = start(SettingSendMail.class,
				new Intent(app, SettingSendMail.class).putExtra("email", "reader@example.org"));
		assertEquals("reader@example.org", ((TextView) mail.findViewById(R.id.showMailText)).getText().toString());
		// The button opens a VIEW intent on the mail site built by putting mail. in front of the
		// address's domain.
		click(mail.findViewById(R.id.reSendMailButton));
		Intent site = nextStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://mail.example.org", site.getDataString());
	}

	@Test
	public void activationScreenWithoutAnAddressAsksToOpenTheMailByHand() {
		// Neither a missing address nor one without @ has a domain, so the screen toasts instead
		// and starts nothing.
		for (Intent intent : new Intent[] { new Intent(app, SettingSendMail.class),
				new Intent(app, SettingSendMail.class).putExtra("email", "reader") }) {
			click(start(SettingSendMail.class, intent).findViewById(R.id.reSendMailButton));
			assertEquals("跳转失败,请手动访问邮箱", ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted());
		}
	}

	private static final int[] FIND = { R.id.findpwd_mail };

	@Test
	public void findPasswordSendsTheMailAndOpensTheMailSite() {
		SettingFindPwd find = start(SettingFindPwd.class);
		// An address without @ fails the format check before any request.
		assertEquals("注册邮箱格式不正确", toastAfter(find, R.id.setting_submit, FIND, "test.example"));
		toastAfter(find, R.id.setting_submit, FIND, SEED);
		// Waits for the sent-mail dialog, which is recognised by its text_content view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_content) != null);

		assertEquals(SEED, asked("find_password.php").get(0).params.get("email"));
		Dialog sent = ShadowDialog.getLatestDialog();
		assertEquals("找回密码的邮件已经发送到您的邮箱" + SEED,
				((TextView) sent.findViewById(R.id.text_content)).getText().toString());
		// Confirming opens the mail site for the address's domain and finishes the screen.
		click(sent.findViewById(R.id.text_submit));
		Intent site = nextStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://mail.example.com", site.getDataString());
		assertTrue(find.isFinishing());
	}

	@Test
	public void findPasswordRulesAndUnknownEmail() {
		SettingFindPwd find = start(SettingFindPwd.class);
		// Empty and malformed addresses are refused on the client; the well-formed address sent
		// below is one the server does not know.
		assertEquals("注册邮箱不能为空", toastAfter(find, R.id.setting_submit, FIND, ""));
		assertEquals("注册邮箱格式不正确", toastAfter(find, R.id.setting_submit, FIND, "a@b.c"));
		assertTrue(asked("find_password.php").isEmpty());

		assertEquals("该邮箱尚未注册", serverToast(find, R.id.setting_submit, FIND, "a@b.cn"));
	}

	@Test
	public void accountShowsTheUserAndLogoutClearsIt() {
		SettingList settings = start(SettingList.class);
		// With no uid saved, the account entry leads to the login choice; once a uid is saved, it
		// leads to the account page.
		click(settings.findViewById(R.id.account_setting));
		opened(SettingLoginList.class);
		util().saveUID("10001");
		util().saveUsername("tester");
		click(settings.findViewById(R.id.account_setting));
		SettingAccount account = start(SettingAccount.class, opened(SettingAccount.class));

		assertEquals("tester", ((TextView) account.findViewById(R.id.text_username)).getText().toString());
		// Logout asks for confirmation. The positive button clears uid and name, opens the login
		// choice and closes the account page.
		click(account.findViewById(R.id.button_exit));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", util().getUID());
		assertEquals("", util().getUsername());
		opened(SettingLoginList.class);
		assertTrue(account.isFinishing());
	}

	/**
	 * Counts every shown dialog that holds the Weibo guide layout since the test began.
	 */
	private long guides() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.layout_sina) != null).count();
	}

	@Test
	public void firstWeiboBindGuideShowsOnce() {
		// sinaLogin true on a first bind shows the guide once and records that the first bind has
		// happened.
		start(SettingAccount.class, new Intent(app, SettingAccount.class).putExtra("sinaLogin", true));
		assertEquals(1, guides());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(util().getIfFirstBind());

		// Opening the camera list afterwards leaves the guide count at 1.
		start(CameraListActivity.class);
		assertEquals(1, guides());
	}
}
