/*
 * Converts Date values to and from JSON strings: writing always uses the US medium date-time
 * pattern, while reading tries the device-default medium pattern, then the US one, then ISO 8601
 * in UTC. The three DateFormat instances are shared per adapter, and DateFormat is not
 * thread-safe, so formatting and parsing run inside synchronized methods.
 */
package jalverex.casinoselfscanningframework;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTypeAdapter extends TypeAdapter<Date> {
    public static final TypeAdapterFactory FACTORY = new DateTypeAdapterFactory();

    /**
     * US date-time format, used for serialization and as the second parsing attempt.
     */
    private final DateFormat usDateTimeFormat;
    private final DateFormat defaultDateTimeFormat;

    /**
     * ISO 8601 format, ex: `2017-01-23T17:02:41Z`
     */
    private final DateFormat iso8601Format;

    public DateTypeAdapter() {
        usDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        defaultDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without UTC, the quoted 'Z' is only a literal, so the time would be taken as local time.
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public synchronized void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            // A null date becomes JSON null, and read maps JSON null back to null.
            out.nullValue();
        } else {
            String dateFormatAsString = usDateTimeFormat.format(date);
            out.value(dateFormatAsString);
        }
    }

    @Override
    public Date read(JsonReader in) {
        String value;
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            value = in.nextString();
        } catch (IOException e) {
            // Reader I/O failures surface as unchecked JsonParseException, since read declares no
            // checked exception.
            throw new JsonParseException(e.getMessage(), e);
        }
        return parseDate(value);

    }

    private synchronized Date parseDate(String value) {
        try {
            return defaultDateTimeFormat.parse(value);
        } catch (ParseException ignored) {
        }

        try {
            return usDateTimeFormat.parse(value);
        } catch (ParseException ignored) {
        }

        try {
            return iso8601Format.parse(value);
        } catch (ParseException e) {
            // Only the ISO failure is reported, with the raw string as message; the earlier parse
            // failures are discarded.
            throw new JsonParseException(value, e);
        }
    }
}
