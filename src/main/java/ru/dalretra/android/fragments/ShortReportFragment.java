/*
 * Shows a short spending report as three ViewPager pages, each a pie ring that compares a current
 * amount with a reference value and colours it by how far the amount has gone past it. Tag
 * dynamics are requested twice: the constructor's result is drawn without animation once the
 * fragment has started, and the onCreate result is animated once resumed, at least 1000 ms after
 * the first. setDynamics turns month and week reports into one Animator per ring. A frame Runnable
 * on the main thread handler then drives the Animators. The pager adapter creates and caches one
 * view holder per page, and scroll-idle callbacks keep the indicators, saved page and
 * planned-income hint in step.
 */
package ru.dalretra.android.fragments;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.holders.ViewHolder;
import ru.dalretra.android.suggest.TagDynamics;
import ru.dalretra.android.suggest.report.tagreport.TagGroup;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TextView;

/**
 * Короткий отчет
 */
public class ShortReportFragment extends ZenFragment {

    /**
     * Category the report is built for; null is allowed and shows the no-category title, and
     * TagGroup is built from it even when null.
     */
    protected Tag mTag;
    /**
     * mOldDynamics comes from the constructor's request and is shown first without animation;
     * mNewDynamics comes from onCreate's request and is animated over it.
     */
    protected TagDynamics mOldDynamics, mNewDynamics;
    // параметры для задержки между анимациями
    protected long mOldDynamicsShown, mNewDynamicsShown;
    /**
     * Stays -1 until setDynamics sees a month income report, so the hint, which needs exactly 0,
     * cannot appear before data arrives.
     */
    protected double mPlannedIncome = -1; // доход за месяц
    // контролы
    protected TextView mPlannedText;
    protected TextView mPlannedButton;
    protected ViewPager mViewPager;
    /**
     * Indexed by page position, so index i is selected exactly when page i is current.
     */
    protected View[] mViewPagerIndicators = new View[3];
    /**
     * Created once per fragment instance, so its cached holders outlive onCreateView;
     * instantiateItem therefore has to reparent their views.
     */
    protected ShortReportPagerAdapter mViewPagerAdapter = new ShortReportPagerAdapter();

    /**
     * Элемент страницы короткого отчета
     */
    public static class ShortReportItemViewHolder extends ViewHolder {

        /**
         * Used only when mean is non-zero, to draw a thin marker centred on angle 0 that stands
         * for the mean.
         */
        public static final double MARK_ANGLE = Math.toRadians(2);  // Угол дельта пирогового элемента будет от (-MARK_ANGLE/2, MARK_ANGLE/2)
        /**
         * Sizes go through ZenUtils.applyDimension before being passed to setInnerRadius;
         * MIN_WIDTH is used for the total rings and MID_WIDTH for the main ring and its back ring.
         */
        public static final int MARK_WIDTH = ZenUtils.applyDimension(9); // ширина пирогового элемента
        public static final int MIN_WIDTH = ZenUtils.applyDimension(3);
        public static final int MID_WIDTH = ZenUtils.applyDimension(3);
        public static final int MAX_WIDTH = ZenUtils.applyDimension(6);

        /**
         * Values applied by the last animation that reached progress 1; new animations start from
         * them. While mean and max are both 0, the next setValues takes its reference values from
         * its arguments.
         */
        public double mean, max, current;

        public TextView titleLabel, subtitleLabel, meanLabel;
        public PieView pieView, backPieView, meanPieView, totalPieView, totalBackPieView;
        public View pieContainer;
        public View totalContainer;
        public String underMeanText, overMeanText;
        /**
         * Same role as current and mean, but for the total ring on page 1.
         */
        public double totalCurrent, totalMean;
        public TextView totalTitleLabel;

        @Override
        protected int getLayout() {
            return R.layout.short_report_item;
        }

