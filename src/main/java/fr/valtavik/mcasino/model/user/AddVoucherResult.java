/*
 * Holds the single boolean that Jackson reads from or writes to the JSON key
 * AddVoucherToCardResult; it is false when the key is absent.
 */
package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddVoucherResult {

	private boolean addVoucherToCardResult;

	@JsonProperty("AddVoucherToCardResult")
	public boolean isAddVoucherToCardResult() {
		return addVoucherToCardResult;
	}

	public void setAddVoucherToCardResult(boolean addVoucherToCardResult) {
		this.addVoucherToCardResult = addVoucherToCardResult;
	}
}
