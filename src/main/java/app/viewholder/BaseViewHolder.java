/*
 * Base RecyclerView row holder that links its item view to a reflective BaseViewHolder2 helper. It
 * can also keep an optional weak link to the hosting MainActivity. Each helper it creates stores
 * the adapter position current at creation time and a weak back-reference to this row, so the
 * helper can later ask the row for its live position.
 */
package app.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.support.ZenUtils;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Weak, so a recycled row kept in a pool does not hold a finished activity in memory; null
     * when none was set or the activity given was not a MainActivity.
     */
    private WeakReference activityRef;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void initHolder(Class clazz) {
        createHolderFor(clazz);
    }

    /**
     * Uses the activity from setActivity while it is still reachable; otherwise falls back to the
     * app-wide current activity, which the cast requires to be a MainActivity or null.
     */
    public MainActivity getActivity() {
        MainActivity mainActivity = null;
        WeakReference weakReference = this.activityRef;
        if (weakReference != null) {
            mainActivity = (MainActivity) weakReference.get();
        }
        return mainActivity == null ? (MainActivity) DalreTra.getCurrentActivity() : mainActivity;
    }

    /**
     * Only reuses a helper already tagged on itemView; returns null when none is tagged, and
     * creates nothing.
     */
    public BaseViewHolder2 createHolderForItem() {
        BaseViewHolder2 holder = BaseViewHolder2.fromView(itemView);
        if (holder != null) {
            holder.position = getAdapterPosition();
            holder.holderRef = new WeakReference(this);
        }
        return holder;
    }

    /**
     * Reuses the tagged helper when its class equals clazz, otherwise builds a new one through
     * BaseViewHolder2.getOrCreateHolder.
     */
    public BaseViewHolder2 createHolderFor(Class clazz) {
        BaseViewHolder2 holder = BaseViewHolder2.getOrCreateHolder(clazz, itemView);
        if (holder != null) {
            holder.position = getAdapterPosition();
            holder.holderRef = new WeakReference(this);
        }
        return holder;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onRecycle() {
    }

    public void setActivity(Activity activity) {
        // Any other Activity subclass clears the reference, so getActivity falls back to the
        // global current activity.
        this.activityRef = activity instanceof MainActivity ? new WeakReference((MainActivity) activity) : null;
    }

    public BaseViewHolder(int layoutResId, ViewGroup parent) {
        this(ZenUtils.inflateLayout(layoutResId, parent));
    }
}
