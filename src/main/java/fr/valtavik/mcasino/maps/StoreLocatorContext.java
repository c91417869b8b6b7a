/*
 * Holds the store locator's search state: brand, service and opening-time filters, search text,
 * user position, radius, zoom, and the DRV/LAD and m-commerce modes. A shared instance comes from
 * getInstance, and the object can be written to and rebuilt from a Parcel. The filter setters and
 * setCurrentSearch raise contextChanged, which the controller clears after building a request.
 * Only part of the state is written to a Parcel, so the other fields take their defaults in a
 * rebuilt copy.
 */
package fr.valtavik.mcasino.maps;

import android.os.Parcel;
import android.os.Parcelable;

import fr.valtavik.mcasino.model.store.extension.Brand;

public class StoreLocatorContext implements Parcelable {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static StoreLocatorContext instance;

    /**
     * Indexed like Brand.brands or Brand.brandsMCommerce, depending on selectedMCommerce; a true
     * entry at index i selects that brand.
     */
    public boolean selectedFilterByBrand[];
    /**
     * Indexed like Service.services.
     */
    public boolean selectedFilterByServices[];

    // Used to check if there was some modification in a filter
    public boolean contextChanged = false;

    // LAD or DRV
    private boolean isDrv = true;

    public String selectedFilterByOpeningTime;
    /**
     * Radius sent with the user position when one is known; 20.0 by default.
     */
    private double queryRadius = 20.0;

    public String currentSearch;
    public String lastSearch;

    private int mNumberFilterServicesActivated = 0;
    /**
     * Starts at the full size of Brand.brands, so outside m-commerce mode isAllBrandSelected is
     * true by default.
     */
    private int mNumberFilterBrand = Brand.brands.size() ;
    private boolean isInitialSetup = false;

    // userLocation will be null if we do not have the user location
    private Double userLocationLatitude;
    private Double userLocationLongitude;

    private float zoomLevel;

    private boolean selectedMCommerce;
    private boolean selectedProspectus;

    public static final Parcelable.Creator<StoreLocatorContext> CREATOR = new Parcelable.Creator<StoreLocatorContext>() {
        @Override
        public StoreLocatorContext createFromParcel(final Parcel source) {
            return new StoreLocatorContext(source);
        }

        @Override
        public StoreLocatorContext[] newArray(final int size) {
            return new StoreLocatorContext[size];
        }
    };

    /**
     * Defaults are set through the setters, which leaves contextChanged true on a new instance.
     */
    public StoreLocatorContext() {

        //Initialisation
        setSelectedFilterByOpeningTime("filterOpenAll");
        setUserLocationLatitude(null);
        setUserLocationLongitude(null);
        setCurrentSearch("");   // current == last
        setLastSearch("");
        setSelectedMCommerce(false);
    }

    public static StoreLocatorContext getInstance() {
        if (instance == null) {
            instance = new StoreLocatorContext();
        }
        return instance;
    }

    public final void setSelectedFilterByOpeningTime(String val) {
        selectedFilterByOpeningTime = val;
        contextChanged = true;
    }

    public final String getSelectedFilterByOpeningTime() {
        return selectedFilterByOpeningTime;
    }

    public final void setSelectedFilterByBrand(boolean[] val) {
        selectedFilterByBrand = val;
        contextChanged = true;
    }

    public final boolean[] getSelectedFilterByBrand() {
        return selectedFilterByBrand;
    }

    /**
     * Compares the stored brand count, not the array, with the size of the list for the current
     * mode. For example, a count of 5 and a 5-brand list means every brand is selected. The count
     * is set through setNumberFilterBrand and is not derived from selectedFilterByBrand.
     */
    public boolean isAllBrandSelected() {
        int maxBrandsSelected ;
        if (isSelectedMCommerce()) {
            maxBrandsSelected = Brand.brandsMCommerce.size() ;
        }else {
            maxBrandsSelected = Brand.brands.size() ;
        }
        return (getNumberFilterBrand() == maxBrandsSelected) ;
    }

