/*
 * Carries a list of wines bound to the JSON key list. The no-argument constructor is for
 * deserialization, and the other wraps a list built in code without copying it.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Class for handling a list of my wine POJOs
  */
public class MyWineResult {

    private List<MyWine> myWineList;

    @JsonProperty(value = "list")
    public List<MyWine> getMyWineList() {
        return myWineList;
    }

    public void setMyWineList(List<MyWine> myWineList) {
        this.myWineList = myWineList;
    }

    public MyWineResult(List<MyWine> myWineList) {
        this.myWineList = myWineList;
    }

    public MyWineResult() { }
}
