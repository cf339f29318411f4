package com.talretix.lexueexercises.wrongtopiccatagory;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.l;
import android.arch.lifecycle.q;

import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseCatagoryBean;

/**
 * Exposes a single category request as loading, success or error through one holder.
 */
public final class WrongTopicExerciseCategoryViewModel extends q {
    private final WrongTopicExerciseCategoryRepository repository = new WrongTopicExerciseCategoryRepository();
    private final l<ResponseResource<WrongTopicExerciseCatagoryBean>> mutableLiveData = new l<>();

    public WrongTopicExerciseCategoryViewModel() {
    }

    /**
     * This static accessor lets the callbacks below reach the private field.
     */
    public static final l getMutableLiveData(WrongTopicExerciseCategoryViewModel model) {
        return model.mutableLiveData;
    }

    public final LiveData<ResponseResource<WrongTopicExerciseCatagoryBean>> getLiveData() {
        return (LiveData) this.mutableLiveData;
    }

    public final void fetchCategories() {
        // The first callback receives the disposable and hands over loading. The second hands over
        // the unwrapped value, and the third the throwable.
        repository.fetchCategories(true).a(disposable -> {
            WrongTopicExerciseCategoryViewModel.getMutableLiveData(this).b(ResponseResource.loading());
        }).a(result -> {
            WrongTopicExerciseCatagoryBean bean = result.getValue();
            WrongTopicExerciseCategoryViewModel.getMutableLiveData(this).b(ResponseResource.success(bean));
        }, e -> {
            WrongTopicExerciseCategoryViewModel.getMutableLiveData(this).b(ResponseResource.error(e));
        });
    }
}
