package com.jalverex.casino.selfscan.framework;

/**
 * Looks up resource ids by name through reflection on the package's R class, so a caller need not
 * compile against it.
 */
public class ResourcesFinder {

	/**
	 * Cette méthode permet de recuperer par réflexion l'identifiant
	 * d'une ressource dans la classe R du package donné.
	 * 
	 * @param packageName
	 * 		le package de votre projet
	 * 
	 * @param resourceClassField
	 * 		le nom de la classe interne de R, par exemple "drawable", "id", "layout"
	 * 
	 * @param resourceNameField
	 * 		le nom de la variable dont vous voulez l'id 
	 * 
	 * @return l'id de la variable, ou 0 si elle est introuvable
	 */
	public static int getResourceId(final String packageName, final String resourceClassField, final String resourceNameField){
		
		// 0 is returned for any lookup failure, including an unknown package, type or name.
		int resourceId = 0;
		
		try {
			 
	        final Class[] classes = Class.
	                forName(packageName+".R").getClasses();
	 
	        Class mapOfRessourcesClassField = null;
	        for (int i = 0; i < classes.length; i++) {
	            // Nested class names look like "pkg.R$drawable"; the part after '$' is compared
	            // with the requested type.
	            if(classes[i].getName().
	                    split("\\$")[1].equals(resourceClassField)){
	            	mapOfRessourcesClassField = classes[i];
	                break;
	            }
	        }
	 
	        if(mapOfRessourcesClassField != null){	        	
	        	// A static field, so the instance argument passed to getInt is not used.
	        	resourceId = mapOfRessourcesClassField.
	                        getField(resourceNameField).getInt
	                        		              (mapOfRessourcesClassField);
	        }
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    }
		    
		return resourceId;
	}
}
