/*
 * Shows the supported languages as radio buttons and lets the user switch the app locale. Each
 * row's click opens a confirmation dialog. On "Yes" the tapped index is saved under
 * "lang_position", the locale is set through LocaleHelper and the app is relaunched at
 * LauncherActivity. "Cancel" rebinds every row so the checked button returns to the saved index.
 * Binding checks the row whose position equals the saved "lang_position", defaulting to the first
 * row.
 */
package app.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.AdBannerLoader;
import app.locale.LanguageItem;
import app.locale.LocaleHelper;
import app.locale.PrefsManager;

import com.zenvaza.photovideomaker.activity.LauncherActivity;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    public Activity activity;

    public ArrayList<LanguageItem> languages;

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        public AppCompatRadioButton languageButton;


        public LanguageViewHolder(View itemView) {
            super(itemView);

            languageButton = itemView.findViewById(R.id.languageName);

            languageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects the row's current
                    // place in the list rather than the one it had when bound.
                    final LanguageItem item = languages.get(getAdapterPosition());
                    // Recorded in AdBannerLoader as soon as the row is tapped, before the user
                    // confirms or cancels.
                    AdBannerLoader.languagePosition = getAdapterPosition();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppAlertDialog);
                    builder.setTitle(R.string.language);
                    builder.setMessage(activity.getResources().getString(R.string.are_you_sure_to_change_) + " ?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored index is what onBindViewHolder compares against to decide
                            // which button is checked after the restart.
                            PrefsManager.getInstance(activity).putInt("lang_position", getAdapterPosition());
                            changeLanguage(activity, item.getCode());
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A tapped radio button checks itself; rebinding resets every row to
                            // match the stored preference.
                            notifyDataSetChanged();
                        }
                    });
                    builder.show();
                }
            });

        }
    }

    public LanguageAdapter(Activity activity, ArrayList<LanguageItem> languages) {
        new SparseBooleanArray();
        this.activity = activity;
        this.languages = languages;
    }

    /**
     * Starts LauncherActivity in a new, cleared task and then ends the process, so the whole app
     * starts again under the new locale.
     */
    public void restartApp(Activity activity) {
        Intent i = new Intent(activity, LauncherActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        Runtime.getRuntime().exit(0);
        activity.finish();
    }

    public void changeLanguage(Activity activity, String lang) {
        // The locale is written before the restart because the restart discards the current
        // process.
        LocaleHelper.setLocale(activity, lang);
        restartApp(activity);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        LanguageItem languageItem = languages.get(position);

        AdBannerLoader.styleRadioButton(activity,holder.languageButton);

        // The label joins the item's name and native name, giving a form such as "English (
        // English ) ".
        holder.languageButton.setText(languageItem.getName()+" ( "+languageItem.getNativeName()+" ) ");

        // With the default of 0, the first language appears selected until the user confirms a
        // choice.
        holder.languageButton.setChecked(PrefsManager.getInstance(activity).getInt("lang_position", 0) == position);


    }

    @Override
    public int getItemCount() {
        // One row per entry in the list given to the constructor.
        return languages.size();
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_language_list, parent, false);
        return new LanguageViewHolder(view);
    }
}
