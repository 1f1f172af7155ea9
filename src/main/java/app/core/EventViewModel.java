package app.core;

/**
 * Keeps action events and notice events on separate holders, so observers subscribe to one kind.
 */
public class EventViewModel extends b.p.v {

    public final b.p.o<ViewModelItem> actionEvents = new b.p.o<>();

    public final b.p.o<ViewModelItem> noticeEvents = new b.p.o<>();

}
