/*
 * A tree of sections that Jackson fills from JSON and that also travels as a Parcelable.
 * writeToParcel writes the fields in the same order the Parcel constructor reads them, and
 * sub-sections are written and rebuilt recursively through CREATOR.
 */
package fr.valtavik.mcasino.model.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue section (boutique) and its sub-sections
 *
 */
public class Category implements Parcelable {

    private String sectionId;
    private String label;
    private String imageUrl;
    private List<Category> childCategoryList;

    public Category() {
    }

    protected Category(Parcel in) {
        sectionId = in.readString();
        label = in.readString();
        imageUrl = in.readString();
        // Must stay last and in step with writeToParcel; a null list written by writeTypedList
        // comes back as null.
        childCategoryList = in.createTypedArrayList(CREATOR);
    }

    /**
     * Id of the section; "1234/N-56" names section 1234 with the filter N-56.
     */
    @JsonProperty("sectionId")
    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("childCategoryList")
    public List<Category> getChildCategoryList() {
        return childCategoryList;
    }

    public void setChildCategoryList(List<Category> childCategoryList) {
        this.childCategoryList = childCategoryList;
    }

    /**
     * @return the sub-sections that have a label to show (a new list, empty when there are none)
     */
    @JsonIgnore
    public List<Category> getDisplayableCategories() {
        // Example: children labelled "Fruits", "" and null give a list holding only Fruits.
        List<Category> displayable = new ArrayList<Category>();
        if (childCategoryList != null) {
            for (Category child : childCategoryList) {
                if (!TextUtils.isEmpty(child.getLabel())) {
                    displayable.add(child);
                }
            }
        }
        return displayable;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectionId);
        dest.writeString(label);
        dest.writeString(imageUrl);
        dest.writeTypedList(childCategoryList);
    }

    /**
     * Required by Parcelable, and also used by the Parcel constructor to rebuild the sub-sections.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
