/*
 * Builds a screen where the user edits a TransactionFilter (period, direction, accounts, tags,
 * payees, grouping period and group-by mode) and hands the result to a target that implements
 * TransactionFilter.Filterable. The constructor queues the filter, a section mask and a weak
 * reference to the target as a sticky event on the app bus. onCreate picks them up and moves any
 * excluded tags or payees into the include sets, keeping the mode in two booleans. Click handlers
 * change the shared filter field in place and then call the matching update methods, which redraw
 * buttons and lists from it. The apply menu item copies the filter, moves the sets back according
 * to the modes, and passes the copy to the target.
 */
package ru.dalretra.android.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import range.DateRange;
import app.calendar.ForecastSummary;
import app.calendar.ForecastTotals;
import app.calendar.YearMonth;
import app.subscribelock.SubscribeLockFragment;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.adapters.AccountsAdapter;
import ru.dalretra.android.adapters.FilterPayeesListAdapter;
import ru.dalretra.android.adapters.TagFilterAdapter;
import ru.dalretra.android.holders.ObjectViewHolder;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.DatePicker;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.LinearLayout;
import ru.dalretra.android.widget.TextView;

public class FilterFragment extends BaseZenFragment
{

	/**
	 * Working filter, edited in place by every handler; while tagsExcluded or merchantsExcluded is
	 * set, its tags or payees set holds the excluded entries rather than the included ones.
	 */
	private TransactionFilter filter;
	/**
	 * Weak reference to the TransactionFilter.Filterable that receives the result; if it is null
	 * or cleared, applying does nothing.
	 */
	private WeakReference filterableRef;
	/**
	 * Bit mask read by isSectionVisible: 1 date line, 2 type line, 4 accounts, 8 tags, 16 any and
	 * transfer types, 64 merchants; 32 and 128 control the grouping and group-by lines.
	 */
	private int filterFlags;
	private AccountsAdapter accountsAdapter;
	private FilterPayeesListAdapter payeesAdapter;
	private TagFilterAdapter tagsAdapter;
	private DatePicker dateFromPicker;
	private DatePicker dateTillPicker;
	private TextView incomeView;
	private TextView outcomeView;
	private TextView transferView;
	private LinearLayout accountLine;
	private LinearLayout tagLine;
	private LinearLayout merchantLine;
	/**
	 * True when the selected tags are meant as exclusions; applyFilter reads it to decide whether
	 * filter.tags goes to excludeTags.
	 */
	private boolean tagsExcluded = false;
	/**
	 * Same mode for payees, read in applyFilter when splitting the payees adapter's selection.
	 */
	private boolean merchantsExcluded = false;
	private View weekGroupView;
	private View monthGroupView;
	private View yearGroupView;
	private View customGroupView;
	private DatePicker customDateFromPicker;
	private DatePicker customDateTillPicker;
	private View customPeriodLayout;
	private View tagLineHeader;
	private TextView anyTypeView;
	private View tagIncludeButton;
	private View tagExcludeButton;
	private View merchantIncludeButton;
	private View merchantExcludeButton;


	/**
	 * Carrier for the constructor arguments; onCreate looks it up on the bus by this class.
	 */
	private static class FilterArguments
	{
		public TransactionFilter filter;
		public WeakReference filterableRef;
		public int flags;
	}

	public FilterFragment()
	{
	}

