package jalverex.casinoselfscanningframework;

import java.io.Reader;

/**
 * Reader that fails on every read or close.
 */
final class UnreadableReader extends Reader {
  /**
   * Throws AssertionError rather than IOException, so IOException handlers cannot swallow it.
   */
  @Override
  public int read(char[] buffer, int offset, int count) {
    throw new AssertionError();
  }
  @Override
  public void close() {
    throw new AssertionError();
  }
}
