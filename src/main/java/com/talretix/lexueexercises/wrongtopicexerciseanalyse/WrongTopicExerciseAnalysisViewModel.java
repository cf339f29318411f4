/*
 * Runs repository requests and routes their progress into three LiveData streams as
 * ResponseResource loading, success or error values. loadAnalysis and loadAnalysisByMode both call
 * updateAndFetchNext, passing 1 or 2 as the first argument, and both publish to analysisLiveData.
 * loadAnswer calls fetchInfo and feeds answerLiveData, and loadReport calls fetchNextInfo and
 * feeds reportLiveData. Callers observe results through getAnswer, getReport and getAnalysis.
 */
package com.talretix.lexueexercises.wrongtopicexerciseanalyse;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexuelibrary.net.rxhttp.Result;
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class WrongTopicExerciseAnalysisViewModel extends ViewModel {

    private final WrongTopicExerciseAnalysisRepository repository = new WrongTopicExerciseAnalysisRepository();

    private final MutableLiveData<ResponseResource<ExerciseFetchAnswerBean>> answerLiveData = new MutableLiveData<>();
    private final MutableLiveData<ResponseResource<ExerciseFetchAnswerBean>> reportLiveData = new MutableLiveData<>();
    /**
     * Two load methods write here, so an observer cannot tell whether a value came from
     * loadAnalysis or loadAnalysisByMode.
     */
    private final MutableLiveData<ResponseResource<ExerciseFetchAnswerBean>> analysisLiveData = new MutableLiveData<>();

    public WrongTopicExerciseAnalysisViewModel() {
    }

    /**
     * These static accessors let the anonymous Consumers reach the private fields. They return raw
     * MutableLiveData, so no generic type check applies.
     */
    public static final MutableLiveData getAnalysisLiveData(WrongTopicExerciseAnalysisViewModel model) {
        return model.analysisLiveData;
    }

    public static final MutableLiveData getAnswerLiveData(WrongTopicExerciseAnalysisViewModel model) {
        return model.answerLiveData;
    }

    public static final MutableLiveData getReportLiveData(WrongTopicExerciseAnalysisViewModel model) {
        return model.reportLiveData;
    }

    /**
     * The suppression silences the lint warning about ignoring the Disposable that subscribe
     * returns.
     */
    @SuppressLint("CheckResult")
    public final void loadAnalysis(final long id) {
        // loading is set in doOnSubscribe, so it is published before the request can emit.
        // LiveData.setValue must run on the main thread, so every callback here depends on the
        // returned stream calling it there.
        repository.updateAndFetchNext(1, id).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                WrongTopicExerciseAnalysisViewModel.getAnalysisLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.loading());
            }
        }).subscribe(new Consumer<Result<ExerciseFetchAnswerBean>>() {
            @Override
            public final void accept(Result<ExerciseFetchAnswerBean> result) {
                // Only the Result's value is forwarded into the success resource.
                ExerciseFetchAnswerBean bean = result.getValue();
                WrongTopicExerciseAnalysisViewModel.getAnalysisLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.success(bean));
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e1) {
                // Errors become an error resource instead of reaching RxJava's default handler,
                // which is used when no onError is given.
                WrongTopicExerciseAnalysisViewModel.getAnalysisLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.error(e1));
            }
        });
    }

    /**
     * Read-only view of answerLiveData; observe it for loadAnswer results.
     */
    public final LiveData<ResponseResource<ExerciseFetchAnswerBean>> getAnswer() {
        return answerLiveData;
    }

    @SuppressLint("CheckResult")
    public final void loadAnalysisByMode(long id) {
        // This works the same as loadAnalysis except that the first argument is 2. If both methods
        // run, whichever request completes last leaves the final value in analysisLiveData.
        repository.updateAndFetchNext(2, id).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                WrongTopicExerciseAnalysisViewModel.getAnalysisLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.loading());
            }
        }).subscribe(new Consumer<Result<ExerciseFetchAnswerBean>>() {
            @Override
            public final void accept(Result<ExerciseFetchAnswerBean> result) {
                ExerciseFetchAnswerBean bean = result.getValue();
                WrongTopicExerciseAnalysisViewModel.getAnalysisLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.success(bean));
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e1) {
                WrongTopicExerciseAnalysisViewModel.getAnalysisLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.error(e1));
            }
        });
    }

    /**
     * Read-only view of reportLiveData; observe it for loadReport results.
     */
    public final LiveData<ResponseResource<ExerciseFetchAnswerBean>> getReport() {
        return reportLiveData;
    }

    @SuppressLint("CheckResult")
    public final void loadAnswer(long id) {
        // fetchInfo drives answerLiveData through the same three states: loading, success or
        // error.
        repository.fetchInfo(id).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                WrongTopicExerciseAnalysisViewModel.getAnswerLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.loading());
            }
        }).subscribe(new Consumer<Result<ExerciseFetchAnswerBean>>() {
            @Override
            public final void accept(Result<ExerciseFetchAnswerBean> result) {
                ExerciseFetchAnswerBean bean = result.getValue();
                WrongTopicExerciseAnalysisViewModel.getAnswerLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.success(bean));
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e1) {
                WrongTopicExerciseAnalysisViewModel.getAnswerLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.error(e1));
            }
        });
    }

    /**
     * Read-only view of analysisLiveData; observe it for results from either analysis load method.
     */
    public final LiveData<ResponseResource<ExerciseFetchAnswerBean>> getAnalysis() {
        return analysisLiveData;
    }

    @SuppressLint("CheckResult")
    public final void loadReport(long id) {
        // fetchNextInfo drives reportLiveData through the same three states: loading, success or
        // error.
        repository.fetchNextInfo(id).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable disposable) {
                WrongTopicExerciseAnalysisViewModel.getReportLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.loading());
            }
        }).subscribe(new Consumer<Result<ExerciseFetchAnswerBean>>() {
            @Override
            public final void accept(Result<ExerciseFetchAnswerBean> result) {
                ExerciseFetchAnswerBean bean = result.getValue();
                WrongTopicExerciseAnalysisViewModel.getReportLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.success(bean));
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e1) {
                WrongTopicExerciseAnalysisViewModel.getReportLiveData(WrongTopicExerciseAnalysisViewModel.this).setValue(ResponseResource.error(e1));
            }
        });
    }
}
