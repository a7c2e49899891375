/*
 * Callback that reports a clicked view together with its item.
 */
package app.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T t);
}
