package fr.valtavik.mcasino.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Un result pour la consultation de la liste des villes.
 */
public class VilleCityResult {

	/**
	 * Je stocke la liste
	 */
	private List<VilleCity> myVilleCityList;

	/**
	 * Je renvoie la liste des villes
	 * @return
	 */
	@JsonProperty
	public List<VilleCity> getMyVilleCityList() {
		// Returns the stored list as is; it is null until setMyVilleCityList has been called.
		return myVilleCityList;
	}

	/**
	 * Je renseigne l'objet myVilleCityList
	 * @param pMyVilleCityList
	 */
	public void setMyVilleCityList(List<VilleCity> pMyVilleCityList) {
		this.myVilleCityList = pMyVilleCityList;
	}
}
