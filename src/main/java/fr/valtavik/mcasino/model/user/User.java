/*
 * Holds a user profile as a mutable bean: contact details, card number, password, birthday and
 * preferences, plus four lists of addresses, favourite products, application types and marketing
 * options. It extends CasinoErrorCode, and Jackson maps the properties here through the annotated
 * getters, ignoring unknown input properties. The no-argument constructor starts the four lists
 * empty, while the full constructor and the setters store the given list references, which may be
 * null. Getters return those same lists, so changes a caller makes to them show up in the user.
 */
package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.model.CasinoErrorCode;
import fr.valtavik.mcasino.model.marketing.MarketingOption;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)

public class User extends CasinoErrorCode {


    private List<AddressUser> Adresses;
    private List<String> FavoriteProducts;
    private List<String> ApplicationTypes;
    private List<MarketingOption> MarketingCharacteristics;
    private String Email;
    private String FirstName;
    private String LastName;
    private String CardNumber;
    /**
     * Boxed Boolean, so an unset choice stays null and differs from false.
     */
    private Boolean UseEcoBasket;
    private String HomePhone;
    private String Password;
    private String Civilite;
    /**
     * Birthday is kept as plain text; no format is checked in this class.
     */
    private String Birthday;
    private String MobilePhone;
    private String FavoriteStore;
    private String CSHOrderInProcess;


    /**
     * With these empty lists, a user read from JSON that omits, say, FavoriteProducts still
     * returns an empty list rather than null. An explicit null in the JSON still replaces a list
     * through its setter, and the scalar fields stay null.
     */
    public User() {
        this.Adresses = new ArrayList<>();
        this.FavoriteProducts = new ArrayList<>();
        this.ApplicationTypes = new ArrayList<>();
        this.MarketingCharacteristics = new ArrayList<>();
    }

    /**
     * Parameter order differs from the field order: civilite comes fourth, birthday seventh and
     * Password last. No list is copied or checked, so a null list argument stays null, unlike in
     * the no-argument constructor.
     */
    public User(String email, String firstName, String lastName, String civilite, String cardNumber, Boolean useEcoBasket, String birthday, List<AddressUser> adresses, String homePhone, String mobilePhone, List<String> favoriteProducts, String favoriteStore, String CSHOrderInProcess, List<String> applicationTypes, List<MarketingOption> marketingCharacteristics, String Password) {
        Email = email;
        FirstName = firstName;
        LastName = lastName;
        CardNumber = cardNumber;
        UseEcoBasket = useEcoBasket;
        Adresses = adresses;
        HomePhone = homePhone;
        FavoriteProducts = favoriteProducts;
        // The parameters Password and CSHOrderInProcess share their field's name, so this. is
        // required here and at the CSHOrderInProcess line. A bare assignment would set the
        // parameter to itself and leave the field null.
        this.Password = Password;
        Civilite = civilite;
        Birthday = birthday;
        MobilePhone = mobilePhone;
        FavoriteStore = favoriteStore;
        this.CSHOrderInProcess = CSHOrderInProcess;
        ApplicationTypes = applicationTypes;
        MarketingCharacteristics = marketingCharacteristics;
    }

    @JsonProperty("Email")
    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    @JsonProperty("FirstName")
    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    @JsonProperty("LastName")
    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }


    @JsonProperty("CardNumber")
    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    @JsonProperty("UseEcoBasket")
    public Boolean getUseEcoBasket() {
        return UseEcoBasket;
    }

    public void setUseEcoBasket(Boolean useEcoBasket) {
        UseEcoBasket = useEcoBasket;
    }

    @JsonProperty("Adresses")
    public List<AddressUser> getAdresses() {
        return Adresses;
    }

    public void setAdresses(List<AddressUser> adresses) {
        Adresses = adresses;
    }


    @JsonProperty("HomePhone")
    public String getHomePhone() {
        return HomePhone;
    }

    public void setHomePhone(String homePhone) {
        HomePhone = homePhone;
    }


    @JsonProperty("FavoriteProducts")
    public List<String> getFavoriteProducts() {
        return FavoriteProducts;
    }

    public void setFavoriteProducts(List<String> favoriteProducts) {
        FavoriteProducts = favoriteProducts;
    }

    /**
     * Password is exposed like any other property, so serialising a User writes its value into the
     * JSON output.
     */
    @JsonProperty("Password")
    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    @JsonProperty("Civilite")
    public String getCivilite() {
        return Civilite;
    }

    public void setCivilite(String civilite) {
        Civilite = civilite;
    }

    @JsonProperty("Birthday")
    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    @JsonProperty("MobilePhone")
    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    @JsonProperty("FavoriteStore")
    public String getFavoriteStore() {
        return FavoriteStore;
    }

    public void setFavoriteStore(String favoriteStore) {
        FavoriteStore = favoriteStore;
    }

    @JsonProperty("CSHOrderInProcess")
    public String getCSHOrderInProcess() {
        return CSHOrderInProcess;
    }

    /**
     * The parameter's lower-case first letter keeps it distinct from the field, so the bare
     * assignment reaches the field.
     */
    public void setCSHOrderInProcess(String cSHOrderInProcess) {
        CSHOrderInProcess = cSHOrderInProcess;
    }

    @JsonProperty("ApplicationTypes")
    public List<String> getApplicationTypes() {
        return ApplicationTypes;
    }

    public void setApplicationTypes(List<String> applicationTypes) {
        ApplicationTypes = applicationTypes;
    }

    @JsonProperty("MarketingCharacteristics")
    public List<MarketingOption> getMarketingCharacteristics() {
        return MarketingCharacteristics;
    }

    public void setMarketingCharacteristics(List<MarketingOption> marketingCharacteristics) {
        MarketingCharacteristics = marketingCharacteristics;
    }

}
