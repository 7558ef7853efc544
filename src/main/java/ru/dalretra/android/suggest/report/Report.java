/*
 * Builds a tree of report nodes: each node keeps its subreports in mData keyed by a group, with a
 * Period at the top and Group objects below, and derives chart data from that tree once data is
 * fetched. calculateAutoLimit walks a period's subtree depth first and fills mean, max and
 * deviation from earlier periods' totals wherever no budget is set. calculateItems then lays out
 * nested pie slices from a Period node and bubble sizes for any node with children, recursing into
 * every child. Sorted child lists are built lazily and cached, so they reflect mData as it stood
 * on first use.
 */
package ru.dalretra.android.suggest.report;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.dalretra.android.suggest.Period;
import ru.dalretra.android.suggest.TagDynamics;
import ru.dalretra.android.suggest.report.payeereport.PayeeReportCreator;
import ru.dalretra.android.suggest.report.tagreport.TagReportCreator;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.PieChart;

public class Report extends ru.dalretra.android.suggest.Report {

    public TransactionFilter filter;
	/**
	 * Number of preceding periods whose totals feed the auto-limit statistics.
	 */
	public int mAutolimitPeriod;

    /**
     * Filled only by calculateAutoLimit, and only when some statistic is non-zero.
     */
    public BigDecimal tagDynamicsMean;
    public BigDecimal tagDynamicsMax;
    public BigDecimal tagDynamicsDev;
	public BigDecimal tagMax;

    public PieChart.Slice[] pieItems;
    public BubbleChartItem[] bubbleItems;
	public PieChart.Slice pieItem;

    /**
     * Lazily built caches of this node's children.
     */
    private ArrayList<Report> mReportsSortedBySum;
    private ArrayList<Report> mReportsSortedById;

    public Report() {
    }

    public Report(TransactionFilter filter, int autolimitPeriod, ru.dalretra.android.suggest.Report.Creator creator) {
        super(SessionCache.getUser().currency, creator);
        this.filter = filter;
		mAutolimitPeriod = autolimitPeriod;
	}

    /**
     * Picks the creator from the filter: includeDebt gives a payee breakdown, otherwise a tag
     * breakdown.
     */
    public Report(TransactionFilter filter, int autolimitPeriod) {
        super(SessionCache.getUser().currency, filter.includeDebt ? new PayeeReportCreator() : new TagReportCreator());
        this.filter = filter;
		mAutolimitPeriod = autolimitPeriod;
	}

	@SuppressWarnings("unchecked")
	@Override
    public <T extends ru.dalretra.android.suggest.Report> T get(Object group) {
        Report report = this;
        if (group != null &&  group.getClass() == Group.class){
            Group tag = (Group)group;
            if (tag.parent!=null){
                report=(Report)mData.get(tag.parent);
            }
        }
        if (group==null || report == null){
            return (T)report;
        }
        return (T)report.mData.get(group);
    }

    public void fetchData(String group) {
        super.fetchData(group, filter);
    }
    public void fetchBudget(String group) {
        super.fetchBudget(group, filter,false);
    }

	/**
	 * Descends from the period's node through parentGroups to one node, handles every child of
	 * that node first, and then sets that node's statistics. Any missing step along the path ends
	 * the call without changes.
	 */
	public void calculateAutoLimit(Period period, @Nullable Object[] parentGroups) {
		Report report = get(period);
		if (report != null) {
			if (parentGroups != null) {
				for (Object group : parentGroups) {
					report = (Report) report.get(group);
					if (report == null)
						break;
				}
			}
			if (report != null) {
				if (report.size() > 0) {
					for (Object group : report.getGroups()) {
						Object[] groups2;
						if (parentGroups==null) {
							// Extends the path by one group so the recursive call lands on this
							// child.
							groups2 = new Object[]{group};
						} else {
							groups2 = new Object[parentGroups.length + 1];
							System.arraycopy(parentGroups, 0, groups2, 0, parentGroups.length);
							groups2[parentGroups.length] = group;
						}
						calculateAutoLimit(period, groups2);
					}
				}
				// Statistics are derived only for nodes with no budget or a zero budget.
				if(report.getBudget()==null ||report.getBudget().signum()==0) {
					ArrayList<Double> values = new ArrayList<>();
					// With mAutolimitPeriod 3 this reads offsets -1, -2 and -3, following the same
					// group path in each earlier period.
					for (int i = 1; i < report.mAutolimitPeriod + 1; ++i) {
						Report report2 = get(period.periodWithOffset(-i));
						if (report2!=null &&parentGroups != null) {
							for (Object group : parentGroups) {
								report2 = (Report) report2.get(group);
								if (report2 == null)
									break;
							}
						}
						// A period or path with no data counts as 0, so the list always holds
						// mAutolimitPeriod values.
						values.add(report2 != null && report2.total != null ? report2.total.doubleValue() : 0.0);
					}
					double[] dynamics = TagDynamics.getStatistics(values, null);
					// An all-zero result leaves earlier statistics in place.
					if (dynamics[0] != 0 || dynamics[1] != 0 || dynamics[2] != 0) {
						report.tagDynamicsMean = new BigDecimal(dynamics[0]);
						report.tagDynamicsMax = new BigDecimal(dynamics[1]);
						report.tagDynamicsDev = new BigDecimal(dynamics[2]);
					}
				}
			}
		}
	}

