/*
 * Shows one prospectus product. The constructor copies the name, description and first image's
 * zoom URL out of the product model. onCreateView fills the views from those copies, formats the
 * price and asks the model for reduction text. The product, catalog dates and category arrive
 * through the constructor rather than through arguments. onCreate and onCreateView both
 * dereference the product, so it must not be null.
 */
package fr.valtavik.mcasino.fragment.prospectus;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.Prospectus.DetailSummaryProspectusCategoryResult;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.Locale;

public class ProspectusProductDetailFragment extends CasinoFragment {

    TextView tvProductName;
    TextView tvCategorieProduit;
    ImageView imvImageProduit ;
    TextView tvPrixProduit ;
    TextView tvDescriptionProduit ;
    TextView tvReductionProduit ;
    TextView tvDatesCatalogue ;

    private DetailSummaryProspectusCategoryResult mProduct;
    String imageProduit;
    String libelleProduit;
    String descriptionProduit;
    String reductionProduit;
    String datesCatalogue;
    String categorieProduit;

    public ProspectusProductDetailFragment(DetailSummaryProspectusCategoryResult detailSummaryProspectusCategoryResult, String dateCatalogue,String categorieProduit){

        mProduct = detailSummaryProspectusCategoryResult;
        if(mProduct!=null){
	    // Only the first image is used; a missing or empty list leaves imageProduit null, so no
	    // image is loaded.
	    if(mProduct.getArticle_images()!=null && mProduct.getArticle_images().size()>0) {
		imageProduit = mProduct.getArticle_images().get(0).getSrc_zoom();
	    }
            libelleProduit = mProduct.getName();
            descriptionProduit = mProduct.getDescription();
            reductionProduit = mProduct.getMeca();
        }
        datesCatalogue=dateCatalogue;
        this.categorieProduit=categorieProduit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mCapptainFragmentName  = "Catalog_product_detail";
        // The bundle carries the category name and the product ID alongside the screen name.
        mCapptainFragmentBundle = new Bundle();
        mCapptainFragmentBundle.putString("name_category",categorieProduit);
        mCapptainFragmentBundle.putString("id_product", mProduct.getId());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_prospectus_product_detail,container,false);

        tvProductName = (TextView)v.findViewById(R.id.tv_product_name);
        tvCategorieProduit = (TextView)v.findViewById(R.id.produit_fragment_tv_title);
        imvImageProduit = (ImageView)v.findViewById(R.id.imv_img_produit);
        tvPrixProduit = (TextView)v.findViewById(R.id.tv_prix_produit);
        tvDescriptionProduit = (TextView)v.findViewById(R.id.tv_description_produit);
        tvReductionProduit = (TextView)v.findViewById(R.id.tv_reduction_produit);
        tvDatesCatalogue = (TextView)v.findViewById(R.id.tv_date_catalog);

        if (imageProduit != null) {
            MCasinoApplication.getImageLoader().displayImage(imageProduit, imvImageProduit);

        }

        tvProductName.setText(libelleProduit);
        // The category is upper-cased with French rules whatever the device locale.
        tvCategorieProduit.setText(categorieProduit.toUpperCase(Locale.FRANCE));

        // The price string is parsed and rounded to whole centimes before being split, so
        // floating-point error cannot skew the cents. Example: "12.5" gives 1250 centimes, which
        // is 12 euros and 50; %02d pads 5 centimes to "05". A zero price shows the no-price text
        // instead.
        Double price = Double.parseDouble(mProduct.getPrice());
        long totalCentimes = Math.round(price*100);
        int euros=(int) (totalCentimes/100);
        int centimes = (int) (totalCentimes%100);

        if(euros==0 && centimes==0){
            tvPrixProduit.setText(R.string.prospectus_product_detail_no_price);
        }
        else {
            tvPrixProduit.setText(Html.fromHtml(String.format("%1$s<small>,%2$02d&euro;</small>",euros,centimes)));
        }

        // An empty or null description leaves the layout's own text in place.
        if (ToolBox.isNotNullOrEmpty(descriptionProduit)){
            tvDescriptionProduit.setText(descriptionProduit);
        }
        tvDatesCatalogue.setText(datesCatalogue);
        // The reduction text comes from the model as HTML. When it is null, the line is hidden
        // rather than left blank.
        String reduction = mProduct.getReduction(getApplicationContext());
        if (reduction!=null){
            tvReductionProduit.setText(Html.fromHtml(reduction));
        }else{
            tvReductionProduit.setVisibility(View.GONE);
        }

        return v;
    }




}
