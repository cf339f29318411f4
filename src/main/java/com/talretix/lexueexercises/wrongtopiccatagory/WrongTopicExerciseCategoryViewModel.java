/*
 * Loads the category data through the repository and reports progress as ResponseResource values
 * on a single LiveData. It publishes loading when the request is subscribed, then success with the
 * Result's value or error with the throwable. Each request is added to a CompositeDisposable, and
 * that container is cleared when the ViewModel is cleared, so a pending request stops updating the
 * LiveData.
 */
package com.talretix.lexueexercises.wrongtopiccatagory;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseCatagoryBean;

import io.reactivex.disposables.CompositeDisposable;

public final class WrongTopicExerciseCategoryViewModel extends ViewModel {
    private final WrongTopicExerciseCategoryRepository repository = new WrongTopicExerciseCategoryRepository();
    private final MutableLiveData<ResponseResource<WrongTopicExerciseCatagoryBean>> mutableLiveData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public WrongTopicExerciseCategoryViewModel() {
    }

    /**
     * This static accessor lets the lambdas below reach the private LiveData. It returns a raw
     * type, so callers get no generic type check.
     */
    public static final MutableLiveData getMutableLiveData(WrongTopicExerciseCategoryViewModel model) {
        return model.mutableLiveData;
    }

    public final LiveData<ResponseResource<WrongTopicExerciseCatagoryBean>> getLiveData() {
        return this.mutableLiveData;
    }

    /**
     * Each call starts a new request. Overlapping calls all write to the same LiveData, so the
     * request that completes last sets the final value.
     */
    public final void fetchCategories() {
        disposables.add(repository.fetchCategories(true).doOnSubscribe(disposable -> {
            WrongTopicExerciseCategoryViewModel.getMutableLiveData(this).setValue(ResponseResource.loading());
        }).subscribe(result -> {
            WrongTopicExerciseCatagoryBean bean = result.getValue();
            WrongTopicExerciseCategoryViewModel.getMutableLiveData(this).setValue(ResponseResource.success(bean));
        }, e -> {
            WrongTopicExerciseCategoryViewModel.getMutableLiveData(this).setValue(ResponseResource.error(e));
        }));
    }

    @Override
    protected void onCleared() {
        // clear() disposes the pending requests but leaves the container usable for later
        // additions.
        disposables.clear();
        super.onCleared();
    }
}
