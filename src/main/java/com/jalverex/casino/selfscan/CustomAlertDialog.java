/*
 * Dialog that records which parts to show while its setters are called and builds them only in
 * onCreate. The title, message and button setters store text and listeners in fields and add a
 * DialogElement to shownElements. onCreate then inflates a layout looked up by name, finds each
 * view by its id name, and makes visible only the parts whose element was recorded. The quantity
 * row wires its minus and plus buttons to listeners that are given the dialog.
 */
package com.jalverex.casino.selfscan;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;

import java.util.ArrayList;

import jalverex.casinoselfscanningframework.DialogElement;
import jalverex.casinoselfscanningframework.QuantityDecrementListener;
import jalverex.casinoselfscanningframework.QuantityIncrementListener;

/**
 * Custom AlertDialog from Android which allows to have more freedom in the style of the item
 */
public class CustomAlertDialog extends AlertDialog
{
    // Global variables for the class
    private ArrayList<DialogElement> shownElements;
    /**
     * Each text field is set together with its DialogElement, so onCreate only reads one after its
     * setter has run.
     */
    private String title = "", text = "", price = "", leftButtonText = "", rightButtonText = "";
    private Button leftButton, rightButton;
    private View.OnClickListener leftClickListener, rightClickListener;
    private TextView titleView, textView, priceView, quantityView;
    private Context context;
    private Boolean hideButtonBackground;
    /**
     * Count shown as "x N" in the quantity row; it starts at 0 and only setQuantity writes it.
     */
    private int quantity;

    /**
     * Constructor of the CustomAlertDialog class
     *
     * @param context Context of the dialog
     */
    public CustomAlertDialog(Context context)
    {
        super(context);
        this.context = context;
        this.hideButtonBackground = false;
        this.shownElements = new ArrayList<DialogElement>();
    }

    /**
     * Static accessors take the dialog as an argument. Neither one refreshes the displayed text,
     * so call updateQuantityText after setQuantity.
     */
    public static int getQuantity(CustomAlertDialog popup)
    {
        return popup.quantity;
    }

    public static void setQuantity(CustomAlertDialog popup, int quantity)
    {
        popup.quantity = quantity;
    }

    /**
     * Works only after onCreate has shown the quantity row, because quantityView is assigned
     * there; for example, quantity 3 displays "x 3".
     */
    public final void updateQuantityText()
    {
        this.quantityView.setText("x " + this.quantity);
    }

    /**
     * Must be called before the dialog is first shown, because onCreate reads the text and
     * listener only once. Calling it twice adds ButtonLeft again, which contains ignores, and the
     * last text wins.
     */
    public final void setLeftButton(CharSequence text, View.OnClickListener listener)
    {
        this.shownElements.add(DialogElement.ButtonLeft);
        this.leftButtonText = text.toString();
        this.leftClickListener = listener;
    }

    public final void setRightButton(CharSequence text, View.OnClickListener listener)
    {
        this.shownElements.add(DialogElement.ButtonRight);
        this.rightButtonText = text.toString();
        this.rightClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout and every view below are resolved by name through ResourcesFinder in the
        // application's package, so these names must exist in its resources.
        this.setContentView(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "layout", "kns_custom_dialog"));

        if(this.shownElements.contains(DialogElement.Title))
        {
            this.titleView = (TextView) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "title"));
            this.titleView.setText(this.title);
            this.titleView.setVisibility(View.VISIBLE);
        }

        if(this.shownElements.contains(DialogElement.Text))
        {
            this.textView = (TextView) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "text"));
            this.textView.setText(this.text);
            this.textView.setVisibility(View.VISIBLE);
        }

        if(this.shownElements.contains(DialogElement.ButtonLeft))
        {
            this.leftButton = (Button)this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "buttonLeft"));
            this.leftButton.setText(this.leftButtonText);
            this.leftButton.setOnClickListener(this.leftClickListener);
            this.leftButton.setVisibility(View.VISIBLE);
        }

        if(this.shownElements.contains(DialogElement.ButtonRight))
        {
            this.rightButton = (Button) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "buttonRight"));
            if(this.hideButtonBackground)
                this.rightButton.setBackgroundResource(0);
            this.rightButton.setText(this.rightButtonText);
            this.rightButton.setOnClickListener(this.rightClickListener);
            this.rightButton.setVisibility(View.VISIBLE);

            // The price view is handled inside the right-button branch, so it appears only when a
            // right button is also set. No method in this class adds Price or Quantity to
            // shownElements.
            if(this.shownElements.contains(DialogElement.Price))
            {
                this.priceView = (TextView) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "price"));
                this.priceView.setText(this.price);
                this.priceView.setVisibility(View.VISIBLE);
            }
        }

        if(this.shownElements.contains(DialogElement.Quantity)) {
            RelativeLayout quantityLayout = (RelativeLayout) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "quantityLayout"));
            quantityLayout.setVisibility(View.VISIBLE);

            this.quantityView = (TextView) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "numberChange"));
            this.quantityView.setText("x " + quantity);
            Button moins = (Button) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "moinsButton"));
            QuantityDecrementListener moinsClickListener = new QuantityDecrementListener(this);
            moins.setOnClickListener(moinsClickListener);
            Button plus = (Button) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "plusButton"));
            QuantityIncrementListener plusClickListener = new QuantityIncrementListener(this);
            plus.setOnClickListener(plusClickListener);
        }
    }

    @Override
    public void setMessage(CharSequence message)
    {
        // Calls the platform setter, then keeps the text for onCreate; a null message throws
        // NullPointerException at toString.
        super.setMessage(message);
        this.shownElements.add(DialogElement.Text);
        this.text = message.toString();
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Same pattern as setMessage: the title is passed to AlertDialog and also kept to fill the
        // custom title view.
        super.setTitle(title);
        this.shownElements.add(DialogElement.Title);
        this.title = title.toString();
    }
}
