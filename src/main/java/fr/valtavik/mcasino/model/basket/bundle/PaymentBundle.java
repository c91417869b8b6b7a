package fr.valtavik.mcasino.model.basket.bundle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the delivery day, time slot, phone number and htmlSips between Android components.
 */
public class PaymentBundle implements Parcelable {


    private String Jour;

    private String Horaire;

    private String Telephone;

    private String htmlSips;

    /**
     * htmlSips is not a constructor argument; it stays null until setHtmlSips is called, and a
     * null is written and read back as null.
     */
    public PaymentBundle(String jour, String horaire, String telephone) {
        Jour = jour;
        Horaire = horaire;
        Telephone = telephone;
    }


    public String getJour() {
        return Jour;
    }

    public void setJour(String jour) {
        Jour = jour;
    }

    public String getHoraire() {
        return Horaire;
    }

    public void setHoraire(String horaire) {
        Horaire = horaire;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public String getHtmlSips() {
        return htmlSips;
    }

    public void setHtmlSips(String htmlSips) {
        this.htmlSips = htmlSips;
    }

        /*
         * Parcelable interface must also have a static field called CREATOR,
         * which is an object implementing the Parcelable.Creator interface.
         * Used to un-marshal or de-serialize object from Parcel.
         */
    public static final Parcelable.Creator<PaymentBundle> CREATOR =
            new Parcelable.Creator<PaymentBundle>() {
                public PaymentBundle createFromParcel(Parcel in) {
                    return new PaymentBundle(in);
                }

                public PaymentBundle[] newArray(int size) {
                    return new PaymentBundle[size];
                }
            };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; adding,
        // removing or reordering a field in one place without the other shifts every later value.
        dest.writeString(Jour);
        dest.writeString(Horaire);
        dest.writeString(Telephone);
        dest.writeString(htmlSips);
    }

    /*
     * Fields are read in the order in which they were written
     * to the Parcel in writeToParcel.
     */
    protected PaymentBundle(Parcel in) {
        this.Jour = in.readString();
        this.Horaire = in.readString();
        this.Telephone = in.readString();
        this.htmlSips = in.readString();
    }

}
