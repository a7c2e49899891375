/*
 * Lists every MovieTheme constant as a thumbnail, showing a checked box only on the application's
 * selected theme. Choosing a different theme clears the app's video images, stores the new theme
 * in MyApplication and notifies PreviewActivity through onThemeChanged. It then starts
 * ImageCreatorService with the theme's name so images are produced for it, and rebinds every row
 * so the check moves.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.PreviewActivity;
import com.zenvaza.photovideomaker.service.ImageCreatorService;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import app.locale.PrefsManager;
import moviemaker.theme.MovieTheme;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    public LayoutInflater inflater;
    /**
     * The selection lives in this shared application object, not in the adapter, so every screen
     * reading selectedTheme sees the same choice.
     */
    public MyApplication app = MyApplication.getInstance();
    public PreviewActivity activity;
    public ArrayList<MovieTheme> themes;

    public ThemeAdapter(PreviewActivity activity) {
        this.activity = activity;
        // A copy of the enum's values in declaration order, so a row's position equals the theme's
        // ordinal.
        this.themes = new ArrayList<>(Arrays.asList(MovieTheme.values()));
        this.inflater = LayoutInflater.from(activity);
        PrefsManager.getInstance(this.activity);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, final int position) {
        final MovieTheme theme = this.themes.get(position);
        // Loads with the application context, so the request is not tied to the activity's
        // lifecycle.
        com.bumptech.glide.Glide.with(this.app).load(theme.getThemeDrawable()).into(holder.thumbView);
        holder.nameView.setSelected(true);
        holder.nameView.setText(theme.toString());
        holder.nameView.setVisibility(View.GONE);
        // Enum constants are unique, so identity comparison is enough to find the selected theme.
        holder.selectBox.setChecked(theme == this.app.selectedTheme);
        // Only the selected row shows its box; all others hide it entirely.
        if (holder.selectBox.isChecked()) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the theme already selected does nothing, so the service is not started
                // again for the same choice.
                if (themes.get(position) != app.selectedTheme) {
                    // The old theme's images are cleared before the new theme is stored and the
                    // service is started.
                    ThemeAdapter.this.app.videoImages.clear();
                    ThemeAdapter.this.app.selectedTheme = themes.get(position);
                    ThemeAdapter.this.app.setCurrentTheme(ThemeAdapter.this.app.selectedTheme.toString());
                    activity.onThemeChanged();
                    Intent i = new Intent(ThemeAdapter.this.app, ImageCreatorService.class);
                    // The extra carries getCurrentTheme(), which was just set from the theme's
                    // toString().
                    i.putExtra("selected_theme", ThemeAdapter.this.app.getCurrentTheme());
                    ThemeAdapter.this.app.startService(i);
                    // A full rebind is needed because both the previously checked row and the new
                    // one change.
                    ThemeAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per theme constant.
        return themes.size();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.movie_theme_items, parent, false);
        return new ThemeViewHolder(view);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View clickableView;
        public CheckBox selectBox;
        public TextView nameView;
        public ImageView thumbView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            this.selectBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            this.thumbView = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.nameView = (TextView) itemView.findViewById(R.id.tvThemeName);
            this.clickableView = itemView.findViewById(R.id.clickableView);
        }
    }
}
