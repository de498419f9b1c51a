/*
 * Receives the result of PaymentManager.startSetup. A failure reaches the callback as
 * BILLING_SETUP_FAILED with the result text. A success sets setupDone on the given PaymentApi and
 * then reports an empty 200 response.
 */
package unnamed;

final class PaymentApiSetupListener
    implements IabHelper.OnSetupFinishedListener
{

    PaymentApiSetupListener(PaymentApi api, ResponseCallback callback)
    {
        paymentApi = api;
        this.callback = callback;
    }
    
    @Override
    public void onSetupFinished(IabResult result)
    {

        if (!result.isSuccess()) {
            ErrorResponder.sendError(callback, ErrorCode.BILLING_SETUP_FAILED,
                    "Failed to setup IAB: " + result);
            return;
        }

        // The flag is set before the callback runs, so a call to ensureSetup from inside that
        // callback answers at once.
        paymentApi.setupDone = true;

        // 接続成功時のアクション
        if (callback != null) {
            callback.onSuccess(200, new ResponseHeader[0],
                    BodyCodec.EMPTY_BODY);
        }
    }

    final PaymentApi paymentApi;
    final ResponseCallback callback;
}
