package fr.valtavik.mcasino.database.dao;

import android.util.Log;

import com.dalvalix.itframework.exception.ITException;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import fr.valtavik.mcasino.model.store.StoreLocation;
import fr.valtavik.mcasino.model.store.StoreOptions;
import fr.valtavik.mcasino.model.store.StoreShort;

import java.util.List;

public class StoreShortDao extends SimpleDao<StoreShort, Long> {

    // ------------------------- INIT METHODS ------------------------- \\

    /** Constructor for the dao. */
    public StoreShortDao(OrmLiteSqliteOpenHelper sqliteHelper) {
        super(sqliteHelper);
    }

    /** To get object type. */
    @Override
    protected Class<StoreShort> getObjectType() {
        return StoreShort.class;
    }

    // ------------------------- METHODS ------------------------- \\

    /**
     * Retrieve the given store according to its Id in the database.
     * @param storeId
     * @return The matching store in the database
     * @throws ITException
     */
    public StoreShort getStoreShort (StoreShort storeId) throws ITException {

        try {

            // Only the first matching row is returned, or null when none matches.
            return daoObject.queryForSameId(storeId);

        } catch (Exception e) {
            String msg = "Error while retrieving the store '" + storeId + "' : " + e.getMessage();
            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    /**
     * Retrieve the list of stores according to a search defined by storeOptions.
     * @param storeOptions The storeOptions from which different parameters will be used for filtering
     * @return A list of StoreShort
     * @throws ITException
     */
    public List<StoreShort> getStoreShortListByStoreOptions (StoreOptions storeOptions) throws ITException {

        try {

            // Counts the clauses added to "where"; unlike StoreNewDao there is no mandatory
            // clause, so the count can stay 0.
            int nbFilters = 0;

            QueryBuilder<StoreShort, Long> qb = daoObject.queryBuilder();
            Where<StoreShort, Long> where = qb.where();


            // Parcours toutes les options search contenues dans storeOptions
            // Pour créer la query
            if (storeOptions.getIsOpenSunday()) {
                where.eq("isOpenedSunday", true);
                nbFilters++;
            }

            // Any non-empty role list only restricts to isMCommerce = true; the role values
            // themselves are not used in the query.
            if (storeOptions.getRoles() != null && storeOptions.getRoles().size()>0) {
                where.eq("isMCommerce",true);
                nbFilters++;
            }

            // brandCode holds branch + brand (e.g. "G01"), so the brands' codes are compared.
            if (storeOptions.getBrandsForDB() != null && storeOptions.getBrandsForDB().size()>0) {
                where.in("brandCode", storeOptions.getBrandsCodeForDB());
                nbFilters++;
            }

            // Position
            if (storeOptions.getLocation() != null) {

                StoreLocation sl = storeOptions.getLocation();

                double lat = sl.getLatitude();
                double lng = sl.getLongitude();
                // radius is in km, because it is divided by the Earth's radius of 6371.01 km. The
                // bounding box is computed the same way as in StoreNewDao, so corner stores beyond
                // radius are included.
                double radius = sl.getRadius();

                // On fait le calcul approximatif de récupération des magasins sur la base de leurs coordonnées
                double latMax = lat + Math.toDegrees(radius / 6371.01);
                double latMin = lat - Math.toDegrees(radius / 6371.01);
                double longMax = lng + Math.toDegrees(radius / 6371.01 / Math.cos(Math.toRadians(lat)));
                double longMin = lng - Math.toDegrees(radius / 6371.01 / Math.cos(Math.toRadians(lat)));


                where.between("latitudeDB", latMin, latMax);
                where.between("longitudeDB", longMin, longMax);

                // The two between calls add two clauses, so two are counted.
                nbFilters += 2;
            }

            // Requete
            if (nbFilters > 1) {

                where.and(nbFilters);

            } else if (nbFilters == 0) {

                // With no filters the where is empty, and preparing it would produce an empty
                // WHERE, so every row is returned directly instead.
                return this.daoObject.queryForAll();
            }

            return this.daoObject.query(where.prepare());

        }
        catch (Exception e) {
            String msg = "Error while retrieving the filtered store list : " + e.getMessage();
            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

}
