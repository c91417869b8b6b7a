package jalverex.casinoselfscanningframework;

/**
 * This class represents a store.
 *
 *
 */
public final class Store2
{
  /** The identifier of the store. */
  public String storeId;

  /** The store name. */
  public String storeName;

  /** The store number. */
  public String storeNumber;

  @Override
  public String toString()
  {
    // The labels mId, mName and mNumber are fixed text in the output, not field names.
    return "Store [mId=" + this.storeId + ", mName=" + this.storeName + ", mNumber="
        + this.storeNumber + "]";
  }

};
