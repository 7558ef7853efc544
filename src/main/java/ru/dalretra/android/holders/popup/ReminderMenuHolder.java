/*
 * Shows the action menu for one reminder marker, either as a bottom sheet built from a menu
 * resource or as a list popup whose rows come from getItems. link(ReminderMarker) must run first.
 * It sets the marker and resolves its Reminder, and both menu builders read that to decide whether
 * the chain items and the past-date item appear. Both paths end in onItemClick, keyed by a menu
 * item id, which processes, marks, deletes or opens the editor for the marker or its reminder. In
 * the sheet path a tap is only recorded, and its action runs when the sheet is dismissed.
 */
package ru.dalretra.android.holders.popup;

import android.app.Activity;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.holders.PopupListItemViewHolder;
import ru.dalretra.android.holders.PopupViewHolder;
import app.viewholder.BaseViewHolder2;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Reminder;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Transaction;

public class ReminderMenuHolder extends PopupViewHolder {
    /**
     * One row of the list popup. index holds a menu item id from R.id, not a position, and
     * onItemClick switches on it; toString returns the title so the row reads as its label.
     */
    protected static class Item {
        public int index;
        public int group;
        public String title;

        public String toString() {
            return title;
        }

        Item(String title, int index, int group) {
            this.title = title;
            this.index = index;
            this.group = group;
        }
    }

    protected ReminderMarker mReminderMarker;
    /**
     * Menu id tapped in the bottom sheet, held until the sheet is dismissed; -1 means no tap is
     * pending.
     */
    private int mClickedItemId = -1;

    /**
     * Built lazily by getItems and then reused, so it reflects the marker and reminder that were
     * linked when it was first built.
     */
    protected ArrayList<Item> mItems;
    protected ListView mListView;
    protected Reminder mReminder;
    protected Activity mContext;

    public ReminderMenuHolder(@NonNull Activity context) {
        mContext = context;
    }

    /**
     * Looks up the reminder by the marker's reminder id in the marker's context when there is one.
     * If that gives null, it tries to construct a Reminder from the id and leaves mReminder null
     * if that throws, so the edit and chain-delete actions then do nothing.
     */
    public void link(ReminderMarker reminderMarker) {
        mReminderMarker = reminderMarker;
        mReminder = mReminderMarker.getContext() == null ? null : mReminderMarker.getContext().getObject(Reminder.class, mReminderMarker.reminder);
        if (mReminder == null) {
            try {
                mReminder = new Reminder(mReminderMarker.reminder);
            } catch (Exception ex) {
                /* do nothing */
            }
        }
    }

    @Override
    public void show() {
        // The sheet is built only on the first show; later calls reuse the popup set earlier.
        if (popup == null)
            link(new BottomSheet.Builder(mContext, R.style.BottomSheet_StyleDialog));
        super.show();
    }