        /**
         * Binds the subviews and sets up both back rings as full 0..2π circles in the separator
         * colour, drawn under the coloured rings.
         */
        @Override
        protected void fillFields() {
            separator = view.findViewById(R.id.separator);
            titleLabel = (TextView) view.findViewById(R.id.title_label);
            subtitleLabel = (TextView) view.findViewById(R.id.subtitle_label);
            meanLabel = (TextView) view.findViewById(R.id.mean_label);
            pieView = (PieView) view.findViewById(R.id.pie_view);
            pieView.setUseCache(false);
            backPieView = (PieView) view.findViewById(R.id.back_pie_view);
            backPieView.setUseCache(false);
            backPieView.setStartAngle(0);
            backPieView.setEndAngle(2 * Math.PI);
            backPieView.setInnerRadius(MID_WIDTH, true, true);
            backPieView.setColor(ZenUtils.getColor(R.color.separator));
            backPieView.invalidate();
            meanPieView = (PieView) view.findViewById(R.id.mean_pie_view);
            meanPieView.setUseCache(false);
            pieContainer = view.findViewById(R.id.pie_container);
            totalContainer = view.findViewById(R.id.total_pie_container);
            totalPieView = (PieView) view.findViewById(R.id.total_pie_view);
            totalPieView.setUseCache(false);
            totalPieView.setOuterRadius(1, false);
            totalPieView.setInnerRadius(MIN_WIDTH, true, true);
            totalBackPieView = (PieView) view.findViewById(R.id.total_back_pie_view);
            totalBackPieView.setUseCache(false);
            totalBackPieView.setStartAngle(0);
            totalBackPieView.setEndAngle(2 * Math.PI);
            totalBackPieView.setInnerRadius(MIN_WIDTH, true, true);
            totalBackPieView.setColor(ZenUtils.getColor(R.color.separator));
            totalTitleLabel = (TextView) view.findViewById(R.id.total_title_label);
        }

        /**
         * Reference value is captured once per call: the stored totalMean if it is non-zero, else
         * _mean, so later calls keep the first non-zero mean.
         */
        public Animator setTotalValues(final double _mean, final double current) {
            final double mean = this.totalMean != 0 ? this.totalMean : _mean;
            final ShortReportItemViewHolder holder = this;
            return new Animator() {

                // Maps current to a share of one full turn, e.g. current 750 and mean 500 give 3π;
                // negatives clamp to 0 and a zero mean gives 0.
                public double getAngle(double current) {
                    return mean != 0 ? Math.max(0, 2 * Math.PI * current / mean) : 0;
                }

                @Override
                public void animate(float progress) {
                    // Storing the target first makes the interpolation below return exactly the
                    // target, whatever progress is, and lets the next animator start from it.
                    if (progress >= 1) {
                        holder.totalCurrent = current;
                        holder.totalMean = mean;
                    }
                    // Linear step from the stored value to the target, e.g. stored 200, target
                    // 400, progress 0.5 give 300.
                    double _current = holder.totalCurrent + progress * (current - holder.totalCurrent);
                    double angle = getAngle(holder.totalCurrent) + progress * (getAngle(current) - getAngle(holder.totalCurrent));
                    // Caps the arc at two full turns, so values far above the mean still draw as a
                    // bounded ring.
                    if (angle > 4 * Math.PI)
                        angle = 4 * Math.PI;
                    // At or under the mean the green arc runs from angle to 2π, shrinking as
                    // spending grows; e.g. 250 of 500 gives angle π and an arc π..2π. Over the
                    // mean the red arc runs from 0 to angle, past one turn.
                    if (_current <= mean) {
                        holder.totalPieView.setColor(ZenUtils.getColor(R.color.green));
                        holder.totalPieView.setStartAngle(angle);
                        holder.totalPieView.setEndAngle(2 * Math.PI);
                    } else {
                        holder.totalPieView.setColor(ZenUtils.getColor(R.color.red));
                        holder.totalPieView.setStartAngle(0);
                        holder.totalPieView.setEndAngle(angle);
                    }
                    holder.totalPieView.invalidate();
                }

                // The total ring draws no text inside itself.
                @Override
                public void onDrawPieView(Canvas canvas, PointF center, float radius) {

                }
            };
        }

