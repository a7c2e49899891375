package app.locale;

import android.content.Context;

import push.provider.PushProvider;

/**
 * Registers the device for push messages; the provider answers with the local broadcast
 * "registrationComplete".
 */
public class PushRegistrar {

    public static void register(Context context) {
        // Returns at once; the result comes later as the broadcast.
        PushProvider.getInstance(context).register();
    }
}
