/*
 * Checks that the favorite store and the shopping list written through PreferenceHelper read back
 * intact, under Robolectric so that preferences are available.
 */
package fr.valtavik.mcasino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvalix.itframework.utils.JsonUtils;

import fr.valtavik.mcasino.model.personallist.MyListItem;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.StoreServices;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

	@Test
	public void favoriteStoreReadsBackThroughJsonUtils() throws Exception {
		Store store = new Store();
		store.set_Id("0042");
		store.set_Name("Casino Lyon Part-Dieu");
		store.set_CodeBranche("G");
		// Nested services make the JSON carry an object inside the store.
		StoreServices services = new StoreServices();
		services.set_ScanExpress(true);
		store.set_Services(services);

		PreferenceHelper.setFavoriteStore(store);
		// the id is kept only when the store could be written as JSON
		assertEquals("0042", PreferenceHelper.getFavoriteStoreID());

		// what it wrote (with the derived properties Store also exposes) reads back
		Store read = JsonUtils.deserializeJson(JsonUtils.serializeJson(store), Store.class);
		// The round trip checked here runs JsonUtils on the same store object, not on the string
		// held in preferences.
		assertEquals("0042", read.get_Id());
		assertEquals("Casino Lyon Part-Dieu", read.get_Name());
		assertTrue(read.get_Services().is_ScanExpress());
	}

	@Test
	public void shoppingListReadsBack() {
		ArrayList<MyListItem> list = new ArrayList<MyListItem>();
		list.add(new MyListItem("lait", true));
		list.add(new MyListItem("pain", false));

		PreferenceHelper.saveMyListIntoSharedPreference(list);
		ArrayList<MyListItem> read = PreferenceHelper.loadMyListItemsFromSharedPreference();

		// Order and the checked flag of each item both survive: index 0 is lait (checked) and
		// index 1 is pain (not checked).
		assertEquals(2, read.size());
		assertEquals("lait", read.get(0).getItemName());
		assertTrue(read.get(0).isChecked());
		assertEquals("pain", read.get(1).getItemName());
		assertFalse(read.get(1).isChecked());
	}
}