    public final void setSelectedFilterByServices(boolean[] val) {
        selectedFilterByServices = val;
        contextChanged = true;
    }

    public final boolean[] getSelectedFilterByServices() {
        return selectedFilterByServices;
    }

    public final void setCurrentSearch(String val) {
        currentSearch = val;
        contextChanged = true;
    }

    public final String getCurrentSearch() {
        return currentSearch;
    }

    /**
     * Unlike setCurrentSearch, this does not raise contextChanged.
     */
    public final void setLastSearch(String val) {
        lastSearch = val;
    }

    public final String getLastSearch() {
        return lastSearch;
    }

    /**
     * The location, mode, radius and zoom setters also leave contextChanged untouched.
     */
    public final void setUserLocationLatitude(Double val) {
        userLocationLatitude = val;
    }

    public final Double getUserLocationLatitude() {
        return userLocationLatitude;
    }

    public final void setUserLocationLongitude(Double val) {
        userLocationLongitude = val;
    }

    public final Double getUserLocationLongitude() {
        return userLocationLongitude;
    }

    public boolean isSelectedMCommerce() {
        return selectedMCommerce;
    }

    public void setSelectedMCommerce(boolean selectedMCommerce) {
        this.selectedMCommerce = selectedMCommerce;
    }

    public boolean isSelectedProspectus() {
        return selectedProspectus;
    }

    public void setSelectedProspectus(boolean selectedProspectus) {
        this.selectedProspectus = selectedProspectus;
    }

    public double getQueryRadius() {
        return queryRadius;
    }

    public void setQueryRadius(double radius) {
        this.queryRadius = radius;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in the order writeToParcel writes them. A null Parcel leaves every field at
     * its default.
     */
    protected StoreLocatorContext(Parcel in) {
        if(in != null) {
            selectedFilterByOpeningTime = in.readString();
            // Always consume both arrays written by writeToParcel (null is stored as length -1)
            selectedFilterByBrand = in.createBooleanArray();
            selectedFilterByServices = in.createBooleanArray();
            currentSearch = in.readString();
            lastSearch = in.readString();
            // readValue restores a null latitude or longitude as null.
            userLocationLatitude = (Double) in.readValue(Double.class.getClassLoader());
            userLocationLongitude = (Double) in.readValue(Double.class.getClassLoader());
            // One byte, where any nonzero value means m-commerce mode.
            selectedMCommerce = (in.readByte() != 0);
        }

    }

    /**
     * Any change to the write order here must be matched in the Parcel constructor. queryRadius,
     * zoomLevel, isDrv, selectedProspectus, isInitialSetup and both counters are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selectedFilterByOpeningTime);
        dest.writeBooleanArray(selectedFilterByBrand);
        dest.writeBooleanArray(selectedFilterByServices);
        dest.writeString(currentSearch);
        dest.writeString(lastSearch);
        dest.writeValue(userLocationLatitude);
        dest.writeValue(userLocationLongitude);
        dest.writeByte((byte) (selectedMCommerce ?  1  : 0));
    }

    /**
     * Count of active service filters, set by callers; nothing here derives it from the services
     * array.
     */
    public int getNumberFilterServicesActivated() {
        return mNumberFilterServicesActivated;
    }

    public void setNumberFilterServicesActivated(int mNumberFilterServicesActivated) {
        this.mNumberFilterServicesActivated = mNumberFilterServicesActivated;
    }

    public int getNumberFilterBrand() {
        return mNumberFilterBrand;
    }

    public void setNumberFilterBrand(int mNumberFilterBrand) {
        this.mNumberFilterBrand = mNumberFilterBrand;
    }

    public boolean isInitialSetup() {
        return isInitialSetup;
    }

    public void setInitialSetup(boolean isInitialSetup) {
        this.isInitialSetup = isInitialSetup;
    }

    /**
     * True (DRV) by default. The controller reads it from the shared instance to choose the store
     * type.
     */
    public boolean isDrv() {
        return isDrv;
    }

    public void setIsDrv(boolean isDrv) {
        this.isDrv = isDrv;
    }
}
