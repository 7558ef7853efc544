/*
 * Base for holders kept in their view's tag under R.string.view_holder. getViewHolder() reuses the
 * holder stored on a view when its class matches exactly; otherwise it builds one by reflection
 * and inflates getLayout() when no view is given. setView() attaches the holder, and fillFields()
 * lets subclasses find their children. A RecyclerViewHolder can link itself weakly so that
 * positions and the view type can be read back.
 */
package ru.dalretra.android.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.Processor;
import ru.dalretra.android.support.ZenUtils;

@SuppressWarnings("unused")
public abstract class ViewHolder
{
    public View view;
    public View itemView;
    public View separator;
    protected Context context = null;
    int mItemViewType;

    WeakReference<RecyclerViewHolder> mRecyclerViewHolder = null;

    public interface EventListener
    {
    }

    protected EventListener eventListener;

    public static <T extends ViewHolder> T getViewHolder(View view)
    {
        T viewHolder = null;
        if (view != null)
        {
            try
            {
                // Only reads the tag; this overload never creates a holder and returns null for a
                // null view or an empty tag.
                viewHolder = (T)view.getTag(R.string.view_holder);
            }
            catch (ClassCastException e)
            {
            }
        }
        return viewHolder;
    }

    public static <T extends ViewHolder> T getViewHolder(Class<T> holderClass)
    {
        return getViewHolder(holderClass, null, null);
    }

    public static <T extends ViewHolder> T getViewHolder(Class<T> holderClass, View view)
    {
        return getViewHolder(holderClass, view, null);
    }

    public static <T extends ViewHolder> T getViewHolder
        (Class<T> holderClass, View view, ViewGroup parent)
    {
        return getViewHolder(holderClass, view, parent, null);
    }

    public static <T extends ViewHolder> T getViewHolder
        (Class<T> holderClass, View view, ViewGroup parent, Processor<T> processor)
    {
        T viewHolder = null;
        if (view != null) viewHolder = (T)view.getTag(R.string.view_holder);
        // Matching uses the exact class, so a holder of a subclass or superclass on the view is
        // thrown away and replaced.
        if (viewHolder != null && !viewHolder.getClass().equals(holderClass)) viewHolder = null;
        if (viewHolder == null)
        {
            try
            {
                // Needs a public no-argument constructor. Any exception goes to
                // DalreTra.reportError, and whatever was built, possibly null, is returned. The
                // processor runs only for new holders, never for reused ones.
                viewHolder = holderClass.getConstructor().newInstance();
                viewHolder.setView(view == null? viewHolder.inflateLayout(parent): view);
                if (processor != null) processor.onNext(viewHolder);
            }
            catch (Exception e)
            {
                DalreTra.reportError(e);
            }
        }
        return viewHolder;
    }

    public ViewHolder()
    {
        context = ZenUtils.getCurrentContext();
    }

    public View inflateLayout(ViewGroup parent)
    {
        return ZenUtils.inflateLayout(getLayout(), parent);
    }

    public final View inflateLayout()
    {
        return inflateLayout(null);
    }

    public final View getView()
    {
        if (view == null) setView(inflateLayout(null));
        return view;
    }

    public void setEventListener(EventListener eventListener)
    {
        this.eventListener = eventListener;
    }

    public void setView(View view)
    {
        // Passing the same view does nothing, so fillFields() is not run again.
        if (view == this.view) return;
        if (view == null) view = inflateLayout(null);
        ViewHolder viewHolder = (ViewHolder)view.getTag(R.string.view_holder);
        // If the view already has a holder of this class, its public fields, inherited ones
        // included, are copied into this one. view, itemView and context are then set again, and
        // fillFields() runs last so subclasses find children in the new view.
        if (viewHolder != null && viewHolder.getClass().equals(getClass()))
        {
            Field[] fields = viewHolder.getClass().getFields();
            for (Field field : fields)
            {
                try
                {
                    field.set(this, field.get(viewHolder));
                }
                catch (IllegalAccessException ignored)
                {
                }
            }
        }
        view.setTag(R.string.view_holder, this);
        context = view.getContext();
        this.view = view;
        itemView = view;
        fillFields();
    }

    protected abstract int getLayout();

    protected void fillFields()
    {
    }

    public int getAdapterPosition()
    {
        // Both position getters return -1 when no RecyclerViewHolder is linked or it has been
        // collected.
        RecyclerViewHolder viewHolder = (mRecyclerViewHolder == null?
            null: mRecyclerViewHolder.get());
        return (viewHolder == null? -1: viewHolder.getAdapterPosition());
    }

    public int getLayoutPosition()
    {
        RecyclerViewHolder viewHolder = (mRecyclerViewHolder == null?
            null: mRecyclerViewHolder.get());
        return (viewHolder == null? -1: viewHolder.getLayoutPosition());
    }

    public int getItemViewType()
    {
        RecyclerViewHolder viewHolder = (mRecyclerViewHolder == null?
            null: mRecyclerViewHolder.get());
        // Without a live RecyclerViewHolder, the view type recorded at the last link is returned.
        return (viewHolder == null? mItemViewType: viewHolder.getItemViewType());
    }

    public void setSelected(boolean selected)
    {
    }
}
