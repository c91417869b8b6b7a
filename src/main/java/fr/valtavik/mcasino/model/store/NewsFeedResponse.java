/*
 * Wraps the parsed news feed found under the JSON key response. It turns the feed's messages into
 * a TeaserList and sends one analytics event per message, using the Capptain agent of the given
 * Activity.
 */
package fr.valtavik.mcasino.model.store;

import android.app.Activity;
import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedResponse {

    private NewsFeedResponseItem newsFeedResponseItem;


    //<editor-fold desc="Getter">
    @JsonProperty("response")
    public NewsFeedResponseItem getNewsFeedResponseItem() {
        return newsFeedResponseItem;
    }
    public void setNewsFeedResponseItem(NewsFeedResponseItem newsFeedResponseItem) {
        this.newsFeedResponseItem = newsFeedResponseItem;
    }
    //</editor-fold>

    public NewsFeedResponse(NewsFeedResponseItem newsFeedResponseItem) {
        this.newsFeedResponseItem = newsFeedResponseItem;
    }

    public NewsFeedResponse(){}


    /**
     * Returns null when the response item, its messages or the message list is missing; an empty
     * message list instead yields a TeaserList that holds an empty list.
     */
    public TeaserList getTeaserList(Activity activity) {

        TeaserList teaserList = null;

        if (getNewsFeedResponseItem() != null && getNewsFeedResponseItem().getMessages() != null && getNewsFeedResponseItem().getMessages().getMessage() != null) {

            List<NewsFeedResponseMessage> msgList = getNewsFeedResponseItem().getMessages().getMessage();
            List<TeaserItem> teaserItemList = new ArrayList<TeaserItem>();

            if (msgList.size() > 0) {
                for (NewsFeedResponseMessage msg : msgList) {

                    // Each message must carry id, subject and teaser wrappers; a null one throws a
                    // NullPointerException and stops the whole conversion.
                    TeaserItem item = new TeaserItem(msg.getId().getValue(), msg.getSubject().getValue(), msg.getTeaser().getValue());

                    teaserItemList.add(item);

                    Bundle bundle = new Bundle();
                    // The event is sent once per message inside the loop, so three messages
                    // produce three watch_home_news events, each carrying its own id under
                    // id_news.
                    bundle.putInt("id_news", item.getId());
                    //////////////ANALYTICS/////////////////////////
                    CapptainAgent.getInstance(activity).sendEvent("watch_home_news", bundle);
                }
            }

            teaserList = new TeaserList();
            teaserList.setList(teaserItemList);

        }
        return teaserList;
    }
}
