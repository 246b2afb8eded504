/*
 * Holds a single fixed text in LiveData, set once in the constructor and exposed read-only through
 * getText.
 */
package com.eltevik.trainingfeel.pantallas.ui.atletas;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AtletasViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public AtletasViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
