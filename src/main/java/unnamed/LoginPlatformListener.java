/*
 * Drives the Ralnevan login UI for LoginManager as a small state machine. step records the latest
 * event (1 for login required, 2 for login complete), and advance acts on it only after the splash
 * has been handled once. Errors and cancel end the login and report to the manager's taken
 * callback.
 */
package unnamed;

import com.ralnevan.android.Ralnevan;

import jp.obtarel.sakasho.core.SakashoSystem;

final class LoginPlatformListener implements Ralnevan.PlatformListener {
  
  final LoginManager manager;  // NOT private

  private boolean splashHandled;


  private int step;


  /**
   * コンストラクタ。
   *
   */
  LoginPlatformListener(LoginManager loginManager) {
    manager = loginManager;
    splashHandled = false;
    step = 0;
  }


  @Override
  public final void onSplashComplete() {
    Ralnevan.hideSplashScreen();

    // Only the first splash event advances. LoginManager calls this right after creating the
    // listener, so later splash events only hide the splash.
    if (!splashHandled) {
      splashHandled = true;
      advance();
    }
  }


  @Override
  public final void onLoginRequired() {
    step = 1;
    advance();
  }


  @Override
  public final void onLoginError(com.ralnevan.android.Error error) {
    ResponseCallback delegate = manager.takeDelegate();
    manager.endLoginProcess();
    LoginErrorHandler.handleError(delegate, error);
  }


  @Override
  public final void onLoginComplete(String oauthVerifier) {
    step = 2;
    advance();
  }


  @Override
  public final void onLoginCancel() {
    ResponseCallback delegate = manager.takeDelegate();
    manager.endLoginProcess();
    ErrorResponder.sendError(delegate, ErrorCode.LOGIN_CANCELED, null);
  }


  private void advance() {
    if (!splashHandled) {
      return;
    }

    if (step == 1) {  // showLoginDialog
      SakashoSystem.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            Ralnevan.showLoginDialog();
          }
        });

    } else if (step == 2) {  // セッションログインを開始
      manager.loginSession();
    }
  }
}
