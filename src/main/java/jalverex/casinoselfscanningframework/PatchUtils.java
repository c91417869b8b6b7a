/*
 * Static helpers, mostly for rebuilding a file from an old file plus a binary patch, alongside
 * small checks and JSON-writing shortcuts. applyPatch reads a 32-byte header, then walks control
 * triples, filling a new-file buffer from two gzip blocks in the same patch file, and uses
 * readFully for every block read.
 */
package jalverex.casinoselfscanningframework;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonElement;
import com.google.gson.internal.Streams;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonWriter;

public class PatchUtils{
    public PatchUtils(Field field) {
        // Only rejects a null field with NullPointerException; the field is not stored.
        requireNonNull(field);
    }

    public static Writer asWriter(Appendable appendable) {
        // A Writer is returned as is; any other Appendable is wrapped by Gson's internal adapter.
        return appendable instanceof Writer ? (Writer) appendable : Streams.writerForAppendable(appendable);
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static Map<String, Integer> parseRgb(String sourceString) {
        Map<String, Integer> colors = new HashMap<>();
        StringTokenizer st = new StringTokenizer(sourceString, ";");
        // Expects three ';'-separated integers, e.g. "255;128;0" gives RED 255, GREEN 128, BLUE 0;
        // fewer tokens make nextElement throw, extra tokens are ignored, and a non-number throws
        // NumberFormatException.
        String data = st.nextElement().toString();
        if (data != null) {
            colors.put("RED", Integer.parseInt(data));
            data = st.nextElement().toString();
            if (data != null) {
                colors.put("GREEN", Integer.parseInt(data));
                data = st.nextElement().toString();
                if (data != null) {
                    colors.put("BLUE", Integer.parseInt(data));
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return colors;
    }


    public static boolean readFully(InputStream input, byte[] bytes, int offset, int count) throws IOException {
        int index = 0;

        while(index < count) {
            // read may return fewer bytes than asked, so the loop asks again for the remainder; a
            // count of zero returns true at once, and end of stream returns false.
            int bytesread = input.read(bytes, offset+index, count-index);
            if (bytesread < 0) {
                System.err.println("readFromStream(): returning prematurely. Read " + index + " bytes");
                return false;
            }
            else {
                index += bytesread;
            }
        }

        return true;
    }

    public static void applyPatch(File oldFile, File newFile, File patchFile) throws IOException{
        DataInputStream headerIn = new DataInputStream(new FileInputStream(patchFile));
        long ctrlLength;
        long diffLength;
        int newSize;
        int ctrl[] = new int[3];
        int oldSize;
        byte[] oldData;
        byte[] newData;
        int oldPos, newPos;
        int i;
        GZIPInputStream extraIn, diffIn;
        FileOutputStream fout;

        // Original size, not used
        headerIn.readLong();

        // The header is four big-endian longs: one skipped, then the control block length, the
        // diff block length and the new file size.
        ctrlLength = headerIn.readLong();
        diffLength = headerIn.readLong();
        long newSizeValue = headerIn.readLong();
        // The size must leave room for the extra buffer byte, so a negative value or
        // Integer.MAX_VALUE and above aborts without writing newFile.
        if (newSizeValue < 0 || newSizeValue >= Integer.MAX_VALUE) {
            System.err.println("Corrupt patch\n");
            headerIn.close();
            return;
        }
        newSize = (int) newSizeValue;

        FileInputStream ctrlFile = new FileInputStream(patchFile);
        // extraIn starts 32 + ctrlLength bytes in and diffIn a further diffLength bytes on; each
        // is its own gzip stream over a separate file handle.
        ctrlFile.skip(32 + ctrlLength);
        extraIn = new GZIPInputStream(ctrlFile);

        FileInputStream diffFile = new FileInputStream(patchFile);
        diffFile.skip(32 + ctrlLength + diffLength);

        diffIn = new GZIPInputStream(diffFile);

        oldSize = (int) oldFile.length();
        oldData = new byte[oldSize + 1];

        FileInputStream oldDataFile = new FileInputStream(oldFile);
        readFully(oldDataFile, oldData, 0, oldSize);
        oldDataFile.close();

        newData = new byte[newSize + 1];
        oldPos = 0;
        newPos = 0;
        while (newPos < newSize) {
            // Triples are read uncompressed from headerIn, which sits right after the header:
            // ctrl[0] bytes to add to old data, ctrl[1] bytes to copy as is, ctrl[2] the step for
            // oldPos.
            for (i = 0; i <= 2; i++)
                ctrl[i] = headerIn.readInt();

            if (ctrl[0] < 0 || ctrl[1] < 0 || ctrl[0] > newSize - newPos) {
                System.err.println("Corrupt patch\n");
                return;
            }

            if (!readFully(extraIn, newData, newPos, ctrl[0])) {
                System.err.println("error reading from extraIn");
                return;
            }

            // Add the old data
            for (i = 0; i < ctrl[0]; i++) {
                if ((oldPos + i >= 0) && (oldPos + i < oldSize)) {
                    // Bytes add with wrap-around; positions outside the old file keep the patch
                    // byte. Example: newSize 10 with triple (6, 4, 0) adds old bytes 0 to 5 to six
                    // patch bytes, then copies four bytes from diffIn, reaching newPos 10 and
                    // ending the loop.
                    newData[newPos + i] += oldData[oldPos + i];
                }
            }

            // Adjust pointers
            newPos += ctrl[0];
            oldPos += ctrl[0];

            if (ctrl[1] > newSize - newPos) {
                System.err.println("Corrupt patch");
                return;
            }

            if (!readFully(diffIn, newData, newPos, ctrl[1])) {
                System.err.println("error reading from extraIn");
                return;
            }

            // Adjust pointers
            newPos += ctrl[1];
            // ctrl[2] is not range-checked and may be negative, moving the old-file position
            // backwards for the next triple.
            oldPos += ctrl[2];
        }

        extraIn.close();
        diffIn.close();
        headerIn.close();
        fout = new FileOutputStream(newFile);
        // Both buffers hold one byte more than needed, so writing length - 1 bytes stores exactly
        // newSize bytes.
        fout.write(newData, 0, newData.length - 1);
        fout.close();
    }

    public static void writeJsonElement(JsonElement element, JsonWriter writer)
            throws IOException
    {
        TypeAdapters.JSON_ELEMENT.write(writer, element);
    }

    public static void checkArgument(boolean expect){
        if (!expect){
            throw new IllegalArgumentException();
        }
    }

}
