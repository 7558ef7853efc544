/*
 * Lists the user's merchants sorted by title and opens the edit screen, with request code 7500,
 * for a tapped merchant or, from the plus menu item, for a new one. PayeeAdapter loads the rows on
 * a background thread and swaps them in on the UI thread. The fragment registers on the event bus
 * in onCreate and reloads the list when a subscriber event with priority 10005 arrives. plusItem
 * is held only between populateMenu and onPause.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.viewholder.BaseViewHolder2;

import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.holders.ListItemViewHolder;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.ObjectTable;

public class MerchantListFragment extends BaseZenFragment {
    protected MenuItem plusItem;
    protected PayeeAdapter payeeAdapter;
    protected ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getResources().getString(R.string.screen_merchantList));

        // A failed registration is ignored; the fragment then receives no reload events.
        try {
            DalreTra.getEventBus().register(this);
        } catch (EventBusException ex) {
            // skip
        }

        // Loading starts in onCreate, before any view exists; the adapter holds the result until
        // listView is attached.
        payeeAdapter = new PayeeAdapter();
        payeeAdapter.loadMerchants();
    }

    @Override
    public String getAnalyticsScreen() {
        return "Мерчанты";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_fragment, container, false);

        listView = (ListView) v.findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setAdapter(payeeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same request code as the plus item so both return through one result
                // path.
                getHostActivity().startActivityForResult(EditActivity.createIntentForTable(getHostActivity(), (Merchant)parent.getAdapter().getItem(position), Merchant.class), 7500);
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate, so reload events arrive while the fragment lives.
        DalreTra.getEventBus().unregister(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so setPlusVisible does not touch a stale item while paused; populateMenu looks
        // it up again.
        plusItem = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter lives as long as the fragment, so it is detached from the destroyed view.
        listView.setAdapter(null);
        listView.setOnItemClickListener(null);
        listView = null;
    }

    @Override
    public void populateMenu(Menu menu, MenuInflater inflater) {
        super.populateMenu(menu, inflater);

        // The plus menu is inflated only into an empty menu, so a repeated call adds no second
        // copy.
        if (menu.size()==0) {
            inflater.inflate(R.menu.plus, menu);
        }

        plusItem = menu.findItem(R.id.plus_item);
        // defaultVisible holds the value last set by setPlusVisible.
        plusItem.setVisible(defaultVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.plus_item) {
            getHostActivity().startActivityForResult(EditActivity.createIntentForTable(getHostActivity(), null, Merchant.class), 7500);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEventMainThread(DalreTra.Subscriber subscriber) {
        // Only priority 10005 triggers a reload; any other subscriber event is ignored.
        if (subscriber.priority==10005) {
            if (payeeAdapter!=null)
                payeeAdapter.loadMerchants();
        }
    }

    public void setPlusVisible(boolean visible, boolean animated) {
        // Stored so a later populateMenu applies it, and applied at once if the item already
        // exists.
        defaultVisible = visible;

        if (plusItem!=null)
            plusItem.setVisible(defaultVisible);
    }

    @Override
    public void onStart() {
        super.onStart();

        setPlusVisible(true,false);
    }

    public static class PayeeAdapter extends BaseAdapter {
        /**
         * Raw list of Merchant objects, null until the first load finishes; replaced only on the
         * UI thread.
         */
        private ArrayList merchants;

        public void loadMerchants() {

            DalreTra.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Stays null if fetching or sorting throws, so the list then shows no rows.
                    ArrayList merchants = null;
                    try {
                        // Only merchants with a non-null user are listed.
                        ArrayList fetched = ObjectTable.fetchList(Merchant.class, "user IS NOT NULL", null);
                        Collections.sort(fetched, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                Merchant m1 = (Merchant)o1;
                                Merchant m2 = (Merchant)o2;

                                // Both titles are lowercased, so the order ignores case: "apple"
                                // sorts before "Banana". A null title makes the sort throw, which
                                // the catch turns into an empty list.
                                return m1.title.toLowerCase().compareTo(m2.title.toLowerCase());
                            }
                        });
                        merchants = fetched;
                    } catch (Exception e) {
                        // ignore
                    }
                    // Final copy so the UI-thread Runnable can capture it.
                    final ArrayList list = merchants;
                    DalreTra.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigning and notifying on the UI thread keeps the ListView from
                            // seeing the list change while it reads.
                            PayeeAdapter.this.merchants = list;
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public int getCount() {
            // Reports 0 rows while nothing is loaded, so getItem and getView are not called with a
            // null list.
            return merchants != null ? merchants.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return merchants.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder of convertView when there is one, otherwise creates one from the
            // holder's layout.
            ItemViewHolder holder = (ItemViewHolder) BaseViewHolder2.getOrCreateHolder(ItemViewHolder.class, convertView, parent);

            // The row label is whatever Merchant.toString returns.
            holder.labelView.setText(((Merchant) merchants.get(position)).toString());

            return holder.rootView;
        }

        public static class ItemViewHolder extends ListItemViewHolder {
            @Override
            protected int getLayoutId() {
                return R.layout.merchant_list_item;
            }
        }

    }
}
