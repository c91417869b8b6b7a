/*
 * Models one detailed catalog article as Jackson binds it from JSON, keeping every scalar as the
 * raw string received and the images and stickers in their own list types. getReduction turns the
 * promotion fields into display text: the meca code picks a format string resource from a static
 * map, and meca_x, meca_y, meca_percent and the formatted cash amount are passed to
 * Context.getString as format arguments. getMeca_cashFormatted does the only numeric parsing in
 * the class, and it runs only when called.
 */
package fr.valtavik.mcasino.model.Prospectus;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.utils.ToolBox;

import java.io.Serializable;
import java.util.TreeMap;

public class DetailSummaryProspectusCategoryResult implements Serializable {


    /**
     * Fixed serialization id; Java deserialization rejects a stream written under a different
     * value, so changing it stops instances serialized with the old value from being read.
     */
    private static final long serialVersionUID = -1993309405620762426L;

    /**
     * Builds the lookup from meca code to string resource id. Keys are exact, case-sensitive
     * strings and there is no entry for meca8, so that code or any code not listed makes
     * getReduction return null.
     */
    private static TreeMap<String, Integer> buildStaticMap() {
        TreeMap<String,Integer> _builder = new TreeMap<String,Integer>();
        _builder.put("meca1",R.string.prospectus_formatted_text_meca1);
        _builder.put("meca2",R.string.prospectus_formatted_text_meca2);
        _builder.put("meca3",R.string.prospectus_formatted_text_meca3);
        _builder.put("meca4",R.string.prospectus_formatted_text_meca4);
        _builder.put("meca5",R.string.prospectus_formatted_text_meca5);
        _builder.put("meca6",R.string.prospectus_formatted_text_meca6);
        _builder.put("meca7",R.string.prospectus_formatted_text_meca7);
        _builder.put("meca9",R.string.prospectus_formatted_text_meca9);
        _builder.put("meca10",R.string.prospectus_formatted_text_meca10);
        _builder.put("meca11",R.string.prospectus_formatted_text_meca11);
        _builder.put("meca12",R.string.prospectus_formatted_text_meca12);

        return _builder;
    }


    /**
     * Built once when the class loads and shared by every instance; it is static, mutable and
     * protected, so an entry added or removed anywhere changes getReduction for all articles.
     */
    protected static TreeMap<String, Integer> associationMapMecaFormat = buildStaticMap();


    /**
     * Returns the formatted promotion text, or null when ToolBox reports meca as null or empty or
     * when the code has no map entry. The four format arguments are always passed in the order x,
     * y, percent, cash, so a resource that uses one must read it at that position. Example: meca
     * "meca1", meca_x "2", meca_y "3", meca_percent null and meca_cash "1.5" calls
     * getString(R.string.prospectus_formatted_text_meca1, "2", "3", null, "1,50").
     */
    public String getReduction(Context c) {
        if(ToolBox.isNotNullOrEmpty(getMeca())){
            Integer key=associationMapMecaFormat.get(getMeca());
            if(key!=null){
                // The cash amount is formatted whenever present, even for a format that does not use
                // it, so a non-numeric meca_cash fails here whatever meca is.
                return c.getString(key,getMeca_x(),getMeca_y(),getMeca_percent(),ToolBox.isNotNullOrEmpty(getMeca_cash())?getMeca_cashFormatted():"");
            }
        }
        // Reached both for an empty meca and for an unmapped code, so callers cannot tell the two
        // apart from the result.
        return null;
    }


  /**
   * All fields below are package-private and hold the JSON values unparsed, so numeric-looking
   * ones such as price, price_crossed and meca_percent are strings and may be null when their key
   * is absent.
   */
  String id;
  String catalog_id;
  String public_id;
  String page_id;
  String name;
  String mark;
  String slug;
  String price;
  String price_crossed;
  String meca;
  String meca_x;
  String meca_y;
  String meca_cash;
  String meca_percent;
  String meca_text_unit;
  String meca_text_promo;
  String description;
  String description2;
  String description3;
  String description4;
  String age;
  String sex;
  String type;
  String country;
  String licence;
  String link_ecommerce;
  String green_tax;
  String media;
  String link_info_online;
  String link_video_youtube;
  /**
   * The constructor, setters and getters store and return these EAN arrays as the same array
   * objects, with no copy.
   */
  String[] ean_classic;
  String[] ean_promo;
  String pdv;
  String cug;
  String article_star;
  String article_delete;
  /**
   * Both lists start empty, so an instance whose JSON lacks these keys still returns a list; the
   * full constructor and the setters can still replace them with null.
   */
  @JsonProperty("article_images") ListArticleImageSummaryProduct article_images = new ListArticleImageSummaryProduct();
  @JsonProperty("article_stickers")  ListArticleStickerSummaryProduct article_stickers = new ListArticleStickerSummaryProduct();





