/*
 * Lists nine countries, each with a display name and a two-letter code, and finds one by code.
 * toString returns the display name, so concatenation prints "France" rather than FRANCE.
 */
package fr.valtavik.mcasino.model.user;

public enum Country {
    ALLEMAGNE("Allemagne", "DE"),
    ANDORRE("Andorre", "AD"),
    BELGIQUE("Belgique", "BE"),
    ESPAGNE("Espagne", "ES"),
    FRANCE("France", "FR"),
    ITALIE("Italie", "IT"),
    LUXEMBOURG("Luxembourg", "LU"),
    MONACO("Monaco", "MC"),
    SUISSE("Suisse", "CH");

    private final String countryName;
    private final String countryCode;

    private Country(String countryName, String countryCode) {
        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return this.countryName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Runs a linear, case-insensitive scan over values(). "fr" returns FRANCE, while an unlisted
     * code such as "GB", or null, returns null, so callers must handle null.
     */
    public static Country getCountryByCountryCode(String countryCode) {
        if (countryCode != null) {
            for (Country currentCountry :Country.values()) {
                if (currentCountry.getCountryCode().equalsIgnoreCase(countryCode)) {
                    return currentCountry;
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
