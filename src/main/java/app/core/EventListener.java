/*
 * Single-method callback that hands an implementer one DetailRow per event.
 */
package app.core;

public interface EventListener {
    void onEvent(DetailRow detailRow);
}
