/*
 * Holds the process-wide state of a self-scan session: the current store, user, transaction id,
 * store scan code and cart, reached through the lazily created singleton from getInstance.
 * setStore, setUser and setTransactionId fill this state from DOM node lists, reading child
 * elements of the first node by name. Cart reads getStore().storeId both when stamping its saved
 * copy and when checking it. A saved cart is therefore only offered again while the same store id
 * is set.
 */
package com.jalverex.casino.selfscan.models;

import android.content.Context;

import jalverex.casinoselfscanningframework.Store2;
import jalverex.casinoselfscanningframework.User2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Session
{
	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built Session to
	 * other threads.
	 */
	private static volatile Session instance = null;

	private Store2 mStore;

	private User2 mUser;

	private String mTransactionId;

	private Cart mCart;

	private String codeStoreScan;

	public final Cart getCart()
	{
		return this.mCart;
	}

	public final String getCodeStoreScan()
	{
		return this.codeStoreScan;
	}

	public final void setCodeStoreScan(String mCodeStoreScan)
	{
		this.codeStoreScan = mCodeStoreScan;
	}

	public final Store2 getStore()
	{
		return this.mStore;
	}

	public final String getTransactionID()
	{
		return this.mTransactionId;
	}

	public final User2 getUser()
	{
		return this.mUser;
	}

	public final void removeSession(Context context)
	{
		// Store and user are replaced, but the same Cart object is cleared in place, so references
		// to it held elsewhere see it empty.
		this.mStore = new Store2();
		this.mUser = new User2();
		this.mCart.clear();
		getInstance().getCart();
		// Also clears the stored cart stamps, so isOldCartAvailable returns false afterwards.
		Cart.removeLocalCart(context);
	}

	public final void setCart(Cart cart)
	{
		this.mCart = cart;
	}

	public final void setStore(NodeList info)
	{
		// Only the first node of the list is read, and its child elements id, name and number fill
		// the existing store object.
		Node n = info.item(0);
		NodeList l = n.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
		{
			Node n2 = l.item(i);
			// Elements without content are skipped, so the store keeps its earlier value for them.
			if (n2.getFirstChild() == null) {
				continue;
			}
			if (n2.getNodeName().equals("id")) {
				this.mStore.storeId = n2.getFirstChild().getNodeValue();
			} else if (n2.getNodeName().equals("name")) {
				this.mStore.storeName = n2.getFirstChild().getNodeValue();
			} else if (n2.getNodeName().equals("number")) {
				this.mStore.storeNumber = n2.getFirstChild().getNodeValue();
			}
		}
	}

	public final void setTransactionId(NodeList info)
	{
		if (info != null) {
			// Takes the text of the first node. A null list resets the transaction id to null.
			this.mTransactionId = info.item(0).getFirstChild().getNodeValue();
		} else {
			this.mTransactionId = null;
		}
	}

	public final void setUser(NodeList info)
	{
		Node node = info.item(0);
		NodeList l = node.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
		{
			Node n2 = l.item(i);
			if (n2.getFirstChild() == null) {
				continue;
			}
			if (n2.getNodeName().equals("card"))
			{
				// The card number sits one level deeper, in a number element inside card.
				NodeList childs = n2.getChildNodes();
				for (int i2 = 0; i2 < childs.getLength(); i2++)
				{
					Node child = childs.item(i2);
					if ((child.getFirstChild() != null) && (child.getNodeName().equals("number")))
					{
						this.mUser.card = child.getFirstChild().getNodeValue();
					}
				}
			}
			else if (n2.getNodeName().equals("firstConnection")) {
				this.mUser.firstConnection = n2.getFirstChild().getNodeValue();
			} else if (n2.getNodeName().equals("firstName")) {
				this.mUser.firstName = n2.getFirstChild().getNodeValue();
			} else if (n2.getNodeName().equals("id")) {
				this.mUser.clientId = n2.getFirstChild().getNodeValue();
			} else if (n2.getNodeName().equals("lastName")) {
				this.mUser.lastName = n2.getFirstChild().getNodeValue();
			}
		}
	}

	private Session()
	{
		this.mStore = new Store2();

		this.mUser = new User2();

		this.mCart = new Cart();
	}

	public static final Session getInstance() {
		// The second null check inside the lock stops two threads that both passed the first check
		// from creating two sessions.
		if (instance == null) {
			synchronized (Session.class)
			{
				if (instance == null) {
					instance = new Session();
				}
			}
		}
		return instance;
	}

	@Override
	public final String toString()
	{
		return "Session [mStore=" + this.mStore + ", mUser=" + this.mUser + ", mTransactionId="
       + this.mTransactionId + ", mCart=" + this.mCart + "]";
	}
}
