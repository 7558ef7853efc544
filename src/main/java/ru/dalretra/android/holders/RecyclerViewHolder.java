/*
 * Connects RecyclerView's holder to the app's ViewHolder objects kept in the item view's tag.
 * Fetching one through here records the current item view type and a weak back-reference, which
 * the ViewHolder uses to report its positions. A weak link to the owning MainActivity is also
 * kept, and onResume/onPause are empty hooks.
 */
package ru.dalretra.android.holders;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.support.ZenUtils;

public class RecyclerViewHolder extends RecyclerView.ViewHolder
{
    private WeakReference<MainActivity> mActivityRef;

    public RecyclerViewHolder(View view)
    {
        super(view);
    }

    public RecyclerViewHolder(int layout, ViewGroup parent)
    {
        super(ZenUtils.inflateLayout(layout, parent));
    }

    public <T extends ViewHolder> T getViewHolder(Class<T> viewHolder)
    {
        T result = ViewHolder.getViewHolder(viewHolder, itemView);
        if (result != null)
        {
            result.mItemViewType = getItemViewType();
            result.mRecyclerViewHolder = new WeakReference<>(this);
        }
        return result;
    }

    public <T extends ViewHolder> T getViewHolder()
    {
        T result = ViewHolder.getViewHolder(itemView);
        if (result != null)
        {
            result.mItemViewType = getItemViewType();
            result.mRecyclerViewHolder = new WeakReference<>(this);
        }
        return result;
    }

    public <T extends ViewHolder> void bindViewHolder(Class<T> viewHolder)
    {
        // Runs only for its side effect of creating or reusing the holder on itemView and linking
        // it here; the result is dropped.
        getViewHolder(viewHolder);
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void setActivity(Activity activity)
    {
        // Any activity that is not a MainActivity, and null, clears the link.
        mActivityRef = (activity instanceof MainActivity?
            new WeakReference<>((MainActivity)activity): null);
    }

    public MainActivity getActivity()
    {
        // If no activity was set or it has been collected, the app's current activity is cast and
        // returned instead.
        MainActivity activity = (mActivityRef == null? null: mActivityRef.get());
        return (activity == null? (MainActivity)DalreTra.getCurrentActivity(): activity);
    }
}
