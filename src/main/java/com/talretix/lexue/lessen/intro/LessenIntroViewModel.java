package com.talretix.lexue.lessen.intro;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexueui.vo.LessenDetailBean;

/**
 * A course's detail for the intro screen and its catalogue tabs, always fresh from the network.
 * showIntro says whether the owner shows the intro (the activity) or only a catalogue (a tab).
 */
public class LessenIntroViewModel extends ViewModel {
    private final LessenDetailRepository repository = new LessenDetailRepository();
    private final MutableLiveData<ResponseResource<LessenDetailBean>> lessenDetail = new MutableLiveData<>();
    private boolean showIntro;

    public LiveData<ResponseResource<LessenDetailBean>> getLessenDetailLiveData() {
        return lessenDetail;
    }

    public boolean getShowIntro() {
        return showIntro;
    }

    public void setShowIntro(boolean showIntro) {
        this.showIntro = showIntro;
    }

    public void loadLessenDetail(long id) {
        repository.fetchLessenDetail(id, false)
                .doOnSubscribe(disposable -> lessenDetail.setValue(ResponseResource.loading()))
                .subscribe(result -> lessenDetail.setValue(ResponseResource.success(result.getValue())),
                        throwable -> lessenDetail.setValue(ResponseResource.error(throwable)));
    }
}
