/*
 * Represents one store as read from JSON, where each property keeps its underscore-prefixed key,
 * and carries it between Android components as a Parcelable. Most fields are plain strings,
 * including the yes/no flags, the coordinates and the seven daily opening-hour texts, so callers
 * convert them where needed, as isStoreMCC does for the drive flag. Derived values are computed on
 * each call rather than stored: the photo URL from a string resource, the Brand and its large logo
 * from the branch and enseigne codes, and a numeric brand id from the branch code alone. The
 * Parcel constructor and writeToParcel must read and write the fields in the same sequence.
 */
package fr.valtavik.mcasino.model.store;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.user.Address;

import java.util.ArrayList;

public class Store implements Parcelable {

    private String _Id;
    private String _Name;
    private String _CodeMagasin;
    private String _CodeService;
    private String _CodeBranche;
    private String _CodeEnseigne;
    private String _PhotoUrl;
    /**
     * These four flags are stored as strings, not booleans; only _IsDrive is converted anywhere
     * here, by isStoreMCC.
     */
    private String _IsECH;
    private String _IsDrive;
    private String _IsRetrait;
    private String _IsLad;
    /**
     * Coordinates are kept as text and are not parsed in this class.
     */
    private String _Latitude;
    private String _Longitude;
    /**
     * _MagasinOuvert is the only primitive field, so it defaults to false when absent and is
     * parcelled as a single byte.
     */
    private boolean _MagasinOuvert;
    /**
     * The seven opening-hour texts run from Sunday to Saturday, the order that
     * getArrayListHoraires and the Parcel layout both use.
     */
    private String _HoraireOuvertureDimanche;
    private String _HoraireOuvertureLundi;
    private String _HoraireOuvertureMardi;
    private String _HoraireOuvertureMercredi;
    private String _HoraireOuvertureJeudi;
    private String _HoraireOuvertureVendredi;
    private String _HoraireOuvertureSamedi;
    private String _OuverturesExceptionnelles;
    private StoreServices _Services;
    /**
     * _Adresse is not set by the full constructor.
     */
    private Address _Adresse;

    //<editor-fold desc="Getter & Setter">
    @JsonProperty("_Id")
    public String get_Id() {
        return _Id;
    }

    public void set_Id(String _id) {
        this._Id = _id;
    }

    @JsonProperty("_Name")
    public String get_Name() {
        return _Name;
    }

    public void set_Name(String _name) {
        this._Name = _name;
    }

    @JsonProperty("_CodeMagasin")
    public String get_CodeMagasin() {
        return _CodeMagasin;
    }

    public void set_CodeMagasin(String _codeMagasin) {
        this._CodeMagasin = _codeMagasin;
    }

    @JsonProperty("_CodeService")
    public String get_CodeService() {
        return _CodeService;
    }

    public void set_CodeService(String _codeService) {
        this._CodeService = _codeService;
    }

    @JsonProperty("_CodeBranche")
    public String get_CodeBranche() {
        return _CodeBranche;
    }

    public void set_CodeBranche(String _codeBranche) {
        this._CodeBranche = _codeBranche;
    }

    @JsonProperty("_CodeEnseigne")
    public String get_CodeEnseigne() {
        return _CodeEnseigne;
    }

    public void set_CodeEnseigne(String _codeEnseigne) {
        this._CodeEnseigne = _codeEnseigne;
    }

    @JsonProperty("_PhotoUrl")
    public String get_PhotoUrl() {
        return _PhotoUrl;
    }

    public void set_PhotoUrl(String _photoUrl) {
        this._PhotoUrl = _photoUrl;
    }

    /**
     * Inserts _PhotoUrl into the url_img string resource through String.format, then replaces each
     * space with %20 and leaves other characters as they are. For example, a photo path "img/store
     * 12.jpg" becomes "img/store%2012.jpg" inside the formatted URL. A null _PhotoUrl is formatted
     * as the text "null".
     */
    public String getPhotoAbsoluteUrl(Resources res) {
        return String.format(res.getString(R.string.url_img), get_PhotoUrl()).replaceAll(" ", "%20");
    }

