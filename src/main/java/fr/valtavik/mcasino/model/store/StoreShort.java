/*
 * Holds a store summary that is filled from JSON through the annotated getters and setters, stored
 * as a row of the storeshort table, and passed between Android components as a Parcelable.
 * Coordinates exist twice: as API strings (_Latitude, _Longitude) and as indexed double columns.
 * setLatLongForDB copies the strings into the columns, and the lazy getters rebuild the strings
 * from the columns. Setting the branch or brand code also refreshes the cached Brand and
 * brandCode, which back the logo, name and pin resource getters. writeToParcel and getFromParcel
 * must keep the same field order.
 */
package fr.valtavik.mcasino.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.user.Address;

import java.io.Serializable;

@DatabaseTable(tableName = "storeshort")
public class StoreShort implements Serializable, Parcelable {
	
	private static final long serialVersionUID = 8507979076124237933L;
	
	// API attributes
	@DatabaseField(id = true)
	private String _Id;
	@DatabaseField private String _Name;
	@DatabaseField private String _CodeMagasin;
	@DatabaseField private String _CodeService;
	@DatabaseField private String _CodeBranche;
	@DatabaseField private String _CodeEnseigne;
	/**
	 * Stored as a serialized blob, so Address has to remain Serializable for rows to load.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE) private Address _Adresse;
	private String _Latitude;
	private String _Longitude;
	private boolean _IsDrive;
	private boolean _IsRetrait;
	private String _Ouvert;
	
	// Other infos
	
	@DatabaseField(index = true) private double latitudeDB;
	/**
	 * Indexed numeric copies of the coordinates, filled only by setLatLongForDB; they default to
	 * 0.0 until then.
	 */
	@DatabaseField(index = true) private double longitudeDB;
	/**
	 * Kept in step with the two code fields by their setters, e.g. branch G and brand 01 give G01.
	 */
	@DatabaseField(index = true) private String brandCode;
	@DatabaseField(index = true) private boolean isMCommerce;
	@DatabaseField(index = true) private boolean isOpenedSunday;
	private Brand brand;
	/**
	 * Not part of the JSON or the table; it is set by callers and carried through the Parcel.
	 */
	private float distance;
	private transient LatLng latLng;
	
	/**
	 * Sets only the API fields, so brand and brandCode stay null because the setters that compute
	 * them are bypassed; getBrand still fills brand on first use.
	 */
	public StoreShort(String _Id, String _Name, String _CodeMagasin, String _CodeService, String _CodeBranche, String _CodeEnseigne,
			Address _Adresse, String _Latitude, String _Longitude, boolean _IsDrive, boolean _IsRetrait, String _Ouvert) {
		super();
		this._Id = _Id;
		this._Name = _Name;
		this._CodeMagasin = _CodeMagasin;
		this._CodeService = _CodeService;
		this._CodeBranche = _CodeBranche;
		this._CodeEnseigne = _CodeEnseigne;
		this._Adresse = _Adresse;
		this._Latitude = _Latitude;
		this._Longitude = _Longitude;
		this._IsDrive = _IsDrive;
		this._IsRetrait = _IsRetrait;
		this._Ouvert = _Ouvert;
	}
	
	// Constructor neeeded by ORMLite
	public StoreShort() {}
	
	/**
	 * Rebuilds the object in the order writeToParcel wrote it; CREATOR uses this constructor.
	 */
	public StoreShort(Parcel in) {
		getFromParcel(in);
	}
	
	@JsonProperty("_Id") public String get_Id() {
		return _Id;
	}

	public void set_Id(String id) {
		this._Id = id;
	}

	@JsonProperty("_Name") public String get_Name() {
		return _Name;
	}

	public void set_Name(String _name) {
		this._Name = _name;
	}

	@JsonProperty("_CodeMagasin") public String get_CodeMagasin() {
		return _CodeMagasin;
	}

	public void set_CodeMagasin(String _codeMagasin) {
		this._CodeMagasin = _codeMagasin;
	}

	@JsonProperty("_CodeService") public String get_CodeService() {
		return _CodeService;
	}

	public void set_CodeService(String _codeService) {
		this._CodeService = _codeService;
	}

	@JsonProperty("_CodeBranche") public String get_CodeBranche() {
		return _CodeBranche;
	}

	/**
	 * Recomputes brand from both codes each time, so whichever of the two code setters runs last
	 * leaves brand and brandCode consistent with both values.
	 */
	public void set_CodeBranche(String _codeBranche) {
		this._CodeBranche = _codeBranche;
		this.brand = Brand.getBrand(_CodeBranche, _CodeEnseigne);
		this.brandCode = Brand.getBrandCode(_CodeBranche, _CodeEnseigne);
	}

	@JsonProperty("_CodeEnseigne") public String get_CodeEnseigne() {
		return _CodeEnseigne;
	}

	public void set_CodeEnseigne(String _codeEnseigne) {
		this._CodeEnseigne = _codeEnseigne;
		this.brand = Brand.getBrand(_CodeBranche, _CodeEnseigne);
		this.brandCode = Brand.getBrandCode(_CodeBranche, _CodeEnseigne);
	}

	@JsonProperty("_IsDrive") public boolean get_IsDrive() {
		return _IsDrive;
	}

	public void set_IsDrive(boolean _isDrive) {
		this._IsDrive = _isDrive;
	}

