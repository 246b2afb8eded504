/*
 * Holds one LiveData string set to a fixed text when constructed; getText exposes it only as
 * read-only LiveData.
 */
package com.eltevik.trainingfeel.pantallas.ui.sesiones;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SesionesViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SesionesViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is dashboard fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