	/**
	 * Pie slices start only from a Period node; bubbles are built for any node with children, and
	 * that step recurses into each child.
	 */
	public void calculateItems(){
		if (getGroup() instanceof Period) {
			getPieChartItems(0, null, 1.f, 0);
		}
		if (size()>0){
			getBubbleChartItems();
		}
	}

	public ArrayList<Report> getReportsSortedBySum() {
		if (mReportsSortedBySum == null) {
			ArrayList<Report> reports = new ArrayList<>();
			for (ru.dalretra.android.suggest.Report report : mData.values()) {
				reports.add((Report) report);
			}
			// Descending by total; every child total must be non-null or the comparison throws.
			Collections.sort(reports, new Comparator<Report>() {
				@Override
				public int compare(final Report object1, final Report object2) {
					return object2.total.compareTo(object1.total);
				}
			});
			mReportsSortedBySum = reports;
		}
		return mReportsSortedBySum;
	}
	public ArrayList<Report> getReportsSortedById() {
		if (mReportsSortedById == null) {
			ArrayList<Report> reports = new ArrayList<>();
			for (ru.dalretra.android.suggest.Report report : mData.values()) {
				reports.add((Report) report);
			}
			// Ascending by group id; each child's group must be a Group with a non-null id.
			Collections.sort(reports, new Comparator<Report>() {
				@Override
				public int compare(final Report object1, final Report object2) {
					Group group1 = (Group) object1.getGroup();
					Group group2 = (Group) object2.getGroup();
					return group1.id.compareTo(group2.id);
				}
			});
			mReportsSortedById = reports;
		}
		return mReportsSortedById;
	}

	/**
	 * Copies filter, budget state, statistics, totals, pie slices and both sorted caches; the
	 * caches then point at the other report's child lists.
	 */
	public void mergeReport(Report report) {
		filter = report.filter;
		budgetLock = report.budgetLock;
		budgetDelta = report.budgetDelta;

		tagDynamicsMean = report.tagDynamicsMean;
		tagDynamicsMax = report.tagDynamicsMax;
		tagDynamicsDev = report.tagDynamicsDev;

		total = report.total;
		planned = report.planned;
		pieItems = report.pieItems;

		mReportsSortedBySum = report.mReportsSortedBySum;
		mReportsSortedById = report.mReportsSortedById;
	}

	@SuppressWarnings("ConstantConditions")
	private void getBubbleChartItems() {
		final double MAX_RADIUS_RATE=8;
		BubbleChartItem[] items = new BubbleChartItem[this.size()];
		ArrayList<BubbleChartItem> sortedItemList = new ArrayList<>();
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		for (int i = 0; i < items.length; i++) {
			Report report = getReportsSortedById().get(i);
			BubbleChartItem item = new BubbleChartItem();
			item.report = report;
			item.value = report.total != null ? report.total.doubleValue() : 0;
			item.id = ((Group)report.getGroup()).id;
			items[i] = item;
			sortedItemList.add(item);

			min = Math.min(min, item.value);
			max = Math.max(max, item.value);

			// Each child builds its own chart items here, which makes the whole subtree recursive.
			report.calculateItems();
		}
		// items and sortedItemList hold the same objects, so scaling in rank order also updates
		// the id-ordered array.
		Collections.sort(sortedItemList, new Comparator<BubbleChartItem>() {
			@Override
			public int compare(BubbleChartItem lhs, BubbleChartItem rhs) {
				return rhs.value > lhs.value ? 1 : rhs.value == lhs.value ? 0 : -1;
			}
		});
		for (int i = 0; i < items.length; i++) {
			BubbleChartItem item = sortedItemList.get(i);
			// Equal values, or a zero maximum, give every bubble radius 1.
			if (max == min || max == 0) {
				item.value = 1;
			} else if (min == 0 || max / min >= MAX_RADIUS_RATE) {
				item.value = 1 + (MAX_RADIUS_RATE - 1) * (item.value - min) / (max - min);
			} else {
				// With a narrow spread radii stay proportional to value: 50 and 100 give 4 and 8.
				item.value = Math.max(1, MAX_RADIUS_RATE * (item.value) / max);
			}
			item.color = PieChart.getPaletteColor(i);
		}
		bubbleItems= items;
    }

