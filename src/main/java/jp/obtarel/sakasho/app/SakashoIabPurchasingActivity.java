package jp.obtarel.sakasho.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.IabPurchaseManager;

/**
 * InApp課金用Activity
 */
public class SakashoIabPurchasingActivity extends Activity {

    private static final String TAG = "SakashoIabPurchasingActivity";
    /**
     * 購入結果が処理済みかどうか
     * 未処理のままdestroyされた場合は購入をキャンセルする
     */
    private volatile boolean purchasingResultHandled;

    /**
     * create時処理　購入処理を開始する
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on every create, so a result left over from an earlier instance cannot stop
        // onDestroy from cancelling.
        purchasingResultHandled = false;

        if (!IabPurchaseManager.isPurchaseReady()) {
            // Marked handled before finish() so that onDestroy does not cancel a purchase that was
            // never started.
            purchasingResultHandled = true;
            finish();
            return;
        }
        IabPurchaseManager.startPurchase(this);
    }

    /**
     * Activity状態更新処理。
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Set before dispatch, so a result arriving here stops the cancel in onDestroy even when
        // IabPurchaseManager does not claim it.
        purchasingResultHandled = true;
        if (IabPurchaseManager.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 購入結果が未処理の場合は課金処理をキャンセルする
     */
    @Override
    protected void onDestroy() {
        // Reached with false only when the activity closes before any result, for example when the
        // user backs out.
        if (!purchasingResultHandled) {
            IabPurchaseManager.cancelPurchase();
        }
        super.onDestroy();
    }
}
