package cn.ayogame.algorithm;

import java.util.Observable;

/**
 * Replacement for the game's database helper (not served): observers registered with it are told
 * the name of each table that changed.
 */
public class SqljetDatabaseOpenHelper extends Observable {
    private static final SqljetDatabaseOpenHelper instance = new SqljetDatabaseOpenHelper();

    public static SqljetDatabaseOpenHelper getInstance() {
        return instance;
    }

    public void notifyObservers(String table) {
        setChanged();
        super.notifyObservers(table);
    }
}
