/*
 * Holds one caption and value pair; both fields are public, mutable and may be null.
 */
package app.core;

/**
 * One row of the satellite info panel: a caption and its value.
 */
public class DetailRow {
    public String title;
    public String subtitle;

    public DetailRow(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
