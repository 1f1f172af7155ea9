/*
 * Holds two LiveData channels of ViewModelItem, one for action events and one for notice events,
 * shared through the ViewModel.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EventViewModel extends ViewModel {

    public final MutableLiveData<ViewModelItem> actionEvents = new MutableLiveData<>();

    public final MutableLiveData<ViewModelItem> noticeEvents = new MutableLiveData<>();

}
