/*
 * Generic base for ORMLite data access: a subclass names its entity class through getObjectType,
 * and the constructor uses it to fetch the matching Dao from the SQLite helper into daoObject,
 * which every later method shares. Each create, update, delete and read method hands its work to
 * daoObject. Any SQLException is logged and rethrown as an ITException of type DATABASE_ERROR, so
 * callers see a single exception type. The two list methods first copy the input, then run their
 * per-item calls inside one ORMLite batch task.
 */
package fr.valtavik.mcasino.database.dao;

import android.util.Log;

import com.dalvalix.itframework.exception.ITException;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Classe qui va manipuler les données en base utilisant les classes ORMLITE.
 */
public abstract class SimpleDao<ObjectClass, PrimaryKeyClass> {

    // ------------------------- LIBRARYS CONSTS ------------------------- \\
    protected static final String LOG_TAG = "SimpleDao";

    // ------------------------- DATAS VAR ------------------------- \\

    /** Dao to manage the object database. */
    protected Dao<ObjectClass, PrimaryKeyClass> daoObject;

    // ------------------------- INIT METHODS ------------------------- \\

    /** Constructor for the dao. */
    public SimpleDao(OrmLiteSqliteOpenHelper sqliteHelper) {
        try {
            // getObjectType is called while the superclass constructor runs, before subclass
            // fields are set, so overrides must return a constant class and not read instance
            // state.
            this.daoObject = sqliteHelper.getDao(getObjectType());
        } catch (SQLException e) {
            // The failure is only logged, not rethrown, so the object is still built but daoObject
            // stays null.
            Log.e(LOG_TAG, "Error while creating the " + getObjectType().getName() + " dao : " + e.getMessage());
        }
    }

    /** To get object type. */
    protected abstract Class<ObjectClass> getObjectType();

    // ------------------------- CRUD METHODS ------------------------- \\

    // -------------- CREATE OPERATIONS -------------- \\

