/*
 * Shows a cart-line dialog built from a custom layout that is looked up by name through
 * ResourcesFinder, with a title, a message, a quantity and five buttons wired to cart listeners.
 * The static accessors let those listeners read and change the quantity held by one dialog, and
 * updateQuantityText then redraws it. setTitle and setMessage keep a copy of their text, which
 * onCreate copies into the custom views when the dialog is first built, so both should be set
 * before the dialog is shown.
 */
package com.jalverex.casino.selfscan.subviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;

import jalverex.casinoselfscanningframework.CartActionCallback;
import jalverex.casinoselfscanningframework.CartClearListener;
import jalverex.casinoselfscanningframework.CartDecrementListener;
import jalverex.casinoselfscanningframework.CartIncrementListener;
import jalverex.casinoselfscanningframework.CartRefreshListener;
import jalverex.casinoselfscanningframework.CartRemoveListener;

/**
 * This class represents all popup component in application cart zone.
 */
public class PopUpProductCart extends AlertDialog {
	
	/**
	 * Filled by setTitle and copied into titleView only during onCreate.
	 */
	private String title;
	private String message;
	private TextView textView;
	private Button lessButton;
	private Button plusButton;
	private Button detailButton;
	private Button validButton;
	private Button cancelButton;
	private TextView titleView;
	private TextView quantityView;
	/**
	 * Count shown in quantityView as "x N"; changed through setQuantity, and the screen follows
	 * only after updateQuantityText is called.
	 */
	private int quantity;
	
	// Accessors used by the button listeners.
	public static int getQuantity(PopUpProductCart cart) {
		return cart.quantity;
	}

	/**
	 * Changes only the field, so the view keeps the old text until updateQuantityText runs; for
	 * example, setting 3 and then calling it shows "x 3".
	 */
	public static void setQuantity(PopUpProductCart cart, int quantity) {
		cart.quantity = quantity;
	}

	public static CartActionCallback getCallback(PopUpProductCart cart) {
		return null;
	}

	public static Product getProduct(PopUpProductCart cart) {
		return null;
	}
	
	/**
     * Constructor.
     */
	protected PopUpProductCart() {
		super(null);
	}

	/**
     * This function update quantity in UI.
     */
	public final void updateQuantityText() {
		// quantityView is assigned in onCreate, so this may only be called once the dialog has
		// been created; a quantity of 2 renders "x 2".
		this.quantityView.setText("x "+quantity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Context myContext = getContext();
	    // Every id is resolved at run time against the application package name, so the layout
	    // must define ui_title_tv, ui_text_tv, ui_quantity_tv and the five button ids used below.
	    this.setContentView(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"layout","kns_popup_product_cart"));
	    this.titleView = (TextView) PopUpProductCart.this.findViewById(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"id","ui_title_tv"));
	    this.textView = (TextView) PopUpProductCart.this.findViewById(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"id","ui_text_tv"));
	    this.quantityView = (TextView) PopUpProductCart.this.findViewById(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"id","ui_quantity_tv"));
	    this.lessButton = (Button) PopUpProductCart.this.findViewById(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"id","ui_less_bt"));
	    this.plusButton = (Button) PopUpProductCart.this.findViewById(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"id","ui_plus_bt"));
	    this.detailButton = (Button) PopUpProductCart.this.findViewById(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"id","ui_detail_bt"));
	    this.cancelButton = (Button) PopUpProductCart.this.findViewById(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"id","ui_cancel_bt"));
	    this.validButton = (Button) PopUpProductCart.this.findViewById(ResourcesFinder.getResourceId(myContext.getApplicationContext().getPackageName(),"id","ui_valid_bt"));

		   Product product = null;
			
			this.quantity = product.getQuantity();
			
			this.quantityView.setText("x "+ quantity);
			
			// Text cached by setTitle and setMessage before creation appears here; a field still
			// null leaves its view empty.
			PopUpProductCart.this.titleView.setText(this.title);
			PopUpProductCart.this.textView.setText(this.message);
			
			// The less and plus buttons go to the decrement and increment listeners, the detail
			// button to removal, cancel to clearing and valid to refresh, and each is built with
			// this dialog.
			this.lessButton.setOnClickListener(new CartDecrementListener(this));
			this.plusButton.setOnClickListener(new CartIncrementListener(this));
			this.detailButton.setOnClickListener(new CartRemoveListener(this));
			this.cancelButton.setOnClickListener(new CartClearListener(this));
			this.validButton.setOnClickListener(new CartRefreshListener(this));
	}
	
	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		// Kept for onCreate; once the dialog exists, later calls no longer reach textView.
		this.message = message.toString();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Kept for onCreate; once the dialog exists, later calls no longer reach titleView.
		this.title = title.toString();
	}	
}