        /**
         * mean and max come from the arguments only while both stored values are 0; otherwise the
         * stored pair is kept.
         */
        public Animator setValues(double _mean, double _max, double current) {
            final double mean = this.mean == 0 && this.max == 0 ? _mean : this.mean;
            final double max = this.mean == 0 && this.max == 0 ? _max : this.max;
            final ShortReportItemViewHolder holder = this;
            return new Animator() {
                private final int TITLE_FONT_SIZE = ZenUtils.applyDimension(14), // размер шрифта подписей
                        DELTA_FONT_SIZE = ZenUtils.applyDimension(36), // размер шрифта текста дельты
                        TOTAL_FONT_SIZE = ZenUtils.applyDimension(27), // размер шрифта итоговой суммы
                        CENTER_MARGIN = ZenUtils.applyDimension(10), // расстояние от центра до краев надписей
                        TITLE_MARGIN = ZenUtils.applyDimension(5); // расстояние между надписями
                private Paint mSumPaint = new Paint();
                private Paint mSumTitlePaint = new Paint();
                private String mDeltaText, mDeltaTitleText, mTotalText;
                private Rect mRect = new Rect();
                private String mTotalTitleText = ZenUtils.getString(R.string.outcome);
                // -1 means the one-time paint and marker setup has not run yet; 0, 1 and 2 are the
                // green, orange and red bands, so colours are reset only when the band changes.
                private int mStatus = -1;

                public double getAngle(double current) {
                    return mean != 0 ? Math.max(0, 2 * Math.PI * current / mean) : 0;
                }

                @Override
                public void onDrawPieView(Canvas canvas, PointF center, float radius) {
                    if (mDeltaText != null && mDeltaTitleText != null) {
                        mSumTitlePaint.getTextBounds(mDeltaTitleText, 0, mDeltaTitleText.length(), mRect);
                        // dy moves the baseline down by half of any amount by which the measured
                        // text height exceeds the font size.
                        float size, dy = (float) Math.max((mRect.height() - TITLE_FONT_SIZE) / 2, 0);
                        canvas.drawText(mDeltaTitleText, center.x, center.y - CENTER_MARGIN + dy, mSumTitlePaint);
                        // уменьшаем шрифт, пока текст не поместится в круг
                        for (size = (float) DELTA_FONT_SIZE; size >= 0; size -= 1) {
                            mSumPaint.setTextSize(size);
                            mSumPaint.getTextBounds(mDeltaText, 0, mDeltaText.length(), mRect);
                            if (size == DELTA_FONT_SIZE)
                                dy = (float) Math.max((mRect.height() - DELTA_FONT_SIZE) / 2, 0);
                            if ((Math.pow(mRect.width(), 2) + Math.pow(CENTER_MARGIN + size + TITLE_FONT_SIZE + TITLE_MARGIN, 2) <= Math.pow(2 * radius, 2)) &&
                                    (mRect.width() <= 2 * (radius - CENTER_MARGIN)))
                                break;
                        }
                        canvas.drawText(mDeltaText, center.x, center.y - CENTER_MARGIN - TITLE_FONT_SIZE - TITLE_MARGIN + dy, mSumPaint);
                    }
                    // y is the total amount's baseline below the centre: below the delta block
                    // when there is a delta, or half the font size so a lone amount sits roughly
                    // centred.
                    float size, dy = 0, y;
                    if (mDeltaText != null && mDeltaTitleText != null)
                        y = CENTER_MARGIN + TOTAL_FONT_SIZE;
                    else
                        y = (float) (TOTAL_FONT_SIZE / 2);
                    // Same shrink-to-fit search as for the delta, starting from TOTAL_FONT_SIZE
                    // and using y as the vertical extent.
                    for (size = (float) TOTAL_FONT_SIZE; size >= 0; size -= 1) {
                        mSumPaint.setTextSize(size);
                        mSumPaint.getTextBounds(mTotalText, 0, mTotalText.length(), mRect);
                        if (size == TOTAL_FONT_SIZE)
                            dy = (float) Math.max(0, (mRect.height() - TOTAL_FONT_SIZE) / 2);
                        if ((Math.pow(mRect.width(), 2) + Math.pow(y, 2) <= Math.pow(2 * radius, 2)) &&
                                (mRect.width() <= 2 * (radius - CENTER_MARGIN)))
                            break;
                    }
                    canvas.drawText(mTotalText, center.x, center.y + y + dy, mSumPaint);
                    mSumTitlePaint.getTextBounds(mTotalTitleText, 0, mTotalTitleText.length(), mRect);
                    // The title sits under the amount, one TITLE_MARGIN plus its own measured
                    // height lower.
                    dy = (float) Math.max((mRect.height() - TITLE_FONT_SIZE) / 2, 0);
                    canvas.drawText(mTotalTitleText, center.x, center.y + y + TITLE_MARGIN + mRect.height() + dy, mSumTitlePaint);
                }

                @Override
                public void animate(float progress) {
                    // Storing the targets first makes the final frame render them exactly and
                    // gives the next animator its start point.
                    if (progress >= 1) {
                        holder.mean = mean;
                        holder.max = max;
                        holder.current = current;
                    }
                    // One-time setup on the first frame: paints, this animator as the ring's draw
                    // delegate, which replaces any earlier animator's delegate, and the mean
                    // marker or, without a mean, a blank label and a hidden separator.
                    if (mStatus == -1) {
                        mSumPaint.setTypeface(ZenUtils.getAssetTypeface("roboto_light"));
                        mSumPaint.setTextAlign(Paint.Align.CENTER);
                        mSumPaint.setColor(ZenUtils.getColor(R.color.black));
                        mSumPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        mSumPaint.setDither(true);
                        mSumPaint.setAntiAlias(true);

                        mSumTitlePaint.setColor(ZenUtils.getColor(R.color.gray));
                        mSumTitlePaint.setTypeface(ZenUtils.getAssetTypeface("roboto_regular"));
                        mSumTitlePaint.setTextSize(TITLE_FONT_SIZE);
                        mSumTitlePaint.setTextAlign(Paint.Align.CENTER);
                        mSumTitlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        mSumTitlePaint.setDither(true);
                        mSumTitlePaint.setAntiAlias(true);
                        holder.pieView.setDrawDelegate(this);
                        holder.pieView.setInnerRadius(MID_WIDTH, true, true);
                        if (mean != 0) {
                            holder.meanLabel.setText(ZenUtils.getFormattedSum(new BigDecimal(mean), BigDecimal.TEN, true));
                            holder.meanPieView.setStartAngle(-MARK_ANGLE / 2);
                            holder.meanPieView.setEndAngle(MARK_ANGLE / 2);
                            holder.meanPieView.setInnerRadius(MARK_WIDTH, true, true);
                        } else {
                            holder.meanLabel.setText(" ");
                            holder.separator.setVisibility(View.GONE);
                        }
                    }
                    // Interpolates the shown amount and the arc angle from the stored state to the
                    // target, with the same two-turn cap as the total ring.
                    double _current = holder.current + progress * (current - holder.current);
                    double angle = getAngle(holder.current) + progress * (getAngle(current) - getAngle(holder.current));
                    if (angle > 4 * Math.PI)
                        angle = 4 * Math.PI;
                    mTotalText = ZenUtils.getFormattedSum(new BigDecimal(_current), BigDecimal.TEN, true);
                    // The delta is the absolute gap to the mean, e.g. mean 500 and current 650
                    // give 150 with overMeanText; a zero mean hides the delta block.
                    mDeltaText = mean == 0 ? null : ZenUtils.getFormattedSum(new BigDecimal(Math.abs(mean - _current)), BigDecimal.TEN, true);
                    mDeltaTitleText = mean == 0 ? null : _current > mean ? overMeanText : underMeanText;
                    // Bands: at or under the mean is green, above the mean up to max is orange,
                    // above max is red. When max equals mean, as pages 0 and 2 pass, there is no
                    // orange band and colours go straight from green to red.
                    if (mean != 0 && _current <= mean && mStatus != 0) {
                        int color = ZenUtils.getColor(R.color.green);
                        holder.meanPieView.setColor(color);
                        holder.meanPieView.invalidate();
                        holder.pieView.setColor(color);
                        mStatus = 0;
                    } else if (mean != 0 && _current > mean && _current <= max && mStatus != 1) {
                        int color = ZenUtils.getColor(R.color.orange);
                        holder.meanPieView.setColor(color);
                        holder.meanPieView.invalidate();
                        holder.pieView.setColor(color);
                        mStatus = 1;
                    } else if (mean != 0 && _current > max && mStatus != 2) {
                        int color = ZenUtils.getColor(R.color.red);
                        holder.meanPieView.setColor(color);
                        holder.meanPieView.invalidate();
                        holder.pieView.setColor(color);
                        // значение больше максимума
                        mStatus = 2;
                    }
                    // With no mean there is nothing to compare against, so the arc is empty;
                    // otherwise the arcs follow the same rules as the total ring.
                    if (mean == 0) {
                        holder.pieView.setStartAngle(0);
                        holder.pieView.setEndAngle(0);
                    } else if (_current <= mean) {
                        holder.pieView.setStartAngle(angle);
                        holder.pieView.setEndAngle(2 * Math.PI);
                    } else {
                        holder.pieView.setStartAngle(0);
                        holder.pieView.setEndAngle(angle);
                    }
                    holder.pieView.invalidate();
                }
            };
        }

