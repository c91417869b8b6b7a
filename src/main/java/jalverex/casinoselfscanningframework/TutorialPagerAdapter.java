package jalverex.casinoselfscanningframework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * This class enables the display of images and texts on the tutorial page (the front page of the
 * tutorial).
 *
 *
 */
public final class TutorialPagerAdapter extends FragmentPagerAdapter
{
  /**
   * The list containing the tutorial pages and their informations.
   */
  private final List pages;

  /**
   * The tutorial page listener.
   */
  private OnPageSelectedListener listener;


  /**
   * Instantiates a new tutorial pager adapter.
   * 
   * @param fm
   *          The fragment manager
   * @param pages
   *          The pages of the tutorial
   * @param listener
   *          The tutorial page listener
   */
  public TutorialPagerAdapter(final FragmentManager fm, final List pages,
      final OnPageSelectedListener listener)
  {
    // Pages are built from the list given here and are never rebuilt by this adapter.
    super(fm);
    this.pages = pages;
    this.listener = listener;
  }

  @Override
  public int getCount()
  {
    // The page count follows the list, so an empty list shows no pages.
    return this.pages.size();
  }

  @Override
  public Fragment getItem(final int i)
  {
    // Every element of the list must be a Fragment, or this cast throws.
    return (Fragment) this.pages.get(i);
  }

  /**
   * Each time the pager sets its primary item, the listener gets that position, so it can be
   * called more than once for the same page.
   */
  @Override
  public void setPrimaryItem(final ViewGroup container, final int position, final Object object)
  {
    this.listener.onPageSelected(position);
  }

}
