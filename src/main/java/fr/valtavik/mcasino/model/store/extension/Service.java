/*
 * Maps service keys, as found in a StoreServices bundle, to display strings and pictogram
 * drawables looked up by resource name. It also renders a store's active services as rows in a
 * LinearLayout. The static list fixes the known keys and their positions, which getID returns.
 */
package fr.valtavik.mcasino.model.store.extension;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.store.StoreServices;

import java.util.ArrayList;
import java.util.Locale;

public class Service {
	
	private static final String TAG = Service.class.getSimpleName();
	
	/**
	 * A key's position in this list is its service ID. Appending a key keeps existing IDs, while
	 * inserting or reordering shifts them.
	 */
	public static final ArrayList<String> services = new ArrayList<String>();
	
	static {
		services.add("_BanqueCasino");
		services.add("_BijouterieGeant");
		services.add("_BoiteLettres");
		services.add("_CafeteriaCasino");
		services.add("_CaisseExpress");
		services.add("_CarburantEthanol");
		services.add("_Collectivite");
		services.add("_DeveloppementPhoto");
		services.add("_DistributeurBillets");
		services.add("_EspaceServices");
		services.add("_Gonflage");
		services.add("_GPL");
		services.add("_GuichetBilleterieSpectacle");
		services.add("_LavageAuto");
		services.add("_LesComptoirsCasino");
		services.add("_LivraisonDomicile");
		services.add("_Parapharmacie");
		services.add("_ParkingHandicape");
		services.add("_Pharmacie");
		services.add("_Presse");
		services.add("_SAV");
		services.add("_ScanExpress");
		services.add("_StationService");		
		services.add("_StationService2424");
		services.add("_Poste");
		services.add("_BorneCommandeLibreService");
		services.add("_BorneScnf");
		services.add("_ConsigneFroide");
		services.add("_Parfumerie");
		services.add("_VenteTicketTramway");
		services.add("_IsAlloCestLivre");
		services.add("_IsRetraitCDiscount");
	}
	
	/**
	 * Returns -1 for a key that is not in the list.
	 */
	public static int getID(String service) {
		return services.indexOf(service);
	}
	
	/**
	 * The key itself is used as the string resource name, so _Presse looks up a string resource
	 * named _Presse. An unknown name gives 0, which is logged and returned as null.
	 */
	public static String getString(String service, Context ctx) {
		String s;
		Resources res = ctx.getResources();
		int resID = res.getIdentifier(service, "string", ctx.getPackageName());
		if(resID == 0) {
			Log.e("Service", "Unable to retrieve string label for service filter " + service);
			s = null;
		} else {
			s = res.getString(resID);
		}
		return s;
	}
	
	public static int getLogoResID(String service, Context ctx) {
		return getLogoResID(service, ctx, false);		
	}
	
	/**
	 * Two keys reuse another service's icon. The key is then lowercased with French rules and
	 * prefixed, so _LesComptoirsCasino becomes picto_service_cafeteriacasino, or
	 * picto_service_cafeteriacasino_cs when isCSH is set. A missing drawable falls back to
	 * picto_service_check.
	 */
	public static int getLogoResID(String service, Context ctx, boolean isCSH) {
		Resources res = ctx.getResources();		
		int resID;
		if(service.equalsIgnoreCase("_LesComptoirsCasino")) {
			service = "_CafeteriaCasino"; 
		} else if(service.equalsIgnoreCase("_EspaceServices")) {
			service = "_Collectivite";
		}
		String uri = "picto_service" + service.toLowerCase(Locale.FRANCE);
		if(isCSH) {
			uri += "_cs";
		}
		resID = res.getIdentifier(uri, "drawable", ctx.getPackageName());
		if(resID == 0) {
			resID = R.drawable.picto_service_check;
		}
		return resID;
	}
	
	/**
	 * Adds one inflated row for each bundle key whose boolean is true. Inflating with attachToRoot
	 * false gives the row the layout parameters of ll without attaching it, so addView is the only
	 * attach. A key with no string resource gets null as its text.
	 */
	public static void addServiceListToLinearLayout(Activity act, StoreServices services, LinearLayout ll, boolean isCSH) {
		if(services == null) {
			Log.e(TAG, "Error, services are null");
		} else {
			Bundle bundle = services.getBundle();
			LayoutInflater layoutInflater = LayoutInflater.from(act);
			TextView tv;
			int resID;
			for(String key : bundle.keySet()) {
				if(bundle.getBoolean(key)) {
					tv = (TextView) layoutInflater.inflate(R.layout.listitem_service, ll, false);
					tv.setText(Service.getString(key, act));
					resID = Service.getLogoResID(key, act, isCSH);
					tv.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
					ll.addView(tv);
				}
			}
		}
	}

}