	/**
	 * The arguments travel through the app event bus and are picked up again in onCreate. A
	 * fragment built with the no-argument constructor finds nothing queued, so filter comes from
	 * its saved state, or stays null without one.
	 */
	public FilterFragment( TransactionFilter filter, int flags, WeakReference filterableRef )
	{
		FilterArguments arguments = new FilterArguments();
		arguments.filter = filter;
		arguments.filterableRef = filterableRef;
		arguments.flags = flags;
		// Sticky so the event is still there when onCreate runs later.
		DalreTra.getEventBus().postSticky( arguments );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		FilterArguments arguments = DalreTra.getEventBus().getStickyEvent( FilterArguments.class );
		if( arguments != null )
		{
			filter = arguments.filter;
			filterableRef = arguments.filterableRef;
			filterFlags = arguments.flags;
			// Example: excludeTags {a, b} and empty tags give tagsExcluded true, tags {a, b} and
			// an empty excludeTags, so the tag list shows a and b as selected.
			tagsExcluded = filter.excludeTags != null && filter.excludeTags.size() > 0;
			if( tagsExcluded )
			{
				filter.tags = filter.excludeTags;
				filter.excludeTags = new HashSet<>();
			}
			merchantsExcluded = filter.excludedPayees != null && filter.excludedPayees.size() > 0;
			if( merchantsExcluded )
			{
				filter.payees = filter.excludedPayees;
				filter.excludedPayees = new HashSet<>();
			}
			// On recreation the same filter object was already rearranged, so the modes come
			// from the saved state instead.
			if( savedInstanceState != null )
			{
				tagsExcluded = savedInstanceState.getBoolean( "tagsExcluded", tagsExcluded );
				merchantsExcluded = savedInstanceState.getBoolean( "merchantsExcluded", merchantsExcluded );
			}
		}
		// After the process was ended nothing is queued, so the filter and flags come from the
		// saved state; the target is gone then, so apply does nothing.
		else if( savedInstanceState != null )
		{
			filter = (TransactionFilter) savedInstanceState.getParcelable( "filter" );
			filterFlags = savedInstanceState.getInt( "filterFlags" );
			tagsExcluded = savedInstanceState.getBoolean( "tagsExcluded" );
			merchantsExcluded = savedInstanceState.getBoolean( "merchantsExcluded" );
		}

		// The accounts adapter is built here, before onCreateView attaches it to the account line,
		// and is given the filter's own accountIds set as its selection; with a null filter it
		// stays null.
		if( isSectionVisible( 4 ) && filter != null )
		{
			accountsAdapter = new AccountsAdapter();
			accountsAdapter.selectedItems = filter.accountIds;
			accountsAdapter.reload();
		}
	}

	@Override
	public String getAnalyticsScreen()
	{
		return "Фильтр";
	}