    @JsonProperty("_IsECH")
    public String get_IsECH() {
        return _IsECH;
    }

    public void set_IsECH(String _isECH) {
        this._IsECH = _isECH;
    }

    @JsonProperty("_IsDrive")
    public String get_IsDrive() {
        return _IsDrive;
    }

    public void set_IsDrive(String _isDrive) {
        this._IsDrive = _isDrive;
    }

    @JsonProperty("_IsRetrait")
    public String get_IsRetrait() {
        return _IsRetrait;
    }

    public void set_IsRetrait(String _isRetrait) {
        this._IsRetrait = _isRetrait;
    }

    @JsonProperty("_IsLad")
    public String get_IsLad() {
        return _IsLad;
    }

    public void setIsLad(String _isLad) {
        this._IsLad = _isLad;
    }

    @JsonProperty("_Latitude")
    public String get_Latitude() {
        return _Latitude;
    }

    public void setLatitude(String _latitude) {
        this._Latitude = _latitude;
    }

    @JsonProperty("_Longitude")
    public String get_Longitude() {
        return _Longitude;
    }

    public void setLongitude(String _longitude) {
        this._Longitude = _longitude;
    }

    @JsonProperty("_MagasinOuvert")
    public boolean get_MagasinOuvert() {
        return _MagasinOuvert;
    }

    public void set_MagasinOuvert(boolean _magasinOuvert) {
        this._MagasinOuvert = _magasinOuvert;
    }

    @JsonProperty("_HoraireOuvertureDimanche")
    public String get_HoraireOuvertureDimanche() {
        return _HoraireOuvertureDimanche;
    }

    public void set_HoraireOuvertureDimanche(String _horaireOuvertureDimanche) {
        this._HoraireOuvertureDimanche = _horaireOuvertureDimanche;
    }

    @JsonProperty("_HoraireOuvertureLundi")
    public String get_HoraireOuvertureLundi() {
        return _HoraireOuvertureLundi;
    }

    public void setHoraireOuvertureLundi(String _horaireOuvertureLundi) {
        this._HoraireOuvertureLundi = _horaireOuvertureLundi;
    }

    @JsonProperty("_HoraireOuvertureMardi")
    public String get_HoraireOuvertureMardi() {
        return _HoraireOuvertureMardi;
    }

    public void set_HoraireOuvertureMardi(String _horaireOuvertureMardi) {
        this._HoraireOuvertureMardi = _horaireOuvertureMardi;
    }

    @JsonProperty("_HoraireOuvertureMercredi")
    public String get_HoraireOuvertureMercredi() {
        return _HoraireOuvertureMercredi;
    }

    public void set_HoraireOuvertureMercredi(String _horaireOuvertureMercredi) {
        this._HoraireOuvertureMercredi = _horaireOuvertureMercredi;
    }

    @JsonProperty("_HoraireOuvertureJeudi")
    public String get_HoraireOuvertureJeudi() {
        return _HoraireOuvertureJeudi;
    }

    public void set_HoraireOuvertureJeudi(String _horaireOuvertureJeudi) {
        this._HoraireOuvertureJeudi = _horaireOuvertureJeudi;
    }

    @JsonProperty("_HoraireOuvertureVendredi")
    public String get_HoraireOuvertureVendredi() {
        return _HoraireOuvertureVendredi;
    }

    public void set_HoraireOuvertureVendredi(String _horaireOuvertureVendredi) {
        this._HoraireOuvertureVendredi = _horaireOuvertureVendredi;
    }

    @JsonProperty("_HoraireOuvertureSamedi")
    public String get_HoraireOuvertureSamedi() {
        return _HoraireOuvertureSamedi;
    }

    public void set_HoraireOuvertureSamedi(String _horaireOuvertureSamedi) {
        this._HoraireOuvertureSamedi = _horaireOuvertureSamedi;
    }

    @JsonProperty("_OuverturesExceptionnelles")
    public String get_OuverturesExceptionnelles() {
        return _OuverturesExceptionnelles;
    }

