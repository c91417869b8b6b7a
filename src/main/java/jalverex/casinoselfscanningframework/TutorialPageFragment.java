package jalverex.casinoselfscanningframework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;

/**
 * This class enables the display of images and texts on the tutorial page (one page chosen from the
 * pages of the tutorial).
 *
 *
 */
@SuppressLint("ValidFragment")
public final class TutorialPageFragment extends Fragment
{
  /**
   * The context of the view in which the text or image is displayed on the tutorial page.
   */
  private Context context;

  /**
   * The page index.
   */
  public int pageIndex = -1;

  /**
   * The image displayed on the tutorial page.
   */
  private ImageView slideImage = null;

  /**
   * The title of the tutorial page.
   */
  private TextView titleView = null;

  /**
   * The description of the tutorial page.
   */
  private TextView descriptionView = null;

  /**
   * 
   * The image displayed behind the title.
   */
  private ImageView borderView = null;


  /**
   * Instantiates a new tutorial page fragment.
   */
  public TutorialPageFragment()
  {
    // Android uses this constructor when it recreates the fragment; onCreateView then takes the
    // context from getActivity().
    super();
  }

  /**
   * Instantiates a new tutorial page fragment.
   * 
   * @param context
   *          The context of the view in which the text or image is displayed on the tutorial page
   */
  public TutorialPageFragment(final Context context)
  {
    // The context is required: every resource lookup in this fragment goes through it, and a
    // fragment built with the empty constructor takes it from its activity.
    super();
    this.context = context;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState)
  {
    if (this.context == null)
    {
      this.context = getActivity();
    }
    // The layout is looked up by name in the host application's package, so that package must
    // define kns_tutorial_page.
    return inflater.inflate(ResourcesFinder.getResourceId(
        this.context.getApplicationContext().getPackageName(), "layout", "kns_tutorial_page"),
        container, false);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // The page index is logged so each resume can be traced to a page.
    Log.v("Test", "onResume de la page " + this.pageIndex);

    // The views are looked up again on every resume because the view can be recreated between
    // resumes. The layout must contain all four ids.
    this.borderView = ((ImageView) getView().findViewById(ResourcesFinder.getResourceId(
        this.context.getApplicationContext().getPackageName(), "id", "imageBorder")));
    this.slideImage = ((ImageView) getView().findViewById(ResourcesFinder.getResourceId(
        this.context.getApplicationContext().getPackageName(), "id", "imageTuto")));
    this.titleView = ((TextView) getView().findViewById(ResourcesFinder.getResourceId(
        this.context.getApplicationContext().getPackageName(), "id", "titlePage")));
    this.descriptionView = ((TextView) getView().findViewById(ResourcesFinder.getResourceId(
        this.context.getApplicationContext().getPackageName(), "id", "textTuto")));

    // Only indexes 0 to 5 are filled in. Any other index, including the default of -1, leaves the
    // views as the layout sets them.
    switch (this.pageIndex)
    {
      // Each case loads resources whose names end in index + 1. For example, index 0 loads
      // kns_img_titre_1, kns_img_slide1 and the kns_slide_1 strings.
      case 0:
        this.borderView.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_titre_1"));
        this.slideImage.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_slide1"));
        this.titleView.setText(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "string", "kns_slide_1_title"));
        this.descriptionView.setText(ResourcesFinder.getResourceId(this.context
            .getApplicationContext().getPackageName(), "string", "kns_slide_1_descripion"));
        break;
      case 1:
        this.borderView.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_titre_2"));
        this.slideImage.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_slide2"));
        this.titleView.setText(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "string", "kns_slide_2_title"));
        this.descriptionView.setText(ResourcesFinder.getResourceId(this.context
            .getApplicationContext().getPackageName(), "string", "kns_slide_2_descripion"));
        break;
      case 2:
        this.borderView.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_titre_3"));
        this.slideImage.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_slide3"));
        this.titleView.setText(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "string", "kns_slide_3_title"));
        this.descriptionView.setText(ResourcesFinder.getResourceId(this.context
            .getApplicationContext().getPackageName(), "string", "kns_slide_3_descripion"));
        break;
      case 3:
        this.borderView.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_titre_4"));
        this.slideImage.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_slide4"));
        this.titleView.setText(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "string", "kns_slide_4_title"));
        this.descriptionView.setText(ResourcesFinder.getResourceId(this.context
            .getApplicationContext().getPackageName(), "string", "kns_slide_4_descripion"));
        break;
      case 4:
        this.borderView.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_titre_5"));
        this.slideImage.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_slide5"));
        this.titleView.setText(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "string", "kns_slide_5_title"));
        this.descriptionView.setText(ResourcesFinder.getResourceId(this.context
            .getApplicationContext().getPackageName(), "string", "kns_slide_5_descripion"));
        break;
      case 5:
        this.borderView.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_titre_6"));
        this.slideImage.setImageResource(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "drawable", "kns_img_slide6"));
        this.titleView.setText(ResourcesFinder.getResourceId(
            this.context.getApplicationContext().getPackageName(), "string", "kns_slide_6_title"));
        this.descriptionView.setText(ResourcesFinder.getResourceId(this.context
            .getApplicationContext().getPackageName(), "string", "kns_slide_6_descripion"));
        break;
      // An index outside 0 to 5 changes nothing.
      default:
        break;
    }
  }
}
