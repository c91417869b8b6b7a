package jalverex.casinoselfscanningframework;

/**
 * Cart screen reading product tags through NfcHelper.
 */
public interface NfcScanListener extends NfcStateListener {
}
