package unnamed;

import com.ralnevan.android.Ralnevan;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Static facade over one shared instance. init() must run first, because every static method
 * dereferences instance without a null check.
 */
public class LoginManager {

  /** ロガータグ。 */
  static final String TAG = "LoginManager";

  /** シングルトンインスタンス。 */
  private static LoginManager instance;

  /** ログイン処理が進行中か否か。 */
  private static boolean loginInProgress;

  /**
   * シングルトンインスタンスを生成し、ログイン中フラグを初期化する。
   *
   * @return 常に true
   */
  public static boolean init() {
    // Calling init again swaps in a new instance, so the listener and both callbacks held by the
    // old one are no longer reached.
    instance = new LoginManager();  // ここでフィールド初期化。
    loginInProgress = false;

    return true;
  }

  /**
   * 本クラスはシングルトンで、static メソッドで利用すること。
   */
  private LoginManager() {
  }

  /**
   * Ralnevan のプラットフォームイベントを受け取るリスナー。
   */
  private Ralnevan.PlatformListener platformListener;

  /**
   * プラットフォームリスナーが未作成なら作成し、Ralnevan に登録する。
   */
  public static void setupPlatformListener() {
    // The listener is built once per instance and reused. Each call still adds it to Ralnevan again.
    SakashoSystem.runOnMainThreadAndWait(new Runnable() {
      @Override public final void run() {
        if (instance.platformListener == null) {
          instance.platformListener = new LoginPlatformListener(instance);
          // Marking the splash as handled here means later login steps in the listener are not
          // held back waiting for a splash event. It also hides the splash screen.
          instance.platformListener.onSplashComplete();  // SplashComplete はすでに処理されたことにしておく
        }
        Ralnevan.addPlatformListener(SakashoSystem.getActivity(), instance.platformListener);
      }
    });
  }

  /**
   * ログイン をリクエストする。
   *
   * @param delegate 結果を受け取る Callback
   * @param temporary 真なら一時的な Callback として登録する
   * @param checkLogin 真ならログイン中フラグを立て、ログイン状態を確認する
   * @return すでにログイン処理中で開始できなかった場合は false
   */
  public static boolean makeSureLogin(final ResponseCallback delegate,
                                      final boolean temporary,
                                      final boolean checkLogin) {
    // The in-progress flag is checked and set only when checkLogin is true. With checkLogin false,
    // any number of these calls can overlap.
    if (checkLogin && !tryBeginLogin()) {
      return false;
    }
    SakashoSystem.runOnMainThread(new Runnable() {
      @Override public final void run() {
        // The callback is stored only when the runnable runs, not when this method returns.
        instance.setDelegate(delegate, temporary);  // ここで Callback を更新。
        if (checkLogin) {
          Ralnevan.checkLoginStatus();
        }
      }
    });
    return true;
  }

  /**
   * 既定の Callback を登録し、セッションログインを開始する。
   *
   * @param delegate
   */
  public static void startLogin(ResponseCallback delegate) {
    // Unlike makeSureLogin, this path neither checks nor sets the in-progress flag.
    LoginManager manager = instance;
    manager.setDelegate(delegate, false);
    manager.loginSession();
  }

  /**
   * ログイン を開始できるならばログイン中フラグを立て、成功を返す。
   * 失敗: すでにログイン中
   *
   * @return
   */
  private synchronized static boolean tryBeginLogin() {
    // Check and set happen under the class lock, so of two concurrent callers only one gets true.
    if (loginInProgress) {
      return false;
    }
    loginInProgress = true;
    return true;
  }

  /**
   * ログインの処理中ならば真を返す。
   *
   * @return
   */
  public synchronized static boolean isInLoginProcess() {
    return loginInProgress;
  }

  /**
   * ログイン中フラグを下ろす。
   */
  synchronized static void endLoginProcess() {
    loginInProgress = false;
  }

  /**
   * ログイン のレスポンスハンドリングで使用する既定の Callback。
   */
  private ResponseCallback delegate;

  /**
   * 一時的に登録されるログイン のレスポンスハンドリング delegate。
   */
  private ResponseCallback pendingDelegate;

  /**
   * Callback を登録する。
   *
   * asPending が真ならば {@link #delegate} は書き換えず、一時的な Callback として登録する。
   *
   * @param newDelegate
   * @param asPending
   */
  private void setDelegate(ResponseCallback newDelegate, boolean asPending) {
    // A second pending callback replaces the first one, and this class never calls the replaced
    // callback.
    if (asPending) {
      pendingDelegate = newDelegate;

    } else {
      this.delegate = newDelegate;
    }
  }

  /**
   * {@link #setDelegate(ResponseCallback, boolean)}で一時的に登録されたCallbackを取り出し、
   * このCallbackを返す。登録されていなければ、{@link #delegate}を返す。
   *
   * @return
   */
  final ResponseCallback takeDelegate() {
    // A pending callback is handed out at most once. After that, calls fall back to the default
    // callback. The result is null when neither callback is set.
    ResponseCallback result;
    if (pendingDelegate != null) {
      result = pendingDelegate;
      pendingDelegate = null;
    } else {
      result = delegate;
    }
    return result;
  }

  /**
   * SakashoLogin を呼び出し、成功したら一時クレデンシャルを要求する。
   */
  final void loginSession() {
    // Both paths take the callback before clearing the flag. A callback that starts a new login
    // therefore finds the flag already down.
    SakashoLogin.invalidateSession(new ResponseCallback() {

      @Override public final int getCallbackId() {
        return 0;
      }

      @Override
      public final void onError(int statusCode, String message, byte[] body) {
        ResponseCallback delegate = takeDelegate();
        endLoginProcess();
        if (delegate != null) {
          delegate.onError(statusCode, message, body);
        }
      }

      @Override
      public final void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body) {
        // On success the flag stays set and the callback stays registered.
        // TemporaryCredentialCallback carries the login on.
        new SakashoRequest().setPath("/v1/session/temporary_credential")
                         .sendWithoutRetry(new TemporaryCredentialCallback(LoginManager.this));
      }

    });
  }

  /**
   * ログアウトダイアログを表示する。
   *
   * Ralnevan に依存しない場合はエラーを返す。
   * プレイヤーがOKを選択した場合は SakashoLogin を呼び出し、
   * キャンセルを選択した場合は失敗時のコールバックが呼び出される。
   *
   * @param delegate
   */
  public static void logout(final ResponseCallback delegate) {
    // Without Ralnevan this reports NOT_SUPPORTED and shows no dialog.
    if (!SakashoSystem.dependsOnRalnevan()) {
      ErrorResponder.sendError(delegate, ErrorCode.NOT_SUPPORTED, null);
      return;
    }

    SakashoSystem.runOnMainThread(new Runnable() {
      @Override public final void run() {
        Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {

          @Override public final void onSuccess() {
            // The logout result goes straight to the caller's callback, not through takeDelegate,
            // and the login flag is untouched.
            SakashoLogin.invalidateSession(delegate);
          }

          @Override public final void onCancel() {
            ErrorResponder.sendError(delegate, ErrorCode.LOGOUT_CANCELED, null);
          }

        });
      }
    });
  }
}
