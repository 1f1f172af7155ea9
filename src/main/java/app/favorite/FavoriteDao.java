package app.favorite;

/**
 * Declares no methods; the queries live in FavoriteDaoImpl.
 */
public interface FavoriteDao {
}
