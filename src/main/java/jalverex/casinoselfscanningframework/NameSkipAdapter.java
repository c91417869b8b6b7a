/*
 * Lets a pending JSON property name be read as a value instead: tree readers promote it
 * themselves, and stream readers have their peeked code rewritten from the name kind to the
 * matching value kind.
 */
package jalverex.casinoselfscanningframework;

final class NameSkipAdapter extends JsonAdapter {
    /**
     * Turns a peeked name into the matching peeked value kind.
     */
    @Override
    public void skipName(JsonReader reader) {
        if (reader instanceof JsonTreeReader) {
            ((JsonTreeReader)reader).promoteNameToValue();
            return;
        }

        int p = reader.peeked;
        // 0: nothing peeked yet
        if (p == 0) {
            p = reader.doPeek();
        }
        // names 13, 12, 14 become values 9, 8, 10
        if (p == 13) {
            reader.peeked = 9;
        } else if (p == 12) {
            reader.peeked = 8;
        } else if (p == 14) {
            reader.peeked = 10;
        } else {
            // Any other pending token, including a name already promoted to a value, is rejected
            // with its position.
            throw new IllegalStateException("Expected a name but was " + reader.peek()
                + "  at line " + reader.getLineNumber() + " column " + reader.getColumnNumber());
        }
    }
}
