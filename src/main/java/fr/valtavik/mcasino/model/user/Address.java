/*
 * Stores a postal address as eight strings that Jackson maps to JSON keys with a leading
 * underscore, and that Android can pass between components through Java serialization or as a
 * Parcel. Three formatting methods build display text from the street lines, postal code and city,
 * leaving out country, phone and fax. writeToParcel writes the eight strings in a fixed order, and
 * the Parcel constructor reads them back in that same order through readFromParcel; CREATOR is the
 * entry point Android uses to rebuild instances.
 */
package fr.valtavik.mcasino.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.utils.ToolBox;

import java.io.Serializable;

public class Address implements Serializable, Parcelable {

    /**
     * Fixed so that serialized forms written by one build can be read by another while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -5871072526621968331L;

    private long addressIdDb;

    /**
     * Jackson pairs each unannotated setter with the annotated getter of the same property, so the
     * underscore key names also apply when reading JSON.
     */
    @JsonProperty("_Id")
    public String get_Id() {
        return _Id;
    }

    public void set_Id(String _Id) {
        this._Id = _Id;
    }

    private String _Id;
    // street
    private String _Line1;
    private String _Line2;
    // codePostal
    private String _CodePostale;
    // city
    private String _Ville;
    // Country
    private String _Pays;
    // phone
    private String _Telephone;
    // fax
    private String _Fax;


    /**
     * Used by Jackson, which then fills the fields through the setters; until then every field is
     * null.
     */
    public Address() {
    }

    // AddressType is accepted but not stored
    public Address(String Id, String Telephone, String Fax, String Line1, String Line2, String CodePostale, String Ville, String Pays,
                   Integer AddressType) {
        super();
        this._Id = Id;
        this._Telephone = Telephone;
        this._Fax = Fax;
        this._Line1 = Line1;
        this._Line2 = Line2;
        this._CodePostale = CodePostale;
        this._Ville = Ville;
        this._Pays = Pays;
    }


    @JsonProperty("_Line1")
    public String get_Line1() {
        return _Line1;
    }

    public void set_Line1(String _Line1) {
        this._Line1 = _Line1;
    }

    @JsonProperty("_Line2")
    public String get_Line2() {
        return _Line2;
    }

    public void set_Line2(String _Line2) {
        this._Line2 = _Line2;
    }

    @JsonProperty("_CodePostale")
    public String get_CodePostale() {
        return _CodePostale;
    }

    public void set_CodePostale(String _CodePostale) {
        this._CodePostale = _CodePostale;
    }

    @JsonProperty("_Ville")
    public String get_Ville() {
        return _Ville;
    }

    public void set_Ville(String _Ville) {
        this._Ville = _Ville;
    }

    @JsonProperty("_Pays")
    public String get_Pays() {
        return _Pays;
    }

    public void set_Pays(String _Pays) {
        this._Pays = _Pays;
    }

    @JsonProperty("_Telephone")
    public String get_Telephone() {
        return _Telephone;
    }

    public void set_Telephone(String _Telephone) {
        this._Telephone = _Telephone;
    }

    @JsonProperty("_Fax")
    public String get_Fax() {
        return _Fax;
    }

    public void set_Fax(String _Fax) {
        this._Fax = _Fax;
    }

    /**
     * Gives an empty string when _Line1 is null; otherwise the parts are joined with newlines,
     * e.g. Line1 "3 rue X", Line2 "Bat B", CodePostale "69001", Ville "Lyon" gives "3 rue X\nBat
     * B\n69001 Lyon".
     */
    @Override
    public String toString() {
        final String test;
        if (_Line1 == null) {
            test = "";
        } else {
            StringBuilder adressToShow = new StringBuilder(_Line1);
            adressToShow.append("\n");
            // Line2 is skipped when ToolBox.isNotNullOrEmpty rejects it or when it is only a
            // newline, so no blank line appears between street and city.
            if (ToolBox.isNotNullOrEmpty(_Line2) && !_Line2.equalsIgnoreCase("\n")) {
                adressToShow.append(_Line2);
                adressToShow.append("\n");
            }
            adressToShow.append(_CodePostale).append(" ").append(_Ville);
            test = adressToShow.toString();
        }
        return test;
    }

    /**
     * Same parts as toString but separated by spaces, e.g. "3 rue X", no Line2, "69001", "Lyon"
     * gives "3 rue X 69001 Lyon"; here Line2 is kept whenever it is non-null and non-empty, with
     * no newline filter.
     */
    public String toOneLineString() {
        StringBuilder adressToShow = new StringBuilder(_Line1);
        adressToShow.append(" ");
        if (_Line2 != null && !_Line2.isEmpty()) {
            adressToShow.append(_Line2);
            adressToShow.append(" ");
        }
        adressToShow.append(_CodePostale).append(" ").append(_Ville);

        return adressToShow.toString();
    }

    /**
     * Returns only the street lines, Line1 and Line2 joined by a space, without postal code or
     * city; when Line2 is absent it returns _Line1 as it is, which may be null.
     */
    public String toOneLine() {
        final String adressToShow;
        if (_Line2 != null && ToolBox.isNotNullOrEmpty(_Line2)) {
            adressToShow = _Line1 + " " + _Line2;
        } else {
            adressToShow = _Line1;
        }
        return adressToShow;
    }

    /**
     * Android looks this field up by name to rebuild Address objects from a Parcel; newArray lets
     * it allocate arrays of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }

    };

    public Address(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the contract for readFromParcel, so adding or moving a field means
        // changing both in step; addressIdDb is not part of the parcel and comes back as 0.
        out.writeString(_Id);
        out.writeString(_Line1);
        out.writeString(_Line2);
        out.writeString(_CodePostale);
        out.writeString(_Ville);
        out.writeString(_Pays);
        out.writeString(_Telephone);
        out.writeString(_Fax);
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; any mismatch would silently shift
     * values into the wrong fields.
     */
    private void readFromParcel(Parcel in) {
        set_Id(in.readString());
        set_Line1(in.readString());
        set_Line2(in.readString());
        set_CodePostale(in.readString());
        set_Ville(in.readString());
        set_Pays(in.readString());
        set_Telephone(in.readString());
        set_Fax(in.readString());
    }
}