	// A zero mask enables every flag
	private boolean isSectionVisible( int tag )
	{
		// Example: with filterFlags 9 (1 | 8), tag 8 gives 9 & 8 = 8 and passes, while tag 2 gives
		// 0 and fails; a tag with several bits passes only when all of them are set.
		return filterFlags == 0 || ( filterFlags & tag ) == tag;
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Each section is either wired up or hidden along with its header according to its flag;
		// the update calls at the end then draw the initial state, and each checks the same flag
		// as the block that set its views.
		View view = inflater.inflate( R.layout.filter_fragment, container, false );
		toolbar = view.findViewById( R.id.toolbar );
		toolbar.setTitle( R.string.screen_filter );
		toolbar.inflateMenu( R.menu.apply );
		// applyFilter returns true in every case, so the menu click always counts as handled.
		toolbar.setOnMenuItemClickListener( this::applyFilter );
		if( isSectionVisible( 1 ) )
		{
			// Period shortcuts set fromDate and an end one step later; attachPeriodButton redraws
			// the date pickers after each. This one clears both dates, leaving the period open.
			attachPeriodButton( R.id.other_period, view, new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					filter.fromDate = null;
					filter.toDate = null;
				}
			} );
			attachPeriodButton( R.id.last_month, view, new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Date now = new Date();
					filter.fromDate = DateHelper.shiftMonthStart( now, -1 );
					// Offsets -1 and 0 run from the start of last month to the start of this
					// month, so toDate is the first instant past the range.
					filter.toDate = DateHelper.shiftMonthStart( now, 0 );
				}
			} );
			attachPeriodButton( R.id.month, view, new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Date now = new Date();
					filter.fromDate = DateHelper.shiftMonthStart( now, 0 );
					filter.toDate = DateHelper.shiftMonthStart( now, 1 );
				}
			} );
			attachPeriodButton( R.id.yesterday, view, new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Date now = new Date();
					filter.fromDate = DateHelper.getDayStartOffset( now, -1 );
					filter.toDate = DateHelper.getDayStartOffset( now, 0 );
				}
			} );
			attachPeriodButton( R.id.today, view, new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Date now = new Date();
					filter.fromDate = DateHelper.getDayStartOffset( now, 0 );
					filter.toDate = DateHelper.getDayStartOffset( now, 1 );
				}
			} );
			dateFromPicker = view.findViewById( R.id.date_from );
			dateFromPicker.setListener( new DatePicker.OnDateChangedListener()
			{
				@Override
				public void onDateChanged( Calendar calendar )
				{
					// Stores the start of the picked day.
					filter.fromDate = DateHelper.getDayStartOffset( calendar.getTime(), 0 );
					updateDatePickers();
				}
			} );
			dateTillPicker = view.findViewById( R.id.date_till );
			dateTillPicker.setListener( new DatePicker.OnDateChangedListener()
			{
				@Override
				public void onDateChanged( Calendar calendar )
				{
					// Offset 1 stores the start of the day after the picked one, keeping toDate
					// exclusive; updateDatePickers shifts it back for display. Example: picking 5
					// March stores the start of 6 March, and the picker again shows 5 March.
					filter.toDate = DateHelper.getDayStartOffset( calendar.getTime(), 1 );
					updateDatePickers();
				}
			} );
		}
		else
		{
			view.findViewById( R.id.date_line ).setVisibility( View.GONE );
			view.findViewById( R.id.date_line_header ).setVisibility( View.GONE );
		}
		if( isSectionVisible( 2 ) )
		{
			View.OnClickListener typeClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					// Views without a tag are ignored; any tag string other than the three names
					// maps to any.
					String tag = (String) view.getTag();
					if( tag == null )
						return;
					MoneyObject.Direction direction;
					switch( tag )
					{
						case "outcome":
							direction = MoneyObject.Direction.outcome;
							break;
						case "income":
							direction = MoneyObject.Direction.income;
							break;
						case "transfer":
							direction = MoneyObject.Direction.transfer;
							break;
						default:
							direction = MoneyObject.Direction.any;
							break;
					}
					// Reselecting the current direction does nothing, so the tag selection
					// survives.
					if( direction != filter.direction )
					{
						// filter.tags is the set handed to the tags adapter as its selection; tags
						// chosen for one direction are dropped before updateTagsList loads the
						// list for the new one.
						filter.tags.clear();
						filter.direction = direction;
						updateDirectionButtons();
						updateTagsList();
						updatePayeesList();
					}
				}
			};
			incomeView = view.findViewById( R.id.filter_type_income );
			incomeView.setOnClickListener( typeClickListener );
			outcomeView = view.findViewById( R.id.filter_type_outcome );
			outcomeView.setOnClickListener( typeClickListener );
			// Flag 16 is checked only inside the type section, so the any and transfer buttons
			// appear only together with the type line; without it anyTypeView and transferView
			// stay null.
			if( isSectionVisible( 16 ) )
			{
				anyTypeView = view.findViewById( R.id.filter_type_any );
				anyTypeView.setOnClickListener( typeClickListener );
				transferView = view.findViewById( R.id.filter_type_transfer );
				transferView.setOnClickListener( typeClickListener );
			}
			else
			{
				view.findViewById( R.id.filter_type_any ).setVisibility( View.GONE );
				view.findViewById( R.id.filter_type_any_divider ).setVisibility( View.GONE );
				view.findViewById( R.id.filter_type_transfer ).setVisibility( View.GONE );
				view.findViewById( R.id.filter_type_transfer_separator ).setVisibility( View.GONE );
			}
		}
		else
		{
			view.findViewById( R.id.type_line ).setVisibility( View.GONE );
			view.findViewById( R.id.type_line_header ).setVisibility( View.GONE );
		}
		// The grouping controls and custom period pickers are wired only when flag 32 is unset;
		// otherwise the group line, its header and the custom period layout are hidden.
		if( isSectionVisible( 32 ) )
		{
			view.findViewById( R.id.group_line ).setVisibility( View.GONE );
			view.findViewById( R.id.group_line_header ).setVisibility( View.GONE );
			view.findViewById( R.id.custom_period_layout ).setVisibility( View.GONE );
		}
		else
		{
			// These fields stay null unless this branch runs; updateGroupButtons and
			// updateCustomDates test flag 32 the same way before using them.
			customPeriodLayout = view.findViewById( R.id.custom_period_layout );
			customDateFromPicker = view.findViewById( R.id.custom_date_from );
			customDateFromPicker.setListener( this::onCustomFromPicked );
			customDateTillPicker = view.findViewById( R.id.custom_date_till );
			customDateTillPicker.setListener( this::onCustomTillPicked );

			weekGroupView = view.findViewById( R.id.filter_group_week );
			weekGroupView.setOnClickListener( this::onGroupWeekClick );
			monthGroupView = view.findViewById( R.id.filter_group_month );
			monthGroupView.setOnClickListener( this::onGroupMonthClick );
			yearGroupView = view.findViewById( R.id.filter_group_year );
			yearGroupView.setOnClickListener( this::onGroupYearClick );
			customGroupView = view.findViewById( R.id.filter_group_custom );
			customGroupView.setOnClickListener( this::onGroupCustomClick );
		}
		// accountsAdapter was built in onCreate under the same flag.
		if( isSectionVisible( 4 ) )
		{
			accountLine = view.findViewById( R.id.account_line );
			accountLine.setAdapter( accountsAdapter );
		}
		else
		{
			view.findViewById( R.id.account_line ).setVisibility( View.GONE );
			view.findViewById( R.id.account_line_header ).setVisibility( View.GONE );
		}
		if( isSectionVisible( 8 ) )
		{
			tagLine = view.findViewById( R.id.tag_line );
			tagLineHeader = view.findViewById( R.id.tag_line_header );
			tagIncludeButton = view.findViewById( R.id.filter_tag_include_button );
			tagIncludeButton.setOnClickListener( this::onTagIncludeClick );
			tagExcludeButton = view.findViewById( R.id.filter_tag_exclude_button );
			tagExcludeButton.setOnClickListener( this::onTagExcludeClick );
		}
		else
		{
			view.findViewById( R.id.tag_line ).setVisibility( View.GONE );
			view.findViewById( R.id.tag_line_header ).setVisibility( View.GONE );
		}
		if( isSectionVisible( 64 ) )
		{
			merchantLine = view.findViewById( R.id.merchant_line );
			merchantIncludeButton = view.findViewById( R.id.filter_merchant_include_button );
			merchantIncludeButton.setOnClickListener( this::onMerchantIncludeClick );
			merchantExcludeButton = view.findViewById( R.id.filter_merchant_exclude_button );
			merchantExcludeButton.setOnClickListener( this::onMerchantExcludeClick );
		}
		else
		{
			view.findViewById( R.id.merchant_line ).setVisibility( View.GONE );
			view.findViewById( R.id.merchant_line_header ).setVisibility( View.GONE );
		}
		// Like the grouping line, the group-by buttons are wired only when flag 128 is unset, and
		// updateGroupByButtons returns early under the same test.
		if( isSectionVisible( 128 ) )
		{
			view.findViewById( R.id.group_by_line_header ).setVisibility( View.GONE );
			view.findViewById( R.id.group_by_line ).setVisibility( View.GONE );
		}
		else
		{
			groupByTagButton = view.findViewById( R.id.filter_group_by_tag );
			groupByTagButton.setOnClickListener( this::onGroupByTagClick );
			groupByPayeeButton = view.findViewById( R.id.filter_group_by_payee );
			groupByPayeeButton.setOnClickListener( this::onGroupByPayeeClick );
		}
		// Draws every section from filter and the mode flags once all views exist; handlers later
		// call the same methods for their own section only.
		updateDatePickers();
		updateDirectionButtons();
		updateGroupButtons();
		updateTagsList();
		updatePayeesList();
		updateTagModeButtons();
		updateMerchantButtons();
		updateCustomDates();
		updateGroupByButtons();
		return view;
	}

	/**
	 * The group-by choice is stored in filter.includeDebt: payee sets it true and tag sets it
	 * false, and updateGroupByButtons reads it back.
	 */
	private void onGroupByPayeeClick( View view )
	{
		filter.includeDebt = true;
		updateGroupByButtons();
	}

	private void onGroupByTagClick( View view )
	{
		filter.includeDebt = false;
		updateGroupByButtons();
	}

	/**
	 * Set in onCreateView only when flag 128 is unset.
	 */
	private View groupByTagButton;
	private View groupByPayeeButton;

	/**
	 * Only the mode changes; the selected payees are kept and read as exclusions when applying.
	 */
	private void onMerchantExcludeClick( View view )
	{
		merchantsExcluded = true;
		updateMerchantButtons();
	}

	@Override
	public boolean hasMainNavigation()
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, not only the first.
		SubscribeLockFragment.showWithListener( this, false, false, null );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// The filter is saved in its rearranged form, with excluded entries in the include sets,
		// so both mode flags are saved with it; the target reference is not saved.
		outState.putBoolean( "tagsExcluded", tagsExcluded );
		outState.putBoolean( "merchantsExcluded", merchantsExcluded );
		outState.putParcelable( "filter", filter );
		outState.putInt( "filterFlags", filterFlags );
	}

	/**
	 * A row reading "show all" in the accent color: it binds no item, hides the check box and
	 * keeps the separator visible.
	 */
	public static class FilterShowAllViewHolder extends FilterViewHolder
	{
		@Override
		protected void initViews()
		{
			super.initViews();
			setItem( null );
			titleView.setText( R.string.filter_show_all );
			titleView.setTextColor( ZenUtils.getResourceColor( R.color.accent ) );
			titleView.setTypeface( ZenUtils.loadTypeface( "roboto_medium" ) );
			titleView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
			checkBox.setVisibility( View.GONE );
			( (ImageView) checkBox ).setImageResource( 0 );
			separatorView.setVisibility( View.VISIBLE );
		}
	}

	private void onMerchantIncludeClick( View view )
	{
		merchantsExcluded = false;
		updateMerchantButtons();
	}

	private void onTagExcludeClick( View view )
	{
		tagsExcluded = true;
		updateTagModeButtons();
	}

	private void onTagIncludeClick( View view )
	{
		tagsExcluded = false;
		updateTagModeButtons();
	}

	/**
	 * Switches to a custom range built from the two custom pickers, which already show the stored
	 * range or, when none, this month's start and end as drawn by updateCustomDates in
	 * onCreateView.
	 */
	private void onGroupCustomClick( View view )
	{
		if( filter.groupPeriodClass != DateRange.class )
		{
			filter.groupPeriodClass = DateRange.class;
			filter.filterObject = buildCustomPeriod();
			updateGroupButtons();
			updateCustomDates();
		}
	}

	/**
	 * Reads both custom pickers' calendars into a DateRange; a range whose end precedes its start
	 * is still built and is stopped later by applyFilter through validatePeriod.
	 */
	private DateRange buildCustomPeriod()
	{
		isCustomPeriodValid();
		return new DateRange( customDateFromPicker.getDate().getTime(), customDateTillPicker.getDate().getTime() );
	}

	/**
	 * Each preset period clears filterObject, since only the custom range uses it; clicking the
	 * period already selected changes nothing.
	 */
	private void onGroupYearClick( View view )
	{
		if( filter.groupPeriodClass != ForecastTotals.class )
		{
			filter.groupPeriodClass = ForecastTotals.class;
			filter.filterObject = null;
			updateGroupButtons();
		}
	}

	private void onGroupMonthClick( View view )
	{
		if( filter.groupPeriodClass != YearMonth.class )
		{
			filter.groupPeriodClass = YearMonth.class;
			filter.filterObject = null;
			updateGroupButtons();
		}
	}

	private void onGroupWeekClick( View view )
	{
		if( filter.groupPeriodClass != ForecastSummary.class )
		{
			filter.groupPeriodClass = ForecastSummary.class;
			filter.filterObject = null;
			updateGroupButtons();
		}
	}

	/**
	 * Either custom picker rebuilds the whole range from both pickers and then redraws them from
	 * the new filterObject.
	 */
	private void onCustomTillPicked( Calendar calendar )
	{
		filter.filterObject = buildCustomPeriod();
		updateCustomDates();
	}

	private void onCustomFromPicked( Calendar calendar )
	{
		filter.filterObject = buildCustomPeriod();
		updateCustomDates();
	}

	/**
	 * Shows the stored custom range, or the current month's start and end when filterObject is
	 * null; returns early when flag 32 left the custom pickers unbuilt.
	 */
	private void updateCustomDates()
	{
		if( isSectionVisible( 32 ) )
			return;
		Date now = new Date();
		Date startDate = filter.filterObject != null ? filter.filterObject.getStart() : DateHelper.getMonthStart( now );
		Date endDate = filter.filterObject != null ? filter.filterObject.getEnd() : DateHelper.getMonthEnd( now );
		if( customDateFromPicker != null )
		{
			customDateFromPicker.setDate( startDate );
			customDateFromPicker.setText( DateHelper.formatDate( "dd.MM.yyyy", startDate ) );
			customDateFromPicker.setTextColor( ZenUtils.getResourceColor( R.color.text_primary ) );
		}
		if( customDateTillPicker != null )
		{
			customDateTillPicker.setDate( endDate );
			customDateTillPicker.setText( DateHelper.formatDate( "dd.MM.yyyy", endDate ) );
			customDateTillPicker.setTextColor( ZenUtils.getResourceColor( R.color.text_primary ) );
		}
	}

	/**
	 * With a null fromDate the picker holds no date but still shows today's date in the secondary
	 * color as a hint; a set date is shown in the primary color.
	 */
	private void updateDatePickers()
	{
		if( !isSectionVisible( 1 ) )
			return;
		if( dateFromPicker != null )
		{
			dateFromPicker.setDate( filter.fromDate );
			if( filter.fromDate != null )
			{
				dateFromPicker.setText( DateHelper.formatCalendar( "dd.MM.yyyy", dateFromPicker.getDate() ) );
				dateFromPicker.setTextColor( ZenUtils.getResourceColor( R.color.text_primary ) );
			}
			else
			{
				dateFromPicker.setText( DateHelper.formatCalendar( "dd.MM.yyyy", Calendar.getInstance() ) );
				dateFromPicker.setTextColor( ZenUtils.getResourceColor( R.color.text_secondary ) );
			}
		}
		if( dateTillPicker != null )
		{
			if( filter.toDate != null )
			{
				// Undoes the one-day offset of the exclusive toDate. Example: after the month
				// button, toDate is the start of next month and the picker shows the last day of
				// this month.
				dateTillPicker.setDate( DateHelper.getDayStartOffset( filter.toDate, -1 ) );
				dateTillPicker.setText( DateHelper.formatCalendar( "dd.MM.yyyy", dateTillPicker.getDate() ) );
				dateTillPicker.setTextColor( ZenUtils.getResourceColor( R.color.text_primary ) );
			}
			else
			{
				dateTillPicker.setDate( (Date) null );
				dateTillPicker.setText( DateHelper.formatCalendar( "dd.MM.yyyy", Calendar.getInstance() ) );
				dateTillPicker.setTextColor( ZenUtils.getResourceColor( R.color.text_secondary ) );
			}
		}
	}

	private void updateGroupByButtons()
	{
		if( isSectionVisible( 128 ) )
			return;
		groupByTagButton.setSelected( !filter.includeDebt );
		groupByPayeeButton.setSelected( filter.includeDebt );
	}

	/**
	 * Clears all four period buttons and hides the custom layout, then selects the one matching
	 * groupPeriodClass; the custom layout shows only for DateRange, and any other class leaves
	 * nothing selected.
	 */
	private void updateGroupButtons()
	{
		if( isSectionVisible( 32 ) )
			return;
		weekGroupView.setSelected( false );
		monthGroupView.setSelected( false );
		yearGroupView.setSelected( false );
		customGroupView.setSelected( false );
		customPeriodLayout.setVisibility( View.GONE );
		Class groupPeriod = filter.groupPeriodClass;
		if( groupPeriod == ForecastSummary.class )
		{
			weekGroupView.setSelected( true );
		}
		else if( groupPeriod == YearMonth.class )
		{
			monthGroupView.setSelected( true );
		}
		else if( groupPeriod == ForecastTotals.class )
		{
			yearGroupView.setSelected( true );
		}
		else if( groupPeriod == DateRange.class )
		{
			customGroupView.setSelected( true );
			customPeriodLayout.setVisibility( View.VISIBLE );
		}
	}

	private void updateMerchantButtons()
	{
		if( !isSectionVisible( 64 ) )
			return;
		merchantIncludeButton.setSelected( !merchantsExcluded );
		merchantExcludeButton.setSelected( merchantsExcluded );
	}

	/**
	 * The payees adapter is built once, with filter.payees as its selection; unlike the tags list
	 * it is not reloaded when the direction changes.
	 */
	private void updatePayeesList()
	{
		if( !isSectionVisible( 64 ) )
			return;
		if( payeesAdapter == null )
		{
			payeesAdapter = new FilterPayeesListAdapter();
			payeesAdapter.selectedItems = filter.payees;
			payeesAdapter.changed = false;
			payeesAdapter.reload();
			merchantLine.setAdapter( payeesAdapter );
		}
	}

	private void updateTagsList()
	{
		if( !isSectionVisible( 8 ) )
			return;
		// Rebuilds on the first call or when the adapter was loaded for another direction; an
		// existing adapter and its selection set are reused, and changed is reset before
		// updateTags reloads the list.
		if( tagsAdapter == null || tagsAdapter.direction != filter.direction )
		{
			if( tagsAdapter == null )
			{
				tagsAdapter = new TagFilterAdapter();
				tagsAdapter.selectedItems = filter.tags;
			}
			tagsAdapter.changed = false;
			tagsAdapter.direction = filter.direction;
			tagsAdapter.updateTags();
			tagLine.setAdapter( tagsAdapter );
		}
	}

	private void updateTagModeButtons()
	{
		if( !isSectionVisible( 8 ) )
			return;
		tagIncludeButton.setSelected( !tagsExcluded );
		tagExcludeButton.setSelected( tagsExcluded );
	}

	/**
	 * Selects the button for the current direction; any, outcome and income keep the tag line and
	 * its header visible, while transfer hides both. anyTypeView is null-checked because it exists
	 * only under flag 16.
	 */
	private void updateDirectionButtons()
	{
		if( !isSectionVisible( 2 ) )
			return;
		if( filter.direction == MoneyObject.Direction.any )
		{
			if( anyTypeView != null )
				anyTypeView.setSelected( true );
			outcomeView.setSelected( false );
			incomeView.setSelected( false );
			if( isSectionVisible( 16 ) )
				transferView.setSelected( false );
			if( isSectionVisible( 8 ) )
			{
				tagLine.setVisibility( View.VISIBLE );
				tagLineHeader.setVisibility( View.VISIBLE );
			}
		}
		else if( filter.direction == MoneyObject.Direction.outcome )
		{
			if( anyTypeView != null )
				anyTypeView.setSelected( false );
			outcomeView.setSelected( true );
			incomeView.setSelected( false );
			if( isSectionVisible( 16 ) )
				transferView.setSelected( false );
			if( isSectionVisible( 8 ) )
			{
				tagLine.setVisibility( View.VISIBLE );
				tagLineHeader.setVisibility( View.VISIBLE );
			}
		}
		else if( filter.direction == MoneyObject.Direction.income )
		{
			if( anyTypeView != null )
				anyTypeView.setSelected( false );
			outcomeView.setSelected( false );
			incomeView.setSelected( true );
			if( isSectionVisible( 16 ) )
				transferView.setSelected( false );
			if( isSectionVisible( 8 ) )
			{
				tagLine.setVisibility( View.VISIBLE );
				tagLineHeader.setVisibility( View.VISIBLE );
			}
		}
		else
		{
			if( anyTypeView != null )
				anyTypeView.setSelected( false );
			outcomeView.setSelected( false );
			incomeView.setSelected( false );
			if( isSectionVisible( 16 ) )
				transferView.setSelected( true );
			if( isSectionVisible( 8 ) )
			{
				tagLine.setVisibility( View.GONE );
				tagLineHeader.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * Checks the range now shown in the custom pickers without showing a message.
	 */
	private boolean isCustomPeriodValid()
	{
		Date startDate = customDateFromPicker.getDate().getTime(),
				endDate = customDateTillPicker.getDate().getTime();
		return validatePeriod( new DateRange( startDate, endDate ), false );
	}

	/**
	 * Builds the result on a new TransactionFilter made from the working one and changes only that
	 * copy's fields. An invalid or missing custom range stops here after validatePeriod shows its
	 * message, and nothing is applied.
	 */
	private boolean applyFilter( MenuItem item )
	{
		TransactionFilter.Filterable filterable = (TransactionFilter.Filterable) ( filterableRef != null ? filterableRef.get() : null );
		if( filterable != null )
		{
			TransactionFilter filter = new TransactionFilter( this.filter );
			if( filter.groupPeriodClass == DateRange.class )
			{
				DateRange dateRange = filter.filterObject;
				if( dateRange == null || !validatePeriod( dateRange, true ) )
				{
					return true;
				}
			}
			// Reverses onCreate's rearrangement: with tagsExcluded the selected tags become
			// excludeTags and tags is emptied; otherwise both tag sets stay as they are.
			if( tagsExcluded )
			{
				filter.excludeTags = filter.tags;
				filter.tags = new HashSet<>();
			}
			// Payees come from the adapter's current selection and go to payees or excludedPayees
			// by mode; when the merchant section never built the adapter, both payee sets are
			// emptied.
			if( payeesAdapter != null )
			{
				if( merchantsExcluded )
				{
					filter.excludedPayees = payeesAdapter.getSelected();
					filter.payees = new HashSet<>();
				}
				else
				{
					filter.payees = payeesAdapter.getSelected();
					filter.excludedPayees = new HashSet<>();
				}
			}
			else
			{
				filter.excludedPayees = new HashSet<>();
				filter.payees = new HashSet<>();
			}
			filterable.applyFilter( filter );
		}
		return true;
	}

	/**
	 * Fails only when the day count from start to end is negative, so a one-day range with equal
	 * days (count 0) passes; the toast appears only when showError is true. With flag 32 set it
	 * passes without checking.
	 */
	private boolean validatePeriod( DateRange<Date> dateRange, boolean showError )
	{
		if( isSectionVisible( 32 ) )
			return true;
		if( DateHelper.daysBetween( dateRange.getStart(), dateRange.getEnd() ) < 0 )
		{
			if( showError )
			{
				Toast.makeText( getContext(), ZenUtils.getString( R.string.filter_error_wrong_period ), Toast.LENGTH_SHORT ).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Grows the button's touch area by 8 dp above and below through the parent's TouchDelegate,
	 * and wraps the listener so the date pickers are redrawn after each period change; an id with
	 * no view is skipped.
	 */
	private void attachPeriodButton( int buttonId, View parent, final View.OnClickListener listener )
	{
		final View button = parent.findViewById( buttonId );
		if( button != null )
		{
			final ViewGroup parentView = (ViewGroup) button.getParent();
			parentView.post( new Runnable()
			{
				@Override
				public void run()
				{
					// Post in the parent's message queue to make sure the parent
					// lays out its children before we call getHitRect()
					Rect delegateArea = new Rect();
					button.getHitRect( delegateArea );
					delegateArea.top -= ZenUtils.dpToPx( 8 );
					delegateArea.bottom += ZenUtils.dpToPx( 8 );
					parentView.setTouchDelegate( new TouchDelegate( delegateArea, button ) );
				}
			} );
			button.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					listener.onClick( v );
					updateDatePickers();
				}
			} );
		}
	}

	/**
	 * Row holder for the filter lists, inflating filter_list_item and keeping its label, check box
	 * and icon.
	 */
	public static class FilterViewHolder extends ObjectViewHolder<Object>
	{
		public TextView titleView;
		public View checkBox;
		public View iconView;

		@Override
		protected int getLayoutId()
		{
			return R.layout.filter_list_item;
		}

		@Override
		protected void initViews()
		{
			titleView = itemView.findViewById( R.id.text_label );
			checkBox = itemView.findViewById( R.id.check_box );
			iconView = itemView.findViewById( R.id.icon );
			// The check box only shows state: disabled and not clickable, it takes no touches of
			// its own.
			checkBox.setEnabled( false );
			checkBox.setClickable( false );
			separatorView = itemView.findViewById( R.id.separator );
		}
	}

	/**
	 * Base for the list adapters: selectedItems holds the selection and changed records whether it
	 * was edited since loading; the fragment resets changed before reloading.
	 */
	public abstract static class SelectionAdapter extends BaseAdapter
	{
		public Set selectedItems = new HashSet<>();
		public boolean changed = false;

		public abstract void reload();

		/**
		 * Notifies observers only on the first change; later calls do nothing while changed stays
		 * true.
		 */
		public void markChanged()
		{
			if( !changed )
			{
				changed = true;
				notifyDataSetChanged();
			}
		}

		@Override
		public long getItemId( int position )
		{
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}
	}
}
