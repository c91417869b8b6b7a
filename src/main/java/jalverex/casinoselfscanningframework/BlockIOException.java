/*
 * Checked IOException carrying only a message, with no cause attached.
 */
package jalverex.casinoselfscanningframework;

import java.io.IOException;

public final class BlockIOException extends IOException {
  public BlockIOException(String message) {
    super(message);
  }
}
