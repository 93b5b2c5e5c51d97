/*
 * Tells which seasonal event, if any, covers the current date, using each event's start month and
 * day and its length in days.
 */
package ru.ralladex.client.core.datamodels.impl;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.ralladex.client.core.datamodels.AbstractDataModel;
import ru.ralladex.client.core.datamodels.IDataModelListener;

public class EventsModel extends AbstractDataModel<IDataModelListener<EventsModel>> {

    public static enum Event {

        NEW_YEAR(new int[]{11,25}, 21),
        ;

        Calendar from = GregorianCalendar.getInstance();
        int days = 1;

        Event(int[] from, int days) {
            // Calendar months count from 0, so {11,25} means December 25, and with 21 days the
            // span ends on January 15 of the next year.
            this.from.set(2000, from[0], from[1], 0, 0, 0);
            this.days = days;
        }

        public Calendar getFrom() {
            return from;
        }

        public int getDays() {
            return days;
        }

        /**
         * Moves the shared start date to the given year, then checks that the current date lies
         * strictly between the start and the start plus days.
         */
        public boolean is(int year) {
            from.set(Calendar.YEAR, year);
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.DAY_OF_YEAR, days);
            return current.after(from) && current.before(to);
        }
    }

    /**
     * Captured once when the class loads, so every later check compares against that moment.
     */
    private static final Calendar current = GregorianCalendar.getInstance();

    @Override
    protected boolean updateInternal() {
        return false;
    }

    public Event todayIs() {

        Event _today = null;

        int year = current.get(Calendar.YEAR);
        for (Event e : Event.values()) {
            // Checking the previous year catches spans that began last year; for example, January
            // 5 falls in the span that started on December 25 of the year before.
            if (e.is(year) || e.is(year-1)) {
                _today = e;
                break;
            }
        }

        // Null when no event covers the date.
        return _today;
    }

}
