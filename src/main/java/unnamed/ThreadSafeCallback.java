package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * 受け取った結果を SakashoSystem.postToWorkerThread に渡して処理させる基底クラス。
 * mainThreadDelegate は Unity 上では即座に、それ以外では SakashoSystem.postToMainThread 経由で元の Callback を呼ぶ。
 */
public abstract class ThreadSafeCallback implements ResponseCallback {

  /**
   * Must be non-null: getCallbackId and both wrappers call it without a check.
   */
  ResponseCallback delegate;


  public ResponseCallback mainThreadDelegate;


  public ThreadSafeCallback(ResponseCallback wrapped) {
    delegate = wrapped;

    // On Unity the wrapped callback runs at once on the calling thread. Otherwise the call goes
    // through SakashoSystem.postToMainThread with true.
    mainThreadDelegate = new ResponseCallback() {
        @Override
        public final void onSuccess(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
          Runnable run = new Runnable() {
            @Override public final void run() {
              delegate.onSuccess(statusCode, headers, body);
            }
          };
          if (SakashoSystem.isOnUnity()) {
            run.run();
          } else {
            SakashoSystem.postToMainThread(run, true);
          }
        }


        @Override
        public final void onError(final int statusCode, final String errorMessage, final byte[] responseData) {
          Runnable run = new Runnable() {
            @Override public final void run() {
              delegate.onError(statusCode, errorMessage, responseData);
            }
          };
          if (SakashoSystem.isOnUnity()) {
            run.run();
          } else {
            SakashoSystem.postToMainThread(run, true);
          }
        }


        @Override
        public final int getCallbackId() {
          return delegate.getCallbackId();
        }
      };
  }


  /**
   * Subclasses receive results only through the runnables passed to
   * SakashoSystem.postToWorkerThread, never directly from this call.
   */
  @Override
  public final void onSuccess(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
    SakashoSystem.postToWorkerThread(new Runnable() {
      @Override public final void run() {
        handleSuccess(statusCode, headers, body);
      }
    });
  }


  @Override
  public final void onError(final int statusCode, final String errorMessage, final byte[] responseData) {
    SakashoSystem.postToWorkerThread(new Runnable() {
      @Override public final void run() {
        handleError(statusCode, errorMessage, responseData);
      }
    });
  }


  /**
   * The callback id comes from the wrapped callback, so wrapping leaves it unchanged.
   */
  @Override
  public final int getCallbackId() {
    return delegate.getCallbackId();
  }


  /**
   * handleError receives failures and handleSuccess receives successes.
   */
  protected abstract void handleError(int statusCode, String errorMessage, byte[] responseData);

  protected abstract void handleSuccess(int statusCode, ResponseHeader[] headers, byte[] body);
}
