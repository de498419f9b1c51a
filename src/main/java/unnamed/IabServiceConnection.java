/*
 * Turns the bound billing binder into the helper's service and asks whether in-app purchases at
 * API version 3 are supported. The answer becomes the helper's setupDone flag and is passed to the
 * setup listener. A disconnect only clears the helper's service reference.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Receives the bound billing service, checks that in-app billing is supported and ends the setup.
 */
final class IabServiceConnection implements ServiceConnection {
    private final IabHelper helper;
    private final IabHelper.OnSetupFinishedListener listener;

    IabServiceConnection(IabHelper helper, IabHelper.OnSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A helper disposed before the bind completed is left alone: no service is stored and the
        // listener is not told.
        if (helper.disposed) {
            return;
        }
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        IabResult result;
        try {
            int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), "inapp");
            result = new IabResult(response, response == 0 ? "Setup successful." : "In-app billing not supported.");
        } catch (RemoteException e) {
            result = new IabResult(IabHelper.REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        // Setup counts as done only for response 0. An unsupported answer or a RemoteException
        // leaves setupDone false, though the listener still gets the result.
        helper.setupDone = result.isSuccess();
        if (listener != null) {
            listener.onSetupFinished(result);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.service = null;
    }
}
