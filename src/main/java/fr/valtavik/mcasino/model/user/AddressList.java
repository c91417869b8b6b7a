/*
 * Wraps the JSON key Adresses, which Jackson binds to a list of verification-address objects, and
 * exposes that list converted into AddressUser objects, built lazily and kept in a separate field.
 */
package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class AddressList {

	private List<AddressUser> addressList;
	private List<AddressUserVerificationAddress> addressListVerifUser;

	@JsonIgnore
	public List<AddressUser> getAddressList() {
		// Rebuilds only while the cached list is null or empty, so once it holds entries, later
		// changes to the verification list are not reflected; a null verification list yields a
		// new empty list.
		if (addressList == null || addressList.isEmpty()) {
			addressList = new ArrayList<>();
			if (addressListVerifUser != null)
				for (AddressUserVerificationAddress addressUserVerifAddress : addressListVerifUser) {
					addressList.add(new AddressUser(addressUserVerifAddress));
				}
		}
		return addressList;
	}

	@JsonIgnore
	public void setAddressList(List<AddressUser> addressList) {
		this.addressList = addressList;
	}

	@JsonProperty("Adresses")
	public List<AddressUserVerificationAddress> getAddressListVerifAddress() {
		return addressListVerifUser;
	}

	@JsonProperty("Adresses")
	public void setAddressListVerifAddress(List<AddressUserVerificationAddress> addressList) {
		this.addressListVerifUser = addressList;
	}

}
