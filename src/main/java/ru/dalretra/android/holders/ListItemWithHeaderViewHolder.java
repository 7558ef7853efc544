/*
 * Finds the optional top separator and list header views in an item layout, plus the header's date
 * label, so subclasses can show or hide a per-row section header.
 */
package ru.dalretra.android.holders;

import android.view.View;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public class ListItemWithHeaderViewHolder extends RecyclerViewHolder {
    public View topSeparator;
    public View header;
    public TextView headerLabel;

    public ListItemWithHeaderViewHolder(View itemView) {
        super(itemView);
        topSeparator = itemView.findViewById(R.id.top_separator);
        header = itemView.findViewById(R.id.list_header);
        // The date label is looked up only inside the header, so layouts without a header leave
        // headerLabel null.
        if (header != null)
            headerLabel = (TextView) header.findViewById(R.id.date_label);
    }

}
