/*
 * Loads a course's wrong-topic exercise list a page at a time, with 10 items per page, and exposes
 * each outcome through one LiveData. Every loadPage call emits loading, then a success or error
 * that carries the page number it asked for. The counter moves forward only after a success, so a
 * failed page is fetched again by the next loadPage call. Subscriptions are pooled so onCleared
 * can cancel them.
 */
package com.talretix.lexueexercises.wrongtopiclist;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexuelibrary.net.rxhttp.Result;
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class WrongTopicExerciseListViewModel extends ViewModel {

    /**
     * Page the next loadPage call will request; it starts at 1 and loadFirstPage sets it back to
     * 1.
     */
    private int page = 1;

    private int pageSize = 10;

    public void setPage(int page) {
        this.page = page;
    }

    private final WrongTopicExerciseListRepository repository = new WrongTopicExerciseListRepository();

    private final MutableLiveData<ResponseResource<WrongTopicExerciseListBean>> results = new MutableLiveData<>();

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void loadFirstPage(long courseId) {
        page = 1;
        loadPage(courseId);
    }

    public int getPage() {
        return page;
    }

    public void loadPage(long courseId) {
        // Copy the counter now because it can change before the response arrives; results are
        // always tagged with this value.
        final int requestPage = page;
        disposables.add(repository.fetchWrongTopicList(courseId, page, pageSize)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public final void accept(Disposable disposable) {
                        results.setValue(ResponseResource.loading());
                    }
                })
                .subscribe(new Consumer<Result<WrongTopicExerciseListBean>>() {
                    @Override
                    public final void accept(Result<WrongTopicExerciseListBean> result) {
                        WrongTopicExerciseListBean bean = result.getValue();
                        results.setValue(ResponseResource.success(bean, requestPage));
                        // Example: page is 3, so a request for 3 goes out; if it succeeds and page
                        // is still 3, page becomes 4. A reset to 1 made in between is kept.
                        if (getPage() == requestPage) {
                            setPage(requestPage + 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        // The counter is left unchanged here, so calling loadPage again retries
                        // the same page.
                        results.setValue(ResponseResource.error(throwable, requestPage));
                    }
                }));
    }

    public LiveData<ResponseResource<WrongTopicExerciseListBean>> getResults() {
        return results;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
        super.onCleared();
    }
}
