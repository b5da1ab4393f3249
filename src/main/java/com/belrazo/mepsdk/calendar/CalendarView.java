/*
 * A horizontal RecyclerView with its own inner adapter over a list of CalendarDayVO and a selected
 * index. Cells come from the ViewHolderInterface set by the host, which must be set before the
 * first layout because the adapter calls it for every new holder. Each bind passes the day and
 * whether its position equals the selection. Days are replaced by setDatas or updateItems,
 * inserted in date order by addItem, and matched by a "yyyyMMdd" DateKeyUtil key in removeItem and
 * scrollToDate. Every change redraws the whole strip with notifyDataSetChanged.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.belrazo.binder.ui.util.DateKeyUtil;
import com.belrazo.binder.ui.vo.CalendarDayVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The meetings tab's strip of days, side by side; the host makes the cells and hears which day is
 * selected and when the strip is touched.
 */
public class CalendarView extends RecyclerView {
    public interface ViewHolderInterface {
        CalendarListViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }

    public interface Listener {
        void onItemSelected(int position);

        void onCalendarTouch(android.view.View v, MotionEvent event);
    }

    private final List<CalendarDayVO> days = new ArrayList<>();
    private ViewHolderInterface holders;
    private Listener listener;
    /**
     * -1 matches no position, so nothing is highlighted until a day is selected.
     */
    private int selection = -1;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new Adapter<CalendarListViewHolder>() {
            @Override
            public CalendarListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return holders.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(CalendarListViewHolder holder, int position) {
                holder.bind(days.get(position), position == selection);
            }

            @Override
            public int getItemCount() {
                return days.size();
            }
        });
    }

    public void setViewHolderInterface(ViewHolderInterface holders) {
        this.holders = holders;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The listener sees every touch the strip intercepts, including ones that go on to scroll;
        // the return value is still super's, so the listener cannot change interception.
        if (listener != null) {
            listener.onCalendarTouch(this, e);
        }
        return super.onInterceptTouchEvent(e);
    }

    public List<CalendarDayVO> getDataList() {
        // This is the live list, not a copy; a change made through it shows only after a notify
        // call such as notifyItemsChanged.
        return days;
    }

    public void setDatas(List<CalendarDayVO> list) {
        days.clear();
        days.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    public void updateItems(List<CalendarDayVO> list, int selectedIndex) {
        // The selection is set before setDatas so that the single redraw already highlights it;
        // unlike setSelection, this does not call onItemSelected. An index outside the list
        // highlights nothing.
        selection = selectedIndex;
        setDatas(list);
    }

    /** Adds a day in date order (blank cells stay last). */
    public void addItem(CalendarDayVO day, boolean notify) {
        int i = 0;
        // The loop skips entries dated before the new day and stops at the first blank entry or at
        // an equal or later date. Blank entries therefore stay after dated ones, and a day equal
        // to an existing date goes in before it; for example, dates 3, 5 and a blank with 4 added
        // give i = 1 and the order 3, 4, 5, blank.
        while (i < days.size() && days.get(i).getDate() != null && days.get(i).getDate().before(day.getDate())) {
            i++;
        }
        days.add(i, day);
        // Passing notify as false lets a caller add several days and redraw once with
        // notifyItemsAdded.
        if (notify) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** Marks the day with this key ("yyyyMMdd") as one without meets. */
    public void removeItem(String dayKey, boolean notify) {
        for (CalendarDayVO day : days) {
            // Matching by day key ignores the time of day; every matching entry loses its dot but
            // stays in the strip.
            if (day.getDate() != null && dayKey.equals(DateKeyUtil.format(day.getDate().getTime()))) {
                day.setHasMeet(false);
            }
        }
        if (notify) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void notifyItemsAdded() {
        getAdapter().notifyDataSetChanged();
    }

    public void notifyItemsChanged() {
        getAdapter().notifyDataSetChanged();
    }

    /** Selects the day at the position and tells the listener. */
    public void setSelection(int position) {
        // Any position is accepted, and one outside the list highlights no cell but is still
        // reported.
        selection = position;
        getAdapter().notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    /** Selects and shows the day of the date. */
    public void scrollToDate(Date date) {
        // Matches by day key and the first match wins; when no day matches, the selection and
        // scroll position stay as they were. No onItemSelected call is made.
        String key = DateKeyUtil.format(date.getTime());
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getDate() != null && key.equals(DateKeyUtil.format(days.get(i).getDate().getTime()))) {
                selection = i;
                getAdapter().notifyDataSetChanged();
                scrollToPosition(i);
                return;
            }
        }
    }
}
