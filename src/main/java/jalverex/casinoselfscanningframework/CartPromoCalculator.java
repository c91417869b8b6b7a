/*
 * Computes promotional discounts for a cart of scanned products and writes them back into the
 * cart's DiscountItem entries. applyPromotions walks the cart, resolves each product's offer group
 * through the PromoDataSource, and for each group not yet in appliedGroups expands that group's
 * cart units into single-unit items. applyOfferDiscount then prices those items with the FREE,
 * VALUE, PERCENT or NEW_PRICE helpers. Each helper removes the units it prices and leaves the id
 * of its discount, or -1 if it priced none, in lastDiscountId, which applyPromotions copies onto
 * the group. The collected OfferResults are summed into each cart item's discountAmount and
 * discountId, and computePrices derives totalPrice from them.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.util.Log;

import com.jalverex.promoengine.model.discount.PromoEngineDiscountType;
import com.jalverex.promoengine.model.discount.PromoEngineDiscountValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartPromoCalculator {

    private final String tag = CartPromoCalculator.class.getSimpleName();
    /**
     * Source of product groups and discounts, queried by applyPromotions and by computePrices for
     * every cart product.
     */
    private PromoDataSource promoEngine = null;
    /**
     * Scratch value shared between the apply*Discount helpers and applyPromotions: each helper
     * call overwrites it, and applyPromotions reads it once per group and then resets it to -1.
     */
    private int lastDiscountId;
    /**
     * Groups already priced by this instance, each stamped with its lastDiscountId. The list is
     * never cleared here, so it persists across applyPromotions calls on the same instance, and a
     * group handled in an earlier call is skipped in later ones.
     */
    private List<OfferProductGroup> appliedGroups;

    /**
     * Leaves promoEngine null, so within this class only the four-argument constructor gives
     * applyPromotions a data source to query.
     */
    public CartPromoCalculator() {
       this.promoEngine = null;
        this.lastDiscountId = -1;
        this.appliedGroups = new ArrayList<OfferProductGroup>();
    }

    public CartPromoCalculator(Context context, String partnerId, String applicationId, PromoDataSourceListener promoDataSourceListener) {
        this.lastDiscountId = -1;
        this.appliedGroups = new ArrayList<OfferProductGroup>();

        // Instantiate data source instance

        promoEngine = SqlitePromoDataSource.getInstance(partnerId, applicationId, promoDataSourceListener);
    }

    public final void applyPromotions(DiscountBatch discountBatch) {
        // A null batch or a null item map returns at once, leaving every cart item unchanged.
        if (discountBatch == null || discountBatch.items == null) {
            // Do nothing
            return;
        }
        // Keyed by product code; the DiscountItem values are the cart's own objects, and the later
        // steps write discountAmount, discountId and totalPrice into them in place.
        Map<String, DiscountItem> productInstancesInCart = discountBatch.items;
        List<OfferResult> offerResults = new ArrayList<OfferResult>();
        Iterator iterator = productInstancesInCart.keySet().iterator();
        while (iterator.hasNext()) {
            String productId;
            OfferProductGroup offerProductGroup;
            boolean groupAlredyInsideAppliedGroups = false;
            productId = (String) iterator.next();
            Log.v(tag, "Checking product in cart with code " + productId);
            // A null group means the product has no promotion here; it is still given a plain line
            // price by computePrices.
            offerProductGroup = promoEngine.getProductGroup(productId);
            if (offerProductGroup != null) {
                Log.v(tag, "product group = " + offerProductGroup.id);

                // Groups are matched by id value rather than by reference. calculateOffer handles
                // every cart product of a group at once, so a second product of an already applied
                // group must be skipped or the group's discounts would be applied twice.
                for (OfferProductGroup opg : appliedGroups) {
                    Log.d(tag, "groupe boucle " +opg.id + " == " + offerProductGroup.id);
                    if (opg.id.intValue() == offerProductGroup.id.intValue()) {
                        Log.d(tag, "J'ai trouv\ufffd\ufffd mon groupe");
                        groupAlredyInsideAppliedGroups = true;
                        break;
                    }
                }
            }
            if(offerProductGroup!=null) {
                if (groupAlredyInsideAppliedGroups == false) {
                    Log.d(tag, "Liste discounts");
                    if (offerProductGroup.offer.discounts != null) {
                        for (Discount discount : offerProductGroup.offer.discounts) {
                            Log.v(tag, "Dsicount id = " + discount.id);
                        }
                    }
                    Log.d(tag, "------- end Liste discounts");
                    Log.v(tag, "Offer product group resolved to " + offerProductGroup.id + " / " + offerProductGroup.name);
                    // Compute offers for that product group

                    Log.d(tag, "j'appelle la m\ufffd\ufffdthode calculateOffer");
                    // Null comes back when the offer has no discount list; the group is still
                    // recorded as applied below.
                    List<OfferResult> result = calculateOffer(productInstancesInCart, offerProductGroup);
                    if (result != null) {
                        offerResults.addAll(result);
                    }
                    // Stores the id left by the last helper call for this group, which is -1 if
                    // that call priced no unit; computePrices falls back to it for cart items no
                    // result reached.
                    offerProductGroup.lastDiscountId = lastDiscountId;
                    appliedGroups.add(offerProductGroup);
                    Log.d(tag, "offerProductGroup id = " + offerProductGroup.id);
                    Log.d(tag, "offerProductGroup id = " + offerProductGroup.lastDiscountId);
                    // Reset so a group that triggers no helper does not inherit the previous
                    // group's discount id.
                    lastDiscountId = -1;
                }
            }
        }
        // Results must be summed into discountAmount and discountId before computePrices reads
        // those fields, so these two calls keep this order.
        applyDiscountsToProducts(productInstancesInCart, offerResults);
        computePrices(productInstancesInCart);
    }


    private List<OfferResult> calculateOffer(Map<String, DiscountItem> productInstancesInCart, OfferProductGroup offerProductGroup) {
        // On met dans un groupe les produits qui ont la même offre
        List<DiscountItem> articleInGroup = new ArrayList<DiscountItem>();
        List<OfferResult> result = new ArrayList<OfferResult>();
        // Replaces a null product list on the group object itself, so the group simply yields no
        // units instead of failing in the loop below.
        if (offerProductGroup.products == null) {
            offerProductGroup.products = new ArrayList<ProductEntry>();
        }
        for (ProductEntry product : offerProductGroup.products) {
            // Group products that are not in the cart contribute nothing; cart products outside
            // this group are not touched either.
            if (productInstancesInCart.containsKey(product.productCode)) {
                // On multiplie les articles
                for (int i = 0; i < productInstancesInCart.get((product).productCode).quantity; i++) {

                    // One copy is made per unit. For example, product A with quantity 2 and
                    // product B with quantity 1 produce three single-unit items.
                    DiscountItem currentDiscountItem = productInstancesInCart.get(product.productCode);
                    DiscountItem discountItem = new DiscountItem();
                    discountItem.code = currentDiscountItem.code;
                    discountItem.label = currentDiscountItem.label;
                    discountItem.unitPrice = currentDiscountItem.unitPrice;
                    discountItem.quantity = currentDiscountItem.quantity;
                    // Overrides the quantity copied just above, so each copy stands for exactly
                    // one unit and the helpers can price units one by one.
                    discountItem.quantity = 1; // Le discountItem n'a qu'un article
                    articleInGroup.add(discountItem);
                }
            }
            Log.d(tag, "applyOfferDiscount boucle");

        }
        // On applique les réductions sur les articles de ce groupe
        Log.d(tag, "J'appelle la m\ufffd\ufffdthode applyOfferDiscount");
        // The copies are passed as a fresh list, which the helpers empty as they price units
        // without altering the cart's own entries.
        List<OfferResult> offerResults = applyOfferDiscount(articleInGroup, offerProductGroup);
        if (offerResults != null) {
            result.addAll(offerResults);
        } else {
            // A null result tells applyPromotions the offer had no discounts, as opposed to an
            // empty list, which means none applied.
            result = null;
        }

        return result;
    }

    /**
     * Discounts are walked from the highest to the lowest after sorting by DiscountComparator.
     * Each pass of the while loop uses up quantityTrigger articles, up to offer.countLimit
     * passes shared across all discounts. The helpers remove the items they price from
     * articleInGroup.
     */
    private List<OfferResult> applyOfferDiscount(List<DiscountItem> articleInGroup, OfferProductGroup offerProductGroup) {

        // On trie les articles du groupe
        Collections.sort(articleInGroup, new DiscountItemComparator());

        Log.d(tag,  "applyOfferDiscount Article in the group");
        int i=0;
        for (DiscountItem item : articleInGroup){
            i++;
            Log.d(tag,  "Produit " + i + " : "+item.code);
        }
        Log.d(tag,  "------------- end Article in the group");

        List<OfferResult> currentResult = new ArrayList<OfferResult>();
        // This is the group's own list, so the sort and reverse below reorder it in place for
        // later readers as well.
        List<Discount> offerDiscounts = offerProductGroup.offer.discounts;

        if (offerDiscounts != null) {
            // On trie les discounts, puis on inverse l'ordre
            Collections.sort(offerDiscounts, new DiscountComparator());
            Collections.reverse(offerDiscounts);
            // Captured before any helper removes items, so article_in_group_size -
            // treated_item_number measures units not yet claimed by a trigger rather than units
            // left in the list.
            int article_in_group_size = articleInGroup.size();
            int treated_item_number = 0;
            // Counts passes across all discounts of the offer, so countLimit caps the total number
            // of applications, not the number per discount.
            int iteration = 0;

            // Boucle sur les réductions
            for (Discount currentOfferDiscount : offerDiscounts) {
                Log.d(tag, "currentOfferDiscount id = " + currentOfferDiscount.id);
                Log.d(tag, "currentOfferDiscount quantity trigger " + currentOfferDiscount.quantityTrigger);
                // Tant que la liste des articles du groupe n'est pas vide
                while ((articleInGroup.isEmpty() == false) && ((article_in_group_size - treated_item_number) >= currentOfferDiscount.quantityTrigger) && (iteration < offerProductGroup.offer.countLimit)) {
                    Log.d(tag, "applyOfferDiscount articleInGroupSize = " + article_in_group_size + "; treatedItemNumber = " + treated_item_number);
                    iteration++;
                    // Claimed before the value check, so a pass whose value is later skipped still
                    // uses up quantityTrigger units and one iteration.
                    treated_item_number = treated_item_number + currentOfferDiscount.quantityTrigger;
                    Integer discountValue = currentOfferDiscount.defaultValue;
                    Log.d(tag, "applyOfferDiscount articleInGroupSize = " + article_in_group_size + " treatedItemNumber = " + treated_item_number);


                    Log.d(tag, "Discount value " + discountValue);
                    // A value of -1 means the group's value should be used, but
                    // only when that default is set and nonzero. Otherwise -1 stays and the
                    // discount is skipped by the check below.
                    if(discountValue != null && discountValue == -1){
                        if(offerProductGroup.value != null && offerDiscounts.size()>0 && offerProductGroup.value != 0){
                            discountValue = offerProductGroup.value;
                        }
                    }
                    // Si le montant de la réduction est positif ou nul
                    if(discountValue != null && discountValue >= 0) {
                        // A valueType other than these four also adds nothing, while the pass
                        // still counts.
                        switch (currentOfferDiscount.valueType) {
                            case FREE:
                                currentResult.addAll(applyFreeDiscount(articleInGroup, currentOfferDiscount, discountValue));
                                break;
                            case VALUE:
                                currentResult.addAll(applyValueDiscount(articleInGroup, currentOfferDiscount, discountValue));
                                break;
                            case PERCENT:
                                currentResult.addAll(applyPercentDiscount(articleInGroup, currentOfferDiscount, discountValue));
                                break;
                            case NEW_PRICE:
                                currentResult.addAll(applyNewPriceDiscount(articleInGroup, currentOfferDiscount, discountValue));
                                break;
                        }
                    }
                }
            }
            Log.d(tag,  "end applyOfferDiscount");
            return currentResult;
        }
        else {
            // Nothing to do, offerDiscounts = null
            Log.d(tag, "offerDiscounts null");
        }
        // Reached only when the offer has no discount list.
        return null;
    }

    private List<OfferResult> applyFreeDiscount(List<DiscountItem> articleInGroup, Discount currentOfferDiscount, int discountValue) {
        Iterator j;
        Log.d(tag, "Liste produits");
        for (DiscountItem produit : articleInGroup){
            Log.d(tag, "Produits = " + produit.code);
        }
        Log.d(tag, "------- end liste produits");
        Log.v(tag, "Applying free discount (details : quantity trigger -> " + currentOfferDiscount.quantityTrigger + " ; applyToQuantity -> " + currentOfferDiscount.applyToQuantity + " ; offerValue = " + discountValue + ")");
        List<OfferResult> offerResults = new ArrayList<OfferResult>();
        int lastDiscountID = -1;
        int count_i = 0;
        // Takes units from the head of the sorted list: applyToQuantity of -1 means every
        // remaining unit, otherwise at most that many.
        for (j = articleInGroup.iterator(); j.hasNext() && (currentOfferDiscount.applyToQuantity == -1 || count_i < currentOfferDiscount.applyToQuantity); count_i++) {
            OfferResult newResult = new OfferResult();
            DiscountItem item = (DiscountItem) j.next();
            Log.d(tag, "product in applyFreeDiscount = " + item.code);
            newResult.productCode = item.code;
            // The recorded amount is added to the cart item's discountAmount later. A value of 0
            // records no reduction, and any other value records the full unit price, so a unit
            // priced 2.5 is taken off by 2.5.
            if(discountValue == 0){
                newResult.offerPrice = 0.0;
            }
            else {
                newResult.offerPrice = item.unitPrice;
            }
            newResult.discountId = currentOfferDiscount.id;
            lastDiscountID = currentOfferDiscount.id;
            newResult.discountType = currentOfferDiscount.discountType;
            offerResults.add(newResult);
            // If product is selected, it's not in the list anymore
            j.remove();
        }
        Log.d(tag, "lastDiscountID = " + lastDiscountID);
        // When no unit was taken, this writes -1 and replaces any id left by an earlier pass.
        lastDiscountId = lastDiscountID;
        return offerResults;
    }
    private List<OfferResult> applyValueDiscount(List<DiscountItem> articleInGroup, Discount currentOfferDiscount, Integer discountValue) {

        Log.v(tag, "Applying value discount (details : discount value -> " + discountValue + " ; quantity trigger -> " + currentOfferDiscount.quantityTrigger + " ; applyToQuantity -> " + currentOfferDiscount.applyToQuantity + ")");
        List<OfferResult> offerResults = new ArrayList<OfferResult>();
        /*TODO : est-il nécessaire de trier la liste de tout à l'heure pour appliquer sur les plus chers ?*/
        int lastDiscountID = -1;
        int count = 0;
        for (Iterator articleGroupIter = articleInGroup.iterator();
             articleGroupIter.hasNext() && (currentOfferDiscount.applyToQuantity == -1 || count < currentOfferDiscount.applyToQuantity); count++) {
            DiscountItem item = (DiscountItem) articleGroupIter.next();
            OfferResult newResult = new OfferResult();
            newResult.productCode = item.code;
            // The value is in cents, and the cast before dividing keeps the fraction: 150 gives
            // 1.5 rather than the integer result 1. The amount is the same for every unit,
            // regardless of its price.
            newResult.offerPrice = (double)discountValue/100;
            newResult.discountId = currentOfferDiscount.id;
            lastDiscountID = currentOfferDiscount.id;
            newResult.discountType = currentOfferDiscount.discountType;
            offerResults.add(newResult);
            articleGroupIter.remove();
        }
        Log.d(tag, "lastDiscountID = " + lastDiscountID);
        // Written even when no unit was priced, in which case it is -1.
        lastDiscountId = lastDiscountID;
        return offerResults;
    }
    private List<OfferResult> applyNewPriceDiscount(List<DiscountItem> articleInGroup, Discount currentOfferDiscount, Integer discountValue) {

        Log.v(tag, "Applying new price discount (details : discount value -> " + discountValue + " ; quantity trigger -> " + currentOfferDiscount.quantityTrigger + " ; applyToQuantity -> " + currentOfferDiscount.applyToQuantity + ")");
        List<OfferResult> offerResults = new ArrayList<OfferResult>();
        /*TODO : est-il nécessaire de trier la liste de tout à l'heure pour appliquer sur les plus chers ?*/
        int lastDiscountID = -1;
        int count = 0;
        for (Iterator articleGroupIter = articleInGroup.iterator();
             articleGroupIter.hasNext() && (currentOfferDiscount.applyToQuantity == -1 || count < currentOfferDiscount.applyToQuantity); count++) {
            DiscountItem item = (DiscountItem) articleGroupIter.next();
            OfferResult newResult = new OfferResult();
            newResult.productCode = item.code;
            // The new price is in cents, so 299 gives 2.99. The recorded amount is the unit price
            // minus that new price, and computePrices subtracts the summed amount from the line price.
            newResult.offerPrice = item.unitPrice - discountValue.doubleValue()/100;
            newResult.discountId = currentOfferDiscount.id;
            lastDiscountID = currentOfferDiscount.id;
            newResult.discountType = currentOfferDiscount.discountType;
            offerResults.add(newResult);
            articleGroupIter.remove();
        }
        Log.d(tag, "lastDiscountID = " + lastDiscountID);
        // Overwrites the id left by any earlier helper call, as the other helpers do.
        lastDiscountId = lastDiscountID;
        return offerResults;
    }

    private List<OfferResult> applyPercentDiscount(List<DiscountItem> articleInGroup, Discount currentOfferDiscount,Integer discountValue) {

        Log.v(tag, "Applying percent discount (details : discount value -> " + discountValue + " ; quantity trigger -> " + currentOfferDiscount.quantityTrigger + " ; applyToQuantity -> " + currentOfferDiscount.applyToQuantity + ")");
        List<OfferResult> offerResults = new ArrayList<OfferResult>();
        /*TODO : est-il nécessaire de trier la liste de tout à l'heure pour appliquer sur les plus chers ?*/
        int iterations = 0;
        int lastDiscountID = -1;
        for (Iterator articleGroupIter = articleInGroup.iterator();
             articleGroupIter.hasNext() && (currentOfferDiscount.applyToQuantity == -1 || iterations < currentOfferDiscount.applyToQuantity);
             iterations++) {
            DiscountItem item = (DiscountItem) articleGroupIter.next();
            OfferResult newResult = new OfferResult();
            newResult.productCode = item.code;
            // Records the percentage of the unit price as the reduction: a unit price of 4 with a
            // value of 25 records 1.0.
            newResult.offerPrice = item.unitPrice*discountValue/100.0;

            newResult.discountId = currentOfferDiscount.id;
            lastDiscountID = currentOfferDiscount.id;
            newResult.discountType = currentOfferDiscount.discountType;
            offerResults.add(newResult);
            articleGroupIter.remove();
        }
        Log.d(tag, "lastDiscountID = " + lastDiscountID);
        lastDiscountId = lastDiscountID;
        return offerResults;
    }

    private void applyDiscountsToProducts(Map<String, DiscountItem> productInstancesInCart, List<OfferResult> offerResults) {

        // Each result names one unit, so several results for the same code add up. Three free
        // units priced 2.0 give a discountAmount of 6.0.
        Iterator j = offerResults.iterator();
        do
        {

            if (!j.hasNext()) {
                break;
            }
            OfferResult result = (OfferResult) j.next();
            Log.d(tag, "J'ai trouv\ufffd\ufffd une r\ufffd\ufffdduction offerprice = "+ result.offerPrice + "; discount ID = " + result.discountId + " pour " + result.productCode);
            Log.d(tag, "produit = " + result.productCode);
            // The entry is looked up by the result's product code, which calculateOffer copied
            // from the cart item's code field. A null discountAmount is treated as 0 before the
            // offer price is added.
            if (productInstancesInCart.get(result.productCode).discountAmount != null) {
                Double discountPrice = productInstancesInCart.get(result.productCode).discountAmount + result.offerPrice;
                Log.v(tag, "discountPrice "+discountPrice);
                productInstancesInCart.get(result.productCode).discountAmount = discountPrice;
            }
            else {
                Double discountPrice = 0.0 + result.offerPrice;
                Log.v(tag, "discountPrice "+discountPrice);
                productInstancesInCart.get(result.productCode).discountAmount = discountPrice;
            }

            // Overwritten for every result, so when one product received results from several
            // discounts, the last result in the list decides its discountId.
            productInstancesInCart.get(result.productCode).discountId = result.discountId;
            productInstancesInCart.get(result.productCode);
            PromoEngineDiscountType promoEngineDiscountType = result.discountType;
        } while (true);
    }

    private void computePrices(Map<String,DiscountItem> productInstancesInCart){
        for(String productId : productInstancesInCart.keySet()){
            DiscountItem currentDiscountItem = productInstancesInCart.get(productId);
            // A null discountId means no OfferResult reached this item, so it keeps its full line
            // price and a zero discount. The code below only picks a discountId to show and does
            // not change the price.
            if(currentDiscountItem.discountId == null) {
                Log.v(tag, "Pas de discount id pour " + currentDiscountItem.code);
                currentDiscountItem.totalPrice = (double)currentDiscountItem.unitPrice * currentDiscountItem.quantity ;
                currentDiscountItem.discountAmount =  0.0;

                boolean lastDiscountFound = false;
                // On récupère l'offerProductGroup correspondant au produit qu'on regarde
                OfferProductGroup currentOfferProductGroup = promoEngine.getProductGroup(currentDiscountItem.code);
                if(currentOfferProductGroup != null  && currentOfferProductGroup.offer != null && currentOfferProductGroup.offer.discounts!= null) {
                    for (OfferProductGroup group : appliedGroups) {
                        if (group.id.intValue() == currentOfferProductGroup.id.intValue()) {
                            Log.d(tag, "lastdiscount id found " + group.lastDiscountId);
                            // A stored -1 means the last helper call for that group priced no
                            // unit, and the fallback below is used instead.
                            if (group.lastDiscountId != -1) {
                                lastDiscountFound = true;
                                currentDiscountItem.discountId = group.lastDiscountId;
                            }
                        }
                    }
                    // Si on a pas trouvé de dernier discount avec jour, on prend le premier discount du groupe
                    if (lastDiscountFound == false && !currentOfferProductGroup.offer.discounts.isEmpty()) {
                        // Sorts the group's discount list in place again, so index 0 is the first
                        // discount in the same order that applyOfferDiscount walks.
                        Collections.sort(currentOfferProductGroup.offer.discounts, new DiscountComparator());
                        Collections.reverse(currentOfferProductGroup.offer.discounts);
                        currentDiscountItem.discountId = currentOfferProductGroup.offer.discounts.get(0).id;
                    }
                } else{
                    // Products without a group or without discounts end with no discountId.
                    currentDiscountItem.discountId = null;
                }

            }
            else{
                // Reached only for items that received at least one OfferResult, so discountAmount
                // has been set by applyDiscountsToProducts.
                Discount currentDiscount = promoEngine.getDiscount(currentDiscountItem.discountId);
                switch (currentDiscount.valueType){
                    // Although default is written first, it runs only when valueType is not
                    // NEW_PRICE, and its break at the end keeps it from falling through into
                    // NEW_PRICE.
                    default:
                        switch(currentDiscount.discountType){
                            case RI :
                                // For RI the summed reduction is taken off the line price. For
                                // example, 2 units at 3.0 with a discountAmount of 1.5 give 4.5.
                                Double unitPriceRI = (double) currentDiscountItem.unitPrice * currentDiscountItem.quantity;
                                if(currentDiscountItem.discountAmount != null){
                                    currentDiscountItem.totalPrice =  unitPriceRI - currentDiscountItem.discountAmount;
                                }
                                else {
                                    currentDiscountItem.totalPrice = unitPriceRI;
                                }
                                break;
                            case BA:
                                // For BA the total stays at the full line price, and
                                // discountAmount is kept on the item without being subtracted.
                                currentDiscountItem.totalPrice =  (double)currentDiscountItem.unitPrice * currentDiscountItem.quantity ;
                                break;
                        }
                        break;
                    // For NEW_PRICE discounts, the summed per-unit reductions are subtracted from
                    // the original line price. For example, 3 × 2.00 with a discount of 1.00 gives
                    // a total of 5.00.
                    case NEW_PRICE:
                        currentDiscountItem.totalPrice = (double)currentDiscountItem.unitPrice*currentDiscountItem.quantity - currentDiscountItem.discountAmount;
                        break;
                }
            }
        }
    }
}
