/*
 * Lists the plugins that can be connected and opens the preference screen of the one the user
 * taps. onCreateView shows the spinner, attaches an adapter over mData and calls fetchData.
 * fetchData loads the list on a background thread and swaps it in on the UI thread. The spinner
 * also works as a busy flag: taps are ignored while it is shown. Otherwise a tap shows it and
 * calls startPluginPreference on a background thread, and that call's callback hides it again.
 */
package ru.dalretra.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.PluginConnectionActivity;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.android.zenplugin.ZenPlugin;
import ru.dalretra.android.zenplugin.ZenPluginHandler;

@RequiresApi(api = 11)
public class CreatePluginConnectionFragment extends Fragment {
  private RecyclerView mRecyclerView;
  private ProgressWheel mSpinner;
  /**
   * The host must be a PluginConnectionActivity; the cast in onCreateView fails for any other
   * activity.
   */
  private PluginConnectionActivity mActivity;

  /**
   * Starts empty, so the list shows no rows until fetchData delivers.
   */
  private ArrayList<ZenPlugin> mData = new ArrayList<>();

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mActivity = (PluginConnectionActivity) getActivity();
    View layout = inflater.inflate(R.layout.plugin_list, container, false);

    mSpinner = (ProgressWheel) layout.findViewById(R.id.progress_bar);
    setSpinnerVisible(true);
    mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setAdapter(new Adapter());

    fetchData();

    return layout;
  }

  private void fetchData() {
    DalreTra.runInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          final ArrayList<ZenPlugin> data = ZenPluginHandler.fetchAvailablePlugins();
          DalreTra.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The list is replaced only on the UI thread, where the adapter also reads it.
              mData = data;
              mRecyclerView.getAdapter().notifyDataSetChanged();
              setSpinnerVisible(false);
            }
          });
        } catch (Exception e) {
          // On any exception the list stays as it was; the spinner is hidden and an error message
          // is shown.
          DalreTra.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              setSpinnerVisible(false);
              ZenUtils.message(R.string.zenPlugin_fetchError);
            }
          });
        }
      }
    });
  }

  private void setSpinnerVisible(boolean spinnerVisible) {
    if (spinnerVisible) {
      mSpinner.spin();
      mSpinner.setVisibility(View.VISIBLE);
    } else {
      mSpinner.stopSpinning();
      mSpinner.setVisibility(View.GONE);
    }
  }

  class Adapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = ZenUtils.inflateLayout(R.layout.list_item, parent);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderSource, final int position) {
      ViewHolder h = (ViewHolder) holderSource;
      h.textLabel.setText(mData.get(position).manifest.getTitle());
      h.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A visible spinner means a fetch or a plugin opening is in progress, so the tap is
          // ignored.
          if (mSpinner.getVisibility() !=  View.VISIBLE) {
            // The id is read on the UI thread before work moves to the background thread.
            final String id = mData.get(position).manifest.id;
            setSpinnerVisible(true);
            DalreTra.runInBackground(new Runnable() {
              @Override
              public void run() {
                mActivity.startPluginPreference(id, null, new Callback() {
                  @Override
                  public void onCompleted(Object... arguments) {
                    setSpinnerVisible(false);
                  }
                });
              }
            });
          }
        }
      });
    }


    @Override
    public int getItemCount() {
      return mData.size();
    }
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    public TextView textLabel;

    public ViewHolder(View itemView) {
      super(itemView);
      textLabel = (TextView) itemView.findViewById(R.id.text_label);
      // The shared list item layout has sum and icon views that this list does not use.
      itemView.findViewById(R.id.sum_label).setVisibility(View.GONE);
      itemView.findViewById(R.id.icon_image).setVisibility(View.GONE);
    }
  }
}
