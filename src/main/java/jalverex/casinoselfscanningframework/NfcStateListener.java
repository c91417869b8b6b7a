package jalverex.casinoselfscanningframework;

/**
 * Screen listening to the NFC adapter through NfcHelper.
 */
public interface NfcStateListener {
}
