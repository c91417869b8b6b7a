package jalverex.casinoselfscanningframework;

/**
 * The Interface OnPageSelectedListener.
 */
public interface OnPageSelectedListener
{
  /**
   * On page selected.
   *
   * @param i
   *          the index
   */
  public void onPageSelected(final int i);

}
