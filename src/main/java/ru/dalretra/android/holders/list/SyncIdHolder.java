/*
 * List card that shows one string item in a label. Click, long click and touch on the card's root
 * view are forwarded to a callback, which is used as a Listener. Without a callback, clicks do
 * nothing and long clicks and touches are not consumed. setSyncId stores the string as the item
 * and then displays it.
 */
package ru.dalretra.android.holders.list;

import android.view.MotionEvent;
import android.view.View;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.R;
import ru.dalretra.android.holders.ObjectViewHolder;
import ru.dalretra.android.widget.TextView;

public class SyncIdHolder extends ObjectViewHolder<String> {
    public TextView label;

    /**
     * Callback contract for cards. The boolean results decide whether the long click or touch is
     * consumed.
     */
    public interface Listener extends BaseViewHolder2.ViewHolderCallback {
        void onItemClick(SyncIdHolder holder);

        boolean onItemLongClick(SyncIdHolder holder);

        boolean onItemTouch(SyncIdHolder holder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.syncid_card;
    }

    @Override
    protected void initViews() {
        label = (TextView) view.findViewById(R.id.text_label);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only null is checked here, so any callback that is set must implement Listener
                // or the cast fails.
                if (callback != null) {
                    ((Listener) callback).onItemClick(SyncIdHolder.this);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    // The listener's answer decides whether the long click is consumed, which
                    // stops a click from following it.
                    return ((Listener) callback).onItemLongClick(SyncIdHolder.this);
                }
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This uses an instanceof test rather than the null check used by the click
                // handlers, so a callback of another type is never cast here. Touches are then
                // ignored and not consumed.
                if (!(callback instanceof Listener))
                    return false;
                // Down and up both go to the same onItemTouch, so the listener cannot tell them
                // apart. Move and cancel events are not consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return ((Listener) callback).onItemTouch(SyncIdHolder.this);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    return ((Listener) callback).onItemTouch(SyncIdHolder.this);
                }
                return false;
            }
        });
    }

    public void setSyncId(String syncId) {
        // The item is stored first because the label reads it back from item.
        super.setItem(syncId);
        label.setText((String) item);
    }

}
