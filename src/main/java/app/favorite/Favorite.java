/*
 * A row of the favorite table: an integer id and a name that may be null.
 */
package app.favorite;

public class Favorite {
    public int id;

    public String name;
}
