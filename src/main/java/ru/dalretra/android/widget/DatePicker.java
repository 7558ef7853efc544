/*
 * Turns a text field into a date field: typing is disabled, and releasing a touch inside it opens
 * a DatePickerDialog that starts from the held Calendar and writes picks into it. Before opening,
 * the calendar is cloned as a snapshot; cancelling puts the snapshot back, and on dismiss a
 * changed date is written as dd.MM.yyyy text and handed to the listener. Optional min and max
 * dates, kept as milliseconds, bound the dialog each time it is built. The static helpers set up
 * the dialog's calendar view and, below API 25, wrap the context so string formatting survives
 * mismatched argument types.
 */
package ru.dalretra.android.widget;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.IllegalFormatConversionException;

import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.ZenUtils;

public class DatePicker extends EditText {
    /**
     * Holds the chosen date; setDate(null) makes it null, and the next dialog then starts from the
     * current date.
     */
    private Calendar calendar = new GregorianCalendar();
    private OnDateChangedListener listener;
    /**
     * Bounds in epoch milliseconds, null meaning unbounded; they take effect only when a dialog is
     * next built.
     */
    private Long maxDate = null;
    private Long minDate = null;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Switches the picker from spinners to calendar mode, with Monday as the first weekday.
     */
    public static void configureCalendarView(android.widget.DatePicker datePicker) {
        datePicker.setSpinnersShown(false);
        datePicker.setCalendarViewShown(true);
        final int apiVersion = Build.VERSION.SDK_INT;
        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
        if (apiVersion >= Build.VERSION_CODES.M) {
            if (datePicker.getChildCount() == 1
                    && findCalendarLayout(datePicker.getChildAt(0)) instanceof android.widget.LinearLayout) {
                android.widget.LinearLayout header = (android.widget.LinearLayout) findCalendarLayout(datePicker.getChildAt(0));
                if (header.getChildCount() == 2 && header.getChildAt(0) instanceof android.widget.LinearLayout) {
                }
            }
        }
    }

    /**
     * A null context is replaced by the application context. From API 25 on, the context comes
     * back unchanged; below that, a wrapper supplies a Resources whose getString(id, args) retries
     * after a format-conversion error.
     */
    public static Context wrapContextForResources(Context context) {
        if (context == null) {
            context = ZenUtils.getAppContext();
        }
        if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Falls back to "%s" when a format argument does not match its conversion
            return new ContextWrapper(context) {
                private Resources wrappedResources;

                @Override
                public Resources getResources() {
                    // Built on first use and cached for the wrapper's lifetime, sharing the
                    // wrapped context's assets, display metrics and configuration.
                    if (wrappedResources == null) {
                        wrappedResources = new Resources(super.getResources().getAssets(),
                                super.getResources().getDisplayMetrics(),
                                super.getResources().getConfiguration()) {
                            @Override
                            public String getString(int id, Object... formatArgs) {
                                try {
                                    return super.getString(id, formatArgs);
                                } catch (IllegalFormatConversionException e) {
                                    String template = super.getString(id);
                                    // E.g. a template holding %d given a String argument fails
                                    // with conversion 'd'; each "%d" becomes "%s" and the template
                                    // is formatted again in the configuration locale.
                                    template = template.replaceAll("%" + e.getConversion(), "%s");
                                    String bestFormat = String.format(getConfiguration().locale, template, formatArgs);
                                    return bestFormat;
                                }
                            }
                        };
                    }
                    return wrappedResources;
                }
            };
        } else {
            // No need to wrap.
            return context;
        }
    }

    /**
     * Returns root if it is a LinearLayout, else the single LinearLayout child of a one-child
     * ViewGroup, else root itself, so callers must still check the type.
     */
    private static View findCalendarLayout(View root) {
        if (root instanceof android.widget.LinearLayout) {
            return root;
        } else if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            if (viewGroup.getChildCount() == 1 && viewGroup.getChildAt(0) instanceof android.widget.LinearLayout) {
                return viewGroup.getChildAt(0);
            }
        }
        return root;
    }

    /**
     * Returns the live calendar rather than a copy, and null after setDate(null).
     */
    public Calendar getDate() {
        return calendar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down first takes focus, even when the field is read-only.
        if (!hasFocus() && event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }
        if (!readOnly) {
            // Opens only on a finger-up inside the view's bounds, so dragging off the field opens
            // nothing.
            if (event.getAction() == MotionEvent.ACTION_UP && TouchHitTester.isInside(event, this)) {
                try {
                    final GregorianCalendar originalCalendar;
                    // With no date yet, the dialog starts from the current date and the snapshot
                    // is null.
                    if (calendar == null) {
                        originalCalendar = null;
                        calendar = new GregorianCalendar();
                    } else {
                        // Cloned because onDateSet changes calendar in place; the clone stays
                        // untouched for the change check and for cancel.
                        originalCalendar = (GregorianCalendar) calendar.clone();
                    }
                    DatePickerDialog dialog = new DatePickerDialog(wrapContextForResources(getContext()), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    if (maxDate != null)
                        dialog.getDatePicker().setMaxDate(maxDate);
                    if (minDate != null)
                        dialog.getDatePicker().setMinDate(minDate);
                    configureCalendarView(dialog.getDatePicker());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // On a cancel, the cancel listener has already put the snapshot back,
                            // so the dates compare equal and neither text nor listener is touched.
                            if (!ZenUtils.valuesEqual(originalCalendar, calendar)) {
                                if (calendar != null) {
                                    setText(DateHelper.formatDate("dd.MM.yyyy",calendar.getTime()));
                                }
                                if (listener != null) {
                                    listener.onDateChanged(calendar);
                                }
                            }
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            calendar = originalCalendar;
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Log.e("DatePicker", "Failed to show date dialog", e);
                }
            }
        }
        // Always reports the event as handled, so this view keeps receiving the rest of the
        // gesture.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        super.initFromAttributes(context, attrs, defStyle);
        // Disabled with no input type so no keyboard opens and nothing can be typed, yet focusable
        // so touches still give it focus.
        setEnabled(false);
        setInputType(InputType.TYPE_NULL);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Only the calendar is replaced; the text changes only after a date is changed through the
     * dialog.
     */
    public void setDate(Date date) {
        if (date != null) {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } else {
            calendar = null;
        }
    }

    /**
     * Keeps the caller's object itself, so later dialog picks change that object.
     */
    public void setDate(Calendar calendar) {
        this.calendar = calendar;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setMaxDate(Date date) {
        // date must not be null; the bound applies from the next dialog on.
        maxDate = date.getTime();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setMinDate(Date date) {
        minDate = date.getTime();
    }

    public void setListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDateChangedListener {
        void onDateChanged(Calendar date);
    }
}
