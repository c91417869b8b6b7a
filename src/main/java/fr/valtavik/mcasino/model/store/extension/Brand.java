/*
 * Defines a fixed set of store brands, each pairing a branch letter and a brand code with string
 * and drawable resource IDs, and offers lookups from store codes to those instances. The static
 * block fills a branch map and two lists after the three constants exist, since static
 * initializers run in textual order. StoreShort calls getBrand and getBrandCode whenever its codes
 * change.
 */
package fr.valtavik.mcasino.model.store.extension;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.utils.ToolBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Brand implements Serializable, Comparable<Brand> {
	
	private static final long serialVersionUID = -2650406069518102900L;
	
	// default values for marks and pins
    public static final Brand GEANTCASINO = new Brand("G", "01", R.string.enseigne_geant, R.drawable.logo_geant, R.drawable.logo_geant_casino_big, R.drawable.pin_geant, "Casino_Geant");
    public static final Brand SUPERCASINO = new Brand("S", "02", R.string.enseigne_super, R.drawable.logo_super, R.drawable.logo_super_casino_big, R.drawable.pin_casino, "Supermarche_Casino");
    public static final Brand CASINODRIVE = new Brand("B", "B5", R.string.enseigne_casino_drive, R.drawable.logo_drive, R.drawable.logo_drive, R.drawable.pin_drive, "Spar");
    private static final HashMap<String, Brand> brandsByBranch = new HashMap<String, Brand>();
    public static final ArrayList<Brand> brands = new ArrayList<Brand>(3);
    public static final ArrayList<Brand> brandsMCommerce = new ArrayList<Brand>(3);
    //Brand with values
    public String branch;
    public String brand;
    public int resIDname;
    public int resIDlogo;
    public int resIDlogoBig;
    public int resIDpin;
    public String capptainBranch;
    
    static {
        // Only G and S are looked up by branch; CASINODRIVE is not bound here
        brandsByBranch.put("G", GEANTCASINO);
        brandsByBranch.put("S", SUPERCASINO);
        
        brands.add(GEANTCASINO);
        brands.add(SUPERCASINO);
        brands.add(CASINODRIVE);

        brandsMCommerce.add(GEANTCASINO);
        brandsMCommerce.add(SUPERCASINO);
        brandsMCommerce.add(CASINODRIVE);
    }
    
    private Brand(String branch, String brand, int resIDname, int resIDlogo, int resIDlogoBig, int resIDpin, String capptainBranch) {
		this.branch = branch;
		this.brand = brand;
		this.resIDname = resIDname;
		this.resIDlogo = resIDlogo;
		this.resIDlogoBig = resIDlogoBig;
		this.resIDpin = resIDpin;
		this.capptainBranch = capptainBranch;
	}
    
    public String getBranch() {
        return branch;
    }

    /**
     * Looks up by branch alone and ignores the brand argument. G returns GEANTCASINO whatever
     * brand code is passed, and B or any unmapped branch returns null.
     */
    public static Brand getBrand(String branch, String brand) {
        return brandsByBranch.get(branch);
    }
    
    /**
     * Concatenates the codes when the brand code passes ToolBox.isNotNullOrEmpty, e.g. S and 02
     * give S02; otherwise it returns the branch alone, e.g. S.
     */
    public static String getBrandCode(String branch, String brand) {
        return ToolBox.isNotNullOrEmpty(brand) ? branch + brand : branch;
    }
    
    public String getBrandCode() {
    	return getBrandCode(branch, brand);
    }

    /**
     * @return The brand code (code enseigne) alone
     */
    public String getBrandCodeNew() {
        return brand;
    }

    /**
     * Matches the code against each m-commerce brand, ignoring case, so b5 finds CASINODRIVE. When
     * nothing matches, an empty code falls back to CASINODRIVE and any other code returns null.
     */
    public static Brand getBrandByCodeEnseigne(String codeEnseigne) {

        Brand brand = null;
        for(Brand b : brandsMCommerce){
            if(b.getBrandCodeNew().equalsIgnoreCase(codeEnseigne)){
                brand = b;
                break;
            }
        }

        if(brand == null){
            if(codeEnseigne.equals("")){
                brand = CASINODRIVE;
            }
        }

        return brand;
    }

    @Override
	public int compareTo(Brand another) {
		// Returns 0 only when both codes match and 1 otherwise, so it tells equal from unequal but
		// gives no ordering.
		return (branch.equals(another.branch) && brand.equals(another.brand)) ? 0 : 1;
	}

    @Override
    public boolean equals(Object o) {
        Brand another = (Brand) o;
        // Brands are equal when their branches match and their brand codes are both null or equal;
        // a null branch on this instance makes the result false.
        return this.branch != null && this.branch.equals(another.branch) && ((this.brand == null && another.brand == null) || (this.brand != null && this.brand.equals(another.brand)));
    }

}
