package app.locale;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.activity.ImageEditorActivity;

/**
 * Shows one photo of the selection (the one at MyApplication.editImagePosition) and offers to edit
 * it in ImageEditorActivity.
 */
public class PhotoEditDialog {

    public String imagePath;
    public Uri uri;
    public AlertDialog dialog;

    public static PhotoEditDialog newInstance(String imagePath, Uri uri) {
        PhotoEditDialog photoEditDialog = new PhotoEditDialog();
        photoEditDialog.imagePath = imagePath;
        photoEditDialog.uri = uri;
        return photoEditDialog;
    }

    public void show(final Activity activity) {
        // Keeps the photo's aspect ratio when it is scaled to the dialog's width.
        ImageView preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        // The dialog lays its view out at zero height until it has a photo, and Glide waits for a size.
        preview.setMinimumHeight(activity.getResources().getDisplayMetrics().widthPixels / 2);
        Glide.with(activity).load(uri).into(preview);
        // Kept in a field so the caller can dismiss the dialog later.
        dialog = new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setTitle(R.string.edit_photo)
                .setView(preview)
                .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(activity, ImageEditorActivity.class);
                        // The editor gets both the path and the uri, under "imagePath" and "uri".
                        intent.putExtra("imagePath", imagePath);
                        intent.putExtra("uri", uri);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
