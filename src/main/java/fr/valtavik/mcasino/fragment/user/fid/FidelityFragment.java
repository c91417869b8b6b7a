/*
 * Shows the user's loyalty balances and a grid of activated vouchers, and reloads them from a
 * network request each time the fragment resumes. onCreateView inflates the layout and wires the
 * click handlers. onResume calls getSmile, whose listener stores the LoyaltyCardInfo in mSmile and
 * calls showInfo to fill the views. showInfo rebuilds the voucher table on every call and puts the
 * separately inflated go-to-vouchers button after the last voucher. onClick opens the card screen,
 * the explanation fragment or the vouchers screen, depending on the tapped view, and needs the
 * host activity to be a CasinoFragmentActivity.
 */
package fr.valtavik.mcasino.fragment.user.fid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.fid.SmilesCardActivity;
import fr.valtavik.mcasino.activity.user.fid.VouchersActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.FoundSMilesRequestListener;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.request.user.fid.SmilesRequest;
import fr.valtavik.mcasino.ui.VoucherView;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FidelityFragment extends CasinoFragment implements View.OnClickListener {

	private static String TAG = FidelityFragment.class.getSimpleName();
	private TextView mButtonWhatToDo;
	private TextView mButtonGoToVouchers2;
	private TextView mTextViewTitle;
	/**
	 * mButtonGoToVouchers is not part of the inflated layout; it is inflated on its own, and
	 * showInfo places it as the last cell of the voucher grid.
	 */
	private Button mButtonCagnotteCard,mButtonGoToVouchers;
	private View mRelativeLayoutSmiles;
	private View mRelativeLayoutEuros;
	private TextView mTextViewSmilesPoints;
	private TextView mTextViewEurosPoints;
	private TextView mTextViewSmilesText;
	private TextView mTextViewVoucherTotal;
	private TextView mTextViewVoucherPrice;
	private TextView mTextViewVoucherTitle;
	private TableLayout mTableLayoutVouchers;
	/**
	 * Holds the latest loyalty data from the request and stays null until the first success;
	 * showInfo does nothing while it is null, and onClick reads card details only when it is set.
	 */
	private LoyaltyCardInfo mSmile;

    public static String SMILE_ACTIVITY = "isFromSmileActivity";

    /**
     * Created once in onCreate and executed again on every resume, so each fetch uses the same
     * request object and cache key.
     */
    private SmilesRequest mSmilesRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Fidelity";

        mSmilesRequest = new SmilesRequest();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_fidelity_home, null);
		// The landscape-tablet layout replaces the default one, so the first inflation is
		// discarded. Both layouts must contain the ids looked up below, except the title and price
		// views, which showInfo checks for null.
		if(ToolBox.isTabletLandscape(getApplicationContext())){
			view = inflater.inflate(R.layout.fragment_fidelity_home_land, null);
		}

		mButtonWhatToDo = (TextView)view.findViewById(R.id.fidelity_fmt_home_btn_what_to_do) ;

		// Inflated with attachToRoot false, so it has no parent yet; showInfo later wraps it in a
		// RelativeLayout inside the voucher grid.
		mButtonGoToVouchers = (Button)inflater.inflate(R.layout.button_fidelity_fmt_home_go_to_voucher, container, false);
		mButtonGoToVouchers2 = (TextView) view.findViewById(R.id.fidelity_fmt_home_btn_go_to_vouchers2) ;

		mRelativeLayoutSmiles = (View)view.findViewById(R.id.v_fragment_fidelity_home_smiles);
		mTextViewSmilesPoints = (TextView)view.findViewById(R.id.fidelity_fmt_home_tv_smiles_number);

		mRelativeLayoutEuros = (View)view.findViewById(R.id.v_fragment_fidelity_home_euros);
		mTextViewEurosPoints = (TextView) view.findViewById(R.id.fidelity_fmt_home_tv_euros_number);

		mTextViewSmilesText = (TextView)view.findViewById(R.id.fidelity_fmt_home_tv_smiles_text);
		mTextViewVoucherTotal = (TextView)view.findViewById(R.id.fidelity_fmt_home_tv_voucher_total_number);
		mTextViewVoucherPrice = (TextView)view.findViewById(R.id.fidelity_fmt_home_tv_voucher_total_price);
		mTextViewVoucherTitle = (TextView)view.findViewById(R.id.fidelity_fmt_home_tv_discount_title);

		mTableLayoutVouchers = (TableLayout)view.findViewById(R.id.fidelity_fmt_home_tlt_vouchers);

		mButtonCagnotteCard = (Button) view.findViewById(R.id.fidelity_fmt_home_btn_cagnotte_my_card);

		mTextViewTitle = (TextView) view.findViewById(R.id.fidelity_fmt_home_tv_title_smiles);

		mButtonCagnotteCard.setOnClickListener(this);
		mButtonWhatToDo.setOnClickListener(this);
		mButtonGoToVouchers.setOnClickListener(this);
		mButtonGoToVouchers2.setOnClickListener(this);

		mTableLayoutVouchers.setVisibility(View.GONE);
		mTextViewVoucherTitle.setVisibility(View.GONE);
		mButtonGoToVouchers2.setVisibility(View.GONE);

		return view;

	}

    @Override
    public void onResume() {
        super.onResume();

        // Fetches again on every resume, including returns from the card or vouchers screens, so
        // balances and vouchers are refreshed each time.
        getSmile();
    }

    private void getSmile(){
        // The success listener dismisses this waiting dialog. The cast below needs a
        // CasinoFragmentActivity host and throws ClassCastException for any other activity.
        MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());

        ((CasinoFragmentActivity)getActivity()).getSpiceManager().execute(mSmilesRequest, mSmilesRequest.getCacheKey(),
                -1L, new SMilesRequestListener());
    }

    /**
     * Each balance block is shown only if its getActive() is non-null and true; a null Boolean
     * counts as inactive.
     */
    private void showInfo() {
        if (mSmile != null) {
            boolean hasSmile = false, hasEuro = false;

            if(mSmile.getSmiles() != null && mSmile.getSmiles().getActive() != null && mSmile.getSmiles().getActive())
                hasSmile = true;

            if(mSmile.getEuros() != null && mSmile.getEuros().getActive() != null && mSmile.getEuros().getActive())
                hasEuro = true;

            if(hasSmile) {
                mRelativeLayoutSmiles.setVisibility(View.VISIBLE);
                mTextViewSmilesText.setVisibility(View.VISIBLE);

                // intValue truncates a fractional amount, so 399.9 becomes 399 and still falls
                // below the 400 threshold.
                int smilePoints = mSmile.getSmiles().getAmount().intValue();
                mTextViewSmilesPoints.setText(getString(R.string.fidelity_points, smilePoints));

                // Below 400 points the text shows the remaining gap, so 250 points gives "150".
                // The two-line string is used everywhere except on a landscape tablet.
                if(smilePoints < 400){
                    String diff = String.format("%d", 400 - smilePoints);

                    int stringID = R.string.fidelity_points_smiles_text_less_than_400_2lines;
                    if(ToolBox.isTabletLandscape(getActivity())){
                    	stringID = R.string.fidelity_points_smiles_text_less_than_400;
                    }
                    mTextViewSmilesText.setText(getString(stringID, diff));
                }else
                    mTextViewSmilesText.setText(getString(R.string.fidelity_points_smiles_text, smilePoints, mSmile.getSmiles().getAmount()));
                mButtonWhatToDo.setVisibility(View.VISIBLE);
                mTextViewSmilesText.setVisibility(View.VISIBLE);




                // Each active block sets the title in turn. With both active, the euro text
                // overwrites the smiles text, and then the combined text below overwrites both.
                if (mTextViewTitle != null) {
                    mTextViewTitle.setText(getString(R.string.fidelity_smiles_title, getString(R.string.fidelity_smiles_title_just_smile)));
                }
            }

            if(hasEuro) {
                mRelativeLayoutEuros.setVisibility(View.VISIBLE);
                double euroPoints = mSmile.getEuros().getAmount();
                mTextViewEurosPoints.setText(getString(R.string.fidelity_points_euro, euroPoints));

                if (mTextViewTitle != null) {
                    mTextViewTitle.setText(getString(R.string.fidelity_smiles_title, getString(R.string.fidelity_smiles_title_just_euro)));
                }
            }

            if (hasSmile && hasEuro) {
                if (mTextViewTitle != null) {
                    mTextViewTitle.setText(getString(R.string.fidelity_smiles_title, getString(R.string.fidelity_smiles_title_both)));
                }
            }

            if (hasSmile || hasEuro) {
                if (mTextViewTitle != null) {
                    mTextViewTitle.setVisibility(View.VISIBLE);
                }
            }


			// On a landscape tablet with a separate price view, the label and the amount go into
			// two views; otherwise they are joined in one. The format gives two decimals with the
			// default locale's grouping, so 1234.5 prints as " 1,234.50€" under an English locale.
			if(mTextViewVoucherPrice!=null && ToolBox.isTabletLandscape(getApplicationContext())){

				mTextViewVoucherTotal.setText(Html.fromHtml( getString(R.string.fidelity_total_voucher_text).toUpperCase(Locale.FRANCE)));
		    	mTextViewVoucherPrice.setText(String.format(" %1$,.2f\u20ac", mSmile.getVouchersTotalDiscount()));
			}
			else
			{

				mTextViewVoucherTotal.setText(Html.fromHtml( getString(R.string.fidelity_total_voucher_text).toUpperCase(Locale.FRANCE)+" "+String.format(" %1$,.2f\u20ac", mSmile.getVouchersTotalDiscount())));
			}



            // showInfo runs on every resume, so the reused button must leave its old wrapper
            // before it is added again, because a View that already has a parent cannot be added
            // elsewhere. The table is emptied as well.
            if(mButtonGoToVouchers.getParent() != null)
                ((ViewGroup)mButtonGoToVouchers.getParent()).removeView(mButtonGoToVouchers);
            mTableLayoutVouchers.removeAllViews();

            // The column count comes from a 125dp cell. Example: a 1080px screen at density 3
            // gives 375px cells; 1080/375 = 2 with 330 left over, which is more than half a cell,
            // so there are 3 per row. Padding is then 24px and each image is 1080/3 - 48 = 312px.
            Point screenSize = ToolBox.getScreenSize(getActivity());

            // taille reel en densite independante
            int sizeInDp = (int)ToolBox.convertDpToPixel(125f, getActivity());
            int nbVouchersPerRow = screenSize.x / sizeInDp;
            int nbRow = 2;
            int rest = screenSize.x % sizeInDp;
            if(rest > sizeInDp / 2)
                nbVouchersPerRow++;

            int padding = (int)ToolBox.convertDpToPixel(8f, getActivity());

            int imgSize = screenSize.x / nbVouchersPerRow - padding * 2;

            // Two rows of 3 give 6 cells, and one cell is kept for the button, so at most 5
            // vouchers are shown.
            int nbVouchersToShowAndBtn = nbRow * nbVouchersPerRow;
            int nbVouchersToShow = nbVouchersToShowAndBtn - 1;

            List<Voucher> vouchers = mSmile.getVouchers();
            List<Voucher> myVouchers = new ArrayList<Voucher>();

            int curNum = 0;

            // Keeps only non-null activated vouchers, in list order, and stops once the visible
            // limit is reached.
            for (Voucher voucher : vouchers){
                if(voucher == null) continue;

                if(voucher.getIsActivated()){
                    myVouchers.add(voucher);
                    curNum++;

                    if(curNum == nbVouchersToShow)
                        break;
                }
            }

            vouchers = myVouchers;
            // With fewer vouchers than columns, one row holds them and the button, for example 2
            // vouchers with 3 columns. Exactly 3 vouchers still get two rows, and the button sits
            // alone on the second.
            if(vouchers.size() < nbVouchersPerRow)
                nbRow = 1;


            List<TableRow> tableRowList = new ArrayList<TableRow>();

            // Rows are kept in tableRowList so vouchers can be placed by index without reading
            // rows back from the table.
            for(int i = 0; i < nbRow; i++){
                TableRow tableRow = new TableRow(getActivity());
                tableRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                mTableLayoutVouchers.addView(tableRow, i);

                tableRowList.add(tableRow);
            }

            int cur = 0;
            for (Voucher curVoucher : vouchers){
                // A voucher is added only while the host activity is current. cur advances only
                // when a voucher is added, so the placed vouchers stay contiguous.
                if(ToolBox.isCurrentActivity(getActivity())) {
                    VoucherView curReductionItem = new VoucherView(getActivity(), curVoucher);
                    // Vouchers are placed row by row: with 3 columns, the fifth voucher (cur 4)
                    // goes to row 1, column 1.
                    int idRow = cur / nbVouchersPerRow;
                    TableRow tableRow = tableRowList.get(idRow);
                    tableRow.addView(curReductionItem, cur % nbVouchersPerRow);

                    curReductionItem.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    curReductionItem.setPadding(padding, padding, padding, padding);

                    curReductionItem.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    curReductionItem.getImageView().setLayoutParams(new RelativeLayout.LayoutParams(imgSize, imgSize));

                    cur++;
                }
            }

            // The button is centred at imgSize in a wrapper one cell tall and appended after the
            // last voucher of the last row; with 5 vouchers in 3 columns it follows the 2 vouchers
            // in row 1.
            RelativeLayout rlButtonGoToVoucher = new RelativeLayout(getActivity());
            rlButtonGoToVoucher.setPadding(padding, padding, padding, padding);
            rlButtonGoToVoucher.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeInDp));
            RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(imgSize, imgSize);
            layoutP.addRule(RelativeLayout.CENTER_IN_PARENT);
            mButtonGoToVouchers.setLayoutParams(layoutP);

            rlButtonGoToVoucher.addView(mButtonGoToVouchers);

            tableRowList.get(tableRowList.size() - 1).addView(rlButtonGoToVoucher);
        }
    }

	@Override
	public void onClick(View v) {
		// Opens the card screen only when an EAN can be derived from the card number; otherwise,
		// including before any data has loaded, it shows the incompatibility alert. The extras use
		// the keys SmilesCardFragment reads from its activity's intent.
		if (v == mButtonCagnotteCard) {
			String numFidelite = null;
			if (mSmile != null) {
				numFidelite = ToolBox.getEanFromFidelite(mSmile.getCardNumber());
			}

			if(numFidelite != null){
                Intent intent = new Intent(getApplicationContext(),
                        SmilesCardActivity.class);
                intent.putExtra("card_number", numFidelite);
				intent.putExtra("FirstName", mSmile.getFirstName());
				intent.putExtra("LastName", mSmile.getLastName());
				intent.putExtra("CardNumber", mSmile.getCardNumber());
                startActivity(intent);
			} else {
                showCardNotCompatibleAlert();
            }
		}


		// Checked separately from the card button above; the buttons are different views, so at
		// most one branch acts on a click.
		if (v == mButtonWhatToDo) {
			//On track le clique
			CapptainAgent.getInstance(getActivity()).sendEvent("click_fidelity_program", null);
			((CasinoFragmentActivity) getActivity()).setFragment(new WhatToDoSmilesFragment(), true);
		} else if (v == mButtonGoToVouchers || v == mButtonGoToVouchers2) {
            // The grid button opens the vouchers screen with CouponsSelectTab set to MY; the other
            // button opens it with no extra.
            if(v == mButtonGoToVouchers)
			    ((CasinoFragmentActivity) getActivity()).startActivityWithLoginSmiles(new Intent(getActivity(), VouchersActivity.class).putExtra("CouponsSelectTab", "MY"));
            else
                ((CasinoFragmentActivity) getActivity()).startActivityWithLoginSmiles(new Intent(getActivity(), VouchersActivity.class));
		}
	}

	/**
	 * Reads the stored fidelity password (yyyyMMdd) and reorders it.
	 * @return the birthday in this format (example): 01062013
	 */
	private String getBirthdayForSmileWebView(String fidPassword) {
		// Takes the value from PreferenceHelper, which must have at least 8 characters or
		// substring throws. The widths in the format are minimums that the parts already meet, so
		// no padding is added.
		String initialBirthday = PreferenceHelper.getFidPassword();

		String year = initialBirthday.substring(0, 4);

		String month = initialBirthday.substring(4, 6);

		String day = initialBirthday.substring(6, 8);

		return String.format("%1s%2s%3s", day, month, year);
	}

	/**
	 * Show an alert telling that the loyalty card can't be generated
	 */
	private void showCardNotCompatibleAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.information));
        String mess = getResources().getString(R.string.generation_carte_smiles_impossible);
        alertDialog.setMessage(mess);
        // The OK handler is empty; the button still dismisses the dialog, which AlertDialog
        // buttons do by default.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
	}



    /**
     * Non-static inner class, so its callbacks can write mSmile and call showInfo on this
     * fragment.
     */
    public final class SMilesRequestListener extends FoundSMilesRequestListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Sets the inherited mActivity to the fragment's current activity before the parent
            // class handles the failure.
            mActivity = getActivity();

            super.onRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(LoyaltyCardInfo result) {
            // The parent's handling runs first; then the result is stored and rendered, and the
            // waiting dialog opened in getSmile is dismissed.
            super.onRequestSuccess(result);

            mSmile = result;
            showInfo();
            MCasinoApplication.unShowWaitingDialog();
        }
    }
}
