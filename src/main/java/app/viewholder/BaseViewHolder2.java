/*
 * Reflective view-holder base that does not depend on a RecyclerView: a subclass names its layout,
 * and static factories find or build an instance bound to a View. Holders are stored in the view's
 * tag under R.string.view_holder, so a view that is passed in again can return its existing
 * holder. bindView is the single binding path; it sets the view fields and then calls the subclass
 * hooks bindViews and initViews, in that order. When a BaseViewHolder created the helper, position
 * and holderRef let the helper report the row's live adapter position.
 */
package app.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.ValueConsumer;
import ru.dalretra.android.support.ZenUtils;

public abstract class BaseViewHolder2 {
    public interface ViewHolderCallback {
    }

    public View itemView;
    public View view;

    public View rootView;
    public View backView;
    public View separatorView;
    protected ViewHolderCallback callback;
    protected Context context = null;

    /**
     * Adapter position captured when the owning row created this helper; used only once the row
     * itself is gone.
     */
    int position;

    WeakReference holderRef = null;

    public BaseViewHolder2() {
        context = ZenUtils.getAppContext();
    }

    protected abstract int getLayoutId();

    /**
     * Prefers the row's live getAdapterPosition, since rows can move after creation; otherwise
     * returns the stored snapshot, which is 0 for holders never created through a row.
     */
    public int getPosition() {
        Object viewHolder = null;
        WeakReference weakReference = holderRef;
        if (weakReference != null) {
            viewHolder = weakReference.get();
        }
        return viewHolder == null ? position : ((BaseViewHolder) viewHolder).getAdapterPosition();
    }

    public View createView(ViewGroup parent) {
        return ZenUtils.inflateLayout(getLayoutId(), parent);
    }

    protected void bindViews() {
    }

    protected void initViews() {
    }

    public static BaseViewHolder2 fromView(View view) {
        BaseViewHolder2 holder = null;
        if (view != null) {
            try {
                // A tag of another type under the same key gives null rather than an exception.
                holder = (BaseViewHolder2) view.getTag(R.string.view_holder);
            }
            catch (ClassCastException e) {
            }
        }
        return holder;
    }

    public static BaseViewHolder2 createHolder(Class clazz) {
        return getOrCreateHolder(clazz, (View) null, (ViewGroup) null);
    }

    public static BaseViewHolder2 getOrCreateHolder(Class clazz, View view) {
        return getOrCreateHolder(clazz, view, (ViewGroup)null);
    }

    /** getOrCreateHolder typed by the holder class. */
    public static <T extends BaseViewHolder2> T getViewHolder(Class<T> clazz, View view, ViewGroup parent) {
        return (T) getOrCreateHolder(clazz, view, parent);
    }

    public static BaseViewHolder2 getOrCreateHolder(Class clazz, View view, ViewGroup parent) {
        return getOrCreateHolder(clazz, view, parent, (ValueConsumer) null);
    }

    /**
     * Subclasses need a public no-argument constructor, because instances are built by reflection.
     * Any exception along the way is reported and swallowed. If the constructor fails the result
     * is null; if a later step such as inflation or binding fails, the new holder is still
     * returned, possibly without a view.
     */
    public static BaseViewHolder2 getOrCreateHolder(Class clazz, View view, ViewGroup parent, ValueConsumer afterAction) {
        BaseViewHolder2 holder = null;
        if (view != null) {
            holder = (BaseViewHolder2) view.getTag(R.string.view_holder);
        }
        // A holder of a different class means the view's layout belongs to another holder type, so
        // the view is dropped and a fresh one is inflated from the new holder's layout.
        if (holder != null && !holder.getClass().equals(clazz)) {
            view = null;
            holder = null;
        }
        if (holder == null) {
            try {
                holder = (BaseViewHolder2) clazz.getConstructor(new Class[0]).newInstance(new Object[0]);
                if (view == null) {
                    view = holder.createView(parent);
                }
                holder.bindView(view);
                if (afterAction != null) {
                    afterAction.accept(holder);
                }
            }
            catch (Exception e) {
                DalreTra.reportError(e);
            }
        }
        return holder;
    }

    /**
     * Lazily inflates the holder's own layout with no parent the first time the view is needed.
     */
    public final View getView() {
        if (itemView == null) {
            bindView(createView(null));
        }
        return itemView;
    }

    public void setCallback(ViewHolderCallback callback) {
        this.callback = callback;
    }

    public void setSelected(boolean selected) {
    }

    public void bindView(View view) {
        // Binding the view that is already bound does nothing, so the hooks run once per view.
        if (view != itemView) {
            if (view == null) {
                view = createView(null);
            }

            BaseViewHolder2 baseViewHolder2 = (BaseViewHolder2) view.getTag(R.string.view_holder);
            // When the view already carries a holder of this exact class, every public field
            // (including inherited ones such as backView and separatorView, and any public fields
            // a subclass adds) is copied across, so lookups done by the old holder carry over. The
            // view fields set below then override the copied values.
            if (baseViewHolder2 != null && baseViewHolder2.getClass().equals(getClass())) {
                Field[] fields = baseViewHolder2.getClass().getFields();
                for (Field field : fields) {
                    try {
                        Object value = field.get(baseViewHolder2);
                        field.set(this, value);
                    } catch (IllegalAccessException e) {
                    }
                }
            }
            // The tag is set before the hooks run, so code inside bindViews or initViews that
            // calls fromView on this view gets this holder back.
            view.setTag(R.string.view_holder, this);
            context = view.getContext();
            itemView = view;
            rootView = view;
            this.view = view;
            bindViews();
            initViews();
        }
    }
}
