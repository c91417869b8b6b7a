/*
 * Holds one postal address with the contact names and phones tied to it, building details (floor,
 * intercom, elevator), a numeric address type and a few location codes. It is a mutable bean that
 * Jackson reads and writes through the annotated getters. The JSON names are capitalised; most
 * match the field names, and some differ from them, such as DefaultAddress or CodeINSEE. equals
 * and hashCode both cover all eighteen fields with null-safe comparisons, so they stay consistent
 * with each other. The elevator value is kept as text, with boolean helpers that map true and
 * false to "O" and "X".
 */
package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AddressUserVerificationAddress {
    private String Id;
    private String FirstName;
    private String LastName;
    private String Telephone;
    private String MobilePhone;
    private String Line1;
    private String Line2;
    private String CodePostale;
    private String Ville;
    private String Pays;
    private String Floor;
    private String Intercom;
    private String Elevator;
    /**
     * Boxed Integer: an absent type stays null rather than 0, and equals and hashCode treat null
     * as a value of its own.
     */
    private Integer AddressType;
    private String defaultAddress;
    private String zoneTransport;
    private String codeInsee;
    private String commune;


    /**
     * Leaves every field null; a mapper or caller then fills the object through the setters.
     */
    public AddressUserVerificationAddress() {
    }

    /**
     * Copies all eighteen fields one by one. Each is a String or Integer, both immutable, so the
     * copy and the source share no state that either can change. A null argument throws
     * NullPointerException on the first read.
     */
    public AddressUserVerificationAddress(AddressUserVerificationAddress addr) {
        this.Id = addr.Id;
        this.FirstName = addr.FirstName;
        this.LastName = addr.LastName;
        this.Telephone = addr.Telephone;
        this.MobilePhone = addr.MobilePhone;
        this.Line1 = addr.Line1;
        this.Line2 = addr.Line2;
        this.CodePostale = addr.CodePostale;
        this.Ville = addr.Ville;
        this.Pays = addr.Pays;
        this.Floor = addr.Floor;
        this.Intercom = addr.Intercom;
        this.Elevator = addr.Elevator;
        this.AddressType = addr.AddressType;
        this.defaultAddress = addr.defaultAddress;
        this.zoneTransport = addr.zoneTransport;
        this.codeInsee = addr.codeInsee;
        this.commune = addr.commune;
    }

    /**
     * Sets fourteen fields and leaves defaultAddress, zoneTransport, codeInsee and commune null.
     * Parameters are positional with lastName before firstName, and all but the last are Strings,
     * so the compiler cannot catch two swapped arguments.
     */
    public AddressUserVerificationAddress(String id, String lastName, String firstName, String telephone, String mobilePhone, String line1, String line2, String codePostale, String ville, String pays, String floor, String intercom, String elevator, Integer addressType) {
        Id = id;
        FirstName = firstName;
        LastName = lastName;
        Telephone = telephone;
        MobilePhone = mobilePhone;
        Line1 = line1;
        Line2 = line2;
        CodePostale = codePostale;
        Ville = ville;
        Pays = pays;
        Floor = floor;
        Intercom = intercom;
        Elevator = elevator;
        AddressType = addressType;
    }

    /**
     * Sets sixteen fields and leaves codeInsee and commune null. It takes them in a different
     * order from the fourteen-argument constructor: addressType comes right after pays, then the
     * phones and building details. Both constructors share the lastName-before-firstName order.
     */
    public AddressUserVerificationAddress(String id, String lastName, String firstName, String line1, String line2, String codePostale, String ville, String pays, Integer addressType, String telephone, String mobilePhone, String floor, String intercom, String elevator, String defaultAddress, String zoneTransport){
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        AddressUserVerificationAddress that = (AddressUserVerificationAddress) o;

        // Each check passes when both sides are null or both are equal, and fails when only one
        // side is null. Example: Id null here and "A" there returns false at this line.
        if (Id != null ? !Id.equals(that.Id) : that.Id != null) return false;
        if (LastName != null ? !LastName.equals(that.LastName) : that.LastName != null) return false;
        if (FirstName != null ? !FirstName.equals(that.FirstName) : that.FirstName != null) return false;
        if (Line1 != null ? !Line1.equals(that.Line1) : that.Line1 != null) return false;
        if (Line2 != null ? !Line2.equals(that.Line2) : that.Line2 != null) return false;
        if (CodePostale != null ? !CodePostale.equals(that.CodePostale) : that.CodePostale != null) return false;
        if (Ville != null ? !Ville.equals(that.Ville) : that.Ville != null) return false;
        if (Pays != null ? !Pays.equals(that.Pays) : that.Pays != null) return false;
        if (AddressType != null ? !AddressType.equals(that.AddressType) : that.AddressType != null) return false;
        if (Telephone != null ? !Telephone.equals(that.Telephone) : that.Telephone != null) return false;
        if (MobilePhone != null ? !MobilePhone.equals(that.MobilePhone) : that.MobilePhone != null) return false;
        if (Floor != null ? !Floor.equals(that.Floor) : that.Floor != null) return false;
        if (Intercom != null ? !Intercom.equals(that.Intercom) : that.Intercom != null) return false;
        if (Elevator != null ? !Elevator.equals(that.Elevator) : that.Elevator != null) return false;
        if (defaultAddress != null ? !defaultAddress.equals(that.defaultAddress) : that.defaultAddress != null)
            return false;
        if (codeInsee != null ? !codeInsee.equals(that.codeInsee) : that.codeInsee != null) return false;
        if (commune != null ? !commune.equals(that.commune) : that.commune != null) return false;
        // The last field's result is returned directly instead of tested. A field added to
        // hashCode must also be compared here, or two equal objects could get different hash
        // codes.
        return zoneTransport != null ? zoneTransport.equals(that.zoneTransport) : that.zoneTransport == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, each step computing result = 31 * result +
        // fieldHash, with null counting as 0. Example: with only Id = "A" set, the start is 65 and
        // each of the seventeen later steps multiplies by 31, with int overflow wrapping silently.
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
        this.Line1 = line1;
    }

    @JsonProperty("Line2")
    public String getLine2() {
        return Line2;
    }

    public void setLine2(String line2) {
        this.Line2 = line2;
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
        Floor = floor;
    }

    @JsonProperty("Intercom")
    public String getIntercom() {
        return Intercom;
    }

    public void setIntercom(String intercom) {
        Intercom = intercom;
    }

    @JsonProperty("Elevator")
    public String getElevator() {
        return Elevator;
    }

    @JsonIgnore
    public boolean isElevator() {
        return "O".equalsIgnoreCase(Elevator);
    }

    public void setElevator(String elevator) {
        Elevator = elevator;
    }

    @JsonIgnore
    public void setElevator(boolean elevator) {
        this.Elevator = (elevator ? "O" : "X");
    }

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
     * The JSON name is CodeINSEE, which differs in case from the field, and JSON input must use
     * this exact spelling for the value to reach setCodeInsee.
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
}
