/*
 * Lets Android rebuild Product objects from a Parcel and size Product arrays while unparcelling.
 */
package jalverex.casinoselfscanningframework;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.casino.selfscan.models.Product;

/**
 * The Class ProductCreator.
 *
 *
 */
public final class ProductCreator implements Parcelable.Creator
{

  @Override
  public Object createFromParcel(final Parcel in)
  {
    return new Product(in);
  }

  @Override
  public Object[] newArray(final int size)
  {
    // Slots start null; the caller fills them.
    return new Product[size];
  }

}