        /**
         * Вызывается во время анимации
         */
        public static abstract class Animator implements PieView.PieViewDrawDelegate {

            /**
             * Вызывается аниматором
             *
             * @param progress прогресс анимации. [0, 1]
             */
            public abstract void animate(float progress);
        }
    }

    /**
     * Requests dynamics as soon as the instance exists, so data can arrive before onStart;
     * showOldDynamicsIfNeeded waits until the fragment has started.
     */
    public ShortReportFragment() {
        Profile.updateTagDynamics(new Callback() {
            @Override
            public void onCompleted(Object... arguments) {
                mOldDynamics = (TagDynamics) arguments[0];
                showOldDynamicsIfNeeded();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped once a result has been stored, so a repeated onCreate on the same instance does
        // not request again.
        if (mNewDynamics == null)
            Profile.updateTagDynamics(new Callback() {
                @Override
                public void onCompleted(Object... arguments) {
                    mNewDynamics = (TagDynamics) arguments[0];
                    showNewDynamicsIfNeeded();
                }
            });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.short_report_fragment, container, false);
        mPlannedText = (TextView) view.findViewById(R.id.add_planned_info_text);
        // Both hint views start hidden; setDynamics and the scroll-idle callback decide whether
        // they show.
        mPlannedText.setVisibility(View.GONE);
        mPlannedButton = (TextView) view.findViewById(R.id.add_planned_button);
        mPlannedButton.setVisibility(View.GONE);
        mViewPagerIndicators[0] = view.findViewById(R.id.one_week_label);
        mViewPagerIndicators[1] = view.findViewById(R.id.one_month_label);
        mViewPagerIndicators[2] = view.findViewById(R.id.budget_label);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(mViewPagerAdapter);
        // Restores the page saved for this tag and outcome direction; setPage also saves it back
        // and logs an analytics event.
        setPage(Tag.getPageForTag(mTag, MoneyObject.Direction.outcome));

        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        view.findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings dialog is shown as a child fragment, so it belongs to this
                // fragment's child manager.
                ShortReportSettingsFragment reportSettingsFragment = new ShortReportSettingsFragment();
                reportSettingsFragment.setShowsDialog(true);
                reportSettingsFragment.show(getChildFragmentManager(), null);
            }
        });
        // Shared by the add button and the planned-income button, and opens EditActivity for a new
        // Transaction. From another activity it finishes that activity and starts the editor. From
        // MainActivity it starts the editor for result with request code 7500 and registers a
        // start listener that calls hide(0).
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = EditActivity.getIntent(getLastActivity(), null, Transaction.class);
                if (getLastActivity().getClass() != MainActivity.class) {
                    getLastActivity().finish();
                    getLastActivity().startActivity(intent);
                } else {
                    getLastActivity().startActivityForResult(intent, 7500);
                    addOnStartListener(new Runnable() {
                        @Override
                        public void run() {
                            hide(0);
                        }
                    }, true);
                }
            }
        };
        view.findViewById(R.id.add_button).setOnClickListener(listener);
        mPlannedButton.setOnClickListener(listener);
        return view;
    }

    /**
     * Empty marker posted as a sticky event when a ring is tapped, just before the report closes.
     */
    public static class Event {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Old dynamics may have arrived before the fragment started, so they are shown here.
        showOldDynamicsIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The new dynamics need the fragment resumed, so they are retried here.
        showNewDynamicsIfNeeded();
    }

    @Override
    public String getScreenName() {
        return "Краткий отчет";
    }

    /**
     * Must be set before onCreateView, because the saved page, the holder titles and setDynamics
     * all read mTag.
     */
    public void setTag(Tag tag) {
        mTag = tag;
    }

    /**
     * Expects 0..2: it moves the pager without animation, selects only the matching indicator,
     * saves the page for the tag and logs position 0, 1 or anything else under three labels.
     */
    protected void setPage(int position) {
        mViewPager.setCurrentItem(position, false);
        for (int i = 0; i < 3; i++)
            mViewPagerIndicators[i].setSelected(i == position);
        Tag.setPageForTag(position, mTag, MoneyObject.Direction.outcome);
        DalreTra.logAnalyticsEvent("ShortReports", position == 0 ? "Доход" : position == 1 ? "Среднее" : "Бюджет", "");
    }

    protected class ShortReportPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Three holders, created on first use and kept; getCount is this array's length.
         */
        private ShortReportItemViewHolder[] mItems = new ShortReportItemViewHolder[3];
        /**
         * Blocks re-entry while the idle handler calls setPage, which itself moves the pager.
         */
        private boolean mSelfCalled = false;

        /**
         * Builds the holder lazily and sets its texts by page: page 2 uses the root parent's title
         * and budget strings, page 0 the general title and income strings, and page 1 the tag's
         * own title with the total ring shown.
         */
        public ShortReportItemViewHolder getItem(int position) {
            ShortReportItemViewHolder item = mItems[position];
            if (item == null) {
                item = (ShortReportItemViewHolder) ViewHolder.getViewHolder(ShortReportItemViewHolder.class, null, mViewPager);
                if (position == 2) {
                    item.underMeanText = ZenUtils.getString(R.string.shortReport_underBudget);
                    item.overMeanText = ZenUtils.getString(R.string.shortReport_overBudget);
                    item.titleLabel.setText(mTag == null ? ZenUtils.getString(R.string.tag_noCategory) : mTag.getRootParent().title);
                    item.subtitleLabel.setText(R.string.shortReport_outcomeOverBudget);
                    item.totalContainer.setVisibility(View.GONE);
                } else if (position == 0) {
                    item.subtitleLabel.setText(R.string.shortReport_outcomeOverIncome);
                    item.titleLabel.setText(R.string.shortReport_title);
                    item.underMeanText = ZenUtils.getString(R.string.shortReport_underIncome);
                    item.overMeanText = ZenUtils.getString(R.string.shortReport_overIncome);
                    item.totalContainer.setVisibility(View.GONE);
                } else {
                    item.subtitleLabel.setText(R.string.shortReport_outcomeOverMean);
                    item.titleLabel.setText(mTag == null ? ZenUtils.getString(R.string.tag_noCategory) : mTag.title);
                    item.underMeanText = ZenUtils.getString(R.string.shortReport_underMean);
                    item.overMeanText = ZenUtils.getString(R.string.shortReport_overMean);
                    item.totalContainer.setVisibility(View.VISIBLE);
                }
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping either ring posts a sticky Event and closes the report.
                        DalreTra.getEventBus().postSticky(new Event());
                        done();
                    }
                };
                item.totalContainer.setOnClickListener(listener);
                item.pieContainer.setOnClickListener(listener);
                mItems[position] = item;
            }
            return item;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ShortReportItemViewHolder item = getItem(position);
            if (item.getView().getParent() != container) {
                ViewGroup parent = (ViewGroup) item.getView().getParent();
                if (parent != null)
                    parent.removeView(item.getView());
            }
            if (item.getView().getParent() == null)
                container.addView(item.getView());
            return item.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, it syncs indicators, the saved page and the log, and shows the
            // hint only on page 0 when mPlannedIncome is exactly 0.
            if (!mSelfCalled && state == ViewPager.SCROLL_STATE_IDLE) {
                mSelfCalled = true;
                setPage(mViewPager.getCurrentItem());
                setPlannedInfoVisible(mViewPager.getCurrentItem() == 0 && mPlannedIncome == 0);
                mSelfCalled = false;
            }
        }
    }

    /**
     * Runs at most once: a zero timestamp means not shown yet. It needs the fragment started and
     * data present, draws without animation and then gives the new dynamics a chance.
     */
    protected void showOldDynamicsIfNeeded() {
        if (mOldDynamicsShown == 0 && isStarted() && mOldDynamics != null) {
            setDynamics(mOldDynamics, false);
            mOldDynamicsShown = ZenDate.getMillis();
            showNewDynamicsIfNeeded();
        }
    }

    /**
     * Needs the old dynamics shown, the fragment resumed and new data. The delay is 1000 ms minus
     * the time since the old ones were shown, floored at 0; e.g. 300 ms later gives 700, 1500 ms
     * later gives 0. Animation is used only if still resumed when the Runnable runs.
     */
    protected void showNewDynamicsIfNeeded() {
        if (mNewDynamicsShown == 0 && mOldDynamicsShown != 0 && isResumed() && mNewDynamics != null) {
            mNewDynamicsShown = ZenDate.getMillis();
            // задержка между анимациями не меньше 1000
            DalreTra.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDynamics(mNewDynamics, isResumed());
                }
            }, Math.max(1000 - (mNewDynamicsShown - mOldDynamicsShown), 0));
        }
    }

    protected void setDynamics(TagDynamics dy, boolean animated) {
        TagDynamics.Report mdy = dy.getMonthDynamics();
        TagDynamics.Report wdy = dy.getWeekDynamics();
        // расчитываем значения
        double incomeCurrent = mdy != null && mdy.getIncomeReport() != null ? mdy.getIncomeReport().current + mdy.getIncomeReport().planned : 0;
        double outcomeCurrent = mdy != null && mdy.getOutcomeReport() != null ? mdy.getOutcomeReport().current : 0;
        double outcomeMean = mdy != null && mdy.getOutcomeReport() != null ? mdy.getOutcomeReport().mean : 0;

        // mPlannedIncome changes only when an income report exists, otherwise it keeps -1 or its
        // earlier value.
        if (mdy != null && mdy.getIncomeReport() != null)
            mPlannedIncome = incomeCurrent;
        // отчеты по категории и по ее корневой категории
        Tag parent = mTag == null ? null : mTag.getRootParent();
        TagGroup tag = new TagGroup(mTag), parentTag = new TagGroup(parent);
        // Month and week reports are looked up for the tag and for its root parent; any missing
        // outcome report is replaced by a fresh empty Report.
        TagDynamics.Report mparch = mdy == null ? null : mdy.get(parentTag), mtarch = mdy == null ? null : mdy.get(tag), wtarch = wdy == null ? null : wdy.get(tag),
                mpar = mparch == null || mparch.getOutcomeReport() == null ? new TagDynamics.Report() : mparch.getOutcomeReport(),
                mtar = mtarch == null || mtarch.getOutcomeReport() == null ? new TagDynamics.Report() : mtarch.getOutcomeReport(),
                wtar = wtarch == null || wtarch.getOutcomeReport() == null ? new TagDynamics.Report() : wtarch.getOutcomeReport();

        // Page 0 measures month outcome against income, passed as both mean and max; page 1 uses
        // the tag's month mean, max and current, plus the total ring with overall month outcome
        // against its mean; page 2 uses the root parent's budget as both mean and max.
        final ShortReportItemViewHolder.Animator weekAnimator = mViewPagerAdapter.getItem(0).setValues(incomeCurrent, incomeCurrent, outcomeCurrent),
                monthAnimator = mViewPagerAdapter.getItem(1).setValues(mtar.mean, mtar.max, mtar.current),
                budgetAnimator = mViewPagerAdapter.getItem(2).setValues(mpar.budget, mpar.budget, mpar.current),
                totalAnimator = mViewPagerAdapter.getItem(1).setTotalValues(outcomeMean, outcomeCurrent);

        // анимированно показываем значения
        if (animated) {
            // 750 ms ease-out cubic: t = min(elapsed/750, 1) and progress = (t−1)³+1, e.g. 375 ms
            // gives t 0.5 and progress 0.875. The first frame runs at once, and frames then repost
            // every 1000/60 = 16 ms until progress reaches 1.
            long startTime = ZenDate.getMillis();
            final long finalStartTime = startTime;
            new Runnable() {
                @Override
                public void run() {
                    long currentTime = ZenDate.getMillis();
                    float dt = Math.min(((float) (currentTime - finalStartTime)) / 750, 1.0f);
                    dt -= 1;
                    dt = (dt * dt * dt) + 1;
                    weekAnimator.animate(dt);
                    monthAnimator.animate(dt);
                    budgetAnimator.animate(dt);
                    totalAnimator.animate(dt);
                    if (dt < 1)
                        DalreTra.getMainThreadHandler().postDelayed(this, 1000 / 60);
                }
            }.run();
        } else {
            // Progress 1 stores and renders the targets in one step.
            weekAnimator.animate(1);
            monthAnimator.animate(1);
            budgetAnimator.animate(1);
            totalAnimator.animate(1);
        }

        // показываем подсказку о внесении запланированного дохода, если дохода за месяц нет
        if (mViewPager.getCurrentItem() == 0)
            setPlannedInfoVisible(mPlannedIncome == 0);
    }

    /**
     * Acts only when the button's visibility differs from the request; the text always follows the
     * button.
     */
    private void setPlannedInfoVisible(boolean visible) {
        if ((mPlannedButton.getVisibility() == View.VISIBLE) != visible)
            if (visible) {
                mPlannedButton.setVisibility(View.VISIBLE);
                mPlannedText.setVisibility(View.VISIBLE);
            } else {
                mPlannedButton.setVisibility(View.GONE);
                mPlannedText.setVisibility(View.GONE);
            }
    }

}