  public DetailSummaryProspectusCategoryResult(){

  }
  /**
   * Assigns every field in declaration order; the parameter named meca_crash fills meca_cash, and
   * the two lists are stored as given rather than copied. With this many positional String
   * arguments, a shifted argument still compiles and lands in the wrong field.
   */
  public DetailSummaryProspectusCategoryResult(String id, String catalog_id, String public_id, String page_id, String name, String mark, String slug, String price, String price_crossed, String meca, String meca_x, String meca_y, String meca_crash, String meca_percent, String meca_text_unit, String meca_text_promo, String description, String description2, String description3, String description4, String age, String sex, String type, String country, String licence, String link_ecommerce, String green_tax, String media, String link_info_online, String link_video_youtube, String[] ean_classic, String[] ean_promo, String pdv, String cug, String article_star, String article_delete, ListArticleImageSummaryProduct list, ListArticleStickerSummaryProduct list2) {
    super();
    this.id = id;
    this.catalog_id = catalog_id;
    this.public_id = public_id;
    this.page_id = page_id;
    this.name = name;
    this.mark = mark;
    this.slug = slug;
    this.price = price;
    this.price_crossed = price_crossed;
    this.meca = meca;
    this.meca_x = meca_x;
    this.meca_y = meca_y;
    this.meca_cash = meca_crash;
    this.meca_percent = meca_percent;
    this.meca_text_unit = meca_text_unit;
    this.meca_text_promo = meca_text_promo;
    this.description = description;
    this.description2 = description2;
    this.description3 = description3;
    this.description4 = description4;
    this.age = age;
    this.sex = sex;
    this.type = type;
    this.country = country;
    this.licence = licence;
    this.link_ecommerce = link_ecommerce;
    this.green_tax = green_tax;
    this.media = media;
    this.link_info_online = link_info_online;
    this.link_video_youtube = link_video_youtube;
    this.ean_classic = ean_classic;
    this.ean_promo = ean_promo;
    this.pdv = pdv;
    this.cug = cug;
    this.article_star = article_star;
    this.article_delete = article_delete;
    this.article_images=list;
    this.article_stickers=list2;
  }
  @JsonProperty("id")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
  @JsonProperty("catalog_id")
  public String getCatalog_id() {
    return catalog_id;
  }

  public void setCatalog_id(String catalog_id) {
    this.catalog_id = catalog_id;
  }
  @JsonProperty("public_id")
  public String getPublic_id() {
    return public_id;
  }

  public void setPublic_id(String public_id) {
    this.public_id = public_id;
  }
  @JsonProperty("page_id")
  public String getPage_id() {
    return page_id;
  }

  public void setPage_id(String page_id) {
    this.page_id = page_id;
  }
  @JsonProperty("name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
  @JsonProperty("mark")
  public String getMark() {
    return mark;
  }

  public void setMark(String mark) {
    this.mark = mark;
  }
  @JsonProperty("slug")
  public String getSlug() {
    return slug;
  }

  public void setSlug(String slug) {
    this.slug = slug;
  }
  @JsonProperty("price")
  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }
  @JsonProperty("price_crossed")
  public String getPrice_crossed() {
    return price_crossed;
  }

  public void setPrice_crossed(String price_crossed) {
    this.price_crossed = price_crossed;
  }
  @JsonProperty("meca")
  public String getMeca() {
    return meca;
  }

  public void setMeca(String meca) {
    this.meca = meca;
  }
  @JsonProperty("meca_x")
  public String getMeca_x() {
    return meca_x;
  }

  public void setMeca_x(String meca_x) {
    this.meca_x = meca_x;
  }
  @JsonProperty("meca_y")
  public String getMeca_y() {
    return meca_y;
  }

  public void setMeca_y(String meca_y) {
    this.meca_y = meca_y;
  }
  @JsonProperty("meca_cash")
  public String getMeca_cash() {
    return meca_cash;
  }

  public void setMeca_cash(String meca_cash) {
    this.meca_cash = meca_cash;
  }

  // Cash amount as "euros,cents", or just the euros when there are no cents
  public String getMeca_cashFormatted() {
      // Double.valueOf needs a dot as decimal separator, so "12,5" throws NumberFormatException
      // and a null meca_cash throws NullPointerException; getReduction calls this only when
      // ToolBox reports a non-empty value.
      Double cash=Double.valueOf(getMeca_cash());
      int euros=cash.intValue();
      // Cents come from the fractional part and are rounded, not truncated, because binary doubles
      // leave 3.05 - 3 at about 0.0499999, and rounding turns the 4.99999 that gives into 5.
      // Example: "3.05" gives euros 3 and cent 5; "12.5" gives euros 12 and cent 50; "4" or "4.0"
      // gives cent 0.
      int cent=(int)Math.round((cash-euros)*100);
    // A zero cent returns only the euros, so "4" gives "4"; otherwise cents below 10 get a leading
    // zero, so "3.05" gives "3,05" and not "3,5", while "12.5" gives "12,50".
    return cent==0? String.valueOf(euros):euros+","+(cent<10?"0":"")+cent;
  }
  @JsonProperty("meca_percent")
  public String getMeca_percent() {
    return meca_percent;
  }

