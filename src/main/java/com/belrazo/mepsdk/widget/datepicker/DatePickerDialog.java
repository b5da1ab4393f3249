/*
 * Builds and shows an AlertDialog that wraps a MaterialCalendarView for picking one date or a date
 * range, with a colored header showing the chosen start and end. The Builder collects the
 * settings. create() inflates the layout, attaches decorators for the selection mode and wires the
 * dialog buttons to the listeners. show() then calls setupDialog to color the buttons and apply
 * any preselected date or range. Two internal calendar listeners pass each selection change to the
 * decorators, invalidate them and refresh the header.
 */
package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A plain AlertDialog subclass; all picker behavior is set up by Builder.
 */
public class DatePickerDialog extends AlertDialog {
	
	/**
	 * Used by Builder.create(); a theme id of 0 lets the context's default alert dialog theme
	 * apply.
	 */
	protected DatePickerDialog(Context context) {
		this(context, 0, null);
	}

    private DatePickerDialog(Context context, int themeResId, OnDateSelectedListener callBack) {
        super(context, themeResId);
	}

    @Override
	public void show() {
		super.show();
	}

    /**
     * Resolves the theme's accent color. On Lollipop and later it reads
     * android.R.attr.colorAccent. Before that it looks up an attribute named colorAccent by name
     * in the app package, where an id of 0 means no such attribute exists. Returns Color.RED when
     * nothing resolves.
     */
    public static int getAccentColor(Context context) {
		TypedValue tv = new TypedValue();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//  check colorAccent first (for lollipop)
			if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)) {
				return tv.data;
			}
			return Color.RED;
		} else {
			//  else look for possible color accent
			int colorAccentId = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
			if (colorAccentId != 0 && context.getTheme().resolveAttribute(colorAccentId, tv, true)) {
				return tv.data;
			} else {
				// default color
				return Color.RED;
			}
		}
	}

	public interface OnDateSelectedListener {

		/**
		 * confirmed is false, with every date part 0, when confirming without a selection or when
		 * the selection is cleared.
		 */
		void onDateSelected(int year, int monthOfYear, int dayOfMonth, boolean confirmed);
	}

	public interface OnDatesSelectedListener {
		/**
		 * dates is null with confirmed false when the selection is cleared.
		 */
		void onDatesSelected(List<Calendar> dates, boolean confirmed);
	}

	/**
	 * State set here is read by create(), setupDialog and the two calendar listeners. Each
	 * create() call reassigns the view and decorator fields to the dialog it builds.
	 */
	public static class Builder extends AlertDialog.Builder {

		private TextView titleView;
		private TextView startYearView;
		private TextView startDateView;
		private TextView endYearView;
		private TextView endDateView;
		private CharSequence title;
		private MaterialCalendarView calendarView;
		private View headerView;
		private CharSequence positiveText;
		private CharSequence negativeText;

		private Button positiveButton;
		private Button negativeButton;

		/**
		 * Set by setNeutralButton; it decides whether create() adds the neutral button and whether
		 * updateHeader may reveal it.
		 */
		private boolean hasNeutralButton = false;

        private Calendar maxDate;
        private Calendar minDate;
        private List<Calendar> selectedDates;
        private Button neutralButton;
        private CharSequence neutralText;
        private View.OnClickListener neutralListener;
        /**
         * Read in create(), so it must be set before create() or show(); single and range modes
         * get different decorators and confirm handling.
         */
        private int selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE;
        private OnDateSelectedListener dateListener;
        private OnDatesSelectedListener datesListener;
        private Comparator comparator;
        private Context context;

        /**
         * Starts as the theme accent from the constructor; it colors the header, selection,
         * decorators and button text.
         */
        private int accentColor = 0;

        private BaseDecorator baseDecorator;
        private SelectedDecorator singleDecorator;

        private RangeStartDecorator rangeStartDecorator;
        private RangeMiddleDecorator rangeMiddleDecorator;
        private RangeEndDecorator rangeEndDecorator;
        private RangeSelectedDecorator rangeSelectedDecorator;
        private RangeOtherDecorator rangeOtherDecorator;

        public Builder(Context context) {
			this(context, 0 /* themeResId */);
		}

		public Builder(Context context, int themeResId) {
			super(context, themeResId);
            this.accentColor = getAccentColor(context);
            this.context = context;
		}

		public Builder setAccentColor(int color) {
			// Forces full opacity: 0x80FF0000 becomes 0xFFFF0000.
			accentColor = Color.argb(0xFF, Color.red(color), Color.green(color), Color.blue(color));
			return this;
		}

		@Override
		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(CharSequence positiveText, final View.OnClickListener onClickListener) {
			this.positiveText = positiveText;
			return this;
		}

		public Builder setNegativeButton(CharSequence negativeText, final View.OnClickListener callBack) {
			this.negativeText = negativeText;
			return this;
		}

		public Builder setNeutralButton(String neutralText, View.OnClickListener onClickListener) {
            this.neutralListener = onClickListener;
            this.neutralText = neutralText;
			hasNeutralButton = neutralText != null;
			return this;
		}

        /**
         * Stored as maxDate, which setupDialog selects and scrolls to as the initial single date.
         */
        public Builder setDate(Calendar date) {
            maxDate = date;
            return this;
        }

        /**
         * Always clears any previous range first. The range is kept only when both ends are
         * non-null and neither is at 0 milliseconds, so passing an unset calendar removes any
         * preselection.
         */
        public Builder setSelectedRange(Calendar leftCalendar, Calendar rightCalendar) {
            if (selectedDates == null) {
                selectedDates = new ArrayList<>();
            }
            selectedDates.clear();
            if (leftCalendar != null && rightCalendar != null
                    && leftCalendar.getTimeInMillis() != 0 && rightCalendar.getTimeInMillis() != 0) {
                selectedDates.add(leftCalendar);
                selectedDates.add(rightCalendar);
            }
            return this;
        }

        public Builder setMinDate(Calendar date) {
            minDate = date;
            return this;
        }

        public Builder setSelectionMode(int mode) {
            selectionMode = mode;
            return this;
        }

        public Builder setMode(int mode) {
            return setSelectionMode(mode);
        }

        /** The neutral button, which clears the selection; a null label gives none. */
        public Builder setClearButton(String clearText, View.OnClickListener onClickListener) {
            return setNeutralButton(clearText, onClickListener);
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
			dateListener = dateSelectedListener;
            return this;
        }

        public Builder setOnDatesSelectedListener(OnDatesSelectedListener datesSelectedListener) {
            datesListener = datesSelectedListener;
            return this;
        }

        /**
         * Runs after the dialog is shown, because getButton returns null before the dialog is
         * created; calling create() alone therefore skips button coloring and any preselection.
         * The neutral button starts invisible, and updateHeader reveals it once a start date
         * exists.
         */
        private void setupDialog(final AlertDialog dialog) {
			positiveButton = dialog.getButton(BUTTON_POSITIVE);
			negativeButton = dialog.getButton(BUTTON_NEGATIVE);
			neutralButton = dialog.getButton(BUTTON_NEUTRAL);
			// setup accentColor
			if (positiveButton != null) positiveButton.setTextColor(accentColor);
			if (negativeButton != null) negativeButton.setTextColor(accentColor);
			if (neutralButton != null) neutralButton.setTextColor(accentColor);
			if (neutralButton != null) {
				neutralButton.setVisibility(View.INVISIBLE);
			}

            // The date is preselected unless it falls before minDate on a different day. With
            // minDate 10 March 14:00 and the date 10 March 09:00, after() is false but the days
            // match, so it is still selected. Calling dateChangedListener directly updates the
            // decorators and header as a tap would.
            if (maxDate != null && maxDate.getTimeInMillis() != 0) {
                final CalendarDay mDate = toCalendarDay(maxDate);
                if (minDate == null || maxDate.after(minDate) || mDate.equals(toCalendarDay(minDate)))  {
                    calendarView.setCurrentDate(mDate, true);
                    calendarView.setSelectedDate(mDate);
                    dateChangedListener.onDateSelected(calendarView, mDate, true);
                }
            }

            // selectedDates holds either zero or two entries from setSelectedRange. After sorting,
            // the first and last entries become the range ends, and the calendar scrolls to the
            // first.
            if (selectedDates != null && selectedDates.size() > 1) {
                Collections.sort(selectedDates, new CalendarOrderComparator());

                final CalendarDay day1 = toCalendarDay(selectedDates.get(0));
                final CalendarDay day2 = toCalendarDay(selectedDates.get(selectedDates.size() - 1));
                calendarView.setCurrentDate(day1, true);
                calendarView.selectRange(day1, day2);
            }
		}
		
		/**
		 * The title and the date header share one space, and the title shows only when neither
		 * date is given. A missing start uses INVISIBLE so its views keep their space, while a
		 * missing end uses GONE. The end block runs second, so a given end date hides the title
		 * even when the start is null.
		 */
		private void updateHeader(Calendar leftCalendar, Calendar rightCalendar) {
			if (leftCalendar != null) {
                titleView.setVisibility(View.GONE);
                this.startYearView.setVisibility(View.VISIBLE);
                this.startDateView.setVisibility(View.VISIBLE);

                this.startYearView.setText(String.valueOf(leftCalendar.get(Calendar.YEAR)));
                this.startDateView.setText(DateUtils.formatDateTime(getContext(), leftCalendar.getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
            } else {
                titleView.setVisibility(View.VISIBLE);
                this.startYearView.setVisibility(View.INVISIBLE);
                this.startDateView.setVisibility(View.INVISIBLE);
            }
			
			if (rightCalendar != null) {
                titleView.setVisibility(View.GONE);
                this.endYearView.setVisibility(View.VISIBLE);
                this.endDateView.setVisibility(View.VISIBLE);

                this.endYearView.setText(String.valueOf(rightCalendar.get(Calendar.YEAR)));
                this.endDateView.setText(DateUtils.formatDateTime(getContext(), rightCalendar.getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
            } else {
                this.endYearView.setVisibility(View.GONE);
                this.endDateView.setVisibility(View.GONE);
            }

			// Shown only while a start date is displayed, and only if a neutral label was set.
			if (neutralButton != null && hasNeutralButton) {
				neutralButton.setVisibility(leftCalendar != null ? View.VISIBLE : View.INVISIBLE);
			}
		}

		private CalendarDay toCalendarDay(Calendar calendar) {
            if (calendar != null) {
                // Both count months from zero (January is 0). A null calendar gives null.
                return CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            return null;
        }

        /**
         * Starts from the current time, so the result keeps the current time of day; only year,
         * month and day come from the CalendarDay.
         */
        private Calendar toCalendar(CalendarDay calendarDay) {
            if (calendarDay != null) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(Calendar.YEAR, calendarDay.getYear());
                calendar.set(Calendar.MONTH, calendarDay.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, calendarDay.getDay());
                return calendar;
            }
            return null;
        }

        /**
         * A null list gives null; otherwise each day is converted in order.
         */
        private List<Calendar> toCalendarList(List<CalendarDay> calendarDays) {
            if (calendarDays != null) {
                List<Calendar> calendars = new ArrayList<>();
                for (CalendarDay day : calendarDays) {
                    calendars.add(toCalendar(day));
                }
                return calendars;
            }
            return null;
        }

        /**
         * Each call builds a fresh dialog and view and reassigns the Builder's view and decorator
         * fields to them. The range decorators are created only in range mode, and the listeners
         * call them only in that mode.
         */
        @Override
		public AlertDialog create() {
			final DatePickerDialog dialog = new DatePickerDialog(context);

			final LayoutInflater layoutInflater = LayoutInflater.from(context);
			final View mainView = layoutInflater.inflate(R.layout.mx_date_picker_dialog_layout, null);

			dialog.setView(mainView);

			this.titleView = (TextView) mainView.findViewById(R.id.tv_title);
			this.startYearView = (TextView) mainView.findViewById(R.id.tv_start_year);
			this.startDateView = (TextView) mainView.findViewById(R.id.tv_start_date);
            this.endYearView = (TextView) mainView.findViewById(R.id.tv_end_year);
            this.endDateView = (TextView) mainView.findViewById(R.id.tv_end_date);

            this.calendarView = (MaterialCalendarView) mainView.findViewById(R.id.calendar_view);
			this.headerView = mainView.findViewById(R.id.header_mx_date_picker);

			this.titleView.setText(title);
			this.headerView.setBackgroundColor(accentColor);

            this.comparator = new CalendarDayComparator();

            // The base decorator is added in every mode and receives every selection and range
            // change.
            this.baseDecorator = new BaseDecorator(context, null);
            calendarView.addDecorator(baseDecorator);

            calendarView.setSelectionMode(selectionMode);
            calendarView.setSelectionColor(accentColor);
            calendarView.setOnDateChangedListener(dateChangedListener);

            if (selectionMode == MaterialCalendarView.SELECTION_MODE_SINGLE) {
                this.singleDecorator = new SelectedDecorator(context, accentColor);
                calendarView.addDecorator(singleDecorator);
                calendarView.setShowOtherDates(2);
            } else if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                rangeStartDecorator = new RangeStartDecorator(context, null, accentColor);
                rangeMiddleDecorator = new RangeMiddleDecorator(context, null, accentColor);
                rangeEndDecorator = new RangeEndDecorator(context, null, accentColor);
                rangeSelectedDecorator = new RangeSelectedDecorator(context, null, accentColor);
                rangeOtherDecorator = new RangeOtherDecorator(context, null, accentColor);
                calendarView.addDecorators(rangeStartDecorator, rangeMiddleDecorator, rangeEndDecorator, rangeSelectedDecorator, rangeOtherDecorator);
                calendarView.setOnRangeSelectedListener(rangeSelectedListener);
                calendarView.setShowOtherDates(2);
            }

            // Days before minDate cannot be selected.
            if (minDate != null) {
                CalendarDay day = toCalendarDay(minDate);
                calendarView.state().edit().setMinimumDate(day).commit();
            }

            // On confirm, dateListener gets the selected day, or (0, 0, 0, false) when there is
            // none. In range mode datesListener also gets the selected days converted to Calendar
            // objects.
            dialog.setButton(BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int which) {
                    final CalendarDay selectedDay = calendarView.getSelectedDate();

                    if (dateListener != null) {
                        if (selectedDay != null) {
                            dateListener.onDateSelected(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDay(), true);
                        } else {
                            dateListener.onDateSelected(0, 0, 0, false);
                        }
                    }

                    if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                        List<Calendar> dates = toCalendarList(calendarView.getSelectedDates());
                        if (datesListener != null) {
                            datesListener.onDatesSelected(dates, true);
                        }
                    }
                }
            });

            // Cancel dismisses the dialog without notifying either date listener.
            dialog.setButton(BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });

            // Clearing resets the calendar and reports an empty choice to both listeners, then
            // runs the caller's own click listener with the neutral button as its view.
            if (hasNeutralButton) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        calendarView.clearSelection();
                        calendarView.getSelectedDate();


                        if (dateListener != null) {
                            dateListener.onDateSelected(0, 0, 0, false);
                        }

                        if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                            if (datesListener != null) {
                                datesListener.onDatesSelected(null, false);
                            }
                        }

                        if (neutralListener != null) {
                            neutralListener.onClick(dialog.getButton(BUTTON_NEUTRAL));
                        }
                    }
                });
            }
			
			return dialog;
		}

		/**
		 * The order is required: create() builds the views and decorators, show() creates the
		 * buttons, and only then can setupDialog read them.
		 */
		@Override
		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			setupDialog(dialog);
			return dialog;
		}

        /**
         * Receives each tap in both modes and is also called directly by setupDialog. The header
         * is refreshed with a start date only, which hides the end views; a full range is shown by
         * rangeSelectedListener. A null date becomes a null Calendar, which brings the title back.
         */
        private com.prolificinteractive.materialcalendarview.OnDateSelectedListener dateChangedListener = new com.prolificinteractive.materialcalendarview.OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                Log.d("MXDatePickerDialog", "onDateSelected(), date: " + (date != null ? date.toString() : "null") + ", selected: " + selected);

                if (selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {

                    rangeStartDecorator.onDateSelected(widget, date, selected);
                    rangeMiddleDecorator.onDateSelected(widget, date, selected);
                    rangeEndDecorator.onDateSelected(widget, date, selected);
                    rangeSelectedDecorator.onDateSelected(widget, date, selected);
                    rangeOtherDecorator.onDateSelected(widget, date, selected);
                }

                baseDecorator.onDateSelected(widget, date, selected);
                // Decorators redraw only after this invalidation, so new selection styling appears
                // immediately.
                calendarView.invalidateDecorators();

                updateHeader(toCalendar(date), null);
            }
        };

        /**
         * Copies the incoming days into a new list that every decorator receives. The first day
         * becomes the header start and the last day the end. For three selected days the header
         * shows the first and third; a single day shows no end.
         */
        private OnRangeSelectedListener rangeSelectedListener = new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
                Log.d("MXDatePickerDialog", "onRangeSelected(), dates size: " + (dates != null ? String.valueOf(dates.size()) : "null"));
                List<CalendarDay> newDates = null;
                if (dates != null) {
                    newDates = new ArrayList<>();
                    newDates.addAll(dates);
                }

                baseDecorator.onRangeSelected(widget, newDates);
                rangeStartDecorator.onRangeSelected(widget, newDates);
                rangeMiddleDecorator.onRangeSelected(widget, newDates);
                rangeEndDecorator.onRangeSelected(widget, newDates);
                rangeSelectedDecorator.onRangeSelected(widget, newDates);
                rangeOtherDecorator.onRangeSelected(widget, newDates);

                calendarView.invalidateDecorators();

                Calendar leftCalendar = null;
                Calendar rightCalendar = null;
                if (newDates != null) {
                    if (newDates.size() > 0) {
                        leftCalendar = toCalendar(newDates.get(0));
                    }

                    if (newDates.size() > 1) {
                        rightCalendar = toCalendar(dates.get(dates.size() - 1));
                    }
                }

                updateHeader(leftCalendar, rightCalendar);
            }
        };
    }
}
