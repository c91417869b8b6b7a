/*
 * Package-private holder for a link, a type and teasers keyed by string.
 */
package fr.valtavik.mcasino.model.store;

import java.util.Map;

class MessageItem {

    private String href;
    private Map<String, TeaserItem> teaser;

    private String type;

    public MessageItem() {}

}
