/*
 * Fixed set of event kinds, carried as the actionType of a ViewModelItem.
 */
package app.core;

public enum EventType {
    ACTION_OPEN_FRAGMENT,
    ACTION_DATA_CONFIG_CHANGE,
    ACTION_VIEWPAGER_CHANGE,
    NOTICE_FRAGMENT_CHANGED,
    NOTICE_TOP_BARS_OPENED,
    NOTICE_DYNAMIC_POSITION_SET;
}
