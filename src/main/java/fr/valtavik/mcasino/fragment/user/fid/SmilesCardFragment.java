/*
 * Shows a full-screen loyalty card with the holder's name, the card number and an EAN-13 barcode,
 * all read from the host activity's intent extras. onCreateView reads the extras and calls
 * generateEan13 to draw the barcode into a bitmap. A card number with a certain prefix gets a
 * bordered barcode on a grey background.
 */
package fr.valtavik.mcasino.fragment.user.fid;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvalix.itframework.utils.Log;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.Locale;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.upcean.EAN13Bean;
import org.krysalis.barcode4j.output.android.bitmap.AndroidBitmapCanvasProvider;

public class SmilesCardFragment extends CasinoFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHideActionBar(true);

        mCapptainFragmentName = "Fidelity_Card";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fidelity_smiles_card, container, false);

        String cardNumber = getActivity().getIntent().getStringExtra("card_number");

        ImageView barCodeImage = (ImageView) v.findViewById(R.id.smilesCard_img_card);

        View parentLayout = (View) v.findViewById(R.id.smilesCard_llt_bg);

        try {
            Bitmap bitmap = generateEan13(cardNumber);
            barCodeImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FirstName and LastName must be present in the intent, because a missing one makes
        // toUpperCase throw.
        String firstName = getActivity().getIntent().getStringExtra("FirstName");
        String lastName = getActivity().getIntent().getStringExtra("LastName");
        String num = getActivity().getIntent().getStringExtra("CardNumber");

        TextView nomTv = (TextView) v.findViewById(R.id.smilesCard_tv_name);
        TextView cardTv = (TextView) v.findViewById(R.id.smilesCard_tv_number);

        nomTv.setText(firstName.toUpperCase(Locale.FRANCE) + " " + lastName.toUpperCase(Locale.FRANCE));
        cardTv.setText(num);

        // Numbers with this prefix get a border around the barcode and a grey background.
        if (ToolBox.isNotNullOrEmpty(num) && num.startsWith("60128490")){
            barCodeImage.setBackgroundResource(R.drawable.border_barcode_fid);
            parentLayout.setBackgroundResource(R.color.text_grey);
        }

        return v;
    }

    /**
     * Returns null when barcode4j rejects the code or rendering fails, because every exception is
     * caught here; onCreateView then shows no barcode.
     */
    private Bitmap generateEan13(String code){
        Bitmap bitmap = null;

        try {
            EAN13Bean bean = new EAN13Bean();

            bean.setModuleWidth(5.5);
            bean.setHeight(250.0);
            // The computed dimensions are only logged.
            BarcodeDimension dim = bean.calcDimensions(code);
            Log.i(TAG, "W : " + dim.getWidth() + " - H : " + dim.getHeight());

            // The barcode is drawn with no quiet-zone margin, and its digits are printed below the
            // bars.
            bean.doQuietZone(false);
            bean.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);

            AndroidBitmapCanvasProvider canvas =
                    new AndroidBitmapCanvasProvider(30, Bitmap.Config.ARGB_8888, false, 0);
            bean.generateBarcode(canvas, code);

            bitmap = canvas.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
