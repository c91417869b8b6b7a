/*
 * Holds a store's yes/no service flags for JSON mapping and Android parceling. Every flag except
 * _CasinoTouch lives under its own string key in one Bundle, so each getter reads that key and
 * each setter writes it, while _CasinoTouch sits in a plain field. Jackson maps each flag by the
 * name in its @JsonProperty, and the Bundle itself is kept out of JSON. Parceling writes the field
 * as one byte followed by the Bundle, and the Parcel constructor reads them back in that same
 * order.
 */
package fr.valtavik.mcasino.model.store;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StoreServices  implements Parcelable {
    /**
     * The one flag not stored in the Bundle, so it never appears among the Bundle's keys and
     * travels in the parcel as its own byte.
     */
    private boolean _CasinoTouch;
    /**
     * Both constructors set this, so the getters and setters can use it without a null check.
     */
    private Bundle services;

    @JsonProperty("_BanqueCasino")
    public boolean is_BanqueCasino() {
        // Bundle.getBoolean returns false for a key never put, so a service that was never set
        // reads as false.
        return services.getBoolean("_BanqueCasino");
    }

    /**
     * Each key string appears in both the getter and the setter; they must stay identical, or a
     * value that was set reads back as false.
     */
    public void set_BanqueCasino(boolean _BanqueCasino) {
        this.services.putBoolean("_BanqueCasino", _BanqueCasino);
    }

    @JsonProperty("_BijouterieGeant")
    public boolean is_BijouterieGeant() {
        return services.getBoolean("_BijouterieGeant");
    }

    public void set_BijouterieGeant(boolean _BijouterieGeant) {
        this.services.putBoolean("_BijouterieGeant", _BijouterieGeant);
    }

    @JsonProperty("_BoiteLettres")
    public boolean is_BoiteLettres() {
        return services.getBoolean("_BoiteLettres");
    }

    public void set_BoiteLettres(boolean _BoiteLettres) {
        this.services.putBoolean("_BoiteLettres", _BoiteLettres);
    }

    @JsonProperty("_CafeteriaCasino")
    public boolean is_CafeteriaCasino() {
        return services.getBoolean("_CafeteriaCasino");
    }

    public void set_CafeteriaCasino(boolean _CafeteriaCasino) {
        this.services.putBoolean("_CafeteriaCasino", _CafeteriaCasino);
    }

    /**
     * Like every Bundle-backed flag, it is stored as a boolean entry in the shared Bundle, so it
     * is copied along whenever the Bundle is parceled.
     */
    @JsonProperty("_CaisseExpress")
    public boolean is_CaisseExpress() {
        return services.getBoolean("_CaisseExpress");
    }

    public void set_CaisseExpress(boolean _CaisseExpress) {
        this.services.putBoolean("_CaisseExpress", _CaisseExpress);
    }

    @JsonProperty("_CarburantEthanol")
    public boolean is_CarburantEthanol() {
        return services.getBoolean("_CarburantEthanol");
    }

    public void set_CarburantEthanol(boolean _CarburantEthanol) {
        this.services.putBoolean("_CarburantEthanol", _CarburantEthanol);
    }

    @JsonProperty("_Collectivite")
    public boolean is_Collectivite() {
        return services.getBoolean("_Collectivite");
    }

    public void set_Collectivite(boolean _Collectivite) {
        this.services.putBoolean("_Collectivite", _Collectivite);
    }

    @JsonProperty("_DeveloppementPhoto")
    public boolean is_DeveloppementPhoto() {
        return services.getBoolean("_DeveloppementPhoto");
    }

    public void set_DeveloppementPhoto(boolean _DeveloppementPhoto) {
        this.services.putBoolean("_DeveloppementPhoto", _DeveloppementPhoto);
    }

    @JsonProperty("_DistributeurBillets")
    public boolean is_DistributeurBillets() {
        return services.getBoolean("_DistributeurBillets");
    }

    public void set_DistributeurBillets(boolean _DistributeurBillets) {
        this.services.putBoolean("_DistributeurBillets", _DistributeurBillets);
    }

    @JsonProperty("_EspaceServices")
    public boolean is_EspaceServices() {
        return services.getBoolean("_EspaceServices");
    }

    public void set_EspaceServices(boolean _EspaceServices) {
        this.services.putBoolean("_EspaceServices", _EspaceServices);
    }

    @JsonProperty("_Gonflage")
    public boolean is_Gonflage() {
        return services.getBoolean("_Gonflage");
    }

    public void set_Gonflage(boolean _Gonflage) {
        this.services.putBoolean("_Gonflage", _Gonflage);
    }

    @JsonProperty("_GPL")
    public boolean is_GPL() {
        return services.getBoolean("_GPL");
    }

    public void set_GPL(boolean _GPL) {
        this.services.putBoolean("_GPL", _GPL);
    }

    /**
     * The JSON name and the Bundle key are separate literals; changing the annotation alone leaves
     * stored data under the old key.
     */
    @JsonProperty("_GuichetBilleterieSpectacle")
    public boolean is_GuichetBilleterieSpectacle() {
        return services.getBoolean("_GuichetBilleterieSpectacle");
    }

    public void set_GuichetBilleterieSpectacle(boolean _GuichetBilleterieSpectacle) {
        this.services.putBoolean("_GuichetBilleterieSpectacle", _GuichetBilleterieSpectacle);
    }

    @JsonProperty("_LavageAuto")
    public boolean is_LavageAuto() {
        return services.getBoolean("_LavageAuto");
    }

    public void set_LavageAuto(boolean _LavageAuto) {
        this.services.putBoolean("_LavageAuto", _LavageAuto);
    }

    @JsonProperty("_LesComptoirsCasino")
    public boolean is_LesComptoirsCasino() {
        return services.getBoolean("_LesComptoirsCasino");
    }

    public void set_LesComptoirsCasino(boolean _LesComptoirsCasino) {
        this.services.putBoolean("_LesComptoirsCasino", _LesComptoirsCasino);
    }

    @JsonProperty("_LivraisonDomicile")
    public boolean is_LivraisonDomicile() {
        return services.getBoolean("_LivraisonDomicile");
    }

    public void set_LivraisonDomicile(boolean _LivraisonDomicile) {
        this.services.putBoolean("_LivraisonDomicile", _LivraisonDomicile);
    }

    @JsonProperty("_Parapharmacie")
    public boolean is_Parapharmacie() {
        return services.getBoolean("_Parapharmacie");
    }

    public void set_Parapharmacie(boolean _Parapharmacie) {
        this.services.putBoolean("_Parapharmacie", _Parapharmacie);
    }

    @JsonProperty("_ParkingHandicape")
    public boolean is_ParkingHandicape() {
        return services.getBoolean("_ParkingHandicape");
    }

    public void set_ParkingHandicape(boolean _ParkingHandicape) {
        this.services.putBoolean("_ParkingHandicape", _ParkingHandicape);
    }

    @JsonProperty("_Pharmacie")
    public boolean is_Pharmacie() {
        return services.getBoolean("_Pharmacie");
    }

    public void set_Pharmacie(boolean _Pharmacie) {
        this.services.putBoolean("_Pharmacie", _Pharmacie);
    }

    @JsonProperty("_Presse")
    public boolean is_Presse() {
        return services.getBoolean("_Presse");
    }

    public void set_Presse(boolean _Presse) {
        this.services.putBoolean("_Presse", _Presse);
    }

    @JsonProperty("_SAV")
    public boolean is_SAV() {
        return services.getBoolean("_SAV");
    }

    public void set_SAV(boolean _SAV) {
        this.services.putBoolean("_SAV", _SAV);
    }

    @JsonProperty("_ScanExpress")
    public boolean is_ScanExpress() {
        return services.getBoolean("_ScanExpress");
    }

    public void set_ScanExpress(boolean _ScanExpress) {
        this.services.putBoolean("_ScanExpress", _ScanExpress);
    }

    @JsonProperty("_StationService")
    public boolean is_StationService() {
        return services.getBoolean("_StationService");
    }

    public void set_StationService(boolean _StationService) {
        this.services.putBoolean("_StationService", _StationService);
    }

    @JsonProperty("_StationService2424")
    public boolean is_StationService2424() {
        return services.getBoolean("_StationService2424");
    }

    public void set_StationService2424(boolean _StationService2424) {
        this.services.putBoolean("_StationService2424", _StationService2424);
    }

    @JsonProperty("_Poste")
    public boolean is_Poste() {
        return services.getBoolean("_Poste");
    }

    public void set_Poste(boolean _Poste) {
        this.services.putBoolean("_Poste", _Poste);
    }

    @JsonProperty("_BorneCommandeLibreService")
    public boolean is_BorneCommandeLibreService() {
        return services.getBoolean("_BorneCommandeLibreService");
    }

    public void set_BorneCommandeLibreService(boolean _BorneCommandeLibreService) {
        this.services.putBoolean("_BorneCommandeLibreService", _BorneCommandeLibreService);
    }

    /**
     * The JSON name and the Bundle key are both "_BorneScnf", not the spelling in the method
     * names, so existing JSON and stored Bundles depend on that exact string.
     */
    @JsonProperty("_BorneScnf")
    public boolean is_BorneSncf() {
        return services.getBoolean("_BorneScnf");
    }

    public void set_BorneSncf(boolean _BorneSncf) {
        this.services.putBoolean("_BorneScnf", _BorneSncf);
    }

    /**
     * Written and read under the same "_ConsigneFroide" key as every other flag, in the shared
     * Bundle.
     */
    @JsonProperty("_ConsigneFroide")
    public boolean is_ConsigneFroide() {
        return services.getBoolean("_ConsigneFroide");
    }

    public void set_ConsigneFroide(boolean _ConsigneFroide) {
        this.services.putBoolean("_ConsigneFroide",_ConsigneFroide);
    }

    @JsonProperty("_Parfumerie")
    public boolean is_Parfumerie() {
        return services.getBoolean("_Parfumerie");
    }

    public void set_Parfumerie(boolean _Parfumerie) {
        this.services.putBoolean("_Parfumerie", _Parfumerie);
    }

    @JsonProperty("_VenteTicketTramway")
    public boolean is_VenteTicketTramway() {
        return services.getBoolean("_VenteTicketTramway");
    }

    public void set_VenteTicketTramway(boolean _VenteTicketTramway) {
        this.services.putBoolean("_VenteTicketTramway",_VenteTicketTramway);
    }

    /**
     * Reads the field, not the Bundle, so putting "_CasinoTouch" into getBundle() has no effect on
     * this value.
     */
    @JsonProperty("_CasinoTouch")
    public boolean is_CasinoTouch() {
        return _CasinoTouch;
    }

    public void set_CasinoTouch(boolean _CasinoTouch) {
        this._CasinoTouch = _CasinoTouch;
    }

    /**
     * The key keeps the "_Is" prefix exactly as used in JSON.
     */
    @JsonProperty("_IsAlloCestLivre")
    public boolean is_IsAlloCestLivre() {
        return services.getBoolean("_IsAlloCestLivre");
    }

    public void set_IsAlloCestLivre(boolean _IsAlloCestLivre) {
        this.services.putBoolean("_IsAlloCestLivre", _IsAlloCestLivre);
    }

    /**
     * Stored in the Bundle under the same string as its JSON name, like the other Bundle-backed
     * flags.
     */
    @JsonProperty("_IsRetraitCDiscount")
    public boolean is_IsRetraitCDiscount() {
        return services.getBoolean("_IsRetraitCDiscount");
    }

    public void set_IsRetraitCDiscount(boolean _IsRetraitCDiscount) {
        this.services.putBoolean("_IsRetraitCDiscount", _IsRetraitCDiscount);
    }

    /**
     * Android rebuilds parceled objects through this static CREATOR field; createFromParcel hands
     * the Parcel to the protected constructor, and newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Creator<StoreServices> CREATOR = new Creator<StoreServices>() {
        @Override
        public StoreServices createFromParcel(Parcel in) {
            return new StoreServices(in);
        }

        @Override
        public StoreServices[] newArray(int size) {
            return new StoreServices[size];
        }
    };

    @JsonIgnore
    public final Bundle getBundle() { return this.services; }

    /**
     * Starts with an empty Bundle, so every Bundle-backed flag reads false until set; Jackson uses
     * this no-argument constructor before calling the setters.
     */
    public StoreServices() {
        this.services = new Bundle();
    }

    /**
     * Must read in the same order writeToParcel writes, first the byte and then the Bundle, or the
     * Bundle would be read from the wrong position.
     */
    protected StoreServices(Parcel in) {
        // Any nonzero byte counts as true, matching the 1 written for true.
        this._CasinoTouch = in.readByte() != 0;
        this.services = in.readBundle();
    }

    /**
     * Zero reports that the parceled contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes true as 1 and false as 0 in a single byte, which the Parcel constructor reads
        // back first.
        dest.writeByte((byte) (_CasinoTouch ? 1 : 0));
        // Written after the byte so the order matches the Parcel constructor, which reads the
        // Bundle second.
        dest.writeBundle(this.services);
    }
}
