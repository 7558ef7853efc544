/*
 * Supplies a RecyclerView holder whose view is a full-width Space with zero height, so it takes no
 * room in the list.
 */
package ru.dalretra.android.holders;

import android.content.Context;
import android.widget.Space;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(ViewGroup parent) {
        super(getEmptyView(parent.getContext()));
    }

    private static View getEmptyView(Context context) {
        Space view = new Space(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }
}
