package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Contact details sent with a basket check (BasketCheckPost); the app never fills them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactInfos {
}