  public void setMeca_percent(String meca_percent) {
    this.meca_percent = meca_percent;
  }
  @JsonProperty("meca_text_unit")
  public String getMeca_text_unit() {
    return meca_text_unit;
  }

  public void setMeca_text_unit(String meca_text_unit) {
    this.meca_text_unit = meca_text_unit;
  }
  @JsonProperty("meca_text_promo")
  public String getMeca_text_promo() {
    return meca_text_promo;
  }

  public void setMeca_text_promo(String meca_text_promo) {
    this.meca_text_promo = meca_text_promo;
  }
  @JsonProperty("description")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
  @JsonProperty("description2")
  public String getDescription2() {
    return description2;
  }

  public void setDescription2(String description2) {
    this.description2 = description2;
  }
  @JsonProperty("description3")
  public String getDescription3() {
    return description3;
  }

  public void setDescription3(String description3) {
    this.description3 = description3;
  }
  @JsonProperty("description4")
  public String getDescription4() {
    return description4;
  }

  public void setDescription4(String description4) {
    this.description4 = description4;
  }
  @JsonProperty("age")
  public String getAge() {
    return age;
  }

  public void setAge(String age) {
    this.age = age;
  }
  @JsonProperty("sex")
  public String getSex() {
    return sex;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }
  @JsonProperty("type")
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
  @JsonProperty("country")
  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }
  @JsonProperty("licence")
  public String getLicence() {
    return licence;
  }

  public void setLicence(String licence) {
    this.licence = licence;
  }
  @JsonProperty("link_ecommerce")
  public String getLink_ecommerce() {
    return link_ecommerce;
  }

  public void setLink_ecommerce(String link_ecommerce) {
    this.link_ecommerce = link_ecommerce;
  }
  @JsonProperty("green_tax")
  public String getGreen_tax() {
    return green_tax;
  }

  public void setGreen_tax(String green_tax) {
    this.green_tax = green_tax;
  }
  @JsonProperty("media")
  public String getMedia() {
    return media;
  }

  public void setMedia(String media) {
    this.media = media;
  }
  @JsonProperty("link_info_online")
  public String getLink_info_online() {
    return link_info_online;
  }

  public void setLink_info_online(String link_info_online) {
    this.link_info_online = link_info_online;
  }
  @JsonProperty("link_video_youtube")
  public String getLink_video_youtube() {
    return link_video_youtube;
  }

  public void setLink_video_youtube(String link_video_youtube) {
    this.link_video_youtube = link_video_youtube;
  }
  @JsonProperty("ean_classic")
  public String[] getEan_classic() {
    return ean_classic;
  }

  public void setEan_classic(String[] ean_classic) {
    this.ean_classic = ean_classic;
  }
  @JsonProperty("ean_promo")
  public String[] getEan_promo() {
    return ean_promo;
  }

  public void setEan_promo(String[] ean_promo) {
    this.ean_promo = ean_promo;
  }
  @JsonProperty("pdv")
  public String getPdv() {
    return pdv;
  }

  public void setPdv(String pdv) {
    this.pdv = pdv;
  }
  @JsonProperty("cug")
  public String getCug() {
    return cug;
  }

  public void setCug(String cug) {
    this.cug = cug;
  }
  @JsonProperty("article_star")
  public String getArticle_star() {
    return article_star;
  }

  public void setArticle_star(String article_star) {
    this.article_star = article_star;
  }
  /**
   * Returns the raw string despite its is- prefix; the annotation binds it to the article_delete
   * key.
   */
  @JsonProperty("article_delete")
  public String isArticle_delete() {
    return article_delete;
  }

  public void setArticle_delete(String article_delete) {
    this.article_delete = article_delete;
  }
  @JsonProperty("article_images")
  public ListArticleImageSummaryProduct getArticle_images() {
    return article_images;
  }

  public void setArticle_images(ListArticleImageSummaryProduct article_images) {
    this.article_images = article_images;
  }

  @JsonProperty("article_stickers")
  public ListArticleStickerSummaryProduct getArticle_stickers() {
    return article_stickers;
  }

  public void setArticle_stickers(ListArticleStickerSummaryProduct article_stickers) {
    this.article_stickers = article_stickers;
  }

}
