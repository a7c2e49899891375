package app.locale;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import java.util.Collections;

/**
 * Asks the user to confirm deleting a media file the app may not delete by itself. The system
 * answer goes to the given launcher's callback.
 */
public class DeleteHelper {

    private static DeleteHelper instance;
    private Activity activity;

    /**
     * One shared helper; init must have been given the current activity before requestDelete.
     */
    public static DeleteHelper getInstance() {
        if (instance == null)
            instance = new DeleteHelper();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** Launches the system delete request for uri (Android 11+), or the recoverable one on 10. */
    public void requestDelete(ActivityResultLauncher<IntentSenderRequest> launcher, Uri uri) {
        IntentSender sender;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A request for this single uri; the system asks the user and the answer goes to the
            // launcher.
            sender = MediaStore.createDeleteRequest(activity.getContentResolver(), Collections.singletonList(uri)).getIntentSender();
        } else {
            try {
                // Below Android 11 a direct delete is tried first; when it succeeds no dialog is
                // shown.
                activity.getContentResolver().delete(uri, null, null);
                return;
            } catch (RecoverableSecurityException e) {
                // Thrown when the app may not delete the file by itself; its action asks the user
                // for access.
                sender = e.getUserAction().getActionIntent().getIntentSender();
            }
        }
        launcher.launch(new IntentSenderRequest.Builder(sender).build());
    }
}
