/*
 * Carries store search criteria: lists of roles, branches, brands and services, four boolean flags
 * and a location, each exposed to Jackson through a getter with @JsonProperty. A separate list of
 * Brand objects, brandsForDB, has no annotation and feeds three helpers that turn it into string
 * lists of branches, brand codes or getBrandCodeNew values. The getFromCacheDB flag is only stored
 * here for callers to set and read.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.model.store.extension.Brand;

import java.util.ArrayList;
import java.util.List;

public class StoreOptions {

    /**
     * Defaults to false, and only isGetFromCacheDB and setGetFromCacheDB read or write it.
     */
    private boolean getFromCacheDB = false;
    private List<String> roles, branches, brands, services;
    /**
     * Kept apart from the brands string list, and set only through setBrandsForDB; the three ForDB
     * helpers derive their results from it.
     */
    private List<Brand> brandsForDB;
    private boolean isDRV, isLAD, isECH, isOpenSunday;
    private StoreLocation location;

    /**
     * Leaves every list and the location null and every flag false, giving Jackson a no-argument
     * constructor to fill through the setters.
     */
    public StoreOptions() {

    }

    /**
     * Keeps the given lists by reference, so later changes to them by the caller show here;
     * brandsForDB and getFromCacheDB keep their defaults.
     */
    public StoreOptions(List<String> roles, List<String> branches, List<String> brands, List<String> services, boolean isDRV, boolean isLAD, boolean isECH, boolean isOpenSunday, StoreLocation location) {
        this.roles = roles;
        this.branches = branches;
        this.brands = brands;
        this.services = services;
        this.isDRV = isDRV;
        this.isLAD = isLAD;
        this.isECH = isECH;
        this.isOpenSunday = isOpenSunday;
        this.location = location;
    }

    @JsonProperty("roles")
    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    @JsonProperty("branches")
    public List<String> getBranches() {
        return branches;
    }

    public void setBranches(List<String> branches) {
        this.branches = branches;
    }


    @JsonProperty("brands")
    public List<String> getBrands() {
        return brands;
    }

    public void setBrands(List<String> brands) {
        this.brands = brands;
    }


    @JsonProperty("services")
    public List<String> getServices() {
        return services;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }


    @JsonProperty("isDRV")
    public boolean isDRV() {
        return isDRV;
    }

    public void setDRV(boolean DRV) {
        isDRV = DRV;
    }


    @JsonProperty("isLAD")
    public boolean isLAD() {
        return isLAD;
    }

    public void setLAD(boolean LAD) {
        isLAD = LAD;
    }


    @JsonProperty("isECH")
    public boolean isECH() {
        return isECH;
    }

    public void setECH(boolean ECH) {
        isECH = ECH;
    }

    /**
     * The annotation fixes the JSON name as isOpenSunday whatever the getter is called.
     */
    @JsonProperty("isOpenSunday")
    public boolean getIsOpenSunday() {
        return isOpenSunday;
    }

    public void setOpenSunday(boolean OpenSunday) {
        isOpenSunday = OpenSunday;
    }


    @JsonProperty("location")
    public StoreLocation getLocation() {
        return location;
    }

    public void setLocation(StoreLocation location) {
        this.location = location;
    }

    public boolean isGetFromCacheDB() {
        return getFromCacheDB;
    }

    public void setGetFromCacheDB(boolean saveToDB) {
        getFromCacheDB = saveToDB;
    }

    /**
     * Returns null, not an empty list, when brandsForDB is null or empty; otherwise one branch per
     * Brand in list order with duplicates kept, so two Brands sharing a branch give that branch
     * twice.
     */
    public List<String> getBranchesForDB() {
        List<String> branches = null;
        if (this.brandsForDB != null && this.brandsForDB.isEmpty() == false) {
            branches = new ArrayList<>(this.brandsForDB.size());
            for (Brand brand : this.brandsForDB) {
                branches.add(brand.getBranch());
            }
        }

        return branches;
    }

    public List<Brand> getBrandsForDB() {
        return brandsForDB;
    }

    public void setBrandsForDB(List<Brand> brands) {
        this.brandsForDB = brands;
    }

    /**
     * Same null rule as getBranchesForDB, with one getBrandCode value per Brand in list order.
     */
    public List<String> getBrandsCodeForDB() {
        List<String> brands = null;
        if (this.brandsForDB != null && this.brandsForDB.size() > 0) {
            brands = new ArrayList<>(this.brandsForDB.size());
            for (Brand brand : this.brandsForDB) {
                brands.add(brand.getBrandCode());
            }
        }

        return brands;
    }

    /**
     * The result can be longer than brandsForDB: for the list [drive brand, other brand] it holds
     * three entries, the drive code, "", then the other brand's code.
     */
    public List<String> getBrandsCodeForDBNew() {
        List<String> brands = null;
        if (this.brandsForDB != null && this.brandsForDB.size() > 0) {
            brands = new ArrayList<>(this.brandsForDB.size());
            for (Brand brand : this.brandsForDB) {
                brands.add(brand.getBrandCodeNew());
                // The comparison ignores case, so any Brand whose getBrandCodeNew value matches
                // the drive brand's in any letter case also adds the empty entry.
                if (brand.getBrandCodeNew().equalsIgnoreCase(Brand.CASINODRIVE.getBrandCodeNew())) {
                    // the drive brand also matches an empty brand code
                    brands.add("");
                }
            }
        }

        return brands;
    }
}
