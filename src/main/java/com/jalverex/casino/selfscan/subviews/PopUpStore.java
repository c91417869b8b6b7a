/*
 * Shows a store-zone dialog with a title, a message, a progress bar and a public cancel button,
 * all taken from a custom layout that is looked up by name through ResourcesFinder. setTitle and
 * setMessage keep a copy of their text, which onCreate copies into the custom views when the
 * dialog is first built. The progress bar and cancel button are assigned only in onCreate, so
 * callers should read getProgressBar or attach a listener to cancelButton only after the dialog
 * has been created or shown.
 */
package com.jalverex.casino.selfscan.subviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;

/**
 * This class represents all popup component for cart store zone.
 */
public class PopUpStore extends AlertDialog {

	private String title;
	private String message;
	private TextView textView;
	/**
	 * Stays null until onCreate runs.
	 */
	private ProgressBar progressBar = null;
	/**
	 * Public so callers can attach their own click listener; it is null before onCreate.
	 */
	public Button cancelButton;
	private TextView titleView;
	private Context context;

    /**
     * Constructor.
     */
	public PopUpStore(Context context) {
		super(context);
		this.context = context;
	}
	/**
     * This function returns current progress bar opened on UI.
     */
	public final ProgressBar getProgressBar() {
		
		// Returns null if called before the dialog has been created.
		return this.progressBar;
	}

	/**
     * This function initialize user interface components.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"layout","kns_popup_store"));
	    this.progressBar = (ProgressBar) findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","progressBar1"));
	    this.titleView = (TextView) findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_title_txt"));
	    this.textView = (TextView) findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_text_txt"));
	    // Shows the text cached before creation; later setTitle or setMessage calls do not update
	    // these views.
	    this.titleView.setText(this.title);
	    this.textView.setText(this.message);
	    // Assigned after the text is set, so the cancel button is available only once onCreate has
	    // finished.
	    this.cancelButton = (Button) findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_cancel_button"));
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
