// Stand-in for the push notification service: accepts a registration and acknowledges it with the local broadcast "registrationComplete".
package push.provider;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PushProvider {

    private final Context context;

    private PushProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushProvider getInstance(Context context) {
        return new PushProvider(context);
    }

    /** Acknowledges at once with a local token. */
    public void register() {
        Intent intent = new Intent("registrationComplete");
        intent.putExtra("token", "local-" + context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