    /**
     * Takes either a BottomSheet.Builder, which is configured and built here, or a popup object
     * that is already made, which goes straight to setPopup.
     */
    public void link(Object object) {
        if (object instanceof BottomSheet.Builder) {
            BottomSheet.Builder builder = (BottomSheet.Builder) object;
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Copies and resets before dispatching, so a second dismissal cannot replay
                    // the same action; a dismissal without a tap leaves -1 and does nothing.
                    int clickedItemId = mClickedItemId;
                    mClickedItemId = -1;
                    if (clickedItemId != -1)
                        onItemClick(clickedItemId);
                }
            });
            builder.listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only records the tap; the action runs in the dismiss listener above, after
                    // the sheet has closed.
                    mClickedItemId = which;
                }
            });
            builder.sheet(R.menu.reminder_marker_menu);
            BottomSheet sheet = builder.build();
            // The menu resource carries every item, and the ones that do not apply are removed
            // here. The date item is kept only when compareDate of yesterday against the marker
            // date is zero or more, and its title then includes the formatted date; the same test
            // gates that row in getItems.
            if (ZenDate.compareDate(ZenDate.getDayWithOffset(-1), mReminderMarker.date) >= 0)
                sheet.getMenu().findItem(R.id.add_for_date_item).setTitle(ZenUtils.getString(R.string.reminder_marker_add_for_date, ZenDate.format("_d_ _Mi_", mReminderMarker.date)));
            else
                sheet.getMenu().removeItem(R.id.add_for_date_item);
            // A non-null interval means a repeating reminder: the delete item is retitled to
            // delete just this one, and chain delete stays. Otherwise the chain edit item is
            // retitled as a plain edit and chain delete is removed.
            if (mReminder != null && mReminder.interval != null) {
                sheet.getMenu().findItem(R.id.delete_reminder_item).setTitle(R.string.reminder_marker_delete_this_reminder);
            } else {
                sheet.getMenu().findItem(R.id.edit_reminder_chain_item).setTitle(R.string.reminder_marker_edit);
                sheet.getMenu().removeItem(R.id.delete_reminder_chain_item);
            }
            // Removed in both cases, so editing always goes through edit_reminder_chain_item.
            sheet.getMenu().removeItem(R.id.edit_reminder_item);
            setPopup(sheet);
        } else {
            setPopup(object);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup;
    }

    @Override
    protected void initViews() {
        // List popup path: rows are drawn from getItems, and a tap runs the action before
        // dismissing, which is the reverse of the sheet path.
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setPadding(0, ZenUtils.applyDimension(8), 0, ZenUtils.applyDimension(8));
        mListView.setDividerHeight(0);
        mListView.setAdapter(new BaseAdapter() {
            public int getCount() {
                // getItems returns null until a marker is linked, which gives an empty list.
                return getItems() == null ? 0 : getItems().size();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return 0;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                PopupListItemViewHolder viewHolder = (PopupListItemViewHolder) BaseViewHolder2.getOrCreateHolder(PopupListItemViewHolder.class, convertView, parent);
                viewHolder.labelView.setText(getItems().get(position).title);
                viewHolder.labelView.setTextSize(16);
                return viewHolder.view;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReminderMenuHolder.this.onItemClick(getItems().get(position).index);
                dismiss();
            }
        });
    }

    /**
     * Builds the rows once: add for today, add for the marker date, add with editing, mark
     * processed, edit and delete, with group values 0 to 3. A repeating reminder gets both a
     * delete-this row and a delete-chain row. Example: a non-repeating reminder whose date fails
     * the date test yields five rows.
     */
    protected ArrayList<Item> getItems() {
        if (mItems != null || mReminderMarker == null)
            return mItems;

        mItems = new ArrayList<Item>();

        mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_add_for_today), R.id.add_for_today_item, 0));
        if (ZenDate.compareDate(ZenDate.getDayWithOffset(-1), mReminderMarker.date) >= 0)
            mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_add_for_date, ZenDate.format("_d_ _Mi_", mReminderMarker.date)), R.id.add_for_date_item, 0));
        mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_add_with_edit), R.id.add_with_edit_item, 0));
        mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_mark_processed), R.id.mark_processed_item, 1));
        if (mReminder != null && mReminder.interval != null) {
            mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_edit_chain), R.id.edit_reminder_chain_item, 2));
            mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_delete_this_reminder), R.id.delete_reminder_item, 3));
            mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_delete_chain), R.id.delete_reminder_chain_item, 3));
        } else {
            mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_edit), R.id.edit_reminder_chain_item, 2));
            mItems.add(new Item(ZenUtils.getString(R.string.reminder_marker_delete), R.id.delete_reminder_item, 3));
        }

        return mItems;
    }

    /**
     * Runs the action for a menu item id coming from either path. An exception from the marker,
     * the reminder or the activity launch goes to DalreTra.reportError and does not propagate; an
     * id not listed has no effect.
     */
    protected void onItemClick(int index) {
        try {
            switch (index) {
                case R.id.add_for_today_item: {
                    // Uses the current time, while the next case uses the marker's own date.
                    mReminderMarker.process(new Date());
                    ZenUtils.message(R.string.transaction_inserted);
                    break;
                }

                case R.id.add_for_date_item: {
                    mReminderMarker.process(mReminderMarker.date);
                    ZenUtils.message(R.string.transaction_inserted);
                    break;
                }

                case R.id.add_with_edit_item: {
                    // The editor opens on a transaction built from the marker and linked back to it.
                    Transaction transaction = mReminderMarker.toInsertedTransaction();
                    // Both editor launches use request code 7500, so a result handler cannot tell
                    // a transaction edit from a reminder edit by the code alone.
                    mContext.startActivityForResult(EditActivity.createIntentForTable(mContext, transaction, Transaction.class), 7500);
                    break;
                }

                case R.id.mark_processed_item: {
                    mReminderMarker.saveProcessed();
                    ZenUtils.message(R.string.reminder_marker_processed);
                    break;
                }

                case R.id.edit_reminder_chain_item: {
                    if (mReminder != null)
                        mContext.startActivityForResult(EditActivity.createIntentForTable(mContext, mReminder, Reminder.class), 7500);
                    break;
                }

                case R.id.delete_reminder_item: {
                    // Acts on the marker alone, while the chain case below deletes the Reminder
                    // itself.
                    mReminderMarker.markDeleted();
                    ZenUtils.message(R.string.transaction_deleted);
                    break;
                }

                case R.id.delete_reminder_chain_item: {
                    if (mReminder != null) {
                        // Deletion completes through the callback, and the message and
                        // DalreTraAPI.sync happen only once it fires.
                        mReminder.deleteWithCallback(new QueuedCallback() {
                            @Override
                            public void onResult(Object... arguments) {
                                ZenUtils.message(R.string.transaction_deleted);
                                DalreTraAPI.sync(null);
                            }
                        });
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            DalreTra.reportError(ex);
        }
    }
}
