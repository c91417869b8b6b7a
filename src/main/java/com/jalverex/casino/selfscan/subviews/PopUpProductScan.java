/*
 * Shows a scan-zone dialog built from a custom layout that is looked up by name through
 * ResourcesFinder, holding a title and a message. setTitle and setMessage keep a copy of their
 * text, which onCreate copies into the custom views when the dialog is first built, so both should
 * be set before the dialog is shown.
 */
package com.jalverex.casino.selfscan.subviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;

/**
 * This class represents all popup component in application scan zone.
 */
public class PopUpProductScan extends AlertDialog {

	private String title;
	private String message;
	private TextView textView;
	private TextView titleView;
	/**
	 * Used in onCreate to get the application package name that every resource lookup needs.
	 */
	private Context context;

    /**
     * Constructor.
     */
	public PopUpProductScan(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"layout","kns_popup_product_scan"));
	    this.titleView = (TextView) PopUpProductScan.this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_title_tv"));
	    this.textView = (TextView) PopUpProductScan.this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_text_tv"));

	    // The views show only what was cached at creation time; later setTitle or setMessage calls
	    // update just the cached strings and the base dialog.
	    PopUpProductScan.this.titleView.setText(this.title);
	    PopUpProductScan.this.textView.setText(this.message);
	}
	
	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		this.message = message.toString();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		this.title = title.toString();
	}	
}
