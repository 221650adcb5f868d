/*
 * Checks storage round trips against the Robolectric application context. TinyDB values are
 * written by one instance and read by a fresh one, so they must come back from storage rather than
 * from an instance field. The DES helpers are checked for Base64 output and for failure under
 * another key. DatabaseHandler's favourites are checked with values that hold both quote kinds.
 */
package com.veldavan.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.veldavan.orderapp.object.TakeNumberInfo;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TinyDB, DES with Base64 and the favourites table. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void tinyDbObjectIsGoneAfterRemoveAndAbsentKeysGiveEmptyValues() {
		TinyDB db = new TinyDB(context);
		// An absent object key makes getObject throw NullPointerException instead of returning
		// null. Absent strings give "" and absent lists give an empty list.
		assertThrows(NullPointerException.class, () -> db.getObject("REG_CODE_OBJ", TakeNumberInfo.class));
		assertEquals("", db.getString("sentNumberDate"));
		assertTrue(db.getListObject("cartList", ItemCart.class).isEmpty());

		db.putObject("REG_CODE_OBJ", new TakeNumberInfo("S1", "A12", "987"));
		TakeNumberInfo read = new TinyDB(context).getObject("REG_CODE_OBJ", TakeNumberInfo.class);
		assertEquals("S1 A12 987", read.getStoreId() + " " + read.getCode() + " " + read.getVerifyCode());
		db.remove("REG_CODE_OBJ");
		// After remove the key behaves as absent again and throws.
		assertThrows(NullPointerException.class, () -> db.getObject("REG_CODE_OBJ", TakeNumberInfo.class));
	}

	@Test
	public void tinyDbCartListRoundTripsInOrder() {
		ArrayList<ItemCart> cart = new ArrayList<>();
		cart.add(new ItemCart("a.jpg", "K1", "Noodles", 2, 150, "12", "Large", "7", "Spicy", "", ""));
		cart.add(new ItemCart("b.jpg", "K2", "Tea", 1, 40, "", "", "", "", "", ""));
		new TinyDB(context).putListObject("cartList", cart);

		List<ItemCart> read = new TinyDB(context).getListObject("cartList", ItemCart.class);
		// Comparing the Gson JSON checks every field and the list order, without relying on
		// ItemCart.equals.
		assertEquals(new Gson().toJson(cart), new Gson().toJson(read));
		assertEquals(150, read.get(0).getUnitPrice());
	}

	@Test
	public void desRoundTripsThroughBase64() throws Exception {
		String order = "S1,2024-05-01,K1:12;7:2:150,K2:::1:40";
		String sent = DES.encryptDES(order, "YOUR_KEY");
		// The output uses the standard Base64 alphabet with no line breaks.
		assertTrue(sent.matches("[A-Za-z0-9+/]+=*"));
		// The decoded ciphertext is a whole number of 8-byte DES blocks.
		assertEquals(0, android.util.Base64.decode(sent, android.util.Base64.NO_WRAP).length % 8);
		assertEquals(order, DES.decryptDES(sent, "YOUR_KEY"));
	}

	@Test
	public void desWithAnotherKeyFails() throws Exception {
		String sent = DES.encryptDES("S1,M,A12,987,2024-05-01,12:00,10,20", "CHANGEME");
		// With this input and the other key, the padding check on the final block fails.
		assertThrows(BadPaddingException.class, () -> DES.decryptDES(sent, "12345678"));
	}

	@Test
	public void favouritesAddFindAndRemoveWithQuotes() {
		DatabaseHandler db = new DatabaseHandler(context);
		// The id holds single quotes, so it must be matched as the literal string. The lookup of
		// "7" below finding nothing shows this.
		String catId = "7' OR '1'='1";
		db.AddtoFavorite(new Pojo(catId, "3", "Stores", "Joe's \"Grill\"", "a.jpg", "Open 'late'", "2024-05-01"));
		db.AddtoFavorite(new Pojo("8", "3", "Stores", "Other", "b.jpg", "", "2024-05-02"));

		List<Pojo> fav = db.getFavRow(catId);
		assertEquals(1, fav.size());
		assertEquals("Joe's \"Grill\"", fav.get(0).getNewsHeading());
		assertEquals("Open 'late'", fav.get(0).getNewsDescription());
		assertTrue(db.getFavRow("7").isEmpty());

		// A Pojo built from the id alone is enough to remove that one row, and the "8" row stays.
		db.RemoveFav(new Pojo(catId));
		assertTrue(db.getFavRow(catId).isEmpty());
		assertEquals(1, db.getFavRow("8").size());
	}
}