	/**
	 * Ten degrees, the narrowest marker drawn for a slice.
	 */
	private static final double MIN_ANGLE = Math.PI / 18;

	/**
	 * Lays this node's children around the circle starting at start. Nested calls pass the same
	 * sum, so each child's arc is a share of the top-level total and sits inside its parent's arc.
	 * Returns null when the sum is null or its magnitude is below 0.01.
	 */
	private PieChart.Slice[] getPieChartItems(double start, BigDecimal parentSum, float radius, int color) {
		BigDecimal sum = parentSum != null ? parentSum : total;
		ArrayList<PieChart.Slice> sectors = null;
		if (sum != null && Math.abs(sum.doubleValue()) >= 0.01) {
			for (int i = 0; i < getReportsSortedBySum().size(); i++) {
				Report report = getReportsSortedBySum().get(i);
				if (sectors == null) {
					sectors = new ArrayList<>();
				}
				PieChart.Slice piechartItem = new PieChart.Slice();
				piechartItem.startAngle = start;
				// Sum 200 with a child total of 50 from start 0 gives end π/2; the result is
				// clamped to the range 0 to 2π.
				piechartItem.endAngle = Math.max(0, Math.min(2 * Math.PI, start + 2 * Math.PI * report.total.doubleValue() / sum.doubleValue()));
				piechartItem.outerRadius = radius;
				piechartItem.id = report.getGroup() instanceof Group ? ((Group)report.getGroup()).id : null;
                // A leaf reaches in to 0.75. Otherwise the ring takes the outer half of the band,
                // so radius 1 gives 0.875 and the next level, if it has children, gives 0.8125.
                if (report.getReportsSortedBySum().size() == 0) {
                    piechartItem.innerRadius = 0.75f;
                } else {
                    piechartItem.innerRadius = radius - (radius - 0.75f) / 2;
                }

                sectors.add(piechartItem);

				report.pieItem = new PieChart.Slice();
				report.pieItem.innerRadius = ZenUtils.applyDimension(3);
				report.pieItem.outerRadius = 1.f;
				// Top-level slices take palette colors by rank; deeper ones darken the parent's
				// color by their rank plus one.
				if (radius == 1) {
					report.pieItem.color = PieChart.getPaletteColor(i);
				} else {
					report.pieItem.color = ZenUtils.getDarkenedColor(color, i + 1);
				}
				// sectors narrower than MIN_ANGLE get a marker of MIN_ANGLE width centered on them
				double angle = MIN_ANGLE / 2;
				if (Math.abs(start - piechartItem.endAngle) < 2 * angle) {
					double center = (start + piechartItem.endAngle) / 2;
					// Keeps the marker inside the range 0 to 2π: a slice from 0 to 0.05 is
					// centered at π/36, so its marker spans 0 to π/18.
					if (center + angle >= 2 * Math.PI) {
						center = 2 * Math.PI - angle;
					} else if (center - angle < 0) {
						center = angle;
					}
					report.pieItem.startAngle = center - angle;
					report.pieItem.endAngle = center + angle;
				} else {
					report.pieItem.startAngle = piechartItem.startAngle;
					report.pieItem.endAngle = piechartItem.endAngle;
				}
                if (report.getReportsSortedBySum().size() != 0) {
                    // The ring's inner radius becomes the children's outer radius, and they
                    // inherit this marker's color.
                    piechartItem.items = report.getPieChartItems(start, sum, piechartItem.innerRadius, report.pieItem.color);
                }
                // Slices are placed one after another, each starting where the previous one ends.
                start = piechartItem.endAngle;
			}
		}
		PieChart.Slice[] pieItems = sectors == null ? null : sectors.toArray(new PieChart.Slice[sectors.size()]);
		// Only a Period node stores its slices; nested calls just return theirs.
		if (getGroup() != null) {
			if(getGroup() instanceof Period) {
				this.pieItems = pieItems;
			}
		}
		return pieItems;
	}
}
