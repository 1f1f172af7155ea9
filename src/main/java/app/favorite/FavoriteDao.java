package app.favorite;

import java.util.List;

/**
 * The queries on the Favorite table; FavoriteDaoImpl runs them.
 */
public interface FavoriteDao {
    List<Favorite> getFavoritesByIds(int[] ids);

    int[] getAllIds();

    void insertAll(Favorite... favorites);

    void deleteById(int id);
}