	@JsonProperty("_IsRetrait") public boolean get_IsRetrait() {
		return _IsRetrait;
	}

	public void set_IsRetrait(boolean _isRetrait) {
		this._IsRetrait = _isRetrait;
	}

	/**
	 * Rows loaded from the table have no string coordinate, so it is rebuilt from latitudeDB and
	 * cached, e.g. 43.7 gives "43.7"; a store never given coordinates yields "0.0".
	 */
	@JsonProperty("_Latitude") public String get_Latitude() {
		if(_Latitude == null) {
			_Latitude = String.valueOf(latitudeDB);
		}
		return _Latitude;
	}

	public void setLatitude(String _latitude) {
		this._Latitude = _latitude;
	}

	@JsonProperty("_Longitude") public String get_Longitude() {
		if(_Longitude == null) {
			_Longitude = String.valueOf(longitudeDB);
		}
		return _Longitude;
	}

	public void setLongitude(String _longitude) {
		this._Longitude = _longitude;
	}
	
	/**
	 * Parses the string coordinates into the indexed columns, so it must run after both strings
	 * are set and before the row is saved for the stored position to match. Double.valueOf throws
	 * NullPointerException on a null string and NumberFormatException on non-numeric text.
	 */
	public void setLatLongForDB() {
		latitudeDB = Double.valueOf(_Latitude);
		longitudeDB = Double.valueOf(_Longitude);
	}

	@JsonProperty("_Adresse") public Address get_Adresse() {
		return _Adresse;
	}

	public void set_Adresse(Address _Adresse) {
		this._Adresse = _Adresse;
	}
	@JsonProperty("_Ouvert") public String get_Ouvert() {
		return _Ouvert;
	}

	public void set_Ouvert(String _Ouvert) {
		this._Ouvert = _Ouvert;
	}
	
	public boolean get_IsMCommerce(){ return isMCommerce; }

    public void set_IsMCommerce(boolean isMcommerce) { isMCommerce = isMcommerce; }

    public boolean get_IsOpenedSunday(){ return isOpenedSunday; }

    public void set_IsOpenedSunday(boolean isOpenedSunday) { this.isOpenedSunday = isOpenedSunday; }

    /**
     * Lazily resolves the Brand when the setters were bypassed, as in the full constructor or when
     * ORMLite loads a row. It stays null for branch codes Brand does not map, and the resource
     * getters below need a non-null result.
     */
    public Brand getBrand() {
		if(brand == null) {
			brand = Brand.getBrand(_CodeBranche, _CodeEnseigne);
		}
		return brand;
	}
	
	public int getLogoResID() { return getBrand().resIDlogo; }
	
	public int getLogoBigResID() { return getBrand().resIDlogoBig; }
	
	public int getNameResID() { return getBrand().resIDname; }
	
	public int getPinID() { return getBrand().resIDpin; }
	
	public float getDistance() { return distance; }

	public void setDistance(float distance) { this.distance = distance; }

	public LatLng getLatLng() { return latLng; }

	public void setLatLng(LatLng latLng) { this.latLng = latLng; }
	
	////////////////////// Implements Parcelable
	
	public int describeContents() { return 0; }
	
    /**
     * The field order here is the wire format read back by getFromParcel. latLng, the DB
     * coordinate columns, brandCode, isMCommerce and isOpenedSunday are not written, so a copy
     * read from the Parcel has their defaults. Each boolean travels as a one-element array.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_Id);
        out.writeString(_Name);
        out.writeString(_CodeMagasin);
        out.writeString(_CodeService);
        out.writeString(_CodeBranche);
        out.writeString(_CodeEnseigne);
        out.writeParcelable(_Adresse, flags);
        out.writeString(_Latitude);
        out.writeString(_Longitude);
        boolean[] isDriveBooleanArr = new boolean[1];
        isDriveBooleanArr[0] = _IsDrive;
        out.writeBooleanArray(isDriveBooleanArr);
        boolean[] isRetraitBooleanArr = new boolean[1];
        isRetraitBooleanArr[0] = _IsRetrait;
        out.writeBooleanArray(isRetraitBooleanArr);
        out.writeString(_Ouvert);
        out.writeFloat(distance);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    	
       public StoreShort createFromParcel(Parcel in) {
           return new StoreShort(in);
       }
    
       public StoreShort[] newArray(int size) {
           return new StoreShort[size];
       }
    };
                 
    /**
     * Goes through the setters, so brand and brandCode are recomputed from the restored codes. The
     * reads must match writeToParcel one for one, or every later field shifts.
     */
    private void getFromParcel(Parcel in) {
    	set_Id(in.readString());
    	set_Name(in.readString());
    	set_CodeMagasin(in.readString());
    	set_CodeService(in.readString());
    	set_CodeBranche(in.readString());
    	set_CodeEnseigne(in.readString());
    	set_Adresse((Address) in.readParcelable(Address.class.getClassLoader()));
    	setLatitude(in.readString());
    	setLongitude(in.readString());
    	boolean[] isDriveBooleanArr = new boolean[1];
    	in.readBooleanArray(isDriveBooleanArr);
    	set_IsDrive(isDriveBooleanArr[0]);
    	boolean[] isRetraitBooleanArr = new boolean[1];
    	in.readBooleanArray(isRetraitBooleanArr);
    	set_IsRetrait(isRetraitBooleanArr[0]);
    	set_Ouvert(in.readString());
    	setDistance(in.readFloat());
    }

}