    /** Adds the object or group to the database. */
    public void addIfNotExistObject(final ObjectClass obj) throws ITException {
        try {
            // ORMLite looks up the row by the object's id first, so a row that already exists is
            // left unchanged rather than overwritten.
            this.daoObject.createIfNotExists(obj);
        } catch (SQLException e) {
            // The message uses the runtime class of obj, which may be a subclass of the entity
            // type.
            String msg = "Error while adding, if it does not exist, the " + obj.getClass().getName() + " to the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    public void addIfNotExistObjectList(List<ObjectClass> listObj) throws ITException {
        try {
            // A null or empty list returns at once without touching the database.
            if (listObj != null && listObj.size() > 0) {
                // The copy gives the callable a fixed list to iterate, and makes it final so the
                // anonymous class can capture it.
                final List<ObjectClass> finalList = new ArrayList<ObjectClass>(listObj);
                // All inserts run as one batch task, so many rows cost a single batch rather than
                // separate commits.
                this.daoObject.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (ObjectClass obj : finalList) {
                            // SimpleDao.this reaches the outer instance's dao from inside the
                            // anonymous Callable.
                            SimpleDao.this.daoObject.createIfNotExists(obj);
                        }

                        return null;
                    }
                });
            }
        } catch (SQLException e) {
            // SQLExceptions thrown by the batch land here; this catch must stay before the generic
            // one, since SQLException is a subclass of Exception.
            String msg = "Error while adding if not exists a list of objects to the database : " + e.getMessage();
            Log.e(LOG_TAG, msg);

            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        } catch (Exception e) {
            // Catches any other exception from the callable or the batch machinery; the
            // "(BatchTask)" suffix tells the two cases apart in the log.
            String msg = "Error while adding if not exists a list of objects to the database (BatchTask) : " + e.getMessage();
            Log.e(LOG_TAG, msg);

            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    // -------------- UPDATE OPERATIONS -------------- \\

    /** Updates the object or group to the database. */
    public void addOrUpdateObject(final ObjectClass obj) throws ITException {
        try {
            // createOrUpdate inserts when no row has the object's id, and otherwise updates that
            // row.
            this.daoObject.createOrUpdate(obj);
        } catch (SQLException e) {
            String msg = "Error while adding or updating the " + obj.getClass().getName() + " to the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    public void addOrUpdateObjectList(List<ObjectClass> listObj) throws ITException {
        try {
            // Same guard as the insert list: a null or empty list does nothing.
            if (listObj != null && listObj.size() > 0) {
                final List<ObjectClass> finalList = new ArrayList<ObjectClass>(listObj);
                // Runs every createOrUpdate in one batch task, mirroring addIfNotExistObjectList.
                this.daoObject.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (ObjectClass obj : finalList) {
                            SimpleDao.this.daoObject.createOrUpdate(obj);
                        }

                        return null;
                    }
                });
            }
        } catch (SQLException e) {
            String msg = "Error while adding or updating a list of objects to the database : " + e.getMessage();
            Log.e(LOG_TAG, msg);

            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        } catch (Exception e) {
            String msg = "Error while adding or updating a list of objects to the database (BatchTask) : " + e.getMessage();
            Log.e(LOG_TAG, msg);

            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    // -------------- DELETE OPERATIONS -------------- \\

    public void deleteObject(ObjectClass obj) throws ITException {
        try {
            // The row to delete is found by the object's id field.
            this.daoObject.delete(obj);
        } catch (SQLException e) {
            String msg = "Error while deleting the " + obj.getClass().getName() + " from the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    public void deleteObjects(List<ObjectClass> listObjs) throws ITException {
        try {
            // Unlike the add methods, this list is passed straight to ORMLite with no null or
            // empty check.
            this.daoObject.delete(listObjs);
        } catch (SQLException e) {
            // The entity type comes from getObjectType rather than from an element, so the message
            // can be built whatever the list holds.
            String msg = "Error while deleting the " + getObjectType().getName() + "s from the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    /** Deletes the object from the database according to its id. */
    public void deleteObjectById(PrimaryKeyClass objId) throws ITException {
        try {
            // Deletes by primary key alone, without needing an entity instance.
            this.daoObject.deleteById(objId);
        } catch (SQLException e) {
            String msg = "Error while deleting the " + getObjectType().getName() + " from the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    /** Deletes the objects from the database according to their id. */
    public void deleteObjectsByIds(List<PrimaryKeyClass> listObjsId) throws ITException {
        try {
            // Removes every row whose primary key is in the list, in one call.
            this.daoObject.deleteIds(listObjsId);
        } catch (SQLException e) {
            String msg = "Error while deleting the " + getObjectType().getName() + "s from the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    // -------------- READ OPERATIONS -------------- \\

    /** Retrieves the object with the given id. */
    public ObjectClass getObjectById(PrimaryKeyClass objId) throws ITException {
        try {
            // queryForId returns null when no row has that id, so callers must handle a null
            // result.
            return this.daoObject.queryForId(objId);
        } catch (SQLException e) {
            String msg = "Error while retrieving the " + getObjectType().getName() + " with id '" + objId + "' from the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    /** Retrieves the entire list of objects in the database. */
    public List<ObjectClass> getAllObjects() throws ITException {
        try {
            // Loads every row of the table into memory at once.
            return this.daoObject.queryForAll();
        } catch (SQLException e) {
            String msg = "Error while retrieving the list of " + getObjectType().getName() + " from the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

    /** Retrieves the list of objects with the given objects id. */
    public List<ObjectClass> getListObjectsByListIds(List<PrimaryKeyClass> listObjsId, String whereColumn) throws ITException {
        try {
            // Builds WHERE whereColumn IN (ids); for example, ids [3, 7] with whereColumn
            // "storeId" returns the rows whose storeId is 3 or 7, and whereColumn must be a mapped
            // column name.
            return this.daoObject.queryBuilder().where().in(whereColumn, listObjsId).query();
        } catch (SQLException e) {
            String msg = "Error while retrieving the list of " + getObjectType().getName() + " from the database : " + e.getMessage();

            Log.e(LOG_TAG, msg);
            throw new ITException(msg, ITException.ITExceptionsType.DATABASE_ERROR);
        }
    }

}
