/*
 * Checks, as plain JUnit without Robolectric, ToolBox's loyalty card check digit, the EAN derived
 * from a card number, and the AES round trip of a password.
 */
package fr.valtavik.mcasino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolBoxTest {

	@Test
	public void loyaltyCardCheck() {
		// 17-digit card numbers carry a Luhn check digit
		assertTrue(ToolBox.isValid("92100000000000006"));
		// Under Luhn, 6 + 1 + (2 doubled = 4) + 9 gives 20, a multiple of 10; ending in 7 gives
		// 21.
		assertFalse(ToolBox.isValid("92100000000000007"));
		// the card's barcode: a 13-digit EAN with its check digit, or none
		assertEquals("9210000000004", ToolBox.getEanFromFidelite("9210000000004"));
		assertNull(ToolBox.getEanFromFidelite("9210000000003"));
		// A 12-digit number gets its check digit appended; a 17-digit card gives no EAN.
		assertEquals("9210000000004", ToolBox.getEanFromFidelite("921000000000"));
		assertNull(ToolBox.getEanFromFidelite("92100000000000006"));
	}

	@Test
	public void passwordEncryptionRoundTrip() {
		// The ä checks that characters outside ASCII survive the round trip.
		String encrypted = ToolBox.encryptAES("s3cret-pässword");
		assertNotEquals("s3cret-pässword", encrypted);
		assertEquals("s3cret-pässword", ToolBox.decryptAES(encrypted));
		assertNull(ToolBox.encryptAES(null));
		assertNull(ToolBox.decryptAES(null));
		// a value it did not make (e.g. a password stored in clear) gives no password
		assertNull(ToolBox.decryptAES("s3cret"));
	}
}
