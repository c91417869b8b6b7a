package jalverex.casinoselfscanningframework;

/**
 * This class represents a customer.
 *
 *
 */
public final class User2
{
  /**
   * The customer first name.
   */
  public String firstName;

  /**
   * The customer last name.
   */
  public String lastName;

  /**
   * The first customer connection.
   */
  public String firstConnection;

  /**
   * The customer identifier.
   */
  public String clientId;

  /**
   * The customer card.
   */
  public String card;

  /**
   * The customer smile number.
   */
  public int smileNumber;

  /**
   * The customer card validity date.
   */
  public String validityDate;


  @Override
  public String toString()
  {
    // The output contains the customer's name and card details, so it should be kept out of shared
    // logs.
    return "User [m_firstName=" + this.firstName + ", m_lastName=" + this.lastName
        + ", m_firstConnection=" + this.firstConnection + ", m_clientid=" + this.clientId
        + ", m_card=" + this.card + ", m_smileNumber=" + this.smileNumber + ", m_validityDate="
        + this.validityDate + "]";
  }

};
