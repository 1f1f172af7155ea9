/*
 * Pairs an EventType with a Bundle payload so both travel together through the LiveData channels;
 * toString prints both.
 */
package app.core;

import android.os.Bundle;

public class ViewModelItem {
    public EventType actionType;
    public Bundle payload;

    public ViewModelItem(EventType pActionType, Bundle pPayload) {
        this.actionType = pActionType;
        this.payload = pPayload;
    }

    @Override
    public String toString() {
        return "ViewModelItem{" +
                "actionType=" + actionType +
                ", payload=" + payload +
                '}';
    }
}
