/*
 * Holds the summary fields of an order and serves as the base class for Order, which adds delivery
 * and product-line detail. The fields are protected so the subclass constructor can assign them
 * directly. Each field uses the capitalised JSON key named in its getter annotation.
 */
package fr.valtavik.mcasino.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OrderShort  {

    public OrderShort() {        
    }

    /**
     * NumeroCommande is not a constructor argument, so it is null after either constructor until
     * setNumeroCommande or deserialisation fills it.
     */
    protected String Id;
    protected String DateCommande;
    protected String NumeroCommande;
    /**
     * NombreArticles and MontantTotal are primitives, so they read 0 and 0.0 when their keys are
     * absent.
     */
    protected int NombreArticles;
    protected String StatutDescription;
    protected double MontantTotal;

    protected List<ProductInfoKVP> ProductsInfoList;

    /**
     * Keeps the given product-info list itself rather than a copy.
     */
    public OrderShort(String id, String dateCommande, int nombreArticles, String statutDescription, double montantTotal, List<ProductInfoKVP> productsInfoList)
    {
        Id = id;
        DateCommande = dateCommande;
        NombreArticles = nombreArticles;
        StatutDescription = statutDescription;
        MontantTotal = montantTotal;
        ProductsInfoList = productsInfoList;
    }

    @JsonProperty("Id")
    public String getId() {
        return Id;
    }
    public void setId(String Id) {
        this.Id = Id;
    }    
   
    @JsonProperty("DateCommande")
    public String getDateCommande() {
        return DateCommande;
    }   
    public void setDateCommande(String DateCommande) {
        this.DateCommande = DateCommande;
    }     
       
    @JsonProperty("NombreArticles")
    public int getNombreArticles() {
        return NombreArticles;
    }    
    public void setNombreArticles(int NombreArticles) {
        this.NombreArticles = NombreArticles;
    }   
     
    @JsonProperty("StatutDescription")
    public String getStatutDescription() {
        return StatutDescription;
    }    
    public void setStatutDescription(String StatutDescription) {
        this.StatutDescription = StatutDescription;
    }
    
    @JsonProperty("MontantTotal")
    public double getMontantTotal() {
        return MontantTotal;
    }    
    public void setMontantTotal(double MontantTotal) {
        this.MontantTotal = MontantTotal;
    }
    
    @JsonProperty("ProductsInfoList")
    public List<ProductInfoKVP> getProductsInfoList() {
        return ProductsInfoList;
    }
    
    @JsonProperty("NumeroCommande")
    public String getNumeroCommande() {
        return NumeroCommande;
    }    
    public void setNumeroCommande(String NumeroCommande) {
        this.NumeroCommande = NumeroCommande;
    }


    public void setProductsInfoList(List<ProductInfoKVP> productsInfoList) {
        this.ProductsInfoList = productsInfoList;
    }

}
