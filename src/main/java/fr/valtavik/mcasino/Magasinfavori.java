/*
 * Holds a store code, name and type as a serializable value; the constructor sets all three fields
 * once, and the class exposes only getters for them.
 */
package fr.valtavik.mcasino;

import java.io.Serializable;

@Deprecated
public class Magasinfavori implements Serializable {
	
		private static final long serialVersionUID = 1L;
		private String codemagasin;
		private String nom;
		private String type;
		
		public String getCodemagasin() {
			return codemagasin;
		}
		public String getNom() {
			return nom;
		}
		public String gettype() {
			return type;
		}
		
		
		public Magasinfavori(String codemagasin, String nom, String type) {
			super();
			this.codemagasin = codemagasin;
			this.nom = nom;
			this.type= type;
		}
		
		
}
