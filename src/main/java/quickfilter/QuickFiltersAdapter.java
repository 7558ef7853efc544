package quickfilter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilter;

/**
 * The timeline's row of quick filter chips. A chip toggles its filter (one at a time); the filter
 * button opens the filter screen and the plan chip the plan.
 */
public class QuickFiltersAdapter extends RecyclerView.Adapter<QuickFiltersAdapter.Holder> {
    public interface Listener {
        void onQuickFilterToggled(QuickFilter quickFilter, boolean isSelected);

        void onPlanClick();

        void onFilterClick();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Listener listener;
    private final List<QuickFilter> items = new ArrayList<>();

    public QuickFiltersAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setItems(List<QuickFilter> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType() == QuickFilter.Type.FILTER_BUTTON ? 1 : 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.list_item_timeline_filter_button : R.layout.list_item_timeline_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        QuickFilter item = items.get(position);
        TextView view = (TextView) holder.itemView;
        String count = item.getCount() > 0 ? String.valueOf(item.getCount()) : "";
        switch (item.getType()) {
            case NEW:
                view.setText(view.getContext().getString(R.string.timeline_newTransaction, count));
                break;
            case EXPIRED:
                view.setText(view.getContext().getString(R.string.expiredReminderMarkerList_title) + " " + count);
                break;
            case PLAN:
                view.setText(R.string.timeline_planned);
                break;
            default:
                view.setText(R.string.screen_filter);
        }
        view.setSelected(item.getSelected());
        view.setActivated(item.getHasIndicator());
        view.setOnClickListener(v -> onClick(holder.getBindingAdapterPosition()));
    }

    private void onClick(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        QuickFilter item = items.get(position);
        if (item.getType() == QuickFilter.Type.FILTER_BUTTON) {
            listener.onFilterClick();
        } else if (item.getType() == QuickFilter.Type.PLAN) {
            listener.onPlanClick();
        } else {
            boolean selected = !item.getSelected();
            for (int i = 0; i < items.size(); i++) {
                QuickFilter other = items.get(i);
                boolean nowSelected = i == position && selected;
                if (other.getSelected() != nowSelected)
                    items.set(i, new QuickFilter(other.getType(), other.getFilter(), other.getCount(), nowSelected, other.getHasIndicator()));
            }
            notifyDataSetChanged();
            listener.onQuickFilterToggled(item, selected);
        }
    }
}
