package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Class for handling a list of POJO for personal list (iniialize JSON input resulting from parsing)
  */
public class MyListResult {

    private List<MyList> myItemsList;

    @JsonProperty(value = "list")
    public List<MyList> getMyItemsList() {
        return myItemsList;
    }

    /**
     * The argument name says wine, but it holds MyList entries.
     */
    public void setMyItemsList(List<MyList> myWineList) {
        this.myItemsList = myWineList;
    }

    public MyListResult(List<MyList> myWineList) {
        this.myItemsList = myWineList;
    }

    public MyListResult() { }
}
