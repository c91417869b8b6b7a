/*
 * Has no properties; its Jackson class annotation makes Jackson write it as {} rather than reject
 * it as an empty bean.
 */
package fr.valtavik.mcasino.model.general;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class EmptyObject {

}
