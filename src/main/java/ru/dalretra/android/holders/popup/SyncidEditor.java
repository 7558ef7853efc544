/*
 * Dialog editor for one SyncIdHolder card, whose inflated root view is the text input itself.
 * setHolder must be called before setPopup, because setPopup picks the mode from the holder. If
 * the holder has an item, the input is prefilled, the dialog gets an edit title, and a delete
 * button removes the card's view from its parent. Otherwise the dialog gets a new-item title. Save
 * writes the text into the card and shows it, or removes the card when the text is blank. show
 * then restyles both buttons.
 */
package ru.dalretra.android.holders.popup;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import ru.dalretra.android.R;
import ru.dalretra.android.holders.PopupViewHolder;
import ru.dalretra.android.holders.list.SyncIdHolder;
import ru.dalretra.android.widget.EditText;

public class SyncidEditor extends PopupViewHolder {
    protected SyncIdHolder holder;
    protected EditText input;

    @Override
    protected void initViews() {
        input = (EditText) view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_input;
    }

    @Override
    public void setPopup(Object _popup) {
        super.setPopup(_popup);

        final AlertDialog dialog = (AlertDialog) _popup;
        // Edit mode needs both a holder and an item. In the new-item branch the holder is still
        // dereferenced by Save, so it must be non-null there too.
        if (holder != null && holder.item != null) {
            input.setText((String) holder.item);
            dialog.setTitle(R.string.syncId_edit);
            dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    dialog.getContext().getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface popup, int id) {
                            ((ViewGroup) holder.getView().getParent()).removeView(holder.getView());
                        }
                    }
            );
        } else {
            dialog.setTitle(R.string.syncid_new);
        }
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                dialog.getContext().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface popup, int id) {
                        // Blank is judged on trimmed text, so input of only spaces removes the
                        // card. The stored id is the untrimmed text, so surrounding spaces are
                        // kept.
                        if (input.getText().toString().trim().length() > 0) {
                            holder.setSyncId(String.valueOf(input.getText()));
                            // The card is made visible here, so the card can stay hidden until a
                            // non-blank save.
                            holder.getView().setVisibility(View.VISIBLE);
                        } else {
                            ((ViewGroup) holder.getView().getParent()).removeView(holder.getView());
                        }
                    }
                }
        );
    }

    @Override
    public void show() {
        // Restyling comes after super.show, because an AlertDialog's buttons are only available
        // once it has been shown.
        super.show();
        AlertDialog dialog = (AlertDialog) popup;
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                dialog.getContext().getResources().getColor(R.color.text_secondary)
        );
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                dialog.getContext().getResources().getColor(R.color.button_link)
        );
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
    }

    /**
     * Must be called before setPopup, since both the mode choice and the button handlers read this
     * field.
     */
    public void setHolder(SyncIdHolder holder) {
        this.holder = holder;
    }

}
