/*
 * Returns a new DateTypeAdapter only when the raw type is exactly Date, so Date subclasses get
 * null.
 */
package jalverex.casinoselfscanningframework;

import java.util.Date;

final class DateTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(JsonSerializer serializer, TypeToken<T> typeToken) {
        if(typeToken.rawType == Date.class){
            return (TypeAdapter<T>) new DateTypeAdapter();
        }
        return null;
    }
}
