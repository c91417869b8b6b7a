/*
 * Names an ArrayList of AddressUser; the copy constructor takes elements in the collection's
 * iteration order.
 */
package fr.valtavik.mcasino.model.user;

import java.util.ArrayList;
import java.util.Collection;

public class AddressUserList extends ArrayList<AddressUser> {

    public AddressUserList() {
        super();
    }

    public AddressUserList(Collection<? extends AddressUser> collection) {
        super(collection);
    }
}
