package jalverex.casinoselfscanningframework;

/**
 * Scan screen reading product tags through NfcHelper.
 */
public interface NfcListener extends NfcStateListener {
}
