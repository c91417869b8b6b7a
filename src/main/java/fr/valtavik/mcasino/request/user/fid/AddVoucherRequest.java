/*
 * Adds a voucher to the user's loyalty card through a web-service call and, as a separate step,
 * reports the load to Capptain. The card number is read from preferences when the URL is built,
 * not when the request is constructed, so it reflects the account saved at that moment.
 */
package fr.valtavik.mcasino.request.user.fid;

import android.app.Activity;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.model.user.AddVoucherResult;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

public class AddVoucherRequest extends CasinoSpiceRequest<AddVoucherResult> {

    public static final String TAG = AddVoucherRequest.class.getSimpleName();
    private Voucher mVoucher;

    public AddVoucherRequest(Voucher voucher) {
        super(AddVoucherResult.class);
        mVoucher = voucher;
    }


    /**
     * Sends a load_coupon event with the coupon id and brand, then sets coupon_loader as app info.
     * Callers invoke it separately from the request.
     */
    public static void updateCapptain(Voucher voucher, Activity context) {
        Bundle bundle = new Bundle();
        bundle.putInt("coupon_id", voucher.getId());
        bundle.putString("Brand_name", voucher.getBrand());
        CapptainAgent.getInstance(context).sendEvent("load_coupon", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("coupon_loader", true);
        CapptainAgent.getInstance(context).sendAppInfo(bundle2);
    }

    @Override
    public String getURL() {
        String cardnumber = PreferenceHelper.getFidNumber();
        // The relative path is kept in the inherited mURL before the prefix is added. A missing
        // card number appears as null in the path.
        mURL = String.format("users/fidelitycardaccount/%1$s/addvoucher/%2$s",
                cardnumber, mVoucher.getSegmentCode());
        return ToolBox.getWsUrl(mURL);
    }

    @Override
    public String getCacheKey() {
        return null;
    }

}
