package com.talretix.lexue.lessen.alllessens;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexueui.vo.AllLessensBean;

/**
 * The lessons of all semesters, 10 a page: loadLessens asks for the next page (page 1 first),
 * reload starts again from page 1. Each result carries the page it was for.
 */
public class AllLessensViewModel extends ViewModel {
    private static final int PAGE_SIZE = 10;
    private final AllLessensApi api = new AllLessensApi();
    private final MutableLiveData<ResponseResource<AllLessensBean>> lessens = new MutableLiveData<>();
    private int page = 1;
    private int generation;

    public LiveData<ResponseResource<AllLessensBean>> getLessensLiveData() {
        return lessens;
    }

    public void reload() {
        page = 1;
        generation++;
        loadLessens();
    }

    public void loadLessens() {
        final int current = page;
        final int requestGeneration = generation;
        api.fetchAllLessens(false, current, PAGE_SIZE)
                .doOnSubscribe(disposable -> lessens.setValue(ResponseResource.loading()))
                .subscribe(result -> {
                    if (requestGeneration != generation) {
                        return;
                    }
                    // The next call asks for the following page only after this one arrived.
                    page = current + 1;
                    lessens.setValue(ResponseResource.success(result.getValue(), current));
                }, throwable -> {
                    if (requestGeneration != generation) {
                        return;
                    }
                    lessens.setValue(ResponseResource.error(throwable, current));
                });
    }
}
