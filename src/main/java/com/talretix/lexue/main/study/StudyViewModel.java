/*
 * Loads the study screen's live list, paged lesson list and unfinished exam count, and publishes
 * each request's loading, success or error state through its own LiveData. reloadLiveList starts a
 * fresh cycle: it resets the page, advances the generation and fires the live-list request and the
 * first lesson-page request together. loadNextPage fetches further pages, and the shared page and
 * generation fields decide which page is requested and which replies still count.
 */
package com.talretix.lexue.main.study;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.talretix.lexue.lessen.alllessens.AllLessensApi;
import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexueui.vo.AllLessensBean;
import com.talretix.lexueui.vo.LiveListBean;
import com.talretix.lexueui.vo.MainTaskBean;
import com.talretix.lexueui.vo.UnfinishExaminationCountBean;

public final class StudyViewModel extends ViewModel {
    private final StudyRepository repository = new StudyRepository();
    private final AllLessensApi allLessensRepository = new AllLessensApi();

    private final MutableLiveData<ResponseResource<MainTaskBean>> mainTaskResult = new MutableLiveData<>();

    private final MutableLiveData<ResponseResource<AllLessensBean>> allLessensResult = new MutableLiveData<>();
    private final MutableLiveData<ResponseResource<LiveListBean>> liveListResult = new MutableLiveData<>();

    private final MutableLiveData<ResponseResource<UnfinishExaminationCountBean>> unfinishExaminationCountResult = new MutableLiveData<>();

    /**
     * Next lesson page to request; it starts at 1 and advances only when a lesson page succeeds
     * for the current generation.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Incremented on each reload; lesson replies carrying an older value are dropped.
     */
    private int generation;


    /**
     * 加载直播列表，随后加载课程列表
     */
    private void loadLiveList(boolean refresh) {
        repository.getLiveArrange()
                .doOnSubscribe(disposable -> liveListResult.setValue(ResponseResource.loading()))
                .subscribe(liveListBeanResult -> {
                    LiveListBean bean = liveListBeanResult.getValue();
                    liveListResult.setValue(ResponseResource.success(bean));
                }, throwable -> liveListResult.setValue(ResponseResource.error(throwable)));
        // Runs right after subscribing, so the lesson request does not wait for the live list to
        // finish.
        loadAllLessens(refresh);
    }


    private void loadAllLessens(boolean refresh) {
        // Captured so the reply is tagged with the page it asked for, even if page changes in the
        // meantime.
        final int currentPage = page;
        final int requestGeneration = generation;
        allLessensRepository.fetchAllLessens(refresh, page, pageSize)
                .doOnSubscribe(disposable -> allLessensResult.setValue(ResponseResource.loading()))
                .subscribe(allLessensBeanResult -> {
                    // A stale reply from before a reload is ignored so it cannot overwrite fresh
                    // data or advance page. For example, page 2 is in flight, a reload sets page 1
                    // and generation 2, and the late page 2 reply is skipped.
                    if (requestGeneration != generation) {
                        return;
                    }
                    AllLessensBean bean = allLessensBeanResult.getValue();
                    allLessensResult.setValue(ResponseResource.success(bean, currentPage));
                    // Advanced only on success, so after an error loadNextPage requests the same
                    // page again.
                    page++;
                }, throwable -> {
                    if (requestGeneration != generation) {
                        return;
                    }
                    allLessensResult.setValue(ResponseResource.error(throwable, currentPage));
                });
    }

    /**
     * Leaves generation unchanged, so a reply already in flight still publishes and then
     * increments page.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public LiveData<ResponseResource<AllLessensBean>> getAllLessensLiveData() {
        return allLessensResult;
    }

    public LiveData<ResponseResource<LiveListBean>> getLiveListLiveData() {
        return liveListResult;
    }

    public LiveData<ResponseResource<UnfinishExaminationCountBean>> getUnfinishExaminationCountLiveData() {
        return unfinishExaminationCountResult;
    }

    public void reloadLiveList() {
        page = 1;
        generation++;
        loadLiveList(false);
    }

    public void loadNextPage() {
        loadAllLessens(false);
    }

    public void loadUnfinishExaminationCount() {
        // Independent of page and generation; every loading, success or error result goes straight
        // to its LiveData.
        repository.getUnfinishedExamCount()
                .doOnSubscribe(disposable -> unfinishExaminationCountResult.setValue(ResponseResource.loading()))
                .subscribe(unfinishExaminationCountBeanResult -> {
                    UnfinishExaminationCountBean bean = unfinishExaminationCountBeanResult.getValue();
                    unfinishExaminationCountResult.setValue(ResponseResource.success(bean));

                }, throwable -> unfinishExaminationCountResult.setValue(ResponseResource.error(throwable)));
    }


}
