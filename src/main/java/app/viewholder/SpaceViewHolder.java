/*
 * Provides a RecyclerView row that is an empty Space, full width and zero height.
 */
package app.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceViewHolder extends RecyclerView.ViewHolder {
    public SpaceViewHolder(ViewGroup root) {
        super(createSpacer(root.getContext()));
    }

    /**
     * Static because it runs inside the super call, before the instance exists; it uses
     * RecyclerView.LayoutParams for the list's child.
     */
    private static View createSpacer(Context context) {
        View spacer = new Space(context);
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        spacer.setLayoutParams(params);
        return spacer;
    }
}
