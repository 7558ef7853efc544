package ru.dalretra.android.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.PieChart;
import ru.dalretra.android.widget.PieView;

public class PieChartTestActivity extends Activity {

    private PieChart mPieChart;
    private PieView mPieView;
    /**
     * Selects one of two demo data sets: 0 or 1.
     */
    private int mState = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pie_chart_test_activity);
        mPieChart = (PieChart) findViewById(R.id.pie_chart);
        mPieChart.setAdapter(new PieChart.Adapter() {
            @Override
            public PieChart.Item[] getItems(PieChart pieChart) {
                // Angles are in radians from 0 to 2π; the float pair looks like inner and outer
                // radius fractions. Children span the parent's angle, from radius 0.5 to 1.0.
                return mState == 0 ? new PieChart.Item[]{
                        new PieChart.Item(0, Math.PI / 2, 0, 0.5f, Color.parseColor("#FF0000"), new PieChart.Item[]{
                                new PieChart.Item(0, Math.PI / 3, 0.5f, 1.0f, Color.parseColor("#E50000"), null), new PieChart.Item(Math.PI / 3, Math.PI / 2, 0.5f, 1.0f, Color.parseColor("#990000"), null)
                        }),
                        new PieChart.Item(Math.PI / 2, 3 * Math.PI / 2, 0.0f, 1.0f, Color.parseColor("#00FF00"), null),
                        new PieChart.Item(3 * Math.PI / 2, 2 * Math.PI, 0.0f, 1.0f, Color.parseColor("#0000FF"), null)
                } : new PieChart.Item[]{
                        new PieChart.Item(0, Math.PI, 0, 1, Color.parseColor("#FF0000"), null),
                        new PieChart.Item(Math.PI, 2 * Math.PI, 0, 0.5f, Color.parseColor("#00FF00"), new PieChart.Item[]{
                                new PieChart.Item(Math.PI, 3 * Math.PI / 2, 0.5f, 1.0f, Color.parseColor("#00E500"), null), new PieChart.Item(3 * Math.PI / 2, 2 * Math.PI, 0.5f, 1.0f, Color.parseColor("#009900"), null)
                        })
                };
            }

            @Override
            public PieChart.Info getInfo(PieChart pieChart) {
                // Returning null means the chart is given no info.
                return null;
            }
        });
        mPieView = (PieView) findViewById(R.id.pie_view);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reloads on every resume, so the data is drawn again after returning to the screen.
        mPieChart.reloadData(true);
        reloadPieView();
    }

    public void onClick(View view) {
        // Toggles between the two data sets: 0 → 1 → 0.
        mState = (mState + 1) % 2;
        mPieChart.reloadData(true);
        reloadPieView();
    }

    private void reloadPieView() {
        if (mState == 0) mPieView.setItem(new PieChart.Item(0, Math.PI / 3, 0.0f, 1.0f, Color.parseColor("#FF0000"), null));
        else mPieView.setItem(new PieChart.Item(0, 5 * Math.PI / 4, 0.3f, 0.6f, Color.parseColor("#00FF00"), null));
        // setItem alone does not redraw, so an explicit invalidate follows.
        mPieView.invalidate();
    }
}
