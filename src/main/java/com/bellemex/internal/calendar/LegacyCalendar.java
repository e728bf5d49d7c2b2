/*
 * Finds a calendar content provider by probing two base URIs and builds the calendars, events and
 * reminders URIs from whichever one answers. The constructor does this once and then picks the
 * calendar id from the first calendar row flagged selected=1. If neither provider answers, all
 * three URIs and the id stay null. addEvent inserts an events row and reads the new row id from
 * the returned URI. The reminder methods then delete or insert reminders rows keyed by that id
 * through event_id.
 */
package com.bellemex.internal.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class LegacyCalendar extends BaseCalendar {
    private final static String CALENDAR_BASE_URI_PRE = "content://calendar/";
    private final static String CALENDAR_BASE_URI = "content://com.android.calendar/";

    private final Uri calendarsUri;
    private final Uri eventsUri;
    private final Uri remindersUri;

    public LegacyCalendar(Context context) {
        this.context = context;
        // context must be assigned on the line above, because the probe queries through
        // context.getContentResolver().
        Uri calBaseUri = getCalendarBaseUri();
        if (calBaseUri != null) {
            calendarsUri = Uri.parse(calBaseUri + "calendars");
            eventsUri = Uri.parse(calBaseUri + "events");
            remindersUri = Uri.parse(calBaseUri + "reminders");
            calendarId = getCalendarId(calendarsUri);
        } else {
            calendarsUri = null;
            eventsUri = null;
            remindersUri = null;
            calendarId = null;
        }
    }

    @Override
    protected Uri getCalendarBaseUri() {
        // The older authority is tried first; a non-null cursor is taken to mean a provider
        // answered, and the cursor is closed at once because only its existence matters.
        Uri testUri = Uri.parse(CALENDAR_BASE_URI_PRE + "calendars");
        try {
            Cursor cur = context.getContentResolver().query(testUri, null, null, null, null);
            if (cur != null) {
                cur.close();
                return Uri.parse(CALENDAR_BASE_URI_PRE);
            } else {
                Uri testUri2 = Uri.parse(CALENDAR_BASE_URI + "calendars");
                cur = context.getContentResolver().query(testUri2, null, null, null, null);
                if (cur != null) {
                    cur.close();
                    return Uri.parse(CALENDAR_BASE_URI);
                }
            }
        } catch (Exception e) {
            // no calendar provider available
        }
        // Reached when both probes return null cursors or a query throws.
        return null;
    }

    @Override
    protected Long getCalendarId(final Uri calendarsUri) {
        Long calId = null;

        String[] projection = new String[]{"_id", "selected"};

        // Only calendars with selected=1 are returned, and only the first row is read below, so
        // with several selected calendars the provider's row order decides the id.
        Cursor cur = context.getContentResolver().query(calendarsUri, projection, "selected=1", null, null);

        if (cur != null) {
            if (cur.moveToFirst()) {
                calId = cur.getLong(cur.getColumnIndex(projection[0]));
            }
        }

        // The cursor is closed whether or not a row was found; calId stays null when no row
        // matched.
        if (cur != null) {
            cur.close();
        }

        return calId;
    }

    @Override
    protected long addEvent(final Long calendarId, final EventInfo eventInfo) {
        long eventId;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", eventInfo.title);
        values.put("eventLocation", eventInfo.location);
        values.put("description", eventInfo.description);
        values.put("rrule", eventInfo.rRule);
        values.put("eventStatus", eventInfo.status.getStatus());
        values.put("visibility", 0);
        values.put("transparency", eventInfo.transparency.getTransparency());
        values.put("hasAlarm", 1);
        // dtstart and dtend are stored as epoch milliseconds from Date.getTime and are left out
        // entirely when the date is null.
        if (eventInfo.startDate != null) {
            values.put("dtstart", eventInfo.startDate.getTime());
        }
        if (eventInfo.endDate != null) {
            values.put("dtend", eventInfo.endDate.getTime());
        }
        Uri event = cr.insert(eventsUri, values);
        // The insert returns the new row's URI, so for example ".../events/42" gives 42.
        eventId = Long.parseLong(event.getLastPathSegment());
        return eventId;
    }

    @Override
    protected void deleteReminders(final Long eventId) {
        ContentResolver cr = context.getContentResolver();
        String[] selectionArgs = new String[]{
                String.valueOf(eventId)};
        // Removes every reminder row whose event_id matches, binding the id as a selection
        // argument.
        cr.delete(remindersUri, "event_id = ?", selectionArgs);
    }

    @Override
    protected void addReminder(final Long eventId, final long minutes) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("method", 1);
        values.put("minutes", minutes);

        cr.insert(remindersUri, values);
    }
}
