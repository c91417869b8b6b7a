package fr.valtavik.mcasino.database.dao;

import android.util.Log;

import com.dalvalix.itframework.exception.ITException;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import fr.valtavik.mcasino.model.store.StoreLocation;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.StoreOptions;

import java.util.List;

public class StoreNewDao extends SimpleDao<StoreNew, Long> {

    // ------------------------- LIBRARYS CONSTS ------------------------- \\

    private static final String TAG = StoreNewDao.class.getSimpleName();

    // ------------------------- INIT METHODS ------------------------- \\

    /** Constructor for the dao. */
    public StoreNewDao(OrmLiteSqliteOpenHelper sqliteHelper) {
        super(sqliteHelper);
    }

    /** To get object type. */
    @Override
    protected Class<StoreNew> getObjectType() {
        return StoreNew.class;
    }

    // ------------------------- METHODS ------------------------- \\

    /**
     * Retrieve the given store according to its Id in the database.
     * @param storeId
     * @return The matching store in the database
     * @throws ITException
     */
    public StoreNew getStoreNew (StoreNew storeId) throws ITException {

        try {

            // Only the first matching row is returned, or null when none matches.
            return daoObject.queryForFirst(daoObject.queryBuilder().where().eq("storeId", storeId.getStoreId()).prepare());

        } catch (Exception e) {
            String msg = "Error while retrieving the store '" + storeId + "' : " + e.getMessage();
            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    /**
     * Retrieve the list of stores according to a search defined by StoreOptions.
     * @param storeOptions The StoreOptions from which different parameters will be used for filtering
     * @return A list of StoreNew
     * @throws ITException
     */
    public List<StoreNew> getStoreNewListByStoreOptions (StoreOptions storeOptions) throws ITException {

        try {

            // Counts the clauses added to "where" so they can be joined with AND at the end; each
            // call to eq, in or between adds exactly one clause.
            int nbFilters = 0;

            QueryBuilder<StoreNew, Long> qb = daoObject.queryBuilder();
            Where<StoreNew, Long> where = qb.where();


            // Parcours toutes les options search contenues dans StoreOptions
            // Pour créer la query
            if (storeOptions.getIsOpenSunday()) {
                where.eq("openSunday", true);
                nbFilters++;
            }

            if (storeOptions.getBrandsForDB() != null && storeOptions.getBrandsForDB().size()>0) {
                where.in("codeEnseigne", storeOptions.getBrandsCodeForDBNew());
                nbFilters++;
            }

            // Position
            if (storeOptions.getLocation() != null) {

                StoreLocation sl = storeOptions.getLocation();

                double lat = sl.getLatitude();
                double lng = sl.getLongitude();
                // radius is divided by 6371.01, the Earth's mean radius in km, so it must be given
                // in km.
                double radius = sl.getRadius();

                // On fait le calcul approximatif de récupération des magasins sur la base de leurs coordonnées
                double latMax = lat + Math.toDegrees(radius / 6371.01);
                double latMin = lat - Math.toDegrees(radius / 6371.01);
                // Longitude degrees shrink with cos(lat). At lat 45 the span is ±0.0899°/0.7071 ≈
                // ±0.127°. Near the poles cos approaches 0 and the span grows very large.
                double longMax = lng + Math.toDegrees(radius / 6371.01 / Math.cos(Math.toRadians(lat)));
                double longMin = lng - Math.toDegrees(radius / 6371.01 / Math.cos(Math.toRadians(lat)));


                where.between("latitude", latMin, latMax);
                where.between("longitude", longMin, longMax);

                // The two between calls add two clauses, so two are counted.
                nbFilters += 2;
            }

            // The isDrv clause is always added, either true or false, so nbFilters is at least 1
            // here and the queryForAll branch below cannot be reached.
            if (storeOptions.isDRV()) {
                where.eq("isDrv", true);
            }
            else{
                where.eq("isDrv", false);
            }
            // Counted once, whichever value was used.
            nbFilters++;


            // Requete
            if (nbFilters > 1) {

                where.and(nbFilters);

            } else if (nbFilters == 0) {

                return this.daoObject.queryForAll();
            }


            // Logs the generated SQL statement at debug level.
            Log.d(TAG, where.getStatement());

            return this.daoObject.query(where.prepare());

        }
        catch (Exception e) {
            String msg = "Error while retrieving the filtered store list : " + e.getMessage();
            Log.e(LOG_TAG, msg, e);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    /**
     * Returns every store whose isDrv is false.
     */
    public  List<StoreNew>  getLADStoreNewList() throws ITException {
        try {

            QueryBuilder<StoreNew, Long> qb = daoObject.queryBuilder();
            Where<StoreNew, Long> where = qb.where();

            where.eq("isDrv", false);

            return this.daoObject.query(where.prepare());

        }
        catch (Exception e) {
            String msg = "Error while retrieving the LAD store list : " + e.getMessage();
            Log.e(LOG_TAG, msg, e);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

}
