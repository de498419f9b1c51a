/*
 * Posted by PaymentApi.ensureSetup through SakashoSystem.runOnMainThread. It turns billing debug
 * logging on for debug builds, then starts billing setup and hands the outcome to a
 * PaymentApiSetupListener with the same api and callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

final class PaymentApiSetupRunnable
    implements Runnable
{
    
    PaymentApiSetupRunnable(PaymentApi api, ResponseCallback callback)
    {
        paymentApi = api;
        this.callback = callback;
    }
    
    @Override
    public void run()
    {
        paymentApi.billing.setDebugLogging(SakashoSystem.isDebugBuild());
        paymentApi.billing.startSetup(new PaymentApiSetupListener(paymentApi, callback));
    }
    
    final PaymentApi paymentApi;
    final ResponseCallback callback;
}
