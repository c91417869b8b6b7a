/*
 * Holds a customer address with names, phones and access details, bound to JSON by Jackson under
 * capitalised keys and carried between Android components as a Parcel. Instances come from
 * Jackson, from five public constructors, or from the Parcel constructor through CREATOR; the
 * constructors differ in which fields they fill, and the fields they skip stay null. equals and
 * hashCode both cover all eighteen fields with null-safe checks, so two objects differing only in,
 * say, commune are not equal. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package fr.valtavik.mcasino.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson skips JSON keys that have no matching property instead of failing, so extra keys in the
 * payload do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressUser implements Parcelable {

    /**
     * Address identifier
     */
    private String Id;

    /**
     * Client last name
     */
    private String LastName;

    /**
     * Client first name
     */
    private String FirstName;

    /**
     * The first line of the Address
     */
    private String Line1;

    /**
     * The second line of the Address.
     */
    private String Line2;

    /**
     * The CodePostale
     */
    private String CodePostale;

    /**
     * The ville
     */
    private String Ville;

    /**
     * The pays
     */
    private String Pays;

    /**
     * The type of this address. 1:adresse de livraison, 2:adresse de facturation
     */
    private Integer AddressType;

    /**
     * The Telephone of the customer.
     */
    private String Telephone;

    /**
     * The mobile number of the customer.
     */
    private String MobilePhone;

    /**
     * The floor
     */
    private String Floor;

    /**
     * The intercom
     */
    private String Intercom;

    /**
     * The elevator
     */
    private Boolean Elevator;

    /**
     * The DefaultAddress
     */
    private String defaultAddress;

    /**
     * The transport zone
     */
    private String zoneTransport;

    /**
     * The codeInsee
     */
    private String codeInsee;

    /**
     * The commune
     */
    private String commune;

    /**
     * Default constructor
     */
    public AddressUser() {
    }

    /**
     * Copy constructor
     */
    public AddressUser(AddressUser clone) {
        // Assigns all eighteen fields from the source, sharing its String and boxed references,
        // which cannot be changed; a null source throws NullPointerException.
        this.Id = clone.Id;
        this.FirstName = clone.FirstName;
        this.LastName = clone.LastName;
        this.Telephone = clone.Telephone;
        this.MobilePhone = clone.MobilePhone;
        this.Line1 = clone.Line1;
        this.Line2 = clone.Line2;
        this.CodePostale = clone.CodePostale;
        this.Ville = clone.Ville;
        this.Pays = clone.Pays;
        this.Floor = clone.Floor;
        this.Intercom = clone.Intercom;
        this.Elevator = clone.Elevator;
        this.AddressType = clone.AddressType;
        this.defaultAddress = clone.defaultAddress;
        this.zoneTransport = clone.zoneTransport;
        this.commune = clone.commune;
        this.codeInsee = clone.codeInsee;
    }

    /**
     * Builds an address from a verification address
     */
    public AddressUser(AddressUserVerificationAddress clone) {
        // Copies every field through the source's getters; AddressList uses this to turn each
        // entry read under Adresses into an AddressUser. A null source throws
        // NullPointerException.
        this.Id = clone.getId();
        this.FirstName = clone.getFirstName();
        this.LastName = clone.getLastName();
        this.Telephone = clone.getTelephone();
        this.MobilePhone = clone.getMobilePhone();
        this.Line1 = clone.getLine1();
        this.Line2 = clone.getLine2();
        this.CodePostale = clone.getCodePostale();
        this.Ville = clone.getVille();
        this.Pays = clone.getPays();
        this.Floor = clone.getFloor();
        this.Intercom = clone.getIntercom();
        this.Elevator = clone.isElevator();
        this.AddressType = clone.getAddressType();
        this.defaultAddress = clone.getDefaultAddress();
        this.zoneTransport = clone.getZoneTransport();
        this.commune = clone.getCommune();
        this.codeInsee = clone.getCodeInsee();
    }

    /**
     * Constructor with id, name, telephone and address data.
     */
    public AddressUser(String Id, String LastName, String FirstName, String Telephone, String MobilePhone, String Line1, String Line2,
                       String CodePostale, String Ville, String Pays, String Floor, String Intercom, Boolean Elevator,
                       Integer AddressType) {
        // Leaves defaultAddress, zoneTransport, codeInsee and commune null; Telephone and
        // MobilePhone come right after the names in this signature.
        this.Id = Id;
        this.FirstName = FirstName;
        this.LastName = LastName;
        this.Telephone = Telephone;
        this.MobilePhone = MobilePhone;
        this.Line1 = Line1;
        this.Line2 = Line2;
        this.CodePostale = CodePostale;
        this.Ville = Ville;
        this.Pays = Pays;
        this.Floor = Floor;
        this.Intercom = Intercom;
        this.Elevator = Elevator;
        this.AddressType = AddressType;
    }


    public AddressUser(String id, String lastName, String firstName,
                       String line1, String line2, String codePostale, String ville, String pays, Integer addressType, String telephone, String mobilePhone, String floor, String intercom, Boolean elevator, String defaultAddress, String zoneTransport) {
        // Fills sixteen fields and leaves codeInsee and commune null. Its parameter order differs
        // from the fourteen-argument constructor, with address lines before phones, and since they
        // are all Strings a mixed-up call still compiles.
        this.Id = id;
        this.LastName = lastName;
        this.FirstName = firstName;
        this.Line1 = line1;
        this.Line2 = line2;
        this.CodePostale = codePostale;
        this.Ville = ville;
        this.Pays = pays;
        this.AddressType = addressType;
        this.Telephone = telephone;
        this.MobilePhone = mobilePhone;
        this.Floor = floor;
        this.Intercom = intercom;
        this.Elevator = elevator;
        this.defaultAddress = defaultAddress;
        this.zoneTransport = zoneTransport;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Identity short-circuits first; requiring the exact same class means an instance of a
        // subclass never equals a plain AddressUser.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddressUser that = (AddressUser) o;

        // Each check treats two nulls as equal and null against a value as different, e.g. Id null
        // against "A1" returns false.
        if (Id != null ? !Id.equals(that.Id) : that.Id != null) return false;
        if (LastName != null ? !LastName.equals(that.LastName) : that.LastName != null)
            return false;
        if (FirstName != null ? !FirstName.equals(that.FirstName) : that.FirstName != null)
            return false;
        if (Line1 != null ? !Line1.equals(that.Line1) : that.Line1 != null) return false;
        if (Line2 != null ? !Line2.equals(that.Line2) : that.Line2 != null) return false;
        if (CodePostale != null ? !CodePostale.equals(that.CodePostale) : that.CodePostale != null)
            return false;
        if (Ville != null ? !Ville.equals(that.Ville) : that.Ville != null) return false;
        if (Pays != null ? !Pays.equals(that.Pays) : that.Pays != null) return false;
        if (AddressType != null ? !AddressType.equals(that.AddressType) : that.AddressType != null)
            return false;
        if (Telephone != null ? !Telephone.equals(that.Telephone) : that.Telephone != null)
            return false;
        if (MobilePhone != null ? !MobilePhone.equals(that.MobilePhone) : that.MobilePhone != null)
            return false;
        if (Floor != null ? !Floor.equals(that.Floor) : that.Floor != null) return false;
        if (Intercom != null ? !Intercom.equals(that.Intercom) : that.Intercom != null)
            return false;
        if (Elevator != null ? !Elevator.equals(that.Elevator) : that.Elevator != null)
            return false;
        if (defaultAddress != null ? !defaultAddress.equals(that.defaultAddress) : that.defaultAddress != null)
            return false;
        if (commune != null ? !commune.equals(that.commune) : that.commune != null)
            return false;
        if (codeInsee != null ? !codeInsee.equals(that.codeInsee) : that.codeInsee != null)
            return false;
        return zoneTransport != null ? zoneTransport.equals(that.zoneTransport) : that.zoneTransport == null;

    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds the same eighteen fields equals uses with the usual 31 multiplier, null counting
        // as 0, so equal objects hash alike and int overflow just wraps; e.g. Id "a" (97) then
        // LastName "b" (98) gives 31 * 97 + 98 = 3105 after two steps.
        int result = Id != null ? Id.hashCode() : 0;
        result = 31 * result + (LastName != null ? LastName.hashCode() : 0);
        result = 31 * result + (FirstName != null ? FirstName.hashCode() : 0);
        result = 31 * result + (Line1 != null ? Line1.hashCode() : 0);
        result = 31 * result + (Line2 != null ? Line2.hashCode() : 0);
        result = 31 * result + (CodePostale != null ? CodePostale.hashCode() : 0);
        result = 31 * result + (Ville != null ? Ville.hashCode() : 0);
        result = 31 * result + (Pays != null ? Pays.hashCode() : 0);
        result = 31 * result + (AddressType != null ? AddressType.hashCode() : 0);
        result = 31 * result + (Telephone != null ? Telephone.hashCode() : 0);
        result = 31 * result + (MobilePhone != null ? MobilePhone.hashCode() : 0);
        result = 31 * result + (Floor != null ? Floor.hashCode() : 0);
        result = 31 * result + (Intercom != null ? Intercom.hashCode() : 0);
        result = 31 * result + (Elevator != null ? Elevator.hashCode() : 0);
        result = 31 * result + (defaultAddress != null ? defaultAddress.hashCode() : 0);
        result = 31 * result + (zoneTransport != null ? zoneTransport.hashCode() : 0);
        result = 31 * result + (codeInsee != null ? codeInsee.hashCode() : 0);
        result = 31 * result + (commune != null ? commune.hashCode() : 0);
        return result;
    }

    /**
     * Jackson pairs each unannotated setter with the annotated getter of the same property, so
     * these capitalised names are used when reading JSON as well as writing it.
     */
    @JsonProperty("Id")
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    @JsonProperty("LastName")
    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    @JsonProperty("FirstName")
    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    @JsonProperty("Line1")
    public String getLine1() {
        return Line1;
    }

    public void setLine1(String line1) {
        Line1 = line1;
    }

    @JsonProperty("Line2")
    public String getLine2() {
        return Line2;
    }

    public void setLine2(String line2) {
        Line2 = line2;
    }

    @JsonProperty("CodePostale")
    public String getCodePostale() {
        return CodePostale;
    }

    public void setCodePostale(String codePostale) {
        CodePostale = codePostale;
    }

    @JsonProperty("Ville")
    public String getVille() {
        return Ville;
    }

    public void setVille(String ville) {
        Ville = ville;
    }

    @JsonProperty("Pays")
    public String getPays() {
        return Pays;
    }

    public void setPays(String pays) {
        Pays = pays;
    }

    @JsonProperty("AddressType")
    public Integer getAddressType() {
        return AddressType;
    }

    public void setAddressType(Integer addressType) {
        AddressType = addressType;
    }

    @JsonProperty("Telephone")
    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    @JsonProperty("MobilePhone")
    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    @JsonProperty("Floor")
    public String getFloor() {
        return Floor;
    }

    public void setFloor(String floor) {
        this.Floor = floor;
    }

    @JsonProperty("Intercom")
    public String getIntercom() {
        return Intercom;
    }

    public void setIntercom(String intercom) {
        this.Intercom = intercom;
    }

    /**
     * Boxed, so null means no value was given, which stays distinct from false, and the Parcel
     * code carries that null through.
     */
    @JsonProperty("Elevator")
    public Boolean getElevator() {
        return Elevator;
    }

    public void setElevator(Boolean elevator) {
        Elevator = elevator;
    }

    /**
     * Kept as text rather than a Boolean, and equals compares it as a String.
     */
    @JsonProperty("DefaultAddress")
    public String getDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(String defaultAddress) {
        this.defaultAddress = defaultAddress;
    }


    @JsonProperty("ZoneTransport")
    public String getZoneTransport() {
        return zoneTransport;
    }

    public void setZoneTransport(String zoneTransport) {
        this.zoneTransport = zoneTransport;
    }


    /**
     * The JSON key is CodeINSEE while the Java property is codeInsee.
     */
    @JsonProperty("CodeINSEE")
    public String getCodeInsee() {
        return codeInsee;
    }

    public void setCodeInsee(String codeInsee) {
        this.codeInsee = codeInsee;
    }

    @JsonProperty("Commune")
    public String getCommune() {
        return commune;
    }

    public void setCommune(String commune) {
        this.commune = commune;
    }


    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field by field; writeString accepts null
        // Strings.
        dest.writeString(this.Id);
        dest.writeString(this.LastName);
        dest.writeString(this.FirstName);
        dest.writeString(this.Line1);
        dest.writeString(this.Line2);
        dest.writeString(this.CodePostale);
        dest.writeString(this.Ville);
        dest.writeString(this.Pays);
        // writeValue tags the value with its type, so a null Integer or Boolean survives the round
        // trip, which writeInt or writeByte could not carry.
        dest.writeValue(this.AddressType);
        dest.writeString(this.Telephone);
        dest.writeString(this.MobilePhone);
        dest.writeString(this.Floor);
        dest.writeString(this.Intercom);
        dest.writeValue(this.Elevator);
        dest.writeString(this.defaultAddress);
        dest.writeString(this.zoneTransport);
        dest.writeString(this.codeInsee);
        dest.writeString(this.commune);
    }

    /**
     * Android finds this field by name when unparcelling; newArray lets it allocate typed arrays.
     */
    public static final Parcelable.Creator<AddressUser> CREATOR = new Parcelable.Creator<AddressUser>() {
        @Override
        public AddressUser createFromParcel(Parcel source) {
            return new AddressUser(source);
        }

        @Override
        public AddressUser[] newArray(int size) {
            return new AddressUser[size];
        }
    };

    /**
     * Used by CREATOR; reads the eighteen values in exactly the order writeToParcel wrote them.
     */
    protected AddressUser(Parcel in) {
        this.Id = in.readString();
        this.LastName = in.readString();
        this.FirstName = in.readString();
        this.Line1 = in.readString();
        this.Line2 = in.readString();
        this.CodePostale = in.readString();
        this.Ville = in.readString();
        this.Pays = in.readString();
        // readValue returns an Object, so the cast restores the Integer, null included; the class
        // loader is passed to resolve the boxed type.
        this.AddressType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.Telephone = in.readString();
        this.MobilePhone = in.readString();
        this.Floor = in.readString();
        this.Intercom = in.readString();
        this.Elevator = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.defaultAddress = in.readString();
        this.zoneTransport = in.readString();
        this.codeInsee = in.readString();
        this.commune = in.readString();
    }
}