    public void set_OuverturesExceptionnelles(String _ouverturesExceptionnelles) {
        this._OuverturesExceptionnelles = _ouverturesExceptionnelles;
    }

    @JsonProperty("_Services")
    public StoreServices get_Services() {
        return _Services;
    }

    public void set_Services(StoreServices _services) {
        this._Services = _services;
    }

    @JsonProperty("_Adresse")
    public Address get_Adresse() {
        return _Adresse;
    }

    public void set_Adresse(Address _Adresse) {
        this._Adresse = _Adresse;
    }
    
    /**
     * Resolves the Brand from _CodeBranche and _CodeEnseigne on every call, the same lookup as
     * getBrand, and returns that brand's large logo resource id.
     */
    public int getLogoBigResID() {

		Brand brand = Brand.getBrand(this._CodeBranche, this._CodeEnseigne);

		return brand.resIDlogoBig;
	}

    /**
     * Nothing is cached, so changing either code through its setter changes the next result.
     */
    public Brand getBrand() {
        return Brand.getBrand(this._CodeBranche, this._CodeEnseigne);
    }

    /**
     * Returns seven entries, indexed 0 for Sunday through 6 for Saturday, each one trimmed. A null
     * day becomes an empty string, so the list size is always seven. For example, a Monday value
     * of " 9h-19h " ends up as "9h-19h" at index 1.
     */
    public ArrayList<String> getArrayListHoraires()
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add((_HoraireOuvertureDimanche != null) ? _HoraireOuvertureDimanche.trim() : "");
        list.add((_HoraireOuvertureLundi != null) ? _HoraireOuvertureLundi.trim() : "");
        list.add((_HoraireOuvertureMardi != null) ? _HoraireOuvertureMardi.trim() : "");
        list.add((_HoraireOuvertureMercredi != null) ? _HoraireOuvertureMercredi.trim() : "");
        list.add((_HoraireOuvertureJeudi != null) ? _HoraireOuvertureJeudi.trim() : "");
        list.add((_HoraireOuvertureVendredi != null) ? _HoraireOuvertureVendredi.trim() : "");
        list.add((_HoraireOuvertureSamedi != null) ? _HoraireOuvertureSamedi.trim() : "");
        return  list;
    }

    /**
     * Boolean.parseBoolean accepts only the text "true" in any letter case; null, "1" or "yes" all
     * give false.
     */
    public boolean isStoreMCC() {

        return Boolean.parseBoolean(get_IsDrive());
    }
    /**
     * Maps the branch code to 1 for "S" and 2 for "G"; a null code or any other value, including
     * lowercase "s", gives 3 because equals is case-sensitive.
     */
    public int getMonkeesBrandId() {


        if(get_CodeBranche() != null) {

            if (get_CodeBranche().equals("S")) {
                return 1;
            } else if (get_CodeBranche().equals("G")) {
                return 2;
            }
        }
        return 3;
    }

    //</editor-fold>

    //<editor-fold desc="Constructor">
    public Store(String _Id, String _Name, String _CodeMagasin, String _CodeService, String _CodeBranche, String _CodeEnseigne, String _PhotoUrl, String _IsECH, String _IsDrive, String _IsRetrait, String _IsLad, String _Latitude, String _Longitude, boolean _MagasinOuvert, String _HoraireOuvertureDimanche, String _HoraireOuvertureLundi, String _HoraireOuvertureMardi, String _HoraireOuvertureMercredi, String _HoraireOuvertureJeudi, String _HoraireOuvertureVendredi, String _HoraireOuvertureSamedi, String _OuverturesExceptionnelles, StoreServices _Services) {
        this._Id = _Id;
        this._Name = _Name;
        this._CodeMagasin = _CodeMagasin;
        this._CodeService = _CodeService;
        this._CodeBranche = _CodeBranche;
        this._CodeEnseigne = _CodeEnseigne;
        this._PhotoUrl = _PhotoUrl;
        this._IsECH = _IsECH;
        this._IsDrive = _IsDrive;
        this._IsRetrait = _IsRetrait;
        this._IsLad = _IsLad;
        this._Latitude = _Latitude;
        this._Longitude = _Longitude;
        this._MagasinOuvert = _MagasinOuvert;
        this._HoraireOuvertureDimanche = _HoraireOuvertureDimanche;
        this._HoraireOuvertureLundi = _HoraireOuvertureLundi;
        this._HoraireOuvertureMardi = _HoraireOuvertureMardi;
        this._HoraireOuvertureMercredi = _HoraireOuvertureMercredi;
        this._HoraireOuvertureJeudi = _HoraireOuvertureJeudi;
        this._HoraireOuvertureVendredi = _HoraireOuvertureVendredi;
        this._HoraireOuvertureSamedi = _HoraireOuvertureSamedi;
        this._OuverturesExceptionnelles = _OuverturesExceptionnelles;
        this._Services = _Services;
    }

    /**
     * Gives data binding a way to create an empty Store, whose fields are all null and whose
     * _MagasinOuvert is false.
     */
    public Store(){}
    //</editor-fold>

    //<editor-fold desc="Parcel">
    protected Store(Parcel in) {
        this._Id = in.readString();
        this._Name = in.readString();
        this._CodeMagasin = in.readString();
        this._CodeService = in.readString();
        this._CodeBranche = in.readString();
        this._CodeEnseigne = in.readString();
        this._PhotoUrl = in.readString();
        this._IsECH = in.readString();
        this._IsDrive = in.readString();
        this._IsRetrait = in.readString();
        this._IsLad = in.readString();
        this._Latitude = in.readString();
        this._Longitude = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        this._MagasinOuvert = in.readByte() != 0;
        this._HoraireOuvertureDimanche = in.readString();
        this._HoraireOuvertureLundi = in.readString();
        this._HoraireOuvertureMardi = in.readString();
        this._HoraireOuvertureMercredi = in.readString();
        this._HoraireOuvertureJeudi = in.readString();
        this._HoraireOuvertureVendredi = in.readString();
        this._HoraireOuvertureSamedi = in.readString();
        this._OuverturesExceptionnelles = in.readString();
        // Nested objects are read with the class loader of their own type so the Parcel can
        // instantiate them; readValue also restores a null _Adresse as null, because writeValue
        // records a type tag before the value.
        this._Services = in.readParcelable(StoreServices.class.getClassLoader());
        this._Adresse = (Address) in.readValue(Address.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild Store objects and arrays from a Parcel; without it,
     * unparcelling a Store fails.
     */
    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 24 fields, _Adresse included, so a Store sent through a Parcel keeps its address
     * whichever constructor first built it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order identical to Store(Parcel).
        dest.writeString(this._Id);
        dest.writeString(this._Name);
        dest.writeString(this._CodeMagasin);
        dest.writeString(this._CodeService);
        dest.writeString(this._CodeBranche);
        dest.writeString(this._CodeEnseigne);
        dest.writeString(this._PhotoUrl);
        dest.writeString(this._IsECH);
        dest.writeString(this._IsDrive);
        dest.writeString(this._IsRetrait);
        dest.writeString(this._IsLad);
        dest.writeString(this._Latitude);
        dest.writeString(this._Longitude);
        dest.writeByte((byte) (this._MagasinOuvert ? 1 : 0));
        dest.writeString(this._HoraireOuvertureDimanche);
        dest.writeString(this._HoraireOuvertureLundi);
        dest.writeString(this._HoraireOuvertureMardi);
        dest.writeString(this._HoraireOuvertureMercredi);
        dest.writeString(this._HoraireOuvertureJeudi);
        dest.writeString(this._HoraireOuvertureVendredi);
        dest.writeString(this._HoraireOuvertureSamedi);
        dest.writeString(this._OuverturesExceptionnelles);
        // writeParcelable records the StoreServices class name along with its contents, and
        // writeValue records a type tag, so both objects can be rebuilt; a null value for either
        // is written and read back as null.
        dest.writeParcelable(this._Services, flags);
        dest.writeValue(this._Adresse);
    }
    //</editor-fold>
}
